/*
 * Base RecyclerView adapter for lists of stops: it owns the list of Stop items, inflates one
 * layout per row and binds the name, left icon, right arrow image and the three listeners.
 * Subclasses decide only the texts and images through the three abstract getters, which
 * onBindViewHolder calls for each row. The list changes only through add, addAll and clear, and
 * none of these notify the RecyclerView, so the caller must call a notify method after changing
 * it.
 */
package it.dallania.seta.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import it.dallania.seta.Const;
import it.dallania.seta.helpers.ViewHelper;
import it.dallania.seta.model.Stop;
import it.dallania.seta.viewholders.StopViewHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class StopsAdapterBase extends RecyclerView.Adapter<StopViewHolder>
{
    /**
     * Layout resource inflated for every row, fixed at construction.
     */
    private   int                       itemLayout;

    protected List<Stop>                dataSet = new ArrayList<>();
    protected View.OnClickListener      iconClickListener;
    protected View.OnClickListener      itemClickListener;
    protected View.OnLongClickListener  itemLongClickListener;

    protected Const.NearbyCellType nearbyCellType;

    public StopsAdapterBase(int resId)
    {
        super();
        itemLayout = resId;
    }


    public void setIconClickListener(View.OnClickListener clickListener)
    {
        this.iconClickListener = clickListener;
    }

    public void setItemClickListener(View.OnClickListener clickListener)
    {
        this.itemClickListener = clickListener;
    }

    public void setItemLongClickListener(View.OnLongClickListener longClickListener) {
        this.itemLongClickListener = longClickListener;
    }

    @Override
    public StopViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);

        return new StopViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StopViewHolder viewHolder, int position)
    {
        if(viewHolder == null)return;
        Stop    stop            = get(position);
        int     imageResource   = getImgDrawable(stop);
        int     rightImage      = getRightImgDrawable(stop);
        String  name            = getName(stop);

        ViewHelper.text(viewHolder.name,name);
        // Row and icon both carry the position as their tag, so the shared click listeners can
        // find the stop through get.
        ViewHelper.tag(viewHolder.icon,position);
        ViewHelper.tag(viewHolder.itemView,position);
        ViewHelper.image(viewHolder.icon,imageResource);
        ViewHelper.image(viewHolder.arrow,rightImage);
        ViewHelper.click(viewHolder.icon,iconClickListener);
        ViewHelper.click(viewHolder.itemView,itemClickListener);
        ViewHelper.longClick(viewHolder.itemView,itemLongClickListener);
    }

    @Override
    public int getItemCount()
    {
        return dataSet.size();
    }


    /**
     * Returns null instead of throwing for an empty list or any position outside 0..size-1: with
     * three stops, position 3 or -1 gives null, and onBindViewHolder passes that null on to the
     * abstract getters.
     */
    public Stop get(int position)
    {
        if(dataSet == null || dataSet.size() < 1 || position < 0 || position > dataSet.size()-1)
          return  null;
        return dataSet.get(position);
    }

    public void add(Stop stop)
    {
        if(dataSet == null) return;
        dataSet.add(stop);
    }

    public void clear()
    {
        if(dataSet == null) return;
        dataSet.clear();
    }

    public void addAll(Collection<? extends Stop> stops)
    {
        dataSet.addAll(stops);
    }

    protected abstract int getImgDrawable(Stop stop);
    protected abstract String getName(Stop stop);
    protected abstract int getRightImgDrawable(Stop stop);
}
