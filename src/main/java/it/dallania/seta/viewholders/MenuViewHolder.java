/*
 * Reuses ButtonViewHolder's view lookups unchanged for menu rows.
 */
package it.dallania.seta.viewholders;

import android.view.View;

public class MenuViewHolder extends ButtonViewHolder {
    public MenuViewHolder(View itemView) {
        super(itemView);
    }
}
