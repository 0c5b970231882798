/*
 * Stand-in for Google Places SDK compat (not served by any registry reachable here):
 * AutocompletePredictionBufferResponse. The app only iterates it.
 */
package com.google.android.libraries.places.compat;

import java.util.Iterator;
import java.util.List;

public class AutocompletePredictionBufferResponse implements Iterable<AutocompletePrediction> {

    private final List<AutocompletePrediction> predictions;

    AutocompletePredictionBufferResponse(List<AutocompletePrediction> predictions) {
        this.predictions = predictions;
    }

    @Override
    public Iterator<AutocompletePrediction> iterator() {
        return predictions.iterator();
    }
}
