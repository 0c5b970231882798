package it.dallania.seta.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.dallania.seta.R;

/**
 * Tariff row of tariff_item: title, subtitle, price and the bg view whose background alternates.
 */
public class TariffViewHolder extends RecyclerView.ViewHolder {

    public TextView title, subtitle, price;
    public View bg;

    public TariffViewHolder(View itemView) {
        super(itemView);

        title = (TextView) itemView.findViewById(R.id.txtTitle);
        subtitle = (TextView) itemView.findViewById(R.id.txtSubtitle);
        price = (TextView) itemView.findViewById(R.id.txtPrice);
        bg = itemView.findViewById(R.id.bg);
    }
}
