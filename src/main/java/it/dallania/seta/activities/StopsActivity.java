/*
 * Shows bus stops for a start location in two ways: as markers on a map of the visible area and as
 * a list of stops near that location. It also shows a legend and a web popup for a stop. onCreate
 * reads the start coordinates, area and position flag from the intent, then wires the fragments,
 * adapter and listeners. Three requests (legend, nearby stops, stops in the map rectangle) each
 * set their own finished flag and may store a failed response. When all three flags are true, the
 * waiting overlay is hidden and a reload snackbar is shown for the stored failure. Map ready and
 * idle events re-query the rectangle, and updateStops diffs each result against lastStopList so
 * that only changed markers are removed or added.
 */
package it.dallania.seta.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.material.snackbar.Snackbar;

import it.dallania.seta.Const;
import it.dallania.seta.R;
import it.dallania.seta.adapters.NearbyStopsAdapter;
import it.dallania.seta.annotations.V;
import it.dallania.seta.base_classes.ActivityBase;
import it.dallania.seta.base_classes.SectionActivityBase;
import it.dallania.seta.fragments.MapPopupFragment;
import it.dallania.seta.fragments.StopsMapFragment;
import it.dallania.seta.helpers.ViewHelper;
import it.dallania.seta.model.Areas;
import it.dallania.seta.model.Coordinates;
import it.dallania.seta.model.RealTimeLegend;
import it.dallania.seta.model.RealTimeLegendItem;
import it.dallania.seta.model.Stop;
import it.dallania.seta.views.ToggleFrameLayout;
import it.dallania.seta.views.ToggleScrollView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class StopsActivity extends SectionActivityBase {

    // Constraint layout visualizzato dal popup "Dove si trova l'autobus?"
    @V(R.id.whereIsTheBusLayout)
    ConstraintLayout whereIsTheBusLayout;

    // Layout generico per visualizzare l'animazione di attesa
    @V(R.id.wait)
    RelativeLayout waitingLayout;

    // pulsante di chiusura del popup
    @V({R.id.whereIsTheBusLayout,R.id.closeImageView})
    ImageView closePopup;

    /**
     * Web page of the popup; JavaScript and no-cache loading are enabled in onCreate, and
     * openPopupFromFumetto sets its URL.
     */
    @V({R.id.whereIsTheBusLayout, R.id.webViewWhereIsTheBus})
    WebView wvPopup;

    //scrollview di tutta la pagina
    @V(R.id.scrollView)
    public ToggleScrollView scrollView;

    /**
     * Footer text, filled with a fixed string resource in setStrings.
     */
    @V(R.id.additional_info)
    TextView footerText;

    // indirizzo visualizzato nella scheda
    @V({R.id.from_address, R.id.address_name})
    TextView addressName;

    // overlay grigio sopra la mappa
    @V({R.id.map_fragment_container, R.id.grey_overlay})
    TextView greyOverlay;

    /**
     * Container that receives the inflated legend block from initLegendView, once per successful
     * legend response.
     */
    @V(R.id.legendFrameLayout)
    FrameLayout legendFrameLayout;

    /*
     * Nearby
     */
    // Lista di fermate vicine all'indirizzo tappato
    @V(R.id.nearby_stops)
    RecyclerView nearStops;
    /**
     * Fed by updateStopsForAdapter; each row's int tag is used as an index into stopsForAdapter
     * when the row is clicked.
     */
    NearbyStopsAdapter nearStopsAdapter;

    /*
     *  Map
     */
    @V(R.id.map_fragment_container)
    public ToggleFrameLayout mapContainer;

    // Fragment della mappa
    public StopsMapFragment mapFragment;

    // Fragment dei fumetti delle fermate
    MapPopupFragment mapPopupFragment;

    // Tiene in memoria le fermate dell'ultima ricerca
    ArrayList<Stop> lastStopList = new ArrayList<>();

    // Flag per sapere se la pagina è ancora da caricare
    private boolean isToReloadAdapter = true;

    /*
     * *********** Parameters *********
     */

    // Coordinate del punto di partenza, da dove si deve cercare
    Coordinates location;

    /**
     * True while the popup layout is visible; canGoBack reads it, and onResume and closePopup
     * reset it.
     */
    boolean isPopupOpen = false;
    /**
     * This flag and the next two are each set by one request callback. None is reset after
     * onCreate, so later rectangle responses also pass checkIfAllServicesFinished and hide the
     * overlay again.
     */
    boolean isStopsInRectangleServiceEnded = false;
    boolean isLegendServiceEnded = false;
    boolean isStopsNearServiceEnded = false;
    /**
     * Defaults to true unless the intent supplies a value; when false, updateStops re-adds the
     * location marker whenever the stop markers change.
     */
    boolean isMyPositionClicked = true;

    /**
     * Latest stops-in-rectangle result. It is an empty list after a failed request.
     */
    List<Stop> stops;
    /**
     * Latest nearby-stops result. Row clicks index into this list.
     */
    private List<Stop> stopsForAdapter;

    /**
     * Area from the intent, passed on unchanged to the stop detail page.
     */
    Areas bacino;
    /**
     * Shared by all three callbacks, so a later failure overwrites an earlier one and only the
     * last is reported. It is cleared once its snackbar is shown.
     */
    Response lastFailedResponse;

    /**
     * With the popup open, back only closes it and returns false; otherwise it returns true.
     */
    @Override
    protected boolean canGoBack() {
        if(isPopupOpen){
            closePopup(closePopup);
            return false;
        }
        return true;
    }

    @Override
    protected boolean isMenuVisible() {
        return false;
    }

    /**
     * Uses GONE rather than INVISIBLE, so the overlay takes no layout space while hidden.
     */
    public void showWaitingDialog(boolean value) {
        if (value) {
            waitingLayout.setVisibility(View.VISIBLE);
        } else {
            waitingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The callbacks may finish in any order; whichever one completes last sees true here.
     */
    private boolean checkIfAllServicesFinished(){
        return isStopsNearServiceEnded && isLegendServiceEnded && isStopsInRectangleServiceEnded;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stops);

        // Flags are cleared before any request starts, so the overlay waits for this screen's own
        // three results.
        isPopupOpen = false;
        isStopsInRectangleServiceEnded = false;
        isLegendServiceEnded = false;
        isStopsNearServiceEnded = false;

        showWaitingDialog(true);

        // Legend request. On success the legend is built; on failure the response is kept for the
        // shared snackbar.
        app().getWSManager()
                .getRealTimeLegendContent(app().device(), (success, e, realTimeLegend, response) -> {
                    isLegendServiceEnded = true;
                    if (success) {
                        initLegendView(realTimeLegend);
                    } else {
                        lastFailedResponse = response;
                    }

                    if(checkIfAllServicesFinished()){
                        showWaitingDialog(false);
                        if(lastFailedResponse != null){
                            showReloadSnackBarForResponse(lastFailedResponse, false, Snackbar.LENGTH_INDEFINITE);
                            lastFailedResponse = null;
                        }
                    }
                });

        // Pagina ancora non caricata
        isToReloadAdapter = true;

        // Each extra is optional. Without coordinates, location stays null and
        // retrieveStopsForAdapter skips its request.
        if (getIntent().hasExtra("extra_result_coords")) {
            location = (Coordinates) getIntent().getSerializableExtra("extra_result_coords");
        }

        if (getIntent().hasExtra("EXTRA_IS_MY_POSITION_CLICKED")) {
            isMyPositionClicked = getIntent().getBooleanExtra("EXTRA_IS_MY_POSITION_CLICKED", false);
        }

        if (getIntent().hasExtra("extra_result_area")) {
            bacino = (Areas) getIntent().getSerializableExtra("extra_result_area");
        }

        // Runs after the extras are read, because the map fragment takes location as its starting
        // point. It must also run before setListeners, which needs both fragments.
        findFragments();

        initAdapters();
        setListeners();
        setStrings();

        whereIsTheBusLayout.setVisibility(View.GONE);
        // JavaScript and automatic window opening are enabled for the popup page, and
        // LOAD_NO_CACHE makes every load fetch fresh content.
        wvPopup.getSettings().setJavaScriptEnabled(true);
        wvPopup.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wvPopup.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    /**
     * The null checks mean each fragment is looked up and configured only the first time this
     * runs.
     */
    void findFragments() {
        if (mapFragment == null) {
            mapFragment = (StopsMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map_fragment);
            mapFragment.setUserLocationEnabled(true);
            mapFragment.setUserLocationButtonEnabled(true);
            mapFragment.setIsZoomToUserLocation(false);
            mapFragment.setStartingPoint(location);
        }

        if (mapPopupFragment == null)
            mapPopupFragment = (MapPopupFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map_popup_fragment);
    }

    /**
     * Inflates one scrollable legend layout and adds a row per legend item, capped at three rows,
     * each with a remotely loaded icon and a title.
     */
    private void initLegendView(RealTimeLegend realTimeLegend) {

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int displayWidth = size.x;

        displayWidth = (displayWidth - 8) / 3;
        ActivityBase.convertPixelsToDp(displayWidth, StopsActivity.this);

        // Icons are 20 dp square; the value is converted to pixels for both width and height.
        float imageHeight = 20;

        content:
        {   // SCROLL VIEW
            ConstraintLayout app_constraint_layout = (ConstraintLayout) View.inflate(StopsActivity.this, R.layout.map_legend_scrollable_layout, null);
            LinearLayout appListLinearLayout = app_constraint_layout.findViewById(R.id.legend_scroll_linear_layout);

            int i = 0;
            for (RealTimeLegendItem legendItem : realTimeLegend.getLegendItemArrayList()) {

                // i counts from 0, so only items 0, 1 and 2 are added; a list of five items yields
                // three rows.
                if (i > 2) {
                    break;
                }

                RelativeLayout singleViewRelativeLayout = (RelativeLayout) View.inflate(StopsActivity.this, R.layout.map_legend_item_layout, null);

                ImageView imageView = singleViewRelativeLayout.findViewById(R.id.item_image_view);
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                layoutParams.width = (int) ActivityBase.convertDpToPixel(imageHeight, StopsActivity.this);
                layoutParams.height = (int) ActivityBase.convertDpToPixel(imageHeight, StopsActivity.this);
                imageView.setLayoutParams(layoutParams);
                // Icon loading is skipped when the activity is finishing. It uses the application
                // context rather than the activity.
                if (!isFinishing()) {
                    Glide.with(this.getApplicationContext())
                            .load(legendItem.getIconUrl())
                            .into(imageView);
                }

                TextView itemTitle = singleViewRelativeLayout.findViewById(R.id.item_title);
                // This exact server label is replaced by the localized string; every other title
                // is shown as received.
                if (legendItem.getLabelTitle().equals("Dato non disponibile")) {
                    itemTitle.setText(getString(R.string.unavailable_data));
                } else {
                    itemTitle.setText(legendItem.getLabelTitle());
                }

                appListLinearLayout.addView(singleViewRelativeLayout);

                i++;

            }

            legendFrameLayout.addView(app_constraint_layout);
        }
    }

    /**
     * The map hooks are installed only when both the container and the fragment exist. Marker
     * clicks open the stop bubble, and both map-ready and map-idle re-query the stops in view.
     */
    void setListeners() {
        if (mapContainer != null && mapFragment != null) {
            mapContainer.setScrollView(scrollView);
            mapContainer.setOverlay(greyOverlay);
            mapFragment.setScrollView(scrollView);
            mapFragment.setOnStopMarkerClickListener(mapPopupFragment::showStopInfoWindow);
            mapFragment.setOnMapReadyListener(this::onMapReady);
            mapFragment.setOnMapIdleListener(this::onMapIdle);
        }

        if (mapPopupFragment != null)
            mapPopupFragment.setOnMoreDetailsListener(this::gotoStopDetailPage);

        // The close button passes itself, which is non-null, so closePopup always acts on this
        // click.
        ViewHelper.click(closePopup, this::closePopup);
    }



    private void onMapReady() {
        retrieveStops();
    }

    private void onMapIdle() {
        retrieveStops();
    }

    /**
     * Hands a fresh copy of the latest rectangle result to updateStops, which later stores it as
     * lastStopList.
     */
    void onNewStopsSubList() {
        ArrayList<Stop> _stops = new ArrayList<>();
        _stops.addAll(stops);
        updateStops(_stops);
    }

    /**
     * The section id from the intent is applied before the base class sets its strings.
     */
    @Override
    protected void setStrings() {
        Integer id = (Integer) getExtra("extra_section_id");
        if (id != null) {
            setCurrentSectionId(id);
        }
        super.setStrings();

        // The address description is shown with a trailing line break.
        if (location != null)
            ViewHelper.text(addressName, location.getDescription() + "\n");

        ViewHelper.text(footerText, R.string.additional_info_text);
    }

    /**
     * Nested scrolling is turned off so the list scrolls with the page scroll view and not on its
     * own.
     */
    void initAdapters() {

        /*
         * NEAR
         */
        nearStopsAdapter = new NearbyStopsAdapter(R.layout.nearby_stop, Const.NearbyCellType.RIGHT_IMAGE_ARROW);
        nearStopsAdapter.setItemClickListener(this::nearbyStopItemClicked);
        if (nearStops != null) {
            nearStops.setNestedScrollingEnabled(false);
            nearStops.setAdapter(nearStopsAdapter);
        }

    }

    /**
     * Opens the popup and loads the where-is-the-bus base URL with params appended. A new client
     * is installed on each call; it toggles the waiting overlay on page start and finish, and
     * returns false so the WebView loads links itself.
     */
    public void openPopupFromFumetto(String params) {

        isPopupOpen = true;

        whereIsTheBusLayout.setVisibility(View.VISIBLE);

        wvPopup.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("URL", "url: " + url);
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                showWaitingDialog(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                showWaitingDialog(false);
            }
        });

        wvPopup.loadUrl(getString(R.string.baseUrlEWhereIsTheBus) + params);
    }

    /**
     * The clicked row's int tag is its position; a tag of 2 opens the third stop in
     * stopsForAdapter.
     */
    void nearbyStopItemClicked(View v) {
        Log.e("CLICKED", "CLICKED_ON");
        gotoStopDetailPage(stopsForAdapter.get(getIntTag(v)));
    }

    /**
     * Closes any popup and logs the screen as the upper-cased page title plus the stops title. It
     * then refreshes the location settings, the nearby list and the map.
     */
    @Override
    protected void onResume() {
        super.onResume();

        isPopupOpen = false;

        whereIsTheBusLayout.setVisibility(View.GONE);

        app().getmFirebaseAnalytics().setCurrentScreen(this, pageTitle.getText().toString().toUpperCase() + " " + getString(R.string.analytics_stops_title), null);

        updateViews();
        retrieveStopsForAdapter();
        loadMap();
    }

    /**
     * Repeats the onResume steps without calling super.
     */
    @Override
    protected void onResumeVerified() {
        isPopupOpen = false;

        whereIsTheBusLayout.setVisibility(View.GONE);

        app().getmFirebaseAnalytics().setCurrentScreen(this, pageTitle.getText().toString().toUpperCase() + " " + getString(R.string.analytics_stops_title), null);

        updateViews();
        retrieveStopsForAdapter();
        loadMap();
    }

    /**
     * Shows the user-location dot and button only when the start location is the device position.
     * Nothing changes if the fragment or location is null.
     */
    void updateViews() {
        if (mapFragment != null && location != null) {

            if (location.isUsingYourPosition()) {
                mapFragment.setUserLocationEnabled(true);
                mapFragment.setUserLocationButtonEnabled(true);
            } else {
                mapFragment.setUserLocationEnabled(false);
                mapFragment.setUserLocationButtonEnabled(false);
            }
        }
    }

    void retrieveStopsForAdapter() {
        // Without a location no request is made, so the nearby flag is set here for the waiting
        // overlay.
        if (location == null || nearStopsAdapter == null) {
            isStopsNearServiceEnded = true;
            return;
        }

        final String currentCityToUse = null;
        // stopsForAdapter is reset to an empty list first, so a failed request leaves the nearby
        // list empty rather than stale.
        ws().getStopsNear(app().device(), null, location, (success, e, _stops, response) -> {
            isStopsNearServiceEnded = true;
            stopsForAdapter = new ArrayList<>();
            if (success) {
                stopsForAdapter = _stops.getFermate();
            } else {
                lastFailedResponse = response;
            }

            if(checkIfAllServicesFinished()){
                showWaitingDialog(false);
                if(lastFailedResponse != null){
                    showReloadSnackBarForResponse(lastFailedResponse, false, Snackbar.LENGTH_INDEFINITE);
                    lastFailedResponse = null;
                }
            }

            // The list is refreshed after the overlay check, whether the request succeeded or
            // failed.
            updateStopsForAdapter(stopsForAdapter);
        });
    }

    /**
     * A null view does nothing. Otherwise the popup is hidden and an empty URL replaces the
     * previous page.
     */
    public void closePopup(View view) {
        if (view != null) {
            isPopupOpen = false;
            whereIsTheBusLayout.setVisibility(View.GONE);
            wvPopup.loadUrl("");
        }
    }

    /**
     * Asks for the stops inside the map's current bounds. If the bounds are not yet known, two
     * unset Coordinates are sent.
     */
    void retrieveStops() {
        Coordinates northEast = new Coordinates();
        Coordinates southWest = new Coordinates();

        if (mapFragment != null) {
            LatLngBounds currentBounds = mapFragment.getCurrentMapRectangle();
            if(currentBounds != null){
                northEast.setLatLng(currentBounds.northeast);
                southWest.setLatLng(currentBounds.southwest);
            }
        }

        // On failure stops becomes empty, so the diff removes every marker. For example, five
        // stops in lastStopList and an empty result give five removals and no additions.
        ws().getStopsInRectangle(app().device(), northEast, southWest, (success, e, _stops, response) -> {
            isStopsInRectangleServiceEnded = true;
            stops = new ArrayList<>();
            if (success) {
                stops = _stops.getFermate();
            }else{
                lastFailedResponse = response;
            }

            if(checkIfAllServicesFinished()){
                showWaitingDialog(false);
                if(lastFailedResponse != null){
                    showReloadSnackBarForResponse(lastFailedResponse, false, Snackbar.LENGTH_INDEFINITE);
                    lastFailedResponse = null;
                }
            }

            onNewStopsSubList();
        });
    }

    /**
     * Replaces the whole adapter content and redraws it on the UI thread, because the request
     * callback calls this method directly.
     */
    void updateStopsForAdapter(List<Stop> stops) {
        // update the list on the UI thread
        runOnUiThread(() -> {
            if (nearStopsAdapter != null) {
                nearStopsAdapter.clear();
                nearStopsAdapter.addAll(stops);
                nearStopsAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Compares the new list with lastStopList using name and pole together as the identity. For
     * example, an old list {A, B} and a new list {B, C} remove A, add C and keep B. The nested
     * loops cost old size times new size comparisons.
     */
    void updateStops(List<Stop> list) {
        if (mapFragment == null)
            return;

        List<Stop> stopsToAdd = new ArrayList<>();
        List<Stop> stopsToRemove = new ArrayList<>();

        // First pass: old stops with no match in the new list are marked for removal.
        for (Stop lastStop : lastStopList) {
            boolean found = false;

            for (Stop stop : list) {
                if (stop.getNome().equals(lastStop.getNome()) &&
                        stop.getPalina().equals(lastStop.getPalina())) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                stopsToRemove.add(lastStop);
            }
        }

        // Second pass: new stops with no match in the old list are marked for addition.
        for (Stop stop : list) {
            boolean found = false;

            for (Stop lastStop : lastStopList) {
                if (stop.getNome().equals(lastStop.getNome()) &&
                        stop.getPalina().equals(lastStop.getPalina())) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                stopsToAdd.add(stop);
            }
        }

        // update the map markers on the UI thread
        runOnUiThread(() -> {

            if (mapFragment != null) {
                mapFragment.remAllStops(stopsToRemove);
                mapFragment.addAllStops(stopsToAdd);
                // The location marker is re-added only when markers changed and the start was not
                // the device position.
                if ((stopsToRemove.size() > 0 || stopsToAdd.size() > 0) && !isMyPositionClicked)
                    mapFragment.addLocationMarker(location);
                // lastStopList is replaced inside the same UI-thread task, after the markers
                // change, so the next diff starts from what the map shows.
                lastStopList.clear();
                lastStopList.addAll(list);
            }
        });
    }

    /**
     * Does nothing until the map fragment has been found.
     */
    void loadMap() {
        if (mapFragment == null)
            return;

        mapFragment.loadMap();
    }

    /**
     * Opens the stop detail page with the stop, the area, a false position flag and the current
     * section id.
     */
    private void gotoStopDetailPage(Stop stop) {
        Intent intent = new Intent(StopsActivity.this, StopInfoActivity.class);
        intent.putExtra("extra_result_stop", stop);
        intent.putExtra("extra_result_area", bacino);
        intent.putExtra("EXTRA_IS_MY_POSITION_CLICKED", false);
        intent.putExtra("extra_section_id", getCurrentSection().getId());
        startActivity(intent);
    }

    /**
     * Forwards unchanged to showReloadSnackBarForResponse so that the method can be called from
     * outside this class.
     */
    public void showPublicReloadSnackBarForResponse(Response response, boolean isError, int length) {
        showReloadSnackBarForResponse(response, isError, length);
    }
}
