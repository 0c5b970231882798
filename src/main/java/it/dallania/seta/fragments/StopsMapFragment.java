/*
 * Draws bus stops as map markers whose icons are loaded as bitmaps with Glide, and passes clicks
 * on those markers to a listener. A stop lives in one of three places: pendingStops while the map
 * is not ready, loadingStops while its icon downloads, and stopMarkers once drawn. When the map
 * becomes ready, the queued stops are replayed through addStop. Removal and clearing work on all
 * three places, so an icon that arrives for a stop that was removed meanwhile is dropped.
 */
package it.dallania.seta.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import it.dallania.seta.Const;
import it.dallania.seta.interfaces.IMapMarkerClickListener;
import it.dallania.seta.model.Coordinates;
import it.dallania.seta.model.Stop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StopsMapFragment extends MapFragmentBase {

    private IMapMarkerClickListener<Stop> stopMarkerListener;

    /**
     * Markers are keyed by Stop, so lookups and removals depend on Stop's equality; each marker
     * also carries its Stop as the tag read by the click listener.
     */
    private Map<Stop,Marker> stopMarkers = new HashMap<>();
    private List<Stop> pendingStops = new ArrayList<>();
    private List<Stop> loadingStops = new ArrayList<>();

    @Override
    protected void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);

        // This runs after super.onMapReady, so localMap is set and each queued stop can go
        // straight to addStop.
        applyPendingStops();

        initPopupListener();
    }

    private void bindMarker(Marker m, Stop fermata) {

        if(stopMarkers != null && fermata != null) {
            stopMarkers.put(fermata, m);
            m.setTag(fermata);
        }
    }

    /**
     * Returns false when the stop is null, gets queued, or the activity is gone or finishing. True
     * only means the icon load started: the marker is added later, when the bitmap arrives, unless
     * the stop was removed or cleared meanwhile; a failed load leaves the stop without a marker.
     */
    public synchronized boolean addStop(Stop f) {

        if(f == null) { return false; }

        // If the map is not ready, we enqueue the marker.
        if(localMap == null) {
            pendingStops.add(f);
            return false;
        }

        // Otherwise, draw the marker
        Activity a = getActivity();
        if(a == null || (!isAdded()) || a.isFinishing()) { return false; }

        loadingStops.add(f);
        Glide.with(a)
                .asBitmap()
                .load(f.getIcona())
                .into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                    }

                    @Override
                    public void onResourceReady(Bitmap res, Transition<? super Bitmap> trans) {

                        // Skipping here means removeStop or clearStops took the stop out of
                        // loadingStops while its icon was downloading, so no marker is drawn.
                        if(!loadingStops.remove(f)) { return; }

                        Marker m = localMap.addMarker(new MarkerOptions()
                                .position(f.getCoordinate().getLatLng())
                                .title(f.getNome())
                                .icon(BitmapDescriptorFactory.fromBitmap(res)));

                        bindMarker(m, f);
                    }
                });

        return true;
    }

    @Override
    void setupScrollview(GoogleMap map) {

        super.setupScrollview(map);

        // A minimum zoom is added on top of the base scroll setup, so the user cannot zoom out
        // past Const.GAPI_MAP_ZOOM_MIN_NEARBY_STOPS.
        map.setMinZoomPreference(Const.GAPI_MAP_ZOOM_MIN_NEARBY_STOPS);

    }

    public void addLocationMarker(Coordinates coordinate) {

        // This marker is not stored in stopMarkers, so clearStops and removeStop leave it on the
        // map, and its click goes to the map's default handling because it has no Stop tag.
        MarkerOptions mo = new MarkerOptions();
        mo.position(coordinate.getLatLng());
        mo.title(coordinate.getDescription());

        localMap.addMarker(mo);

    }

    /**
     * Every stop is tried, because &= does not stop at the first false. The result is true only if
     * every call started an icon load. For example, three stops added before the map is ready are
     * all queued, and the call returns false.
     */
    public synchronized boolean addAllStops(List<Stop> fermate) {
        boolean result = true;
        for(Stop f: fermate) {
            result &= addStop(f);
        }

        return result;
    }

    public void remAllStops(List<Stop> fermate) {

        for(Stop f: fermate) {
            removeStop(f);
        }
    }

    protected synchronized void applyPendingStops() {
        for (Stop s : pendingStops) {
            addStop(s);
        }

        // The queue is emptied after the replay, so each queued stop is added at most once.
        pendingStops.clear();
    }

    public synchronized boolean removeStop(Stop f) {

        // Checked in order: a drawn marker is taken off the map, a queued stop is dropped, and a
        // loading stop is forgotten so its later bitmap is ignored. False means the stop was in
        // none of them.
        if(this.stopMarkers.containsKey(f)) {
            stopMarkers.remove(f).remove();
            return true;
        }

        if(pendingStops.contains(f)) {
            pendingStops.remove(f);
            return true;
        }

        if(loadingStops.remove(f)) {
            return true;
        }

        return false;
    }

    public synchronized void clearStops() {
        // Each marker is removed from the map before the maps and lists are emptied; emptying
        // loadingStops also discards icons still in flight.
        for(Stop f: stopMarkers.keySet()) {
            stopMarkers.get(f).remove();
        }

        this.stopMarkers.clear();
        this.pendingStops.clear();
        this.loadingStops.clear();
    }

    @Override
    public void setStartingPoint(Coordinates startingPoint) {
        super.setStartingPoint(startingPoint);

        // If the map already exists the starting point is applied at once.
        if(localMap != null) {
            initStartingPoint(localMap);
        }
    }

    public void moveMapOnLocation(Coordinates loc) {
        if(localMap != null) {
            localMap.animateCamera(CameraUpdateFactory.newLatLng(loc.getLatLng()));
        }
    }

    @Override
    public void setUserLocationEnabled(boolean userLocationEnabled) {
        super.setUserLocationEnabled(userLocationEnabled);
        if(userLocationEnabled && localMap != null) {
            initUserLocation(this.localMap);
        }
    }

    public void setOnStopMarkerClickListener(IMapMarkerClickListener<Stop> stopMarkerListener) {
        this.stopMarkerListener = stopMarkerListener;
    }

    void initPopupListener() {

        if(localMap == null) {
            return;
        }

        localMap.setOnMarkerClickListener(marker -> {
            // Only markers tagged with a Stop reach the listener, and its return value decides
            // whether the click is consumed; false leaves the map's default marker behavior in
            // place.
            if((marker.getTag() instanceof Stop) && (stopMarkerListener != null)) {
                return stopMarkerListener.onMarkerClick(marker, (Stop)marker.getTag());
            }
            return false;
        });
    }
}
