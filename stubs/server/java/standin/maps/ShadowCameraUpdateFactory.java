/*
 * Stand-in for Google Play services' CameraUpdateFactory: the updates the app asks for, applied by
 * the in-memory map (ShadowGoogleMap) to its camera.
 */
package standin.maps;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CameraUpdateFactory.class)
public class ShadowCameraUpdateFactory {

    @Implementation
    protected static CameraUpdate newLatLng(LatLng target) {
        return ShadowCameraUpdate.make((c, map) -> new CameraPosition(target, c.zoom, c.tilt, c.bearing));
    }

    @Implementation
    protected static CameraUpdate zoomTo(float zoom) {
        return ShadowCameraUpdate.make((c, map) -> new CameraPosition(c.target, zoom, c.tilt, c.bearing));
    }

    /** Centres the bounds and takes the highest zoom that shows them in width x height pixels less the padding. */
    @Implementation
    protected static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return ShadowCameraUpdate.make((c, map) -> {
            double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
            if (lngSpan < 0)
                lngSpan += 360;
            double ySpan = ShadowGoogleMap.mercatorY(bounds.northeast.latitude) - ShadowGoogleMap.mercatorY(bounds.southwest.latitude);
            double world0 = ShadowGoogleMap.worldPixels(0);
            double zoomX = Math.log((width - 2 * padding) * 360 / (world0 * lngSpan)) / Math.log(2);
            double zoomY = Math.log((height - 2 * padding) * 2 * Math.PI / (world0 * ySpan)) / Math.log(2);
            return new CameraPosition(bounds.getCenter(), (float) Math.min(zoomX, zoomY), c.tilt, c.bearing);
        });
    }
}
