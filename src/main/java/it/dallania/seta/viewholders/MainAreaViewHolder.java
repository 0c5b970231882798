/*
 * Caches an icon and a name view for one main area row of a RecyclerView.
 */
package it.dallania.seta.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.dallania.seta.R;

public class MainAreaViewHolder extends  RecyclerView.ViewHolder {

    public ImageView icon;
    public TextView name;

    public MainAreaViewHolder(View itemView) {
        super(itemView);

        if(itemView!=null) {

            // icon comes from the area_conf_button view and name from area_main_button, each cast
            // to its widget type.
            icon = (ImageView) itemView.findViewById(R.id.area_conf_button);
            name = (TextView) itemView.findViewById(R.id.area_main_button);
        }
    }
}
