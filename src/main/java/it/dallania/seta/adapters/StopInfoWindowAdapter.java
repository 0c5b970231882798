/*
 * Fills a map marker's info window for a stop with its full name and a control that hides the
 * window again.
 */
package it.dallania.seta.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import it.dallania.seta.R;
import it.dallania.seta.annotations.V;
import it.dallania.seta.helpers.ViewHelper;
import it.dallania.seta.model.Stop;

public class StopInfoWindowAdapter extends InfoWindowAdapterBase<Stop>
{

    @V(R.id.title) TextView title;
    @V(R.id.closer) View    closer;

    public StopInfoWindowAdapter(Context context, int itemResourceId)
    {
        super(context, itemResourceId);
    }

    @Override
    protected View bindView(final Marker marker, View view, Stop data)
    {
        if(data == null)return view;
        ViewHelper.text(title,data.getNomeCompleto());
        ViewHelper.click(closer,v -> marker.hideInfoWindow());
        return view;
    }
}
