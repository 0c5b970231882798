/*
 * Lists past purchases, one row each with date, payment code and amount. The base's name,
 * description, image and checked hooks return fixed empty values, since onBindViewHolder reads the
 * row through its own getItem* helpers. Each helper gives "---" for a null row. When a purchase
 * has no payment code, the row shows its status in the accent colour in place of the code.
 */
package it.dallania.seta.adapters;

import android.view.View;

import androidx.core.content.ContextCompat;

import it.dallania.seta.R;
import it.dallania.seta.base_classes.RecyclerAdapterBase;
import it.dallania.seta.helpers.ViewHelper;
import it.dallania.seta.model.PurchasedResponseModel;
import it.dallania.seta.viewholders.PurchasedViewHolder;

public class PurchasedAdapter extends RecyclerAdapterBase<PurchasedViewHolder, PurchasedResponseModel.PurchaseData> {
    public PurchasedAdapter(int itemLayout) {
        super(itemLayout);
    }

    @Override
    protected PurchasedViewHolder makeViewHolder(View v) {
        return new PurchasedViewHolder(v);
    }

    @Override
    protected String getName(PurchasedResponseModel.PurchaseData row) {
        return "";
    }

    @Override
    protected String getDesc(PurchasedResponseModel.PurchaseData row) {
        return "";
    }

    @Override
    protected int getImgDrawable(PurchasedResponseModel.PurchaseData row) {
        return 0;
    }

    @Override
    protected boolean isChecked(PurchasedResponseModel.PurchaseData row) {
        return false;
    }

    protected String getItemDate(PurchasedResponseModel.PurchaseData row) {
        if (row == null) return "---";
        return row.getDataOraAcquisto();
    }

    protected String getItemRef(PurchasedResponseModel.PurchaseData row) {
        if (row == null) return "---";
        return row.getCodicePagamento();
    }

    protected String getItemPrice(PurchasedResponseModel.PurchaseData row) {
        if (row == null) return "---";
        String price = row.getImporto();
        // The amount gets a decimal comma and a euro sign, so "12.50" becomes "12,50 €".
        price = price.replace(".", ",") + " \u20ac";

        return price;
    }

    protected String getItemStatus(PurchasedResponseModel.PurchaseData row) {
        if (row == null) return "---";
        return row.getStato();
    }

    @Override
    public void onBindViewHolder(PurchasedViewHolder holder, int position) {
        PurchasedResponseModel.PurchaseData row = get(position);

        String itemDate = getItemDate(row);
        String itemRef = getItemRef(row);
        String itemPrice = getItemPrice(row);

        // without a payment code the status is shown instead
        if (itemRef == null || itemRef.isEmpty()) {
            itemRef = getItemStatus(row);
            // The text colour is set in both branches because holders are recycled. Setting it in
            // only one branch would leave some rows coloured by an earlier binding.
            holder.itemRef.setTextColor(ContextCompat.getColor(holder.itemRef.getContext(), R.color.colorAccent));
        } else {
            holder.itemRef.setTextColor(ContextCompat.getColor(holder.itemRef.getContext(), R.color.select_line_text_color));
        }

        ViewHelper.text(holder.itemDate, itemDate);
        ViewHelper.text(holder.itemRef, itemRef);
        ViewHelper.text(holder.itemPrice, itemPrice);

        ViewHelper.tag(holder.itemView, position);
        ViewHelper.click(holder.itemView, itemClickListener);
    }
}
