/*
 * Shows lines as selectable rows with a name, a description, a type icon and a checkbox whose
 * state mirrors each line's selection flag. The generic base adapter supplies the list, the item
 * and icon click listeners and the get lookup. This class adds a check-change listener and binds
 * every part of a row in onBindViewHolder from the four getters.
 */
package it.dallania.seta.adapters;

import android.view.View;
import android.widget.CompoundButton;

import it.dallania.seta.R;
import it.dallania.seta.base_classes.RecyclerAdapterBase;
import it.dallania.seta.helpers.ViewHelper;
import it.dallania.seta.model.Line;
import it.dallania.seta.model.LineTypes;
import it.dallania.seta.viewholders.SelLineViewHolder;

public class SelLinesAdapter extends RecyclerAdapterBase<SelLineViewHolder,Line>
{
    /**
     * Shared by all rows; set it before the list binds, since each bind attaches whatever value
     * the field holds at that moment.
     */
    protected CompoundButton.OnCheckedChangeListener checkedChangeListener;

    public SelLinesAdapter(int itemLayout)
    {
        super(itemLayout);
    }

    @Override
    protected SelLineViewHolder makeViewHolder(View view)
    {
        return new SelLineViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SelLineViewHolder viewHolder, int position)
    {
        Line line = get(position);
        int         img      = getImgDrawable(line);
        String      name     = getName(line);
        String      desc     = getDesc(line);
        boolean     selected = isChecked(line);

        ViewHelper.text(viewHolder.name,name);
        ViewHelper.text(viewHolder.desc,desc);
        // The same position goes into the tags of the icon, the row and the checkbox, so a
        // listener shared by all rows can read which line fired from the view it receives.
        ViewHelper.tag(viewHolder.icon,position);
        ViewHelper.tag(viewHolder.itemView,position);
        ViewHelper.tag(viewHolder.check,position);
        ViewHelper.image(viewHolder.icon,img);
        ViewHelper.click(viewHolder.itemView,itemClickListener);
        ViewHelper.click(viewHolder.icon,iconClickListener);
        ViewHelper.checkChange(viewHolder.check,checkedChangeListener);
        // Recycled holders keep the old checkbox state, so one of the two branches must run on
        // every bind.
        if(selected)
        {
            ViewHelper.check(viewHolder.check);
        }
        else
        {
            ViewHelper.unCheck(viewHolder.check);
        }
    }


    @Override
    protected int getImgDrawable(Line model)
    {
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

    public void setCheckedChangeListener(CompoundButton.OnCheckedChangeListener checkedChangeListener) {
        this.checkedChangeListener = checkedChangeListener;
    }
}
