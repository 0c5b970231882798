/*
 * Shows a map of the points of sale and ticket offices that fall inside the visible map area,
 * centred on the user or on a chosen address. Each time the map becomes ready or idle, its visible
 * bounds are sent to two parallel web calls. Each call stores its own list and sets its finished
 * flag. When both have finished, showSnackbar merges the lists, the markers are updated by diffing
 * against the previous set, the waiting overlay is hidden, and errors are reported. Tapping the
 * search field opens AddressActivity, whose result sets the location and isMapToReload, which
 * onResume then applies.
 */
package it.dallania.seta.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;

import it.dallania.seta.Const;
import it.dallania.seta.R;
import it.dallania.seta.base_classes.SectionActivityBase;
import it.dallania.seta.fragments.ResalesMapFragment;
import it.dallania.seta.helpers.LocationHelper;
import it.dallania.seta.helpers.PermissionHelper;
import it.dallania.seta.helpers.ViewHelper;
import it.dallania.seta.model.Coordinates;
import it.dallania.seta.model.Resale;
import it.dallania.seta.model.ResaleMarker;
import it.dallania.seta.views.StandingAutoCompleteTextView;
import it.dallania.seta.views.ToggleFrameLayout;
import it.dallania.seta.views.ToggleScrollView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class ResalesActivity extends SectionActivityBase {

    RelativeLayout waitingLayout;
    FrameLayout legendFrameLayout;
    View fromBg;
    TextView greyOverlay;
    StandingAutoCompleteTextView fromText;

    GoogleMap localMap;
    LocationManager lm;
    private FusedLocationProviderClient mFusedLocationClient;
    PermissionHelper ph;

    ToggleScrollView scrollView;
    ToggleFrameLayout mapContainer;

    ResalesMapFragment mapFragment;

    /**
     * Shared starting point for the map and for the address picker; it is replaced by the picker's
     * result, and loadMap may switch it to your-position mode.
     */
    Coordinates location = new Coordinates().setResultIndex(1);
    List<Resale> nearResales = new ArrayList<>();
    List<Resale> nearAtms = new ArrayList<>();
    List<Resale> nearTicketOffs = new ArrayList<>();
    /**
     * Markers currently placed on the map; it is the baseline that updateResales diffs each new
     * list against.
     */
    List<Resale> lastResalesList = new ArrayList<>();
    /**
     * True after onCreate and after an address is picked. It is cleared by onPause and by a
     * cancelled picker, so onResume redraws the map only when one of the former happened since the
     * last pause.
     */
    boolean isMapToReload = true;
    /**
     * Starts true; the picker can set it false, and then the marker for the chosen location is
     * re-added whenever the resale markers change.
     */
    boolean isMyPositionClicked = true;

    /**
     * The error text and response of the last failing call in the current round, used by
     * showSnackbar.
     */
    String lastStringError;
    Response lastResponseError;
    /**
     * One finished flag per parallel call; both must be true before the results are merged.
     */
    boolean isResalesServiceFinished = false;
    boolean isTicketOfficesServiceFinished = false;
    boolean isServiceError = false;
    /**
     * Counts the fetches; only the answers of the latest one are applied, since an older fetch can
     * answer after a newer one.
     */
    int fetchRound = 0;


    /**
     * findFragments must run before setListeners, which wires the map callbacks only when
     * mapFragment is already set. findViews must run before showWaitingDialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resales);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        isServiceError = false;
        isResalesServiceFinished = false;
        isTicketOfficesServiceFinished = false;

        findViews();
        showWaitingDialog(true);


        findFragments();

        setListeners();
        setStrings();
        isMapToReload = true;
    }

    public void showWaitingDialog(boolean show){
        if(show){
            waitingLayout.setVisibility(View.VISIBLE);
        }else{
            waitingLayout.setVisibility(View.GONE);
        }
    }

    private boolean checkIfAllServicesFinished(){
        return isResalesServiceFinished && isTicketOfficesServiceFinished;
    }

    private void findViews() {

        fromText = (StandingAutoCompleteTextView) findViewById(R.id.autoCompleteTextView);
        fromBg = findViewById(R.id.search_bg);
        mapContainer = findViewById(R.id.map_fragment_container);
        scrollView = findViewById(R.id.scrollView);
        greyOverlay = mapContainer.findViewById(R.id.grey_overlay);
        legendFrameLayout = (FrameLayout) findViewById(R.id.legendFrameLayout);
        waitingLayout   = findViewById(R.id.wait);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isMapToReload = false;
    }

    /**
     * Redraws only when isMapToReload is set; otherwise it just hides the overlay. For example,
     * returning from the picker with coordinates redraws the map, while returning from it
     * cancelled does not.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        app().getmFirebaseAnalytics().setCurrentScreen(this, pageTitle.getText().toString().toUpperCase(), null);
        if (isMapToReload) {
            showWaitingDialog(true);
            updateViews();
            loadMap();
        }else{
            showWaitingDialog(false);
        }
    }

    /**
     * Same steps as onResume without the super call.
     */
    @Override
    protected void onResumeVerified() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        app().getmFirebaseAnalytics().setCurrentScreen(this, pageTitle.getText().toString().toUpperCase(), null);
        if (isMapToReload) {
            showWaitingDialog(true);
            updateViews();
            loadMap();
        }else{
            showWaitingDialog(false);
        }
    }

    @Override
    protected void setStrings() {

        Integer sectionId = (Integer) getExtra("extra_section_id");
        if (sectionId != null) {
            setCurrentSectionId(sectionId);
        }

        super.setStrings();

        ViewHelper.text(fromText, R.string.change_your_position);
    }

    void setListeners() {

        if (mapContainer != null && mapFragment != null) {
            mapContainer.setScrollView(scrollView);
            mapContainer.setIsMoveMapWithOneFingerAlso(true);
            mapContainer.setOverlay(greyOverlay);
            mapFragment.setScrollView(scrollView);
            // Map readiness triggers the first fetch and the location lookup; every later pan or
            // zoom ends in onMapIdle, which fetches for the new viewport.
            mapFragment.setOnMapReadyListener(this::onMapReady);
            mapFragment.setOnMapIdleListener(this::onMapIdle);

        }

        // The search field and its background both open the address picker.
        ViewHelper.click(fromText, v -> gotoAddressPage(location));
        ViewHelper.click(fromBg, v -> gotoAddressPage(location));

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked; if it is granted, userLocationService runs again
        // and now takes the last-location path.
        if (requestCode == ph.getPermissionRequestId()) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                userLocationService();
            }
        }
    }

    /**
     * Does nothing unless the network or GPS provider is enabled. It creates the PermissionHelper
     * and, without location permission, requests it; the answer comes back to
     * onRequestPermissionsResult. With permission, it reads the last known location and makes it
     * the map's starting point when that location is not null.
     */
    private void userLocationService() {

        lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        boolean network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (network_enabled || gps_enabled) {

            localMap = mapFragment.getLocalMap();
            final Coordinates yourPosition = new Coordinates();
            yourPosition.setUsingYourPosition(true);
            yourPosition.setDescription(getString(R.string.your_position));

            ph = new PermissionHelper(this);
            boolean hasPermission = LocationHelper.hasLocationPermission(ph);

            if (!hasPermission) {
                LocationHelper.requestLocationPermission(ph);
            } else {

                mFusedLocationClient.getLastLocation()
                        .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                // Got last known location. In some rare situations this can be null.
                                if (location != null) {
                                    // Coordinates keep latitude and longitude as strings, for
                                    // example 45.7 becomes "45.7".
                                    yourPosition.setLatitude(String.valueOf(location.getLatitude()));
                                    yourPosition.setLongitude(String.valueOf(location.getLongitude()));
                                    mapFragment.setStartingPoint(yourPosition);
                                }
                            }
                        });
            }
        }
    }

    private void onMapIdle() {

        resalesFromMap();
    }

    private void onMapReady() {
        userLocationService();

        resalesFromMap();
    }

    /**
     * If the fragment has no bounds yet, two empty Coordinates are passed to the web calls.
     */
    private void resalesFromMap(){

        if (mapFragment != null) {
            Coordinates neCord = new Coordinates();
            Coordinates swCoord = new Coordinates();
            LatLngBounds currentMapRectangle = mapFragment.getCurrentMapRectangle();
            if (currentMapRectangle != null) {
                neCord.setLatLng(currentMapRectangle.northeast);
                swCoord.setLatLng(currentMapRectangle.southwest);
            }
            retrieveResales(neCord, swCoord);
        }
    }

    void findFragments() {
        if (mapFragment == null) {
            mapFragment = (ResalesMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_fragment);
            // Keeps the fragment from zooming to the user on its own; the starting point is set
            // through setStartingPoint instead.
            mapFragment.setIsZoomToUserLocation(false);
        }
    }

    private void gotoAddressPage (Coordinates coordinates) {
        Intent intent = new Intent(this, AddressActivity.class);
        // The behavior extra tells AddressActivity it was opened from this screen; the section id
        // keeps the same section active there.
        intent.putExtra("extra_extra_address_behavior", Const.AddressActivityBehavior.START_FROM_RESALES);
        intent.putExtra("extra_section_id", getCurrentSection().getId());
        // REQ_CODE_COORDS is the request code matched in onActivityResult.
        startActivityForResult(intent, Const.REQ_CODE_COORDS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With RESULT_OK, new coordinates switch the location and mark the map for reload, and the
        // position flag is copied if present. Any other result code clears isMapToReload, so
        // onResume keeps the current map.
        if (requestCode == Const.REQ_CODE_COORDS) {
            if (resultCode == RESULT_OK) {
                if (data.hasExtra("extra_result_coords")) {
                    location = (Coordinates) data.getSerializableExtra("extra_result_coords");
                    isMapToReload = true;
                    updateViews();
                }
                if (data.hasExtra("EXTRA_IS_MY_POSITION_CLICKED")) {
                    isMyPositionClicked = data.getBooleanExtra("EXTRA_IS_MY_POSITION_CLICKED", false);
                }
            } else {
                isMapToReload = false;
            }
        }
    }

    /**
     * In your-position mode the user-location layer and its button are enabled; for a picked
     * address they are disabled. The starting point is set in both cases. Making the field
     * unfocusable keeps taps acting as clicks instead of starting text input.
     */
    void updateViews() {

        if (mapFragment != null && location != null) {

            if(location.isUsingYourPosition()){

                mapFragment.setUserLocationEnabled(true);
                mapFragment.setUserLocationButtonEnabled(true);

                mapFragment.setStartingPoint(location);
            }else{
                mapFragment.setStartingPoint(location);

                mapFragment.setUserLocationEnabled(false);
                mapFragment.setUserLocationButtonEnabled(false);
            }
        }

        if (fromText != null) {
            fromText.setFocusable(false);
        }

    }

    /**
     * Each call captures its round number. For example, fetch 1 starts, the map moves and fetch 2
     * makes fetchRound 2; a late answer tagged 1 then returns early. The error state and each
     * finished flag are reset before their call is issued.
     */
    void retrieveResales(Coordinates neCoord, Coordinates swCoord) {
        final int round = ++fetchRound;
        lastStringError = "";
        isServiceError = false;
        isResalesServiceFinished = false;

        ws().getResalesNear(app().device(), neCoord, swCoord, (success, error, response, reponseError) -> {
            if (round != fetchRound) return;
            isResalesServiceFinished = true;
            List<Resale> resales = new ArrayList<>();
            if (success) {
                // Each marker becomes a Resale of type RESALE with its text, id and position.
                for (ResaleMarker s : response.getMarkers()) {
                    resales.add(Resale.makeNew(Resale.Type.RESALE, s.getText(), s.getId()).setLatLng(s.getCoord().getLatLng()));
                }

            } else {
                isServiceError = true;
                this.lastResponseError = reponseError;
                lastStringError = error.toString();
            }
            // On failure the list is empty, so the diff removes any markers of this type that were
            // shown before.
            nearResales = resales;

            //chiamata alla fine di tutte le chiamate
            if(checkIfAllServicesFinished()){
                showSnackbar();
            }


        });


        isTicketOfficesServiceFinished = false;
        ws().getTicketOfficesNear(app().device(), neCoord, swCoord, (success, error, response, reponseError) -> {
            if (round != fetchRound) return;
            isTicketOfficesServiceFinished = true;
            List<Resale> nts = new ArrayList<>();
            if (success) {
                for (ResaleMarker s : response.getMarkers()) {
                    // Same as the resale call, but each marker becomes a TICKETOFFICE entry.
                    nts.add(Resale.makeNew(Resale.Type.TICKETOFFICE, s.getText(), s.getId()).setLatLng(s.getCoord().getLatLng()));
                }
            } else {
                isServiceError = true;
                this.lastResponseError = reponseError;
                lastStringError = error.toString();
            }
            nearTicketOffs = nts;

            //chiamata alla fine di tutte le chiamate
            if(checkIfAllServicesFinished()){
                showSnackbar();
            }

        });
    }

    /**
     * Markers are updated even when a call failed. An error whose text contains "Timeout" is not
     * shown; any other error shows a reload snackbar that stays until dismissed.
     */
    public void showSnackbar(){

        onNewResalesSubList();

        showWaitingDialog(false);

        if (isServiceError) {

            if(lastStringError.contains("Timeout")){
                //connessione lenta
            }else {
                showReloadSnackBarForResponse(lastResponseError, false, Snackbar.LENGTH_INDEFINITE);
            }

        }
    }

    /**
     * Points of sale come first, then ticket offices; the order only affects the order in which
     * markers are added.
     */
    void onNewResalesSubList() {
        List<Resale> l = new ArrayList<>();
        l.addAll(nearResales);
        l.addAll(nearTicketOffs);

        updateResales(l);
    }

    /**
     * Diffs with Resale equality. For example, if the map shows [A, B] and the new list is [B, C],
     * A is removed and C is added. An entry whose latitude string is "0.0" is never added.
     */
    void updateResales(List<Resale> newList) {
        if (mapFragment == null)
            return;

        List<Resale> toAdd = new ArrayList<>();
        List<Resale> toRemove = new ArrayList<>();

        for (Resale m : lastResalesList) {
            if (!newList.contains(m)) {
                toRemove.add(m);
            }
        }

        for (Resale m : newList) {
            if (!lastResalesList.contains(m) && !m.getCoordinate().getLatitude().equals("0.0")) {
                toAdd.add(m);
            }
        }

        // The marker changes run on the UI thread, and the baseline list is replaced only after
        // they have been applied.
        runOnUiThread(() -> {
            mapFragment.remAllResales(toRemove);
            // Adding markers can cover the chosen location's marker, so it is re-added after any
            // change when an address is in use.
            mapFragment.addAllResales(toAdd);

            //updare l'icona della posizione dell'utente
            if((toRemove.size() > 0 || toAdd.size() > 0) && isMyPositionClicked == false){
                //aggiorna l'icona della tua posizione
                mapFragment.addLocationMarker(location);
            }

            lastResalesList = newList;
        });
    }


    void loadMap() {

        // Without a fragment, neither the location mode nor the map is touched.
        if (mapFragment == null) return;

        // Unless an address was picked, sets usingYourPosition on the shared location object after
        // updateViews has applied the mode, so the next updateViews treats it as your-position mode.
        if (isMyPositionClicked) {
            location.setUsingYourPosition(true);
            mapFragment.setUserLocationEnabled(true);
            mapFragment.setUserLocationButtonEnabled(true);
        }
        mapFragment.loadMap();
    }

    /**
     * Back navigation is allowed, while the base class is told to hide the back button.
     */
    @Override
    protected boolean canGoBack() {
        return true;
    }

    @Override
    protected boolean isBackVisible() {
        return false;
    }

}
