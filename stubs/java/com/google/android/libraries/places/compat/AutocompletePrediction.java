/*
 * Stand-in for Google Places SDK compat (not served by any registry reachable here): AutocompletePrediction.
 * Only getPlaceId() and getFullText(CharacterStyle), used by adapters/AddressLocationsArrayAdapter.
 */
package com.google.android.libraries.places.compat;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

public class AutocompletePrediction {

    private final String placeId;
    private final String fullText;
    private final int matchStart;
    private final int matchEnd;

    AutocompletePrediction(String placeId, String fullText, int matchStart, int matchEnd) {
        this.placeId = placeId;
        this.fullText = fullText;
        this.matchStart = matchStart;
        this.matchEnd = matchEnd;
    }

    public String getPlaceId() {
        return placeId;
    }

    /**
     * The full text with the part that matched the query in the given style (none when null).
     */
    public CharSequence getFullText(CharacterStyle matchStyle) {
        SpannableString text = new SpannableString(fullText);
        if (matchStyle != null && matchEnd > matchStart) {
            text.setSpan(CharacterStyle.wrap(matchStyle), matchStart, matchEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }
}
