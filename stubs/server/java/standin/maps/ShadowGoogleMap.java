/*
 * Stand-in for Google Play services' GoogleMap: a map that keeps in memory what the app does with it
 * (camera, markers, polylines, UI settings, listeners), and that its fragment's MapArea draws again
 * on each change. Like a real map, a camera move ends with the camera-idle listener, posted on the
 * main thread.
 *
 * Tests and runs reach it with ShadowGoogleMap.last() (the map handed out last) or
 * ShadowGoogleMap.of(map); userMoves(target, zoom) pans the camera as a user would, clickMarker(m)
 * taps a marker.
 */
package standin.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IProjectionDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

@Implements(GoogleMap.class)
public class ShadowGoogleMap {

    private static GoogleMap last;

    @RealObject
    private GoogleMap realMap;

    private SupportMapFragment fragment;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
    private float minZoom = 2;
    private boolean myLocationEnabled;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private UiSettings uiSettings;
    private GoogleMap.OnCameraIdleListener cameraIdleListener;
    private GoogleMap.OnMarkerClickListener markerClickListener;
    private boolean idlePosted;

    public static ShadowGoogleMap of(GoogleMap map) {
        return Shadow.extract(map);
    }

    /** The map handed out last by a SupportMapFragment. */
    public static GoogleMap last() {
        return last;
    }

    @Resetter
    public static void reset() {
        last = null;
    }

    @Implementation
    protected void __constructor__(IGoogleMapDelegate delegate) {
    }

    void attach(SupportMapFragment fragment) {
        this.fragment = fragment;
        last = realMap;
        changed();
    }

    public SupportMapFragment getFragment() {
        return fragment;
    }

    @Implementation
    protected CameraPosition getCameraPosition() {
        return camera;
    }

    @Implementation
    protected void moveCamera(CameraUpdate update) {
        setCamera(ShadowCameraUpdate.of(update).apply(camera, this));
        postCameraIdle();
    }

    @Implementation
    protected void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    @Implementation
    protected void setMinZoomPreference(float zoom) {
        minZoom = zoom;
        setCamera(camera);
    }

    private void setCamera(CameraPosition position) {
        camera = new CameraPosition(position.target, Math.max(minZoom, position.zoom), position.tilt, position.bearing);
        changed();
    }

    @Implementation
    protected void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    @Implementation
    protected boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    @Implementation
    protected UiSettings getUiSettings() {
        if (uiSettings == null)
            uiSettings = ReflectionHelpers.callConstructor(UiSettings.class, ClassParameter.from(IUiSettingsDelegate.class, null));
        return uiSettings;
    }

    @Implementation
    protected Projection getProjection() {
        Projection projection = ReflectionHelpers.callConstructor(Projection.class, ClassParameter.from(IProjectionDelegate.class, null));
        ShadowProjection.of(projection).region = visibleRegion();
        return projection;
    }

    @Implementation
    protected Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(null);
        ShadowMarker.of(marker).init(this, options);
        markers.add(marker);
        changed();
        return marker;
    }

    @Implementation
    protected Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(null);
        ShadowPolyline.of(polyline).init(this, options);
        polylines.add(polyline);
        changed();
        return polyline;
    }

    @Implementation
    protected void setOnCameraIdleListener(GoogleMap.OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    @Implementation
    protected void setOnMarkerClickListener(GoogleMap.OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** The markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    void removed(Object shape) {
        markers.removeIf(m -> m == shape);
        polylines.removeIf(p -> p == shape);
        changed();
    }

    /** The fragment's map area draws the map again. */
    private void changed() {
        View view = fragment == null ? null : fragment.getView();
        if (view != null)
            view.postInvalidate();
    }

    /** A user pans and zooms the map: the camera moves, then goes idle. */
    public void userMoves(LatLng target, float zoom) {
        setCamera(new CameraPosition(target, zoom, camera.tilt, camera.bearing));
        postCameraIdle();
    }

    /** A user taps a marker; unless the listener consumes it, the map centres it and shows its info window. */
    public void clickMarker(Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker))
            return;
        marker.showInfoWindow();
        setCamera(new CameraPosition(marker.getPosition(), camera.zoom, camera.tilt, camera.bearing));
        postCameraIdle();
    }

    void postCameraIdle() {
        if (idlePosted)
            return;
        idlePosted = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            idlePosted = false;
            if (cameraIdleListener != null)
                cameraIdleListener.onCameraIdle();
        });
    }

    /** Size of the map on screen in pixels: the fragment's view, or the screen before it is laid out. */
    int[] viewport() {
        View view = fragment == null ? null : fragment.getView();
        if (view != null && view.getWidth() > 0 && view.getHeight() > 0)
            return new int[] {view.getWidth(), view.getHeight()};
        android.util.DisplayMetrics dm = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        return new int[] {dm.widthPixels, dm.heightPixels};
    }

    /** Pixels the whole world spans at a zoom: 256 dp at zoom 0, doubling at each level (Web Mercator). */
    static double worldPixels(float zoom) {
        return 256 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density * Math.pow(2, zoom);
    }

    static double mercatorY(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    static double latitude(double mercatorY) {
        return Math.toDegrees(2 * Math.atan(Math.exp(mercatorY)) - Math.PI / 2);
    }

    /** Where a point falls in the viewport, in pixels (x, y), for the camera's target and zoom. */
    float[] toScreen(LatLng point) {
        int[] size = viewport();
        double world = worldPixels(camera.zoom);
        double x = size[0] / 2.0 + (point.longitude - camera.target.longitude) * world / 360;
        double y = size[1] / 2.0 + (mercatorY(camera.target.latitude) - mercatorY(point.latitude)) * world / (2 * Math.PI);
        return new float[] {(float) x, (float) y};
    }

    /** The region the camera's target and zoom show in the viewport. */
    private VisibleRegion visibleRegion() {
        int[] size = viewport();
        double world = worldPixels(camera.zoom);
        double halfLng = size[0] / 2.0 * 360 / world;
        double y = mercatorY(camera.target.latitude);
        double halfY = size[1] / 2.0 * 2 * Math.PI / world;
        LatLng sw = new LatLng(latitude(y - halfY), camera.target.longitude - halfLng);
        LatLng ne = new LatLng(latitude(y + halfY), camera.target.longitude + halfLng);
        LatLng nw = new LatLng(ne.latitude, sw.longitude);
        LatLng se = new LatLng(sw.latitude, ne.longitude);
        return new VisibleRegion(sw, se, nw, ne, new LatLngBounds(sw, ne));
    }
}
