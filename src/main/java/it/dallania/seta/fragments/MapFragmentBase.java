/*
 * Extends the Maps SDK map fragment with setup that runs once the map arrives asynchronously.
 * loadMap requests the map at most once per attachment. onMapReady stores the GoogleMap, turns off
 * the map toolbar, ties scroll gestures to an optional ToggleScrollView, moves the camera to a
 * starting point, applies the user-location flags and then runs the ready listener. The scroll
 * view, starting point and location flags are read at that moment. Camera-idle events go to an
 * optional idle listener, and marker bitmaps can be scaled to an icon width taken from the host
 * activity on attach.
 */
package it.dallania.seta.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import it.dallania.seta.Const;
import it.dallania.seta.base_classes.ActivityBase;
import it.dallania.seta.helpers.LocationHelper;
import it.dallania.seta.helpers.PermissionHelper;
import it.dallania.seta.model.Coordinates;
import it.dallania.seta.views.ToggleScrollView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapFragmentBase extends SupportMapFragment {
    protected GoogleMap localMap;
    protected Runnable readyListener;

    /**
     * Target length in pixels of a scaled icon's longer side; it stays 0 when the host is not an
     * ActivityBase, and scaleIcon then returns bitmaps unchanged.
     */
    private int mapIconWidth = 0;
    /**
     * Markers keyed by their Coordinates through HashMap equality, so binding an equal coordinate
     * again replaces the earlier marker.
     */
    private Map<Coordinates, Marker> coordMarkers = new HashMap<>();

    private boolean userLocationEnabled = false;
    private boolean userLocationButtonEnabled = false;
    /**
     * Set as soon as the async request is made, not when the map arrives, so repeated loadMap
     * calls before the callback do not request again; onDetach clears it so a re-attached fragment
     * loads again.
     */
    private boolean mapLoaded = false;


    private Coordinates startingPoint;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof ActivityBase) {
            mapIconWidth = ((ActivityBase) context).calcWidthPerc(Const.GAPI_MAP_ICON_W_RATIO);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mapLoaded = false;

    }

    private void initMap() {
        // The Maps SDK delivers the map to onMapReady on the main thread.
        this.getMapAsync(this::onMapReady);
    }

    public void loadMap() {
        if (!this.mapLoaded) {
            initMap();
            this.mapLoaded = true;
        }
    }

    @SuppressLint("MissingPermission")
    protected void onMapReady(GoogleMap map) {
        this.localMap = map;
        map.getUiSettings().setMapToolbarEnabled(false);
        setupScrollview(map);

        initStartingPoint(map);

        // initUserLocation may replace the starting point with the last known position and move
        // the camera again, so it runs after the first move.
        this.initUserLocation(map);

        // Runs after setup, so the listener sees localMap set and the camera and location settings
        // applied.
        if (this.readyListener != null)
            this.readyListener.run();

        // onCameraIdle reads idleListener on each event, so the listener can be set or replaced at
        // any time.
        this.localMap.setOnCameraIdleListener(this::onCameraIdle);
    }

    public GoogleMap getLocalMap(){
        return this.localMap;
    }

    private void onCameraIdle() {
        if (this.idleListener != null)
            idleListener.run();
    }

    /**
     * Centres on the starting point and then applies the default zoom as two instant moves; with
     * no starting point or no LatLng the camera stays put.
     */
    protected void initStartingPoint(GoogleMap map) {
        if (startingPoint != null && startingPoint.getLatLng() != null) {
            map.moveCamera(CameraUpdateFactory.newLatLng(startingPoint.getLatLng()));
            map.moveCamera(CameraUpdateFactory.zoomTo(Const.GAPI_MAP_ZOOM_DEF));
        }
    }

    /**
     * The coordinate must not be null; its icon resource is used at its own size, without
     * scaleIcon.
     */
    protected MarkerOptions makeMarkerOptions(Coordinates coordinate) {
        final MarkerOptions options = new MarkerOptions()
                .position(coordinate.getLatLng())
                .title(coordinate.getDescription());

        final int icon = coordinate.getMapIconResource();
        options.icon(BitmapDescriptorFactory.fromResource(icon));
        return options;
    }

    private void bindMarker(Marker marker, Coordinates coordinate) {
        // A null coordinate is skipped, so it never becomes a map key.
        if (coordMarkers != null && coordinate != null)
            coordMarkers.put(coordinate, marker);
    }

    protected void showTestPlace(GoogleMap map) {
        LatLng testPlace = new LatLng(-34, 151);

        map.addMarker(new MarkerOptions()
                .position(testPlace)
                .title("Marker in Sydney"));

        map.moveCamera(CameraUpdateFactory.newLatLng(testPlace));
    }

    private ToggleScrollView scrollView;

    public void setScrollView(ToggleScrollView scrollView) {
        this.scrollView = scrollView;
    }

    /**
     * Scroll and tilt gestures start off, and the scroll view gets a callback that switches map
     * scrolling on or off; tilt stays off. Without a scroll view nothing changes.
     */
    void setupScrollview(GoogleMap map) {
        if (scrollView != null && map != null) {
            map.getUiSettings().setScrollGesturesEnabled(false);
            map.getUiSettings().setTiltGesturesEnabled(false);
            scrollView.setOtherIntractable(enabled -> map.getUiSettings().setScrollGesturesEnabled(enabled));
        }
    }

    public void setStartingPoint(Coordinates startingLocation) {
        this.startingPoint = startingLocation;
    }

    public Coordinates getStartingPoint() {
        return startingPoint;
    }

    public int getMapIconWidth() {
        return this.mapIconWidth;
    }

    protected Bitmap scaleIcon(Bitmap icon) {
        return scaleIcon(icon, getMapIconWidth());
    }

    /**
     * A max of 0 means no target size, so the same bitmap comes back.
     */
    protected Bitmap scaleIcon(Bitmap icon, int max) {
        if (max == 0)
            return icon;

        int width = icon.getWidth();
        int height = icon.getHeight();

        // the longer side becomes max, the other keeps the aspect ratio
        if (width < height) {
            // Example: a 40x80 icon with max 20 has width below height, so width becomes 40*20/80
            // = 10 and height 20; a square icon takes the else branch and becomes max by max.
            width = (int) ((float) width * max / (float) height);
            height = max;
        } else {
            height = (int) ((float) height * max / (float) width);
            width = max;
        }
        return Bitmap.createScaledBitmap(icon, width, height, false);
    }

    public boolean isUserLocationEnabled() {
        return userLocationEnabled;
    }

    public void setUserLocationEnabled(boolean userLocationEnabled) {
        this.userLocationEnabled = userLocationEnabled;
    }

    /**
     * Defaults to true; with the location button also enabled, initUserLocation moves the camera
     * toward the last known position.
     */
    private boolean isZoomToUserLocation = true;

    public void setIsZoomToUserLocation(boolean isZoomToUserLocation) {
        this.isZoomToUserLocation = isZoomToUserLocation;
    }

    public boolean isUserLocationButtonEnabled() {
        return userLocationButtonEnabled;
    }

    public void setUserLocationButtonEnabled(boolean userLocationButtonEnabled) {
        this.userLocationButtonEnabled = userLocationButtonEnabled;
    }

    @SuppressLint("MissingPermission")
    void initUserLocation(GoogleMap in_map) {
        if (in_map == null) return;

        // setMyLocationEnabled throws a SecurityException without permission, so the dot is only
        // switched when permission is held.
        if (hasLocationPermission()) {
            in_map.setMyLocationEnabled(userLocationEnabled);
        }


        if (userLocationButtonEnabled && isZoomToUserLocation) {
            Coordinates coordinates = Coordinates.getLastKnownCoord(getActivity());
            // A last known coordinate missing latitude or longitude falls back to
            // DEFAULT_MAP_POSITION.
            if (coordinates != null && (coordinates.getLatitude() == null || coordinates.getLongitude() == null))
                coordinates.setLatLng(Const.DEFAULT_MAP_POSITION);
            // Only a coordinate flagged as the user's own position replaces the starting point;
            // otherwise initStartingPoint reuses the earlier one, if any.
            if (coordinates != null && coordinates.isUsingYourPosition()) {
                setStartingPoint(coordinates);
            }
            initStartingPoint(in_map);
        }

        // The button flag is applied whether or not permission was granted.
        in_map.getUiSettings().setMyLocationButtonEnabled(userLocationButtonEnabled);

    }

    /**
     * Asks each enabled provider for its cached fix, skips those without one and keeps the
     * smallest accuracy radius; fixes of 30 m and 12 m yield the 12 m one, and no fix at all
     * yields null.
     */
    private Location getLastKnownLocation() {
        LocationManager mLocationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = mLocationManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            @SuppressLint("MissingPermission")
            Location l = mLocationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        return bestLocation;
    }

    @SuppressLint("MissingPermission")
    public Coordinates getUserLocation() {
        Location loc = getLastKnownLocation();
        Coordinates destination = new Coordinates();
        if (loc != null) {
            destination.setLatitude(String.valueOf(loc.getLatitude()));
            destination.setLongitude(String.valueOf(loc.getLongitude()));
        }
        return destination;
    }

    boolean hasLocationPermission() {
        PermissionHelper permissionHelper = new PermissionHelper(this.getActivity());

        return LocationHelper.hasLocationPermission(permissionHelper) ? true : false;
    }

    /**
     * Null until the map has arrived.
     */
    public LatLngBounds getCurrentMapRectangle() {
        if (this.localMap == null) return null;
        return this.localMap.getProjection().getVisibleRegion().latLngBounds;
    }

    public void setOnMapReadyListener(Runnable readyListener) {
        this.readyListener = readyListener;
    }

    protected Runnable idleListener;

    /**
     * Has no effect before the map arrives; onMapReady turns the toolbar off, so this changes it
     * afterwards.
     */
    public void setMapToolbarEnabled(boolean enabled) {
        if (this.localMap == null) {
            return;
        }
        this.localMap.getUiSettings().setMapToolbarEnabled(enabled);
    }

    public void setOnMapIdleListener(Runnable idleListener) {
        this.idleListener = idleListener;

    }
}
