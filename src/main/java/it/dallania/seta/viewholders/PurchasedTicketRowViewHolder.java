/*
 * Caches the description, serial and status text views of one purchased ticket row for a
 * RecyclerView.
 */
package it.dallania.seta.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.dallania.seta.R;

public class PurchasedTicketRowViewHolder extends RecyclerView.ViewHolder  {

    public TextView itemDescription, itemSerial, itemStatus;


    public PurchasedTicketRowViewHolder(View itemView) {
        super(itemView);
        // A layout without one of these ids leaves the matching field null, because findViewById
        // returns null when nothing matches.
        itemDescription = (TextView) itemView.findViewById(R.id.txtTicketDescription);
        itemSerial = (TextView) itemView.findViewById(R.id.txtTicketSerial);
        itemStatus = (TextView) itemView.findViewById(R.id.txtTicketStatus);

    }


}
