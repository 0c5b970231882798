/*
 * Caches the views of one ticket row offered for purchase: title, subtitle, price and amount
 * texts, plus and minus image buttons, and a background view.
 */
package it.dallania.seta.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.dallania.seta.R;

public class TicketToBuyViewHolder extends RecyclerView.ViewHolder {

    public TextView itemTitle, itemSubTitle, itemPrice, itemAmount;
    public ImageView btnPlus, btnMinus;
    public View bg;


    public TicketToBuyViewHolder(View itemView) {
        super(itemView);

        itemTitle = (TextView) itemView.findViewById(R.id.txtTitle);
        itemSubTitle = (TextView) itemView.findViewById(R.id.txtSubtitle);
        itemPrice = (TextView) itemView.findViewById(R.id.txtPrice);
        itemAmount = (TextView) itemView.findViewById(R.id.txtTicketAmount);
        btnMinus = (ImageView) itemView.findViewById(R.id.btnMinus);
        btnPlus = (ImageView) itemView.findViewById(R.id.btnPlus);
        // bg is a plain View found by the bg id, so the row's background can be changed through it
        // without a cast.
        bg = itemView.findViewById(R.id.bg);

    }
}
