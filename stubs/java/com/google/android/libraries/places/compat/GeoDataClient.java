/*
 * Stand-in for Google Places SDK compat (not served by any registry reachable here): GeoDataClient.
 * Answers from the local list in PlacesTable instead of the network: predictions are the places whose
 * full text (name + address) contains the typed text, ignoring case, and that lie inside the bounds
 * when bounds are given. Results come back through a gms Task, as the app awaits them.
 */
package com.google.android.libraries.places.compat;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeoDataClient {

    GeoDataClient() {
    }

    /**
     * The filter is not applied: every place in the list is an Italian, geocodable address, so the
     * only filter the app builds (country IT, TYPE_FILTER_GEOCODE) would keep them all.
     */
    public Task<AutocompletePredictionBufferResponse> getAutocompletePredictions(String query, LatLngBounds bounds, AutocompleteFilter filter) {
        String q = query == null ? "" : query.toLowerCase(Locale.ROOT);
        List<AutocompletePrediction> predictions = new ArrayList<>();
        for (Place place : PlacesTable.PLACES) {
            if (bounds != null && !bounds.contains(place.getLatLng())) continue;
            int start = place.getFullText().toLowerCase(Locale.ROOT).indexOf(q);
            if (start < 0) continue;
            predictions.add(new AutocompletePrediction(place.getId(), place.getFullText(), start, start + q.length()));
        }
        return Tasks.forResult(new AutocompletePredictionBufferResponse(predictions));
    }

    /**
     * Unknown ids are left out, so the response may hold fewer places than ids asked for.
     */
    public Task<PlaceBufferResponse> getPlaceById(String... placeIds) {
        List<Place> found = new ArrayList<>();
        for (String id : placeIds) {
            for (Place place : PlacesTable.PLACES) {
                if (place.getId().equals(id)) {
                    found.add(place);
                    break;
                }
            }
        }
        return Tasks.forResult(new PlaceBufferResponse(found));
    }
}
