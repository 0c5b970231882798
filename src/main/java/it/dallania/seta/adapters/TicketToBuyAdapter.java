/*
 * Lists the fares of an area as rows with title, validity and zones, price and a quantity. Plus
 * and minus buttons change the quantity in place on the fare object. Each change rebinds only that
 * row and then tells the optional amount listener.
 */
package it.dallania.seta.adapters;

import android.view.View;

import it.dallania.seta.R;
import it.dallania.seta.base_classes.RecyclerAdapterBase;
import it.dallania.seta.helpers.ViewHelper;
import it.dallania.seta.model.TicketsForAreaResponseModel;
import it.dallania.seta.viewholders.TicketToBuyViewHolder;

public class TicketToBuyAdapter extends RecyclerAdapterBase<TicketToBuyViewHolder, TicketsForAreaResponseModel.Tariffa> {

    private OnAmountChangedListener amountChangedListener;

    public TicketToBuyAdapter(int itemLayout) {
        super(itemLayout);
    }

    public void setOnAmountChangedListener(OnAmountChangedListener amountChangedListener) {
        this.amountChangedListener = amountChangedListener;
    }

    @Override
    protected TicketToBuyViewHolder makeViewHolder(View view) {
        return new TicketToBuyViewHolder(view);
    }

    /**
     * The base-class getters return fixed placeholders; onBindViewHolder here does not call them
     * and uses the getItem methods below instead.
     */
    @Override
    protected String getName(TicketsForAreaResponseModel.Tariffa model) {
        return "";
    }

    @Override
    protected String getDesc(TicketsForAreaResponseModel.Tariffa model) {
        return "";
    }

    @Override
    protected boolean isChecked(TicketsForAreaResponseModel.Tariffa model) {
        return false;
    }

    @Override
    protected int getImgDrawable(TicketsForAreaResponseModel.Tariffa model) {
        return 0;
    }


    protected String getItemTitle(TicketsForAreaResponseModel.Tariffa model) {
        if (model == null)
            return "---";
        return model.getTitolo_ecommerce();
    }

    protected String getItemSubtitle(TicketsForAreaResponseModel.Tariffa model) {
        int nZone = model.getN_zone_attraversate();
        // A zone count of 0 or 999 is shown as 1. With 4 zones and 90 minutes the text reads
        // "Validità: 90 minuti" and, on a second line, "Zone attraversate:" followed by two spaces
        // and 4.
        nZone = (nZone == 0 || nZone == 999) ? 1 : nZone;

        if (model == null)
            return "---";
        return "Validità: " + model.getMinuti_validita() + " minuti\nZone attraversate: " + " " + nZone;
    }

    protected String getItemPrice(TicketsForAreaResponseModel.Tariffa model) {
        if (model == null)
            return "---";
        // Swaps the decimal point for a comma and appends the euro sign, so a cost of "1.50" shows
        // as "1,50 €".
        return model.getCosto().replace(".", ",") + " €";
    }

    protected String getItemAmount(TicketsForAreaResponseModel.Tariffa model) {
        if (model == null)
            return "0";
        return String.valueOf(model.getAmount());
    }

    @Override
    public void onBindViewHolder(TicketToBuyViewHolder viewHolder, int position) {
        TicketsForAreaResponseModel.Tariffa model = get(position);

        String title = getItemTitle(model);
        String subtitle = getItemSubtitle(model);
        String price = getItemPrice(model);
        String amount = getItemAmount(model);

        ViewHelper.text(viewHolder.itemTitle, title);
        ViewHelper.text(viewHolder.itemSubTitle, subtitle);
        ViewHelper.text(viewHolder.itemPrice, price);
        ViewHelper.text(viewHolder.itemAmount, amount);
        ViewHelper.tag(viewHolder.itemView, position);

        ViewHelper.click(viewHolder.itemView, itemClickListener);

        // Even positions get the light blue background and odd ones white, giving alternating
        // stripes: rows 0 and 2 blue, row 1 white.
        if ((position % 2) == 0)
            viewHolder.bg.setBackgroundResource(R.color.tariff_light_blue);
        else
            viewHolder.bg.setBackgroundResource(R.color.white);

        viewHolder.btnPlus.setOnClickListener(view -> plus(position));
        viewHolder.btnMinus.setOnClickListener(view -> minus(position));
    }

    /**
     * The amount never drops below zero; at 0 the call returns without notifying anything.
     */
    public void minus(int position) {
        TicketsForAreaResponseModel.Tariffa model = get(position);
        if (model.getAmount() == 0)
            return;

        model.setAmount(model.getAmount() - 1);
        // notifyItemChanged rebinds just this row, so its amount text shows the new value; the
        // listener runs after that.
        notifyItemChanged(position);
        if (amountChangedListener != null)
            amountChangedListener.onAmountChanged();
    }

    public void plus(int position) {
        TicketsForAreaResponseModel.Tariffa model = get(position);
        model.setAmount(model.getAmount() + 1);
        notifyItemChanged(position);
        if (amountChangedListener != null)
            amountChangedListener.onAmountChanged();
    }

    public interface OnAmountChangedListener {
        void onAmountChanged();
    }
}
