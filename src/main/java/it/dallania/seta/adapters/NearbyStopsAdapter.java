/*
 * Lists nearby stops with a red or blue left icon, chosen by the highlight flag, and a right icon
 * that depends on the cell type fixed at construction.
 */
package it.dallania.seta.adapters;

import it.dallania.seta.Const;
import it.dallania.seta.R;
import it.dallania.seta.model.Stop;

public class NearbyStopsAdapter extends StopsAdapterBase {
    private Const.NearbyCellType nearbyCellType;

    public NearbyStopsAdapter(int itemLayout, Const.NearbyCellType nearbyCellType) {
        super(itemLayout);
        this.nearbyCellType = nearbyCellType;
    }

    @Override
    protected int getImgDrawable(Stop row) {
        return row.isHighlighted() ? R.drawable.linea_risultato_ricerca_red : R.drawable.linea_risultato_ricerca_blu;
    }

    @Override
    protected int getRightImgDrawable(Stop row) {
        int drawableId = 0;

        // RIGHT_IMAGE_PREFERRED shows the preferito drawable only on rows where isPreferito is
        // true, RIGHT_IMAGE_ARROW shows the chevron on every row, and any other type leaves 0 for
        // no right image.
        if (nearbyCellType.equals(Const.NearbyCellType.RIGHT_IMAGE_PREFERRED)) {
            if (row.isPreferito()) drawableId = R.drawable.preferito;
        } else if (nearbyCellType.equals(Const.NearbyCellType.RIGHT_IMAGE_ARROW)) {
            drawableId = R.drawable.chevorn_right;
        }
        return drawableId;
    }

    @Override
    protected String getName(Stop row) {
        if (row == null) return "";
        return row.getNome();
    }

}
