/*
 * Marker click callback that also receives the item associated with that marker.
 */
package it.dallania.seta.interfaces;

import com.google.android.gms.maps.model.Marker;

public interface IMapMarkerClickListener<T> {
    boolean onMarkerClick(Marker marker, T item);
}
