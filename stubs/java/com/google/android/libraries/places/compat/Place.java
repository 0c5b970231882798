/*
 * Stand-in for Google Places SDK compat (not served by any registry reachable here): Place.
 * The app only reads getLatLng(); id, name and address serve the stub's own search.
 */
package com.google.android.libraries.places.compat;

import com.google.android.gms.maps.model.LatLng;

public class Place {

    private final String id;
    private final String name;
    private final String address;
    private final LatLng latLng;

    Place(String id, String name, String address, double lat, double lng) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.latLng = new LatLng(lat, lng);
    }

    String getId() {
        return id;
    }

    /** Name and address, as a prediction shows them. */
    String getFullText() {
        return name + ", " + address;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
