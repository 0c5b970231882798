/*
 * Caches the views of one timetable row for a RecyclerView: start and end times, the line name, a
 * second text and a line icon.
 */
package it.dallania.seta.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.dallania.seta.R;

public class FullTimeTableLinesViewHolder extends RecyclerView.ViewHolder {

    public TextView timeStart, timeEnd, name, dest;
    public View icon;

    public FullTimeTableLinesViewHolder(View itemView) {
        super(itemView);

        timeStart = (TextView) itemView.findViewById(R.id.line_time_start);
        timeEnd = (TextView) itemView.findViewById(R.id.line_time_end);
        // icon is kept as a plain View, so only View methods can be used on it without a cast.
        icon = itemView.findViewById(R.id.line_icon);
        name = (TextView) itemView.findViewById(R.id.line_name);
        // dest is read from the line_desc view.
        dest = (TextView) itemView.findViewById(R.id.line_desc);
    }
}
