/*
 * Stand-in for Google Places SDK compat (not served by any registry reachable here): Places.
 * Only getGeoDataClient(Context), called by adapters/AddressLocationsArrayAdapter.
 */
package com.google.android.libraries.places.compat;

import android.content.Context;

public class Places {

    private Places() {
    }

    public static GeoDataClient getGeoDataClient(Context context) {
        return new GeoDataClient();
    }
}
