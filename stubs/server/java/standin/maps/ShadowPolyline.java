/*
 * Stand-in for Google Play services' Polyline: a line of the in-memory map (ShadowGoogleMap) with
 * its options (points, colour, width).
 */
package standin.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

import java.util.List;

/**
 * Answers a polyline's points and colour from the options passed to init, which must run before
 * either getter, and passes remove to the owning in-memory map.
 */
@Implements(Polyline.class)
public class ShadowPolyline {

    @RealObject
    private Polyline realPolyline;

    private ShadowGoogleMap map;
    private PolylineOptions options;

    public static ShadowPolyline of(Polyline polyline) {
        return Shadow.extract(polyline);
    }

    /** The library's own (obfuscated) delegate type: Polyline(zzad). */
    @Implementation
    protected void __constructor__(com.google.android.gms.internal.maps.zzad delegate) {
    }

    void init(ShadowGoogleMap map, PolylineOptions options) {
        this.map = map;
        this.options = options;
    }

    @Implementation
    protected List<LatLng> getPoints() {
        return options.getPoints();
    }

    @Implementation
    protected int getColor() {
        return options.getColor();
    }

    @Implementation
    public boolean equals(Object other) {
        return other == realPolyline;
    }

    @Implementation
    public int hashCode() {
        return System.identityHashCode(realPolyline);
    }

    @Implementation
    protected void remove() {
        map.removed(realPolyline);
    }
}
