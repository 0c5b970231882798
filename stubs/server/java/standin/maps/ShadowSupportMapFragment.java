/*
 * Stand-in for Google Play services' maps (play-services-maps), which has no map renderer here:
 * SupportMapFragment.getMapAsync hands the callback, on the main thread, an in-memory GoogleMap
 * (ShadowGoogleMap). One map per fragment. Like a real map, it goes idle once after it is ready. The
 * fragment's view is a plain map area (MapArea) in place of the real one.
 */
package standin.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

@Implements(SupportMapFragment.class)
public class ShadowSupportMapFragment {

    @RealObject
    private SupportMapFragment fragment;

    GoogleMap map;

    @Implementation
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new MapArea(inflater.getContext(), this);
    }

    @Implementation
    protected void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            boolean created = map == null;
            if (created) {
                map = new GoogleMap(null);
                ShadowGoogleMap.of(map).attach(fragment);
            }
            callback.onMapReady(map);
            if (created)
                ShadowGoogleMap.of(map).postCameraIdle();
        });
    }
}
