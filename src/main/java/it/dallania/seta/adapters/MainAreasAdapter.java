/*
 * Lists Area rows in a RecyclerView, inflating the row layout given at construction and binding
 * each row's name and settings icon. The caller fills the list with add, addAll or clear and sets
 * the two click listeners, which are read each time a row is bound. Rows are looked up with get,
 * which returns null for out-of-range positions, and every helper treats a null row as inactive
 * with an empty name. Both the icon and the name carry the row position as a tag, so a shared
 * listener can tell which row was clicked.
 */
package it.dallania.seta.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import it.dallania.seta.R;
import it.dallania.seta.helpers.ViewHelper;
import it.dallania.seta.model.Area;
import it.dallania.seta.viewholders.MainAreaViewHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MainAreasAdapter extends RecyclerView.Adapter<MainAreaViewHolder> {

    protected List<Area> dataSet = new ArrayList<Area>();
    private int itemLayout;
    protected View.OnClickListener iconClickListener;
    protected View.OnClickListener itemClickListener;

    public MainAreasAdapter(int itemLayout) {
        this.itemLayout = itemLayout;
    }


    @Override
    public MainAreaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        MainAreaViewHolder vh = new MainAreaViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(MainAreaViewHolder holder, int position) {
        if (holder == null) return;
        Context context = holder.itemView.getContext();

        Area row = get(position);
        int imgDrawable = getImgDrawable(row);
        String name = getName(row, context);
        boolean checked = isActive(row);

        ViewHelper.text(holder.name, name);
        ViewHelper.tag(holder.icon, position);
        ViewHelper.tag(holder.name, position);

        ViewHelper.image(holder.icon, imgDrawable);
        ViewHelper.click(holder.name, itemClickListener);

        // Only an active area gets an enabled, clickable icon. Inactive rows have their icon
        // listener set to null, so a recycled holder does not keep the listener from an earlier
        // active row.
        if (checked) {
            ViewHelper.activate(holder.name, holder.icon);
            ViewHelper.enable(holder.icon);
            ViewHelper.click(holder.icon, iconClickListener);
        } else {
            ViewHelper.deActivate(holder.name, holder.icon);
            ViewHelper.disable(holder.icon);
            ViewHelper.click(holder.icon, null);
        }
    }

    private boolean isActive(Area row) {
        if (row == null) return false;
        return row.isAcceso();
    }

    /**
     * Active rows use the white icon; inactive or null rows use the blue one.
     */
    int getImgDrawable(Area row) {
        if (isActive(row)) {
            return R.drawable.ico_configura_bianco;
        } else {
            return R.drawable.ico_configura_blu;
        }
    }

    private String getName(Area row, Context context) {
        if (row == null) return "";
        return row.getBacino().toUiString(context);
    }


    /**
     * With 3 items, positions 0 to 2 return rows, while -1 or 3 return null instead of throwing.
     */
    public Area get(int position) {
        if (dataSet == null || dataSet.size() < 1 || position < 0 || position > dataSet.size() - 1)
            return null;
        return dataSet.get(position);

    }

    /**
     * None of add, addAll or clear notifies the RecyclerView, so callers must signal the change
     * themselves before the list redraws.
     */
    public void add(Area item) {
        if (dataSet == null) return;
        dataSet.add(item);
    }

    public void addAll(Collection<? extends Area> items) {
        dataSet.addAll(items);
    }

    public void clear() {
        if (dataSet == null) return;
        dataSet.clear();
    }


    @Override
    public int getItemCount() {
        return (this.dataSet.size());
    }


    public void setIconClickListener(View.OnClickListener iconClickListener) {
        this.iconClickListener = iconClickListener;
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
