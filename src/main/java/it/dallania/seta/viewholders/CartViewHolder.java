/*
 * Caches the views of one cart row for a RecyclerView: title, subtitle, price, amount and
 * amount-left texts, plus image buttons to add, remove and delete, each found by id when the
 * holder is created.
 */
package it.dallania.seta.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.dallania.seta.R;

public class CartViewHolder extends RecyclerView.ViewHolder {

    public TextView itemTitle, itemSubTitle, itemPrice, itemAmount, itemAmountLeft;
    public ImageView btnPlus, btnMinus, btnTrash;


    public CartViewHolder(View itemView) {
        super(itemView);

        itemTitle = (TextView) itemView.findViewById(R.id.txtTitle);
        itemSubTitle = (TextView) itemView.findViewById(R.id.txtSubtitle);
        itemPrice = (TextView) itemView.findViewById(R.id.txtPrice);
        itemAmount = (TextView) itemView.findViewById(R.id.txtTicketAmount);
        itemAmountLeft = (TextView) itemView.findViewById(R.id.txtAmountLeft);
        // No listeners are set here, so clicks on these three buttons must be wired where the row
        // is bound.
        btnMinus = (ImageView) itemView.findViewById(R.id.btnMinus);
        btnPlus = (ImageView) itemView.findViewById(R.id.btnPlus);
        btnTrash = (ImageView) itemView.findViewById(R.id.btnTrash);

    }

}
