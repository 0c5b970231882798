package it.dallania.seta.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import it.dallania.seta.helpers.AutoFindViewHelper;

/**
 * Binds a marker's tag, taken as T, into a single view that is inflated once in the constructor
 * and reused for every marker.
 */
public abstract class InfoWindowAdapterBase<T> implements GoogleMap.InfoWindowAdapter {

    private final View baseView;

    public InfoWindowAdapterBase(Context activity, int resId) {
        // The context must be an Activity, or this cast throws. The view has no parent, and the
        // same instance is returned for every marker.
        baseView = ((Activity) activity).getLayoutInflater().inflate(resId, null);
        new AutoFindViewHelper(this, baseView);
    }

    /**
     * @param marker The marker
     * @return View of InfoWindow
     */
    @Override
    public View getInfoWindow(Marker marker) {
        // Unchecked cast: a tag of another type only fails where bindView uses it as T.
        T t = (T) marker.getTag();
        return bindView(marker, baseView, t);
    }

    /**
     * @param marker   The marker
     * @param view     The view for the infoWindow
     * @param data The item
     * @return View of the infoWindow
     */
    protected abstract View bindView(Marker marker, View view, T data);

    /**
     * @param marker The marker
     * @return Always null
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

}
