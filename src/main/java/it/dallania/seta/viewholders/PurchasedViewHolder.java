/*
 * Caches the date, reference and price text views of one purchase row in a RecyclerView, each
 * looked up by id when the holder is created.
 */
package it.dallania.seta.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.dallania.seta.R;

public class PurchasedViewHolder extends RecyclerView.ViewHolder {

    public TextView itemDate,  itemRef, itemPrice;


    public PurchasedViewHolder(View itemView) {
        super(itemView);

        itemDate = (TextView) itemView.findViewById(R.id.txtDate);
        itemRef = (TextView) itemView.findViewById(R.id.txtPurchaseRef);
        itemPrice = (TextView) itemView.findViewById(R.id.txtPrice);
    }


}
