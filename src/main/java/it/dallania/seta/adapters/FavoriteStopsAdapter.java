/*
 * Lists stops by name, with a filled or empty favourite icon depending on each stop's preferito
 * flag, and returns 0 for the right-side icon.
 */
package it.dallania.seta.adapters;

import it.dallania.seta.R;
import it.dallania.seta.model.Stop;

public class FavoriteStopsAdapter extends StopsAdapterBase {

    public FavoriteStopsAdapter(int layoutId) {
        super(layoutId);
    }

    @Override
    protected int getImgDrawable(Stop object) {
        return object.isPreferito() ? R.drawable.preferito_bianco : R.drawable.preferito_no_select;
    }

    @Override
    protected String getName(Stop object) {
        return object == null ? "" : object.getNome();
    }

    @Override
    protected int getRightImgDrawable(Stop object) {
        return 0;
    }
}
