/*
 * Abstract RecyclerView adapter that holds a list of items and inflates one fixed item layout for
 * every view type. Subclasses build the holder and say how an item maps to name, description,
 * checked state and image. Click listeners are stored here for subclasses to attach to the views
 * they bind.
 */
package it.dallania.seta.base_classes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class RecyclerAdapterBase<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<VH> {
    private int itemLayout;
    /**
     * Starts as an empty list. None of the mutators below call notify*, so callers must refresh
     * the adapter after changing the data.
     */
    protected List<T> dataSet = new ArrayList<>();

    protected View.OnClickListener iconClickListener;
    protected View.OnClickListener itemClickListener;
    protected View.OnClickListener whereIsTheBusListener;

    protected abstract VH makeViewHolder(View view);

    protected abstract String getName(T item);

    protected abstract String getDesc(T item);

    protected abstract boolean isChecked(T item);

    protected abstract int getImgDrawable(T item);

    public RecyclerAdapterBase(int itemLayout) {
        this.itemLayout = itemLayout;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses itemLayout.
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        VH holder = makeViewHolder(view);

        return holder;
    }

    public T get(int position) {
        if (dataSet == null || dataSet.size() < 1) return null;
        // Out-of-range positions return null instead of throwing: with 3 items, positions -1 and 3
        // both give null.
        if (position < 0 || position > dataSet.size() - 1) return null;

        return dataSet.get(position);
    }

    public void add(T data) {
        if (dataSet == null) return;
        dataSet.add(data);
    }

    public void addAll(Collection<? extends T> list) {
        // Unlike add and clear, this has no null guard on the list.
        dataSet.addAll(list);
    }

    public void clear() {
        if (dataSet == null) return;
        dataSet.clear();
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return dataSet == null ? 0 : dataSet.size();
    }

    public void setIconClickListener(View.OnClickListener iconClickListener) {
        this.iconClickListener = iconClickListener;
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setWhereIsTheBusClickListener(View.OnClickListener whereIsTheBusClickListener) {
        this.whereIsTheBusListener = whereIsTheBusClickListener;
    }


}
