/*
 * Caches the views of one timed line row in a RecyclerView: a time, a name, a description, a line
 * icon and four extra indicator icons.
 */
package it.dallania.seta.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.dallania.seta.R;

public class TimingLineViewHolder extends RecyclerView.ViewHolder {

    public TextView time, name, desc;
    public View icon, icon_not_available, icon_where_is_the_bus,
            icon_occupancy, icon_corsa_bis;

    public TimingLineViewHolder(View itemView) {
        super(itemView);

        time = (TextView) itemView.findViewById(R.id.line_time);
        icon = itemView.findViewById(R.id.line_icon);
        name = (TextView) itemView.findViewById(R.id.line_name);
        desc = (TextView) itemView.findViewById(R.id.line_desc);
        icon_not_available = itemView.findViewById(R.id.line_icon_not_available);
        icon_where_is_the_bus = itemView.findViewById(R.id.line_icon_where_is_the_bus);
        // icon_occupancy is read from the line_icon_capienza view and icon_corsa_bis from
        // icon_corsa_extra, so these field names differ from their ids.
        icon_occupancy = itemView.findViewById(R.id.line_icon_capienza);
        icon_corsa_bis = itemView.findViewById(R.id.icon_corsa_extra);
    }
}
