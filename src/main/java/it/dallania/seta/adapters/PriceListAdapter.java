/*
 * Shows tariffs as rows of title, subtitle and price on alternating backgrounds. On each bind,
 * onBindViewHolder stores the position in the row with setPos before getBgCol reads it. The stripe
 * therefore follows the row's current place in the list, not the position it had when it was last
 * bound. Each row is tagged with its position for the shared item click listener.
 */
package it.dallania.seta.adapters;

import android.util.Log;
import android.view.View;

import it.dallania.seta.R;
import it.dallania.seta.base_classes.RecyclerAdapterBase;
import it.dallania.seta.helpers.ViewHelper;
import it.dallania.seta.model.Tariff;
import it.dallania.seta.viewholders.TariffViewHolder;

public class PriceListAdapter extends RecyclerAdapterBase<TariffViewHolder, Tariff> {
    public PriceListAdapter(int itemLayout) {
        super(itemLayout);
    }

    @Override
    protected TariffViewHolder makeViewHolder(View v) {
        return new TariffViewHolder(v);
    }

    @Override
    protected String getName(Tariff row) {
        if (row == null) return "";
        return row.getTitle();
    }

    @Override
    protected String getDesc(Tariff row) {
        if (row == null) return "";
        return row.getSubtitle();
    }

    @Override
    protected int getImgDrawable(Tariff row) {
        return 0;
    }

    @Override
    protected boolean isChecked(Tariff row) {
        return false;
    }

    @Override
    public void onBindViewHolder(TariffViewHolder holder, int position) {
        Tariff row = get(position);
        String title = getName(row);
        String subtitle = getDesc(row);
        String price = getPrice(row);
        int bgColour;
        // setPos must run before getBgCol, because the colour is chosen from the stored position.
        row.setPos(position);
        bgColour = getBgCol(row);

        ViewHelper.text(holder.title, title);
        ViewHelper.text(holder.subtitle, subtitle);
        ViewHelper.text(holder.price, price);
        // The background is set only when the layout provides a bg view.
        if (holder.bg != null)
            holder.bg.setBackgroundResource(bgColour);

        ViewHelper.tag(holder.itemView, position);
        ViewHelper.click(holder.itemView, itemClickListener);
    }

    private String getPrice(Tariff row) {
        if (row == null) return "";
        return row.getPrice();
    }

    // alternating row colours
    private int getBgCol(Tariff row) {
        if (row == null) return 0;
        int bgColour = 0;
        Log.e("POSITION", "POS: " + row.getPos());
        // Even positions are white and odd ones light blue, so rows 0, 2 and 4 are white and rows
        // 1 and 3 are blue.
        if (row.getPos() % 2 == 0) {
            bgColour = R.color.white;
        } else {
            bgColour = R.color.tariff_light_blue;
        }
        return bgColour;
    }
}
