/*
 * Binds the user's tickets into RecyclerAdapterBase holders, writing four text lines per row:
 * zones with status, title, validity in minutes and expiry. The base's name, description, image
 * and checked hooks return fixed empty values, since this onBindViewHolder reads the row through
 * its own getItem* helpers. Each helper returns "---" for a null row, so such a row shows
 * placeholders instead of failing.
 */
package it.dallania.seta.adapters;

import android.view.View;

import it.dallania.seta.base_classes.RecyclerAdapterBase;
import it.dallania.seta.helpers.ViewHelper;
import it.dallania.seta.model.MyTicketsResponseModel;
import it.dallania.seta.viewholders.MyTicketsViewHolder;

public class MyTicketsAdapter extends RecyclerAdapterBase<MyTicketsViewHolder, MyTicketsResponseModel.TicketData> {
    public MyTicketsAdapter(int itemLayout) {
        super(itemLayout);
    }

    @Override
    protected MyTicketsViewHolder makeViewHolder(View v) {
        return new MyTicketsViewHolder(v);
    }

    @Override
    protected String getName(MyTicketsResponseModel.TicketData row) {
        return "";
    }

    @Override
    protected String getDesc(MyTicketsResponseModel.TicketData row) {
        return "";
    }

    @Override
    protected int getImgDrawable(MyTicketsResponseModel.TicketData row) {
        return 0;
    }

    @Override
    protected boolean isChecked(MyTicketsResponseModel.TicketData row) {
        return false;
    }

    protected String getItemZone(MyTicketsResponseModel.TicketData row) {
        if (row == null) return "---";
        int zoneNumber = row.getnZoneAttraversate();
        // 999 is shown as a single zone
        if (zoneNumber == 999) zoneNumber = 1;
        return zoneNumber + "";
    }

    protected String getItemStatus(MyTicketsResponseModel.TicketData row) {
        if (row == null) return "---";
        return row.getStato();
    }

    protected String getItemDescription(MyTicketsResponseModel.TicketData row) {
        if (row == null) return "---";
        return row.getTitoloTitoloViaggio();
    }

    protected String getItemValidity(MyTicketsResponseModel.TicketData row) {
        if (row == null) return "---";
        // The validity is shown in minutes, so a value of 90 becomes "90 minuti".
        return row.getMinutiValidita() + " minuti";
    }

    protected String getItemExpiration(MyTicketsResponseModel.TicketData row) {
        if (row == null) return "---";
        String exp = "Scade il " + row.getScadenza();
        return exp;
    }

    @Override
    public void onBindViewHolder(MyTicketsViewHolder holder, int position) {
        MyTicketsResponseModel.TicketData row = get(position);

        // With 2 zones the line reads "Zone: 2 - " followed by the status; a null row gives "Zone:
        // --- - ---".
        String itemZonesAndState = "Zone: " + getItemZone(row) + " - " + getItemStatus(row);
        String itemDescription = getItemDescription(row);
        String itemValidity = getItemValidity(row);
        String itemExpiration = getItemExpiration(row);
        ViewHelper.text(holder.itemZonesAndState, itemZonesAndState);
        ViewHelper.text(holder.itemDescription, itemDescription);
        ViewHelper.text(holder.itemValidity, itemValidity);
        ViewHelper.text(holder.itemExpiration, itemExpiration);


        // The position tag lets the shared item listener find which ticket was tapped.
        ViewHelper.tag(holder.itemView, position);
        ViewHelper.click(holder.itemView, itemClickListener);
    }
}
