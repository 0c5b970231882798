/*
 * Stand-in for Google Play services' Marker: a marker of the in-memory map (ShadowGoogleMap) with
 * its options (position, title, icon), tag and info-window state.
 */
package standin.maps;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

/**
 * Keeps a marker's state in memory: position, visibility, title and icon come from the
 * MarkerOptions it was added with, and tag and info-window state are plain fields; showInfoWindow
 * only sets a flag and draws nothing, unlike Google Maps, which shows a window.
 */
@Implements(Marker.class)
public class ShadowMarker {

    @RealObject
    private Marker realMarker;

    private ShadowGoogleMap map;
    private MarkerOptions options;
    private Object tag;
    private boolean infoWindowShown;

    public static ShadowMarker of(Marker marker) {
        return Shadow.extract(marker);
    }

    /** The library's own (obfuscated) delegate type: Marker(zzx). */
    @Implementation
    protected void __constructor__(com.google.android.gms.internal.maps.zzx delegate) {
    }

    void init(ShadowGoogleMap map, MarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    public BitmapDescriptor getIcon() {
        return options.getIcon();
    }

    @Implementation
    protected LatLng getPosition() {
        return options.getPosition();
    }

    @Implementation
    protected boolean isVisible() {
        return options.isVisible();
    }

    @Implementation
    protected String getTitle() {
        return options.getTitle();
    }

    @Implementation
    protected Object getTag() {
        return tag;
    }

    @Implementation
    protected void setTag(Object tag) {
        this.tag = tag;
    }

    @Implementation
    protected void showInfoWindow() {
        infoWindowShown = true;
    }

    @Implementation
    protected void hideInfoWindow() {
        infoWindowShown = false;
    }

    @Implementation
    protected boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    @Implementation
    public boolean equals(Object other) {
        return other == realMarker;
    }

    @Implementation
    public int hashCode() {
        return System.identityHashCode(realMarker);
    }

    @Implementation
    protected void remove() {
        map.removed(realMarker);
    }
}
