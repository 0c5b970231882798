/*
 * Binds timetable lines into rows showing line name, destination, first and last time, and an icon
 * loaded from a URL. The text getters return an empty string for a null line, and the icon is
 * fetched with Glide.
 */
package it.dallania.seta.adapters;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import it.dallania.seta.base_classes.RecyclerAdapterBase;
import it.dallania.seta.helpers.ViewHelper;
import it.dallania.seta.model.LineTable;
import it.dallania.seta.model.LineTime;
import it.dallania.seta.viewholders.FullTimeTableLinesViewHolder;

public class FullTimeTableLinesAdapter extends RecyclerAdapterBase<FullTimeTableLinesViewHolder, LineTable> {

    public FullTimeTableLinesAdapter(int layoutId) {
        super(layoutId);
    }

    @Override
    protected FullTimeTableLinesViewHolder makeViewHolder(View view) {
        return new FullTimeTableLinesViewHolder(view);
    }

    @Override
    protected int getImgDrawable(LineTable object) {
        return 0;
    }

    @Override
    protected String getName(LineTable object) {
        return (object == null) ? "" : object.getLineName();
    }

    @Override
    protected String getDesc(LineTable object) {
        return (object == null) ? "": object.getDestinationName();
    }

    /**
     * Like getEndTime, an empty string leaves the row's time blank instead of printing "null".
     */
    protected String getStartTime(LineTable object) {
        return (object == null) ? "": object.getStartTime();
    }

    protected String getEndTime(LineTable object) {
        return (object == null) ? "": object.getEndTime();
    }

    String getTime(LineTime object) {
        return object.getMin_all_arrivo_val();
    }

    @Override
    protected boolean isChecked(LineTable object) {
        return false;
    }

    @Override
    public void onBindViewHolder(FullTimeTableLinesViewHolder holder, int position) {
        //Get object
        LineTable object = this.get(position);

        int imgDrawable = getImgDrawable(object);
        String name = getName(object);
        String desc = getDesc(object);
        String startTime = getStartTime(object);
        String endTime = getEndTime(object);
        boolean isChecked = isChecked(object);


        //Setting views
        ViewHelper.text(holder.name, name);
        ViewHelper.text(holder.dest, desc);
        ViewHelper.text(holder.timeStart, startTime);
        ViewHelper.text(holder.timeEnd, endTime);
        ViewHelper.tag(holder.itemView, position);
        // Glide loads the icon asynchronously and binds the request to the lifecycle of the row's
        // context.
        Glide.with(holder.itemView.getContext()).load(object.getIconURL()).into((ImageView) holder.icon);
    }
}
