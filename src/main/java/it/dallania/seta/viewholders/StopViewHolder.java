/*
 * Caches the icon, arrow and name views of one stop row in a RecyclerView.
 */
package it.dallania.seta.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.dallania.seta.R;

public class StopViewHolder extends RecyclerView.ViewHolder {

    public TextView name;
    public ImageView icon, arrow;

    public StopViewHolder(View itemView) {
        super(itemView);

        if(itemView!=null) {

            // icon and arrow are both image views, found by list_icon and list_arrow, while name
            // comes from stop_text.
            icon = (ImageView) itemView.findViewById(R.id.list_icon);
            arrow = (ImageView) itemView.findViewById(R.id.list_arrow);
            name = (TextView) itemView.findViewById(R.id.stop_text);
        }
    }
}
