/*
 * Stand-in for Google Places SDK compat (not served by any registry reachable here): PlaceBufferResponse.
 * Only getCount(), get(int) and close(), used by adapters/AddressLocationsArrayAdapter.
 */
package com.google.android.libraries.places.compat;

import java.util.List;

public class PlaceBufferResponse {

    private List<Place> places;

    PlaceBufferResponse(List<Place> places) {
        this.places = places;
    }

    public int getCount() {
        return places.size();
    }

    public Place get(int position) {
        return places.get(position);
    }

    /**
     * Drops the places; the response must not be read after this.
     */
    public void close() {
        places = null;
    }
}
