/*
 * Caches four text views of one ticket row in a RecyclerView: zones and state, description,
 * validity and expiration.
 */
package it.dallania.seta.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.dallania.seta.R;

public class MyTicketsViewHolder extends RecyclerView.ViewHolder {

    public TextView itemZonesAndState;
    public TextView itemDescription;
    public TextView itemValidity;
    public TextView itemExpiration;


    public MyTicketsViewHolder(View itemView) {
        super(itemView);

        // Each field is found once by id here, so binding a recycled row only sets text and does
        // not search the layout again.
        itemZonesAndState = (TextView) itemView.findViewById(R.id.txtZonesAndState);
        itemDescription = (TextView) itemView.findViewById(R.id.txtTicketDescription);
        itemValidity = (TextView) itemView.findViewById(R.id.txtTicketValidity);
        itemExpiration = (TextView) itemView.findViewById(R.id.txtTicketExpiration);
    }
}
