/*
 * Shows resale points as markers on a Google map and keeps each Resale linked to its marker.
 * Resales added before the map exists are queued, and onMapReady replays that queue through
 * addResale once the map is available. Removal and clearing look in both the marker map and the
 * queue. Most methods that change this state are synchronized on the fragment, so the queue and
 * the marker map change together.
 */
package it.dallania.seta.fragments;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import it.dallania.seta.Const;
import it.dallania.seta.R;
import it.dallania.seta.model.Coordinates;
import it.dallania.seta.model.Resale;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResalesMapFragment extends MapFragmentBase
{
    /**
     * Holds resales received while localMap is still null; emptied by applyPendingResales and
     * clearResales.
     */
    private List<Resale> pendingResales = new ArrayList<>();
    /**
     * Maps each drawn resale to its marker, so removeResale can take that marker off the map.
     */
    private Map<Resale, Marker> resalesMarkers = new HashMap<>();

    public ResalesMapFragment()
    {

    }

    @Override
    protected void onMapReady(GoogleMap map)
    {
        super.onMapReady(map);

        map.getUiSettings().setMapToolbarEnabled(false);


        // Replays the resales queued before the map existed; addResale draws them only if localMap
        // is set by this point.
        applyPendingResales();
    }

    protected synchronized void applyPendingResales()
    {
        for(Resale resale : this.pendingResales)
            this.addResale(resale);

        this.pendingResales.clear();
    }

    /**
     * Needs the map to be ready, because nothing is queued here as in addResale; the marker is not
     * tracked either, so removeResale and clearResales leave it on the map.
     */
    public void addLocationMarker(Coordinates location)
    {
        MarkerOptions marker = new MarkerOptions();
        marker.position(location.getLatLng());
        marker.title(location.getDescription());

        this.localMap.addMarker(marker);

    }

    /**
     * Returns true only when a marker is drawn: a null resale gives false, and so does a map that
     * isn't ready, after the resale has been queued.
     */
    public synchronized boolean addResale(Resale resale)
    {
        if(resale == null) return false;

        // Map not ready yet: keep the resale until onMapReady
        if(this.localMap == null)
        {
            this.pendingResales.add(resale);
            return false;
        }

        // Types not listed in the switch leave iconId at 0.
        int iconId = 0;
        switch (resale.getType())
        {
            case RESALE:
                iconId = R.drawable.ico_rivendite;
                break;
            case ATM:
                iconId = R.drawable.ico_bancomat;
                break;
            case TICKETOFFICE:
                iconId = R.drawable.ico_biglietterie;
                break;

        }
        // Set before the same coordinate is passed to makeMarkerOptions.
        resale.getCoordinate().setMapIconResource(iconId);

        MarkerOptions marker = this.makeMarkerOptions(resale.getCoordinate());
        marker.title(resale.getNome());

        Marker markerResult = this.localMap.addMarker(marker);
        this.bindMarker(markerResult, resale);

        return true;
    }

    private void bindMarker(Marker marker, Resale resale)
    {
        if(marker == null) return;
        if(resale == null) return;

        this.resalesMarkers.put(resale, marker);
        // The tag lets code holding only a Marker, such as a click handler, get back its Resale.
        marker.setTag(resale);

    }

    public synchronized boolean removeResale(Resale resale)
    {
        if(this.resalesMarkers.containsKey(resale))
        {
            // Map.remove drops the entry and returns its marker, which is then taken off the map.
            this.resalesMarkers.remove(resale).remove();
            return true;
        }
        else if(this.pendingResales.contains(resale))
        {
            // A resale that was never drawn only has to leave the queue.
            this.pendingResales.remove(resale);
            return true;
        }

        return false;
    }

    public synchronized void clearResales()
    {
        for(Resale resale : this.resalesMarkers.keySet())
            this.resalesMarkers.get(resale).remove();

        this.resalesMarkers.clear();
        this.pendingResales.clear();
    }

    @Override
    public void setStartingPoint(Coordinates point)
    {
        super.setStartingPoint(point);

        if(this.localMap != null)
            this.initStartingPoint(this.localMap);
    }

    public synchronized boolean addAllResales(List<Resale> resales)
    {
        boolean result = true;
        // With &= the result stays true only if every resale was drawn, and each addResale still
        // runs because &= does not short-circuit. With the map not ready, all resales are queued
        // and the result is false; an empty list gives true.
        for (Resale resale : resales)
        {
            result &= this.addResale(resale);
        }

        return result;
    }

    @Override
    public void setUserLocationEnabled(boolean val)
    {
        super.setUserLocationEnabled(val);

        // Applied at once only when the map is live.
        if (val && this.localMap != null)
            this.initUserLocation(this.localMap);

    }

    @Override
    void setupScrollview(GoogleMap map)
    {
        super.setupScrollview(map);

        map.setMinZoomPreference(Const.GAPI_MAP_ZOOM_MIN_RESALES);
    }

    /**
     * Not synchronized itself, but each removeResale call is; whether a resale was found is
     * ignored.
     */
    public void remAllResales(List<Resale> resales)
    {
        for(Resale resale : resales)
            this.removeResale(resale);
    }
}
