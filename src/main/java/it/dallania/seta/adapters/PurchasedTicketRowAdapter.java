/*
 * Lists the tickets inside one purchase detail, each row showing title, serial number and status.
 * The base's name, description, image and checked hooks return fixed empty values, since
 * onBindViewHolder reads the row through its own helpers. Each of those helpers returns "---" for
 * a null row. Unlike the other row adapters here, it tags the row with its position but sets no
 * click listener.
 */
package it.dallania.seta.adapters;

import android.view.View;

import it.dallania.seta.R;
import it.dallania.seta.base_classes.RecyclerAdapterBase;
import it.dallania.seta.helpers.ViewHelper;
import it.dallania.seta.model.PurchaseDetailResponseModel;
import it.dallania.seta.viewholders.PurchasedTicketRowViewHolder;

public class PurchasedTicketRowAdapter extends RecyclerAdapterBase<PurchasedTicketRowViewHolder, PurchaseDetailResponseModel.Riga> {
    public PurchasedTicketRowAdapter(int itemLayout) {
        super(itemLayout);
    }

    @Override
    protected PurchasedTicketRowViewHolder makeViewHolder(View v) {
        return new PurchasedTicketRowViewHolder(v);
    }

    @Override
    protected String getName(PurchaseDetailResponseModel.Riga row) {
        return "";
    }

    @Override
    protected String getDesc(PurchaseDetailResponseModel.Riga row) {
        return "";
    }

    @Override
    protected int getImgDrawable(PurchaseDetailResponseModel.Riga row) {
        return 0;
    }

    @Override
    protected boolean isChecked(PurchaseDetailResponseModel.Riga row) {
        return false;
    }

    protected String getItemDescription(PurchaseDetailResponseModel.Riga row) {
        if (row == null) return "---";
        return row.getTitolo();
    }

    protected String getItemSerial(PurchaseDetailResponseModel.Riga row) {
        if (row == null) return "---";
        return row.getSerialNumber();
    }

    protected String getItemStatus(PurchaseDetailResponseModel.Riga row) {
        if (row == null) return "---";
        return row.getStato();
    }

    @Override
    public void onBindViewHolder(PurchasedTicketRowViewHolder holder, int position) {
        PurchaseDetailResponseModel.Riga row = get(position);

        String itemDescription = getItemDescription(row);
        // The serial and status lines each put a label from string resources in front of the
        // value, separated by one space. A null row gives the label followed by "---".
        String itemSerial = holder.itemSerial.getContext().getString(R.string.purchased_detail_serial_label) + " " + getItemSerial(row);
        String itemStatus = holder.itemStatus.getContext().getString(R.string.purchased_detail_ticket_status_label) + " " + getItemStatus(row);
        ViewHelper.text(holder.itemDescription, itemDescription);
        ViewHelper.text(holder.itemSerial, itemSerial);
        ViewHelper.text(holder.itemStatus, itemStatus);

        ViewHelper.tag(holder.itemView, position);
    }
}
