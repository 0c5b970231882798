/*
 * Shows a route's step-by-step instructions, each row with HTML-formatted text and with a
 * background and icon chosen by the instruction type. The list passed to the constructor is kept
 * by reference and read on every bind. The context saved in onCreateViewHolder is used in
 * onBindViewHolder to look up drawables by name, which works because RecyclerView creates a holder
 * before binding it.
 */
package it.dallania.seta.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.dallania.seta.R;
import it.dallania.seta.model.RouteInstruction;

import java.util.ArrayList;

public class RouteInstructionsAdapter extends RecyclerView.Adapter<RouteInstructionsAdapter.ViewHolder> {

    private ArrayList<RouteInstruction> mDataset;
    private Context _context;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txtInstruction;
        public ImageView imgInstruction;
        public View bg;

        public ViewHolder(View itemView) {
            super(itemView);
            txtInstruction = (TextView) itemView.findViewById(R.id.txtInstruction);
            bg = itemView.findViewById(R.id.bg);
            imgInstruction = (ImageView) itemView.findViewById(R.id.imgTypeOfStep);
        }

    }

    @Override
    public RouteInstructionsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_route_instruction, parent, false);
        // Kept for the drawable lookup in onBindViewHolder.
        _context = parent.getContext();
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RouteInstruction instruction = mDataset.get(position);
        // FROM_HTML_MODE_COMPACT renders the markup in the instruction text; this two-argument
        // fromHtml needs API 24 or later.
        holder.txtInstruction.setText(Html.fromHtml(instruction.getInstructionText(), Html.FROM_HTML_MODE_COMPACT));

        int bgColour = 0;
        // Rows of type "dot" get a white background, and every other type gets light blue.
        if (instruction.getInstructionType().equals("dot")) {
            bgColour = R.color.white;
        } else {
            bgColour = R.color.tariff_light_blue;
        }
        holder.bg.setBackgroundResource(bgColour);

        // the instruction type is the name of its drawable
        int imgId = _context.getResources().getIdentifier(instruction.getInstructionType(), "drawable", _context.getPackageName());
        // getIdentifier returns 0 when no drawable has that name, and setBackgroundResource(0)
        // then removes the background.
        holder.imgInstruction.setBackgroundResource(imgId);

    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public RouteInstructionsAdapter(ArrayList<RouteInstruction> list) {

        mDataset = list;
    }
}
