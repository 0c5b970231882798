/*
 * Caches the single description text view of one ticket row listed for an area, looked up by id
 * when the holder is built.
 */
package it.dallania.seta.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.dallania.seta.R;

public class TicketForAreaViewHolder extends RecyclerView.ViewHolder {

    public TextView itemDescription;


    public TicketForAreaViewHolder(View itemView) {
        super(itemView);

        itemDescription = (TextView) itemView.findViewById(R.id.txtItemDescription);
    }


}
