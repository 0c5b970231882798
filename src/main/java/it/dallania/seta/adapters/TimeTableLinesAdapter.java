/*
 * Shows timetable lines with a type icon, name, description and time in minutes, and marks a row
 * active only when both its description and its minutes are filled. The base adapter provides the
 * data list, get and the item and icon click listeners; onBindViewHolder pulls each value through
 * the getters below.
 */
package it.dallania.seta.adapters;

import android.view.View;

import it.dallania.seta.R;
import it.dallania.seta.base_classes.RecyclerAdapterBase;
import it.dallania.seta.helpers.ViewHelper;
import it.dallania.seta.model.Line;
import it.dallania.seta.model.LineTypes;
import it.dallania.seta.viewholders.TimingLineViewHolder;

public class TimeTableLinesAdapter extends RecyclerAdapterBase<TimingLineViewHolder,Line>
{
    public TimeTableLinesAdapter(int itemLayout)
    {
        super(itemLayout);
    }

    @Override
    protected TimingLineViewHolder makeViewHolder(View view)
    {
        return new TimingLineViewHolder(view);
    }


    @Override
    protected int getImgDrawable(Line model)
    {
        if(model ==  null) return 0;
        // Urban lines get the urban circle; any other type gets the extra-urban circle. A null
        // line gives 0.
        return (model.getTipo().equals(LineTypes.URBAN))?R.drawable.circle_urbano:
                R.drawable.circle_extraurbano;
    }



    @Override
    protected String getName(Line model)
    {
        if(model == null)return "";
        return model.getNome();
    }

    @Override
    protected String getDesc(Line model)
    {
        if(model == null)return "";
        return model.getDescrizione();
    }

    @Override
    protected boolean isChecked(Line model)
    {
        if(model == null)return false;
        return model.isSelezionata();
    }

    /**
     * Both texts must be longer than one character: minutes "5" or an empty description make the
     * row incomplete, while minutes "15" with description "Centro" make it complete.
     */
    private boolean isComplete(Line model)
    {
        if(model == null)return false;
        return model.getDescrizione() != null && model.getDescrizione().length()>1 &&
                model.getMinuti() != null && model.getMinuti().length() > 1;
    }

    String getTime(Line line)
    {
        return line.getMinuti();
    }

    @Override
    public void onBindViewHolder(TimingLineViewHolder viewHolder, int position)
    {
        Line line = get(position);
        int         img      = getImgDrawable(line);
        String      name     = getName(line);
        String      desc     = getDesc(line);
        String      time     = getTime(line);
        isChecked(line);
        boolean     complete = isComplete(line);

        ViewHelper.text(viewHolder.name,name);
        ViewHelper.text(viewHolder.desc,desc);
        ViewHelper.text(viewHolder.time,time);
        ViewHelper.tag(viewHolder.icon,position);
        ViewHelper.tag(viewHolder.itemView,position);

        ViewHelper.image(viewHolder.icon,img);
        ViewHelper.click(viewHolder.itemView,itemClickListener);
        ViewHelper.click(viewHolder.icon,iconClickListener);

        // Recycled rows may carry the previous state, so the row is set active or inactive on
        // every bind.
        if(complete) {
            ViewHelper.activate(viewHolder.itemView);
        }else
            ViewHelper.deActivate(viewHolder.itemView);
    }


}
