/*
 * Shows real-time arrivals for one bus stop, along with its favourite status, a legend, and, on
 * request, a map of stops with a list of nearby stops. onCreate resets the service flags, shows
 * the waiting layout, asks for the legend, reads the stop and area extras, and wires up fragments,
 * adapters, listeners and strings; the first resume then fetches favourites and line times. Each
 * web-service callback sets its own finished flag and records a failed response in
 * lastFailedResponse. The callback that completes its group hides the waiting layout and shows one
 * reload snackbar. Opening the map starts the nearby-stops request, and every map ready or idle
 * event fetches the stops inside the visible rectangle, which are diffed against the markers
 * already shown. A web view popup shows where a bus is, and back closes that popup before leaving
 * the screen.
 */
package it.dallania.seta.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CountDownTimer;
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

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.material.snackbar.Snackbar;

import it.dallania.seta.Const;
import it.dallania.seta.R;
import it.dallania.seta.adapters.NearbyStopsAdapter;
import it.dallania.seta.adapters.RealTimeLinesAdapter;
import it.dallania.seta.base_classes.ActivityBase;
import it.dallania.seta.base_classes.SectionActivityBase;
import it.dallania.seta.fragments.MapPopupFragment;
import it.dallania.seta.fragments.StopsMapFragment;
import it.dallania.seta.helpers.ViewHelper;
import it.dallania.seta.interfaces.IRealTimeLegendContentListener;
import it.dallania.seta.interfaces.IRemoteSettingsFavoriteStopsUpdateReceiveListener;
import it.dallania.seta.model.Area;
import it.dallania.seta.model.Areas;
import it.dallania.seta.model.Coordinates;
import it.dallania.seta.model.LineTime;
import it.dallania.seta.model.RealTimeLegend;
import it.dallania.seta.model.RealTimeLegendItem;
import it.dallania.seta.model.Stop;
import it.dallania.seta.model.StopInfo;
import it.dallania.seta.model.Stops;
import it.dallania.seta.views.ToggleFrameLayout;
import it.dallania.seta.views.ToggleScrollView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * Reads its stop from the extra_result_stop extra; when that extra is absent, stop stays null and
 * the map, favourite, full-timetable and nearby-stops paths all return early.
 */
@SuppressWarnings("SpellCheckingInspection")
public class StopInfoActivity extends SectionActivityBase {

    /**
     * Area from the extra_result_area extra; it is only passed on when another stop's detail page
     * is opened.
     */
    Areas bacino;

    ImageView favStopIcon;

    ConstraintLayout whereIsTheBusLayout;
    WebView wvPopup;
    ImageView closePopup;
    /**
     * Replaced by every line-times response, and by an empty list on failure; popup row tags index
     * into it.
     */
    List<LineTime> lineTimes;

    Stop stop;
    Group dataGroup, noDataGroup, linesGroup;

    TextView currentStopName, currentStopNoDataName, footerText, mapTitleText, txtDateTimeSubtitle, txtFavoriteStopLabel, refreshButtonSmText;

    FrameLayout legendFrameLayout, legendFrameLayout_2, legendFrameLayout_3, legendFrameLayout_4;

    View searchAgainBtn, searchAgainSmallBtn, timeTableBtn, tabellaOrariButton, refreshSmallBtn, favStopMarker;

    RecyclerView lines, nearStops;

    RealTimeLinesAdapter linesAdapter;
    NearbyStopsAdapter nearStopsAdapter;

    public StopsMapFragment mapFragment;
    MapPopupFragment mapPopupFragment;

    Area area;

    StopInfo stopInfo;

    List<Stop> stops;

    /**
     * Each flag is set true by the callback of its own request and reset in onCreate; refresh
     * resets only the line-times flag.
     */
    boolean isStopsInRectangleServiceEnded = false, isLegendServiceEnded = false, isLineTimesServiceEnded = false, isStopsNearServiceEnded = false, isRemoteSettingsServiceEnded = false;

    /**
     * Shared by all callbacks, so only the latest failure is kept; it is cleared once its snackbar
     * has been shown.
     */
    Response lastFailedResponse = null;

    /**
     * Makes the favourites and line-times load run once, on whichever of onResume or
     * onResumeVerified comes first.
     */
    boolean isFirstLoading = true;

    /**
     * Milliseconds the small refresh button stays disabled after a tap.
     */
    int timerButtonRefreshPeriod = 15000;

    public ToggleFrameLayout mapContainer;

    public ToggleScrollView scrollView;

    /**
     * Stops whose markers are currently on the map; updateStops diffs each new result against this
     * list.
     */
    ArrayList<Stop> lastStopList = new ArrayList<>();

    public void showWaitingDialog(boolean show) {
        if (show) {
            waitingLayout.setVisibility(View.VISIBLE);
        } else {
            waitingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The legend, line-times and favourites requests start without the map, so these three decide
     * when the first load ends.
     */
    private boolean checkIfMainServicesFinished() {
        return isLineTimesServiceEnded && isLegendServiceEnded && isRemoteSettingsServiceEnded;
    }

    /**
     * Used by the two map-related callbacks; until the map is opened its flags stay false and this
     * never holds.
     */
    private boolean checkIfAllServicesFinished() {
        return isLineTimesServiceEnded && isLegendServiceEnded && isStopsInRectangleServiceEnded && isStopsNearServiceEnded && isRemoteSettingsServiceEnded;
    }

    private boolean isToReloadAdapter = true;

    /**
     * Nearby stops last returned; item click tags index into this list.
     */
    private List<Stop> stopsForAdapter;

    TextView greyOverlay;

    RelativeLayout waitingLayout;

    /**
     * While true, back closes the bus popup instead of leaving the activity.
     */
    boolean isPopupOpen = false;

    /**
     * Returning false keeps the activity open. The real close button is passed so that
     * closePopup's non-null check lets it act.
     */
    @Override
    protected boolean canGoBack() {
        if (isPopupOpen) {
            closePopup(closePopup);
            return false;
        }
        return true;
    }

    @Override
    protected boolean isMenuVisible() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_stop_info);

        // These flags may hold values from before, so they are reset before any request is sent.
        isStopsInRectangleServiceEnded = false;
        isLegendServiceEnded = false;
        isLineTimesServiceEnded = false;
        isStopsNearServiceEnded = false;
        isRemoteSettingsServiceEnded = false;
        isPopupOpen = false;

        isFirstLoading = true;

        findViews();

        // The map stays hidden until openMap shows it, so no stop-in-rectangle request starts at
        // creation.
        mapContainer.setVisibility(View.GONE);

        whereIsTheBusLayout.setVisibility(View.GONE);

        showWaitingDialog(true);

        // Legenda
        app().getWSManager().getRealTimeLegendContent(app().device(), new IRealTimeLegendContentListener() {
            @Override
            public void onResult(boolean success, Exception ex, RealTimeLegend result, Response response) {
                // The flag is set before the check below, so this callback can be the one that
                // finishes the main group.
                isLegendServiceEnded = true;
                if (success) {
                    initLegendView(result);
                } else {
                    lastFailedResponse = response;
                }

                // Whichever of the three main callbacks finishes last hides the waiting layout.
                // For example, if the legend arrives second and line times third, only the
                // line-times callback shows the snackbar.
                if (checkIfMainServicesFinished()) {
                    showWaitingDialog(false);
                    if (lastFailedResponse != null) {
                        showReloadSnackBarForResponse(lastFailedResponse, false, Snackbar.LENGTH_INDEFINITE);
                        lastFailedResponse = null;
                    }
                }
            }
        });


        isToReloadAdapter = true;

        // The intent extras must be read before findFragments, because the map fragment is only
        // set up when a stop exists.
        if (getIntent().hasExtra("extra_result_stop")) {
            stop = (Stop) getIntent().getSerializableExtra("extra_result_stop");
        }

        if (getIntent().hasExtra("extra_result_area")) {
            bacino = (Areas) getIntent().getSerializableExtra("extra_result_area");
        }

        // setListeners comes after findFragments because it wires the map only when mapFragment
        // was found.
        findFragments();
        initAdapters();
        setListeners();
        setStrings();
    }

    void findFragments() {
        // The map is centred on the stop's coordinate, and zooming to the user's location is off,
        // so the stop stays in view.
        if (mapFragment == null && stop != null) {
            mapFragment = (StopsMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_fragment);
            mapFragment.setUserLocationEnabled(true);
            mapFragment.setUserLocationButtonEnabled(true);
            mapFragment.setIsZoomToUserLocation(false);
            mapFragment.setStartingPoint(stop.getCoordinate());
        }

        if (mapPopupFragment == null) {
            mapPopupFragment = (MapPopupFragment) getSupportFragmentManager().findFragmentById(R.id.map_popup_fragment);
        }
    }

    void findViews() {
        legendFrameLayout = findViewById(R.id.legendFrameLayout);
        legendFrameLayout_2 = findViewById(R.id.legendFrameLayout_2);
        legendFrameLayout_3 = findViewById(R.id.legendFrameLayout_3);
        legendFrameLayout_4 = findViewById(R.id.legendFrameLayout_4);
        favStopIcon = findViewById(R.id.favorite_stop_icon);
        favStopMarker = findViewById(R.id.mark_favorite_stop);
        currentStopName = findViewById(R.id.stop_name);
        // The no-data name is looked up inside the no_address view, so it is a different TextView
        // from currentStopName even though both share the stop_name id.
        currentStopNoDataName = findViewById(R.id.no_address).findViewById(R.id.stop_name);
        dataGroup = findViewById(R.id.data_group);
        noDataGroup = findViewById(R.id.no_data_group);
        linesGroup = findViewById(R.id.lines_group);
        searchAgainBtn = findViewById(R.id.search_again_button);
        searchAgainSmallBtn = findViewById(R.id.search_again_button_sm);
        tabellaOrariButton = findViewById(R.id.full_time_button);
        timeTableBtn = findViewById(R.id.time_table_button);
        refreshSmallBtn = findViewById(R.id.refresh_button_sm);
        footerText = findViewById(R.id.additional_info);
        lines = findViewById(R.id.lines);
        nearStops = findViewById(R.id.nearby_stops);
        txtFavoriteStopLabel = findViewById(R.id.favorite_stop_label);
        refreshButtonSmText = findViewById(R.id.refresh_button_sm_text);
        mapTitleText = findViewById(R.id.map_title);
        mapContainer = findViewById(R.id.map_fragment_container);
        scrollView = findViewById(R.id.scrollView);
        // The grey overlay is looked up inside the map container and later handed to it in
        // setListeners.
        greyOverlay = mapContainer.findViewById(R.id.grey_overlay);
        txtDateTimeSubtitle = findViewById(R.id.datetime);
        waitingLayout = findViewById(R.id.wait);

        whereIsTheBusLayout = findViewById(R.id.whereIsTheBusLayout);
        closePopup = whereIsTheBusLayout.findViewById(R.id.closeImageView);
        wvPopup = whereIsTheBusLayout.findViewById(R.id.webViewWhereIsTheBus);
        // JavaScript is on and caching is off, so every load of the bus-position page is fetched
        // again.
        wvPopup.getSettings().setJavaScriptEnabled(true);
        wvPopup.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wvPopup.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    void initAdapters() {
        if (lines != null) {
            linesAdapter = new RealTimeLinesAdapter(R.layout.timetable_line_item);
            // Each row's bus button opens the popup, using the row position stored in the view's
            // tag.
            linesAdapter.setWhereIsTheBusClickListener(this::openPopupWhereIsTheBus);
            // Nested scrolling is off so both lists scroll with the outer scroll view.
            lines.setNestedScrollingEnabled(false);
            lines.setAdapter(linesAdapter);
        }

        // The adapter is created even without its RecyclerView, because updateStopsForAdapter only
        // checks the adapter.
        nearStopsAdapter = new NearbyStopsAdapter(R.layout.nearby_stop, Const.NearbyCellType.RIGHT_IMAGE_ARROW);
        nearStopsAdapter.setItemClickListener(this::nearbyStopItemClicked);

        if (nearStops != null) {
            nearStops.setNestedScrollingEnabled(false);
            nearStops.setAdapter(nearStopsAdapter);
        }
    }

    //metodo per mostrare il popup con la posizione del bus
    @SuppressLint({"SetJavaScriptEnabled", "SetTextI18n"})
    private void openPopupWhereIsTheBus(View v) {
        // The tag is taken as an index into lineTimes, the list last returned by retrieveLines.
        // The adapter rows must stay in that same order.
        int position = getIntTag(v);
        LineTime lineTime = lineTimes.get(position);
        // With this flag set, back closes the popup first.
        isPopupOpen = true;

        Log.e("CLICCATO", "CLICK SUL BUS");
        app().getmFirebaseAnalytics().setCurrentScreen(this, getString(R.string.popupWhereIsTheBusWebViewTitle).toUpperCase(), null);

        whereIsTheBusLayout.setVisibility(View.VISIBLE);
        // A new client is set on every open; its page start and finish events show and hide the
        // waiting layout while the page loads.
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

        // The URL is the base string resource followed by the row's bus number.
        wvPopup.loadUrl(getString(R.string.baseUrlEWhereIsTheBus) + lineTime.getNum_bus());
    }

    /**
     * Works like the row popup, but appends the given text to the same base URL; it is public so
     * it can be called from outside this class.
     */
    public void openPopupFromFumetto(String textLink) {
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

        wvPopup.loadUrl(getString(R.string.baseUrlEWhereIsTheBus) + textLink);
    }

    /**
     * The view tag is a position in stopsForAdapter, so the adapter must hold that list in the
     * same order.
     */
    void nearbyStopItemClicked(View v) {
        Log.e("CLICKED", "CLICKED_ON");
        gotoStopDetailPage(stopsForAdapter.get(getIntTag(v)));
    }

    /**
     * Opens a new instance of this activity for the clicked stop and forwards the area and current
     * section id, so the new screen keeps the same section.
     */
    private void gotoStopDetailPage(Stop stopClicked) {
        Intent intent = new Intent(this, StopInfoActivity.class);
        intent.putExtra("extra_result_stop", stopClicked);
        intent.putExtra("extra_result_area", bacino);
        intent.putExtra("extra_section_id", getCurrentSection().getId());
        startActivity(intent);
    }

    void setListeners() {
        ViewHelper.click(favStopMarker, this::favoriteStopIconClicked);
        ViewHelper.click(searchAgainBtn, this::searchAgain);
        ViewHelper.click(searchAgainSmallBtn, this::searchAgain);
        ViewHelper.click(timeTableBtn, this::gotoFullTimeTable);
        ViewHelper.click(refreshSmallBtn, this::refresh);
        ViewHelper.click(tabellaOrariButton, this::gotoFullTimeTable);
        ViewHelper.click(closePopup, this::closePopup);
        ViewHelper.click(mapTitleText, this::openMap);

        // The map listeners are attached only when both the container and the fragment exist,
        // which means only when a stop was supplied.
        if (mapContainer != null && mapFragment != null) {
            mapContainer.setScrollView(scrollView);
            mapContainer.setOverlay(greyOverlay);

            mapFragment.setScrollView(scrollView);
            // The method reference reads mapPopupFragment here, so findFragments must already have
            // found it.
            mapFragment.setOnStopMarkerClickListener(mapPopupFragment::showStopInfoWindow);
            mapFragment.setOnMapReadyListener(this::onMapReady);
            mapFragment.setOnMapIdleListener(this::onMapIdle);
        }

        // The popup's more-details action opens the detail page for the tapped stop.
        if (mapPopupFragment != null)
            mapPopupFragment.setOnMoreDetailsListener(this::gotoStopDetailPage);
    }

    /**
     * A null view does nothing. Otherwise the open flag is cleared and the layout hidden, so back
     * works normally again.
     */
    public void closePopup(View v) {

        if (v != null) {
            isPopupOpen = false;
            whereIsTheBusLayout.setVisibility(View.GONE);
            wvPopup.loadUrl("");
        }
    }

    /**
     * Both ready and idle fetch the stops for the current rectangle, so each pan or zoom sends a
     * new request.
     */
    private void onMapReady() {
        retrieveStops();
    }

    private void onMapIdle() {
        retrieveStops();
    }

    /**
     * Hands updateStops a new list holding the same stops, so the list it compares is not the
     * field that the next response replaces.
     */
    void onNewStopsSubList() {

        List<Stop> stopsSubList = new ArrayList<>();

        stopsSubList.addAll(stops);

        updateStops(stopsSubList);
    }

    void retrieveStopsForAdapter() {
        // Needs the stop's coordinate and palina to search. Without them no request is made, and
        // the nearby flag is set so the waiting layout does not wait for it.
        if (stop == null || stop.getCoordinate() == null || nearStopsAdapter == null) {
            isStopsNearServiceEnded = true;
            return;
        }

        // The callback starts from an empty list, so a failure clears the nearby list instead of
        // keeping older stops.
        ws().getStopsNearByPalina(app().device(), null, stop.getCoordinate(), stop.getPalina(), (success, ex, result, response) -> {
            isStopsNearServiceEnded = true;
            stopsForAdapter = new ArrayList<>();

            if (success) {
                stopsForAdapter = result.getFermate();
            } else {
                lastFailedResponse = response;
            }

            if (checkIfAllServicesFinished()) {
                showWaitingDialog(false);
                if (lastFailedResponse != null) {
                    showReloadSnackBarForResponse(lastFailedResponse, false, Snackbar.LENGTH_INDEFINITE);
                    lastFailedResponse = null;
                }
            }

            // Runs on both success and failure, so the adapter always matches stopsForAdapter.
            updateStopsForAdapter(stopsForAdapter);
        });
    }

    /**
     * Changes the adapter inside runOnUiThread; the adapter is cleared before the new stops are
     * added, so repeated calls do not pile up rows.
     */
    void updateStopsForAdapter(List<Stop> list) {
        runOnUiThread(() -> {
            if (nearStopsAdapter != null) {
                nearStopsAdapter.clear();
                nearStopsAdapter.addAll(list);
                nearStopsAdapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * If the map or its rectangle is unavailable, the request is sent with default-constructed
     * coordinates.
     */
    void retrieveStops() {
        Coordinates northEastCoord = new Coordinates();
        Coordinates southWestCoord = new Coordinates();

        if(mapFragment!=null) {
            LatLngBounds rectangle = mapFragment.getCurrentMapRectangle();
            if(rectangle != null) {
                northEastCoord.setLatLng(rectangle.northeast);
                southWestCoord.setLatLng(rectangle.southwest);
            }
        }

        ws().getStopsInRectangle(app().device(), northEastCoord, southWestCoord, (success, ex, result, response) -> {
            isStopsInRectangleServiceEnded = true;
            // Starts from an empty list, so on failure the diff below removes every marker still
            // shown.
            stops = new ArrayList<>();

            if (success) {
                stops = result.getFermate();
            } else {
                lastFailedResponse = response;
            }

            if (checkIfAllServicesFinished()) {
                showWaitingDialog(false);
                if (lastFailedResponse != null) {
                    showReloadSnackBarForResponse(lastFailedResponse, false, Snackbar.LENGTH_INDEFINITE);
                    lastFailedResponse = null;
                }
            }

            // Markers are updated after the flag check, on both success and failure.
            onNewStopsSubList();
        });
    }

    /**
     * Stops are matched by name plus palina, not by object identity. For example, last [A/1, B/2]
     * and now [B/2, C/3] gives old [A/1] and new [C/3], and B's marker is left as it is.
     */
    void updateStops(List<Stop> stops) {
        if (mapFragment == null) return;

        List<Stop> newStops = new ArrayList<>();
        List<Stop> oldStops = new ArrayList<>();

        for (Stop stopOld : lastStopList) {
            boolean found = false;
            for (Stop stopNow : stops) {
                if (stopNow.getNome().equals(stopOld.getNome()) && stopNow.getPalina().equals(stopOld.getPalina())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                oldStops.add(stopOld);
            }
        }

        for (Stop stopNow : stops) {
            boolean found = false;
            for (Stop stopOld : lastStopList) {
                if (stopOld.getNome().equals(stopNow.getNome()) && stopOld.getPalina().equals(stopNow.getPalina())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                newStops.add(stopNow);
            }
        }


        // Removals run before additions, and lastStopList is replaced only after the markers
        // change, so the next diff compares against what is drawn.
        runOnUiThread(() -> {
            if (mapFragment != null) {
                mapFragment.remAllStops(oldStops);
                mapFragment.addAllStops(newStops);

                lastStopList.clear();
                lastStopList.addAll(stops);

                // The subtitle is set to the current hour and date after each marker update.
                txtDateTimeSubtitle.setText(String.format(getString(R.string.current_date_time), app().getRightNowHour(), app().getToday()));
            }
        });
    }

    /**
     * Needs stopInfo from a successful line-times response. Until then a reload snackbar with no
     * response is shown instead.
     */
    private void gotoFullTimeTable(View v) {
        if (stopInfo != null && stop != null) {
            Intent intent = new Intent(this, FullTimeTableActivity.class);

            intent.putExtra("extra_result_stop", stop);
            // Only the stop info's last available date goes to the full timetable, under the
            // stop-info key.
            intent.putExtra("extra_result_stop_info", stopInfo.getUltima_data_disponibile());
            intent.putExtra("extra_section_id", getCurrentSection().getId());

            startActivity(intent);
        } else {
            showReloadSnackBarForResponse(null, false, Snackbar.LENGTH_INDEFINITE);
        }
    }

    /**
     * The clear-top flag returns to a TimeTableActivity already in the task instead of stacking a
     * new one; the section id is forwarded.
     */
    private void searchAgain(View v) {
        Intent intent = new Intent(this, TimeTableActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("extra_section_id", (Integer) getExtra("extra_section_id"));
        startActivity(intent);
    }

    /**
     * A null view, as on first resume, skips the button lockout and only reloads line times.
     */
    private void refresh(View v) {
        if (v != null) {
            refreshSmallBtn.setBackground(getResources().getDrawable(R.drawable.btn_grigio_small_disabled, null));
            refreshSmallBtn.setEnabled(false);
            // The button first shows the period divided by Const.SECONDS plus one, and each tick
            // updates that count until onFinish re-enables the button.
            String secondsOnButton = String.valueOf((timerButtonRefreshPeriod / Const.SECONDS) + 1);
            refreshButtonSmText.setText(secondsOnButton);
            new CountDownTimer(timerButtonRefreshPeriod, Const.SECONDS) {
                @Override
                public void onTick(long millisUntilFinished) {
                    String secondsLeft = String.valueOf((int) ((millisUntilFinished / Const.SECONDS) + 1));
                    refreshButtonSmText.setText(secondsLeft);
                }

                @Override
                public void onFinish() {
                    refreshSmallBtn.setBackground(getResources().getDrawable(R.drawable.btn_grigio_small, null));
                    refreshButtonSmText.setText(getString(R.string.refresh));
                    refreshSmallBtn.setEnabled(true);
                }
            }.start();
        }
        // Only the line-times flag is reset, so the waiting layout hides when that request ends,
        // provided the legend and favourites are already done.
        isLineTimesServiceEnded = false;
        showWaitingDialog(true);
        txtDateTimeSubtitle.setText(String.format(getString(R.string.current_date_time), app().getRightNowHour(), app().getToday()));

        retrieveLines();
    }

    @Override
    protected void setStrings() {
        // The section id must be set before super.setStrings runs; without the extra, the current
        // section is left unchanged.
        Integer sectionId = (Integer) getExtra("extra_section_id");

        if (sectionId != null)
            setCurrentSectionId(sectionId);

        super.setStrings();

        // With no stop the name stays empty, and the no-data message is formatted with it.
        String name = "";

        if (stop != null) {
            name = stop.getNome();
            Log.e("PALINA", stop.getPalina());
        }

        ViewHelper.text(currentStopName, name);
        ViewHelper.text(currentStopNoDataName, String.format(getString(R.string.no_result_found_about_stop), name));
        ViewHelper.text(footerText, R.string.additional_info_text);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The popup is hidden on every resume, so returning to this screen never shows a stale bus
        // page.
        isPopupOpen = false;
        whereIsTheBusLayout.setVisibility(View.GONE);
        app().getmFirebaseAnalytics().setCurrentScreen(this, pageTitle.getText().toString().toUpperCase() + " " + getString(R.string.analytics_detail_title), null);

        // Favourites and line times are loaded once; refresh(null) also sets the date subtitle.
        if (isFirstLoading) {
            refreshRemoteSettings();
            refresh(null);
            isFirstLoading = false;
        }
    }

    @Override
    protected void onResumeVerified() {
        isPopupOpen = false;
        whereIsTheBusLayout.setVisibility(View.GONE);
        app().getmFirebaseAnalytics().setCurrentScreen(this, pageTitle.getText().toString().toUpperCase() + " " + getString(R.string.analytics_detail_title), null);

        if (isFirstLoading) {
            refreshRemoteSettings();
            refresh(null);
            isFirstLoading = false;
        }
    }

    public void openMap(View v) {
        // Acts only while the map is hidden; once shown it stays visible, so later taps do
        // nothing.
        if (mapContainer.getVisibility() == View.GONE) {
            showWaitingDialog(true);
            mapContainer.setVisibility(View.VISIBLE);
            updateViews();
            // The nearby list is requested here, while stops in the rectangle wait for the
            // map-ready event that loadMap leads to.
            retrieveStopsForAdapter();
            loadMap();
        }
    }

    void loadMap() {
        if (mapFragment == null)
            return;
        mapFragment.loadMap();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    protected void refreshRemoteSettings() {
        app().remoteSettings().retrieveFavoriteStops(new IRemoteSettingsFavoriteStopsUpdateReceiveListener() {
            @Override
            public void onResult(boolean success, Exception maybeException, Stops maybeResult, Response maybeFailedResponse) {
                // Success or failure both count as finished. On success the stop is a favourite
                // when the fetched favourites hold it; the icon is redrawn either way.
                isRemoteSettingsServiceEnded = true;
                if (!success) {
                    lastFailedResponse = maybeFailedResponse;
                } else if (stop != null) {
                    // Only a successful result updates the stop's favourite flag; on failure the
                    // earlier value stays.
                    stop.setPreferito(maybeResult.getFermate().contains(stop));
                }

                if (checkIfMainServicesFinished()) {
                    showWaitingDialog(false);
                    if (lastFailedResponse != null) {
                        showReloadSnackBarForResponse(lastFailedResponse, false, Snackbar.LENGTH_INDEFINITE);
                        lastFailedResponse = null;
                    }
                }

                // Called on both outcomes, so the icon and label always follow the stop's current
                // flag.
                updateViews();
            }
        });
    }

    /**
     * The favourite view is updated first, even when there is no map or coordinate.
     */
    void updateViews() {
        updateFavStop();
        if (mapFragment == null || stop == null || stop.getCoordinate() == null)
            return;

        // The user-location layer and button are enabled only when the stop's coordinate is the
        // user's own position.
        if (stop.getCoordinate().isUsingYourPosition()) {
            mapFragment.setUserLocationEnabled(true);
            mapFragment.setUserLocationButtonEnabled(true);
        } else {
            mapFragment.setUserLocationEnabled(false);
            mapFragment.setUserLocationButtonEnabled(false);
        }


    }

    /**
     * dataGroup is shown when the response has data but never hidden here; linesGroup follows
     * whether the adapter has rows.
     */
    private void updateLines(List<LineTime> result, boolean hasData) {
        if (linesAdapter == null)
            return;

        runOnUiThread(() -> {
            linesAdapter.clear();
            linesAdapter.addAll(result);
            linesAdapter.notifyDataSetChanged();

            if (hasData) {
                ViewHelper.show(dataGroup);
            }

            if (linesAdapter.getItemCount() > 0) {
                ViewHelper.show(linesGroup);
            } else {
                ViewHelper.hide(linesGroup);
            }
        });

    }

    /**
     * The label is set directly, while the image change is posted to the UI thread.
     */
    private void updateFavStop() {
        if (stop == null || favStopIcon == null)
            return;

        final int favStopIconFinal;
        if (stop.isPreferito())
            favStopIconFinal = R.drawable.preferito;
        else
            favStopIconFinal = R.drawable.preferito_no_select;

        if (stop.isPreferito())
            txtFavoriteStopLabel.setText(getString(R.string.favourite));
        else
            txtFavoriteStopLabel.setText(getString(R.string.mark_as_favorire));

        runOnUiThread(() -> ViewHelper.image(favStopIcon, favStopIconFinal));
    }

    /**
     * Only adds a favourite; tapping an existing favourite does nothing. The waiting layout is
     * hidden on both outcomes, and the flag changes only on success.
     */
    void favoriteStopIconClicked(View view) {
        if (view != null && stop != null) {
            if (stop.isPreferito()) {
                return;
            }

            showWaitingDialog(true);
            makeFavorite(stop, new IRemoteSettingsFavoriteStopsUpdateReceiveListener() {
                @Override
                public void onResult(boolean success, Exception maybeException, Stops maybeResult, Response maybeFailedResponse) {
                    showWaitingDialog(false);
                    if (success) {
                        stop.setPreferito(true);
                        updateFavStop();
                    }
                }
            });
        }
    }

    /**
     * Items 0 to 2 go into the first legend frame and items 3 to 6 into the second. For example,
     * nine items give three and four, and the last two are not shown.
     */
    private void initLegendView(RealTimeLegend result) {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = (size.x - 8) / 3;
        ActivityBase.convertPixelsToDp(width, this);

        ConstraintLayout legendLayout = (ConstraintLayout) View.inflate(this, R.layout.map_legend_scrollable_layout, null);
        final LinearLayout linearLayout = legendLayout.findViewById(R.id.legend_scroll_linear_layout);
        int cont = 0;

        // primi tre elementi della legenda
        for (final RealTimeLegendItem item : result.getLegendItemArrayList()) {
            if (cont > 2) {
                break;
            }

            final RelativeLayout itemLayout = (RelativeLayout) View.inflate(this, R.layout.map_legend_item_layout, null);

            final ImageView imageView = itemLayout.findViewById(R.id.item_image_view);

            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            // Each legend icon is sized to 20dp square, converted to pixels for this device.
            int widthLegenda = (int) ActivityBase.convertDpToPixel(20, this);
            int heightLegenda = (int) ActivityBase.convertDpToPixel(20, this);

            params.width = widthLegenda;
            params.height = heightLegenda;
            imageView.setLayoutParams(params);

            // Glide loading is skipped once the activity is finishing.
            if (!isFinishing()) {
                Glide.with(getApplicationContext()).load(item.getIconUrl()).into(imageView);
            }

            final TextView textView = itemLayout.findViewById(R.id.item_title);
            // The server label "Dato non disponibile" is replaced with the localized
            // unavailable-data string; any other label is shown as received.
            if (item.getLabelTitle().equals("Dato non disponibile")) {
                textView.setText(getString(R.string.unavailable_data));
            } else {
                textView.setText(item.getLabelTitle());
            }

            linearLayout.addView(itemLayout);
            cont++;
        }
        legendFrameLayout.addView(legendLayout);


        // elementi dal quarto al settimo
        ConstraintLayout legendLayout_2 = (ConstraintLayout) View.inflate(this, R.layout.map_legend_scrollable_layout, null);
        LinearLayout linearLayout_2 = legendLayout_2.findViewById(R.id.legend_scroll_linear_layout);
        cont = 0;

        for (final RealTimeLegendItem item : result.getLegendItemArrayList()) {
            // cont counts every item, so this window picks positions 3 to 6 of the full list.
            if (cont < 7 & cont > 2) {
                final RelativeLayout itemLayout = (RelativeLayout) View.inflate(this, R.layout.map_legend_item_layout, null);

                final ImageView imageView = itemLayout.findViewById(R.id.item_image_view);

                ViewGroup.LayoutParams params = imageView.getLayoutParams();

                int widthLegenda = (int) ActivityBase.convertDpToPixel(20, this);
                int heightLegenda = (int) ActivityBase.convertDpToPixel(20, this);

                params.width = widthLegenda;
                params.height = heightLegenda;

                imageView.setLayoutParams(params);

                if (!isFinishing()) {
                    Glide.with(getApplicationContext()).load(item.getIconUrl()).into(imageView);
                }

                final TextView textView = itemLayout.findViewById(R.id.item_title);
                if (item.getLabelTitle().equals("Dato non disponibile")) {
                    textView.setText(getString(R.string.unavailable_data));
                } else {
                    textView.setText(item.getLabelTitle());
                }

                linearLayout_2.addView(itemLayout);
            }
            cont++;
        }
        legendFrameLayout_2.addView(legendLayout_2);
    }




    /**
     * Both wrappers pass the stop and listener to the remote settings; only makeFavorite is called
     * from this class.
     */
    protected void makeFavorite(Stop stop, IRemoteSettingsFavoriteStopsUpdateReceiveListener listener) {
        app().remoteSettings().addFavoriteStop(stop, listener);
    }

    protected void unMakeFavorite(Stop stop, IRemoteSettingsFavoriteStopsUpdateReceiveListener listener) {
        app().remoteSettings().removeFavoriteStop(stop, listener);
    }



    void retrieveLines() {
        // The stop name is sent as the address, or an empty string when there is no stop.
        String theAddress = stop != null ? stop.getNome() : "";

        ws().getLineTimes(app().device(), stop, theAddress, (status, ex, result, response) -> {
            isLineTimesServiceEnded = true;
            boolean hasData = false;
            // On success the line times, stop info and has-data flag all come from the same
            // result, so gotoFullTimeTable and the row clicks see one consistent response.
            if (status) {
                lineTimes = result.getLineTimeList();
                stopInfo = result.getInfo_fermata();
                hasData = result.hasData();
            } else {
                lastFailedResponse = response;
                // On failure lineTimes becomes an empty list, so row clicks and updateLines never
                // see a list left over from an earlier response.
                lineTimes = new ArrayList<>();
            }

            if (checkIfMainServicesFinished()) {
                showWaitingDialog(false);
                if (lastFailedResponse != null) {
                    showReloadSnackBarForResponse(lastFailedResponse, false, Snackbar.LENGTH_INDEFINITE);
                    lastFailedResponse = null;
                }
            }
            // Runs on both outcomes, so a failure empties the rows and hides linesGroup.
            updateLines(lineTimes, hasData);
        });
    }

    /**
     * Public wrapper so the reload snackbar can be shown from outside this class.
     */
    public void showPublicReloadSnackBarForResponse(@Nullable Response response, boolean isError, int length) {
        showReloadSnackBarForResponse(response, isError, length);
    }
}
