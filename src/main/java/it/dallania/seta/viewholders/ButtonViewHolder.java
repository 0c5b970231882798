/*
 * Holds the views of one button row in a RecyclerView list: a title text, an icon and a counter,
 * each looked up by id once when the holder is built.
 */
package it.dallania.seta.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.dallania.seta.R;

public class ButtonViewHolder extends RecyclerView.ViewHolder {

    public TextView title;
    public ImageView icon;
    public View clickArea;
    public TextView counter;
    public View counterCircle;

    public ButtonViewHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.button_text);
        icon = (ImageView) itemView.findViewById(R.id.button_icon);
        counter = (TextView) itemView.findViewById(R.id.button_counter);
        // counterCircle points at the same view as counter, so changing either one changes both.
        counterCircle = counter;
        clickArea = itemView;
    }
}
