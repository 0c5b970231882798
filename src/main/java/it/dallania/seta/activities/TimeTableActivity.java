/*
 * Runs the timetable section screen. On create it shows a waiting overlay and asks for the
 * real-time legend and the user's favourite area; the area selects one of three area tabs, and
 * each tab selection loads that area's favourite stops into a list. Opening the map shows it with
 * the legend, centres it on the last known location, and reloads the stops inside the visible
 * rectangle whenever the map goes idle, adding and removing only the markers that changed. The
 * service callbacks share completion flags and lastFailedResponse, so the overlay is hidden once
 * and a single reload snackbar reports a failure.
 */
package it.dallania.seta.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;

import it.dallania.seta.Const;
import it.dallania.seta.R;
import it.dallania.seta.adapters.FavoriteStopsAdapter;
import it.dallania.seta.base_classes.ActivityBase;
import it.dallania.seta.base_classes.SectionActivityBase;
import it.dallania.seta.fragments.MapPopupFragment;
import it.dallania.seta.fragments.StopsMapFragment;
import it.dallania.seta.helpers.LocationHelper;
import it.dallania.seta.helpers.PermissionHelper;
import it.dallania.seta.helpers.ViewHelper;
import it.dallania.seta.interfaces.IRealTimeLegendContentListener;
import it.dallania.seta.interfaces.IRemoteSettingsFavoriteAreaUpdateReceiveListener;
import it.dallania.seta.interfaces.IRemoteSettingsFavoriteStopsUpdateReceiveListener;
import it.dallania.seta.model.Areas;
import it.dallania.seta.model.Coordinates;
import it.dallania.seta.model.FavoriteArea;
import it.dallania.seta.model.RealTimeLegend;
import it.dallania.seta.model.RealTimeLegendItem;
import it.dallania.seta.model.Stop;
import it.dallania.seta.model.Stops;
import it.dallania.seta.viewholders.TabHolder;
import it.dallania.seta.views.StandingAutoCompleteTextView;
import it.dallania.seta.views.ToggleFrameLayout;
import it.dallania.seta.views.ToggleScrollView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class TimeTableActivity extends SectionActivityBase {
    PermissionHelper ph;
    TextView favStopsLabel;
    StandingAutoCompleteTextView addressView;
    TextView tab1text;
    TextView tab2text;
    TextView tab3text;
    TextView mapTitleText;
    public ToggleFrameLayout mapContainer;
    public ToggleScrollView scrollView;
    List<Areas> baciniList = new ArrayList<>();
    /**
     * Parallel to baciniList by index: the tab at index i stands for the area at index i, so both
     * lists must be filled in the same order.
     */
    List<TabHolder> areaTabs;
    View tab1bg;
    View tab2bg;
    View tab3bg;
    View searchBg;
    /**
     * One-based tab position set by selectTab; 0 means no tab has been chosen yet.
     */
    int currentTab = 0;
    RecyclerView favStops;
    FavoriteStopsAdapter favStopsAdapter;
    TextView greyOverlay;
    Areas bacino;
    Coordinates location = new Coordinates();
    public StopsMapFragment mapFragment;
    MapPopupFragment mapPopupFragment;
    LocationListener ll;
    LocationManager lm;
    GoogleMap localMap;
    /**
     * Stops currently drawn as markers on the map, used by updateStops as the previous state to
     * diff against.
     */
    ArrayList<Stop> lastStopList = new ArrayList<>();
    boolean isPopupOpen = false;
    private FusedLocationProviderClient mFusedLocationClient;
    List<Stop> stops;
    boolean isStopsInRectangleServiceEnded = false;
    boolean isLegendServiceEnded = false;
    boolean isFavouriteAreaServiceEnded = false;
    /**
     * Holds only the most recent failed response among the pending calls; whichever callback finds
     * all services finished shows it once and clears it.
     */
    Response lastFailedResponse = null;
    ImageView closePopup;
    WebView wvPopup;
    ConstraintLayout whereIsTheBusLayout;
    RelativeLayout waitingLayout;
    FrameLayout legendFrameLayout;
    boolean isFirstLoading = true;

    /**
     * The waiting overlay is hidden only after both startup requests (legend, favourite area) have
     * called back; the stops in the map rectangle are asked for only once the map is opened. Each
     * callback sets its own flag and then runs this check.
     */
    private boolean checkIfAllServicesFinished() {
        return isFavouriteAreaServiceEnded && isLegendServiceEnded;
    }

    @Override
    protected boolean canGoBack() {
        // While the bus-position popup is open, back only closes it, and returning false keeps the
        // base class from leaving the screen.
        if (isPopupOpen) {
            closePopup(closePopup);
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_table);
        // Flags are reset before any request is started, so a callback cannot find stale values
        // from a previous instance state.
        isPopupOpen = false;
        isFirstLoading = true;
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        isStopsInRectangleServiceEnded = false;
        isLegendServiceEnded = false;
        isFavouriteAreaServiceEnded = false;
        // Views must be bound before the requests below, because their callbacks use waitingLayout
        // and legendFrameLayout.
        findViews();
        whereIsTheBusLayout.setVisibility(View.GONE);
        showWaitingDialog(true);

        app().getWSManager().getRealTimeLegendContent(app().device(), new IRealTimeLegendContentListener() {
            @Override
            public void onResult(boolean result, Exception ex, RealTimeLegend legendContentResponse, Response response) {
                isLegendServiceEnded = true;
                if(result) {
                    initLegendView(legendContentResponse);
                } else {
                    lastFailedResponse = response;
                }
                if (checkIfAllServicesFinished()) {
                    showWaitingDialog(false);
                    // se una qualsiasi delle chiamate ha ritornato errore, allora mostro snackbar
                    if (lastFailedResponse != null) {
                        showReloadSnackBarForResponse(lastFailedResponse, false, Snackbar.LENGTH_INDEFINITE);
                        lastFailedResponse = null; // resetto l'oggetto in modo tale da mostrare un'unica snackbar
                    }
                }
            }
        });

        findFragments();
        initTabs();
        initAdapters();
        setListeners();
        setStrings();

        // Issued only after initTabs, so areaTabs and baciniList are already filled when the
        // callback reaches selectTab through updateFavoriteArea.
        app().remoteSettings().retrieveFavoriteArea(new IRemoteSettingsFavoriteAreaUpdateReceiveListener() {
            @Override
            public void onResult(boolean result, Exception ex, FavoriteArea favoriteArea, Response response) {
                isFavouriteAreaServiceEnded = true;
                if(result) {
                    updateFavoriteArea(favoriteArea.getArea());
                } else {
                    lastFailedResponse = response;
                }
                if (checkIfAllServicesFinished()) {
                    showWaitingDialog(false);
                    // se una qualsiasi delle chiamate ha ritornato errore, allora mostro snackbar
                    if (lastFailedResponse != null) {
                        showReloadSnackBarForResponse(lastFailedResponse, false, Snackbar.LENGTH_INDEFINITE);
                        lastFailedResponse = null; // resetto l'oggetto in modo tale da mostrare un'unica snackbar
                    }
                }
            }
        });
    }

    /**
     * Shows the popup layout and loads the page at the configured base URL followed by linkWS,
     * keeping the waiting overlay up from page start to page finish.
     */
    public void openPopupFromFumetto(String linkWS) {
        isPopupOpen = true;
        whereIsTheBusLayout.setVisibility(View.VISIBLE);
        wvPopup.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("URL", "url: " + url);
                // Returning false lets the WebView load every navigation itself instead of handing
                // it to another app.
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
        String fullUrl = getString(R.string.baseUrlEWhereIsTheBus) + linkWS;
        wvPopup.loadUrl(fullUrl);
    }

    public void showWaitingDialog(boolean show) {
        if(show)
            waitingLayout.setVisibility(View.VISIBLE);
        else
            waitingLayout.setVisibility(View.GONE);
    }

    void initTabs() {
        // Tab 1, 2 and 3 are added in this order so that selectTab(n) highlights the holder at
        // index n - 1, which matches baciniList.get(n - 1).
        areaTabs = new ArrayList<TabHolder>() {{
            add(new TabHolder(tab1text, tab1bg)); // la sincronizzazione con l'ordine dei titoli dei tab è usata più avanti, non toccare!!!
            add(new TabHolder(tab2text, tab2bg));
            add(new TabHolder(tab3text, tab3bg));
        }};

        baciniList.add(Areas.MO);
        baciniList.add(Areas.RE);
        baciniList.add(Areas.PC);
    }

    void initAdapters() {
        // The adapter is created only when the list view exists in the layout; later users check
        // favStopsAdapter for null.
        if (favStops != null) {
            favStopsAdapter = new FavoriteStopsAdapter(R.layout.timetable_favorite_stop);
            favStopsAdapter.setItemClickListener(this::favoriteStopItemClicked);
            favStops.setNestedScrollingEnabled(false);
            favStops.setAdapter(favStopsAdapter);
        }
    }

    private void favoriteStopItemClicked(View v) {
        if (favStopsAdapter == null) return;
        // The item view's tag carries its adapter position; for example with 3 items only tags 0
        // to 2 open a detail page, and any other value is ignored.
        int position = getIntTag(v);

        if (position < 0 || position > favStopsAdapter.getItemCount() - 1) {
            return;
        }

        gotoStopDetailPage(favStopsAdapter.get(position));
    }

    private void findViews() {
        legendFrameLayout = findViewById(R.id.legendFrameLayout);
        favStops = findViewById(R.id.favorite_stops);
        favStopsLabel = findViewById(R.id.favorite_stops_label);
        addressView = findViewById(R.id.autoCompleteTextView);
        tab1text = findViewById(R.id.tab1_text);
        tab2text = findViewById(R.id.tab2_text);
        tab3text = findViewById(R.id.tab3_text);
        mapTitleText = findViewById(R.id.map_title);
        tab1bg = findViewById(R.id.tab1_bg);
        tab2bg = findViewById(R.id.tab2_bg);
        tab3bg = findViewById(R.id.tab3_bg);
        searchBg = findViewById(R.id.search_bg);
        mapContainer = findViewById(R.id.map_fragment_container);
        scrollView = (ToggleScrollView) findViewById(R.id.scrollView);
        // The grey overlay is looked up inside the map container, not the whole activity.
        greyOverlay = mapContainer.findViewById(R.id.grey_overlay);
        waitingLayout = findViewById(R.id.wait);
        whereIsTheBusLayout = findViewById(R.id.whereIsTheBusLayout);
        closePopup = (ImageView) whereIsTheBusLayout.findViewById(R.id.closeImageView);
        wvPopup = whereIsTheBusLayout.findViewById(R.id.webViewWhereIsTheBus);
        // JavaScript and automatic window opening are enabled and caching is turned off, so each
        // popup load fetches the page again.
        wvPopup.getSettings().setJavaScriptEnabled(true);
        wvPopup.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wvPopup.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Map and legend start hidden; openMap reveals them the first time the map title is
        // tapped.
        mapContainer.setVisibility(View.GONE);
        legendFrameLayout.setVisibility(View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only the request issued by this screen's PermissionHelper is handled, and only the first
        // grant result is checked; on a grant the location lookup is run again and now passes the
        // permission check.
        if (requestCode == ph.getPermissionRequestId()) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                userLocationService();
            }
        }
    }

    private void userLocationService() {
        lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        // With neither the network nor the GPS provider on, the method returns before any
        // permission prompt and the map keeps its default start point.
        if (!lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && !lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return;
        }
        localMap = mapFragment.getLocalMap();
        final Coordinates yourPosition = new Coordinates();
        yourPosition.setUsingYourPosition(true);
        yourPosition.setDescription(getString(R.string.your_position));

        ph = new PermissionHelper(this);
        // Without permission it only asks for it; the location is read after the grant through
        // onRequestPermissionsResult.
        if (!LocationHelper.hasLocationPermission(ph)) {
            LocationHelper.requestLocationPermission(ph);
        } else {
            mFusedLocationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    // The last known location can be null, for example when none has been recorded
                    // yet, and then the starting point is left unchanged.
                    if (location != null) {
                        yourPosition.setLatitude(String.valueOf(location.getLatitude()));
                        yourPosition.setLongitude(String.valueOf(location.getLongitude()));
                        mapFragment.setStartingPoint(yourPosition);
                    }
                }
            });
        }
    }

    /**
     * Builds a horizontal legend from the first three legend items at most, each with a 20dp icon
     * loaded by Glide and a title, and appends it to legendFrameLayout.
     */
    private void initLegendView(RealTimeLegend response) {
        Display d = getWindowManager().getDefaultDisplay();

        Point size = new Point();
        d.getSize(size);
        int width = size.x;
        int childWidth = (width -8)/3;
        ActivityBase.convertPixelsToDp(childWidth, this);

        final ConstraintLayout mapLegendLayout = (ConstraintLayout) View.inflate(this, R.layout.map_legend_scrollable_layout, null);
        LinearLayout legendScrollLinearLayout = mapLegendLayout.findViewById(R.id.legend_scroll_linear_layout);
        int counter = 0;
        for (RealTimeLegendItem legendItem : response.getLegendItemArrayList()) {
            if(counter>=3)
                break;
            final RelativeLayout mapLegendItem = (RelativeLayout) View.inflate(this, R.layout.map_legend_item_layout, null);
            ImageView imageView = mapLegendItem.findViewById(R.id.item_image_view);
            // icona a dimensione fissa di 20dp
            ViewGroup.LayoutParams imageParams = imageView.getLayoutParams();
            imageParams.width = (int) ActivityBase.convertDpToPixel(20, TimeTableActivity.this);
            imageParams.height = (int) ActivityBase.convertDpToPixel(20, TimeTableActivity.this);
            imageView.setLayoutParams(imageParams);
            // Glide is started only while the activity is not finishing, and it is given the
            // application context instead of the activity.
            if (!isFinishing()) {
                Glide.with(getApplicationContext())
                        .load(legendItem.getIconUrl())
                        .into(imageView);
            }
            TextView itemTitle = mapLegendItem.findViewById(R.id.item_title);
            // One specific server label is replaced by the app's localized "unavailable data"
            // string; every other label is shown as received.
            if(legendItem.getLabelTitle().equals("Dato non disponibile"))
                itemTitle.setText(getString(R.string.unavailable_data));
            else
                itemTitle.setText(legendItem.getLabelTitle());

            legendScrollLinearLayout.addView(mapLegendItem);

            counter++;
        }
        legendFrameLayout.addView(mapLegendLayout);
    }

    /**
     * Loads the favourite stops for the selected tab with the overlay shown, hiding it when the
     * reply arrives or at once when no area is selected.
     */
    void updateViews() {
        showWaitingDialog(true);
        if (bacino != null) {
            // bacino is only set by selectTab, which also sets currentTab to at least 1, so
            // currentTab - 1 is a valid index here; e.g. tab 2 reads baciniList.get(1).
            app().remoteSettings().retrieveFavoriteStopsByArea(baciniList.get(currentTab - 1), new IRemoteSettingsFavoriteStopsUpdateReceiveListener() {
                @Override
                public void onResult(boolean result, Exception ex, Stops stops, Response response) {
                    showWaitingDialog(false);
                    if (result) {
                        updateFavStops(stops);
                    } else {
                        showReloadSnackBarForResponse(response, false, Snackbar.LENGTH_INDEFINITE); // qualsiasi sia l'errore restituito, mostro sempre la stessa snackbar
                    }
                }
            });
        } else {
            showWaitingDialog(false);
        }
    }

    void updateFavoriteArea(Areas favArea) {
        if (favArea != null) {
            // The enum ordinal becomes a one-based tab position (ordinal 0 gives tab 1); selectTab
            // sets bacino from baciniList and starts the favourite stops load, then bacino is set
            // to favArea itself.
            selectTab(favArea.ordinal() + 1);
            bacino = favArea;
        }
    }

    @Override
    protected void setStrings() {
        // When the launching intent carried a section id, it becomes the current section before
        // the base strings are set; both navigation methods pass the same key onward.
        Integer sectionId = (Integer) getExtra("extra_section_id");
        if(sectionId != null) {
            setCurrentSectionId(sectionId);
        }

        super.setStrings();
        // Tab titles come from Areas.values() in enum order, while selection maps through
        // baciniList, so tab text and area agree only while both orders match.
        ViewHelper.text(tab1text, Areas.values()[0].toUiString(this));
        ViewHelper.text(tab2text, Areas.values()[1].toUiString(this));
        ViewHelper.text(tab3text, Areas.values()[2].toUiString(this));
        ViewHelper.hint(addressView, getString(R.string.address_input_hint_from));
    }

    void setListeners() {
        ViewHelper.click(tab1text, view -> selectTab(1));
        ViewHelper.click(tab2text, view -> selectTab(2));
        ViewHelper.click(tab3text, view -> selectTab(3));
        ViewHelper.click(addressView, view -> gotoAddressPage());
        ViewHelper.click(searchBg, view -> gotoAddressPage());
        ViewHelper.click(closePopup, this::closePopup);
        ViewHelper.click(mapTitleText, this::openMap);
        // Not focusable, so a tap opens the address screen instead of the keyboard.
        if (addressView != null) addressView.setFocusable(false);
        // Map wiring needs both the container and the fragment; findFragments runs before this
        // method in onCreate so the fragment references are already set.
        if (mapContainer != null && mapFragment != null) {
            mapContainer.setScrollView(scrollView);
            mapContainer.setOverlay(greyOverlay);
            mapFragment.setScrollView(scrollView);
            mapFragment.setOnStopMarkerClickListener(mapPopupFragment::showStopInfoWindow);
            mapFragment.setOnMapReadyListener(this::onMapReady);
            mapFragment.setOnMapIdleListener(this::onMapIdle);
        }

        if (mapPopupFragment != null) {
            mapPopupFragment.setOnMoreDetailsListener(this::gotoStopDetailPage);
        }
        if (favStopsAdapter != null) {
            favStopsAdapter.setItemClickListener(this::favoriteStopItemClicked);
        }
    }

    /**
     * Once the map is ready, the user's position is looked up and the stops for the first visible
     * rectangle are requested.
     */
    private void onMapReady() {
        userLocationService();
        retrieveStops();
    }

    /**
     * Each time the camera stops moving, the stops for the new visible rectangle are requested
     * again.
     */
    private void onMapIdle() {
        retrieveStops();
    }

    void findFragments() {
        if (mapFragment == null) {
            mapFragment = (StopsMapFragment)
                    getSupportFragmentManager().findFragmentById(R.id.map_fragment);
        }

        if (mapPopupFragment == null) {
            mapPopupFragment = (MapPopupFragment)
                    getSupportFragmentManager().findFragmentById(R.id.map_popup_fragment);
        }
    }

    private void gotoAddressPage() {
        Intent intent = new Intent(TimeTableActivity.this, AddressActivity.class);
        intent.putExtra("extra_extra_address_behavior", Const.AddressActivityBehavior.START_FROM_REAL_TIME);
        // The current area is passed along; it is null when no tab has been selected yet.
        intent.putExtra("extra_result_area", bacino);
        intent.putExtra("extra_section_id", getCurrentSection().getId());
        startActivity(intent);
    }

    private void gotoStopDetailPage(Stop stop) {
        Intent intent = new Intent(TimeTableActivity.this, StopInfoActivity.class);
        intent.putExtra("extra_result_stop", stop);
        intent.putExtra("extra_result_area", bacino);
        intent.putExtra("extra_section_id", getCurrentSection().getId());
        startActivity(intent);
    }

    void selectTab(int position) {
        // Only the highlight is posted to the UI thread; bacino and currentTab change right away,
        // so updateViews below already sees the new tab. For example selectTab(2) marks only the
        // second holder active and picks baciniList.get(1).
        runOnUiThread(() -> {
            int positionAdjusted = 1;
            for (TabHolder tab : areaTabs)
                tab.setActive(positionAdjusted++ == position);
        });

        // sincronizzare areaTabs e baciniList
        bacino = baciniList.get(position - 1);
        currentTab = position;
        updateViews();
    }

    public void closePopup(View v) {
        // A null view leaves the popup as it is; otherwise the popup is marked closed, hidden and
        // its page replaced so the old page no longer runs.
        if (v != null) {
            isPopupOpen = false;
            whereIsTheBusLayout.setVisibility(View.GONE);
            wvPopup.loadUrl("");
        }
    }

    void onNewStopsSubList() {
        ArrayList<Stop> stopsList = new ArrayList<>();
        // Copies the current reply into a fresh list, which is handed to the marker diff.
        stopsList.addAll(stops);
        updateStops(stopsList);
    }

    void retrieveStops() {
        Coordinates ne = new Coordinates();
        Coordinates sw = new Coordinates();

        // Without a map fragment or visible bounds, the corners are sent as new empty Coordinates
        // objects.
        if (mapFragment != null) {
            LatLngBounds currentBounds = mapFragment.getCurrentMapRectangle();

            if (currentBounds != null) {
                ne.setLatLng(currentBounds.northeast);
                sw.setLatLng(currentBounds.southwest);
            }
        }

        ws().getStopsInRectangle(app().device(), ne, sw, (success, exception, data, response) -> {
            // Once the startup requests have answered, every reply hides the overlay and shows
            // any failure.
            isStopsInRectangleServiceEnded = true;
            // stops is reset before the result check, so a failed reply leaves an empty list and
            // the markers are not changed.
            stops = new ArrayList<>();
            if (success) {
                stops = data.getFermate();
                onNewStopsSubList();
            } else {
                lastFailedResponse = response;
            }
            // se una qualsiasi delle chiamate ha ritornato errore, allora mostro snackbar
            if (checkIfAllServicesFinished()) {
                showWaitingDialog(false);
                if (lastFailedResponse != null) {
                    showReloadSnackBarForResponse(lastFailedResponse, false, Snackbar.LENGTH_INDEFINITE);
                    lastFailedResponse = null; // resetto l'oggetto in modo tale da mostrare un'unica snackbar
                }
            }
        });
    }

    /**
     * Diffs the previous and new stop lists by name and palina together; for example previous {A,
     * B} and new {B, C} remove A and add C, while B keeps its marker.
     */
    void updateStops(List<Stop> newFermate) {
        if (mapFragment == null) return;

        List<Stop> addList = new ArrayList<>();
        List<Stop> remList = new ArrayList<>();

        for (Stop a : lastStopList) {
            boolean matchFound = false;

            for (Stop b : newFermate) {
                if (b.getNome().equals(a.getNome()) && b.getPalina().equals(a.getPalina())) {
                    matchFound = true;
                    break;
                }
            }

            if (!matchFound) {
                remList.add(a);
            }
        }

        for (Stop b : newFermate) {
            boolean matchFound = false;

            for (Stop a : lastStopList) {
                if (b.getNome().equals(a.getNome()) && b.getPalina().equals(a.getPalina())) {
                    matchFound = true;
                    break;
                }
            }

            if (!matchFound) {
                addList.add(b);
            }
        }

        // Marker changes and the replacement of lastStopList happen together on the UI thread, so
        // the next diff compares against what was actually drawn.
        runOnUiThread(() -> {
            if (mapFragment != null) {
                mapFragment.remAllStops(remList);
                mapFragment.addAllStops(addList);
                lastStopList.clear();
                lastStopList.addAll(newFermate);
            }
        });
    }

    @Override
    protected boolean isBackVisible() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the screen to Firebase Analytics under the upper-cased page title.
        app().getmFirebaseAnalytics().setCurrentScreen(this, pageTitle.getText().toString().toUpperCase(), null);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Returning to the screen always starts with the bus-position popup closed.
        isPopupOpen=false;
        whereIsTheBusLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onResumeVerified() {
        // Repeats the onResume screen setup for the base class's verified-resume hook.
        app().getmFirebaseAnalytics().setCurrentScreen(this, pageTitle.getText().toString().toUpperCase(), null);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        isPopupOpen=false;
        whereIsTheBusLayout.setVisibility(View.GONE);
    }

    public void openMap(View view) {
            // Runs only while the map is still hidden, so later taps on the map title do nothing;
            // the map fragment also repeats the location lookup when it becomes ready.
            if(mapContainer.getVisibility() == View.GONE) {
                legendFrameLayout.setVisibility(View.VISIBLE);
                mapContainer.setVisibility(View.VISIBLE);
                userLocationService();
                loadMap();
            }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Location updates are removed only when both the manager and a listener are held, and
        // both references are cleared afterwards.
        if (lm != null) {
            if (ll != null) {
                lm.removeUpdates(ll);
                lm = null;
                ll = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    void updateFavStops(Stops data) {
        if (favStopsAdapter == null) return;

        // The list is refilled on the UI thread, and its label is shown only when at least one
        // favourite stop came back.
        runOnUiThread(() -> {
            favStopsAdapter.clear();
            favStopsAdapter.addAll(data.getFermate());
            favStopsAdapter.notifyDataSetChanged();

            if (favStopsAdapter.getItemCount() > 0) {
                ViewHelper.show(favStopsLabel);
            } else {
                ViewHelper.hide(favStopsLabel);
            }
        });
    }

    void loadMap() {
        if (mapFragment == null) return;
        // Marks the stored location as the user's own position before the map is loaded.
        if (location != null) {
            location.setUsingYourPosition(true);
        }

        // The my-location layer and its button are enabled before the fragment loads the map.
        mapFragment.setUserLocationEnabled(true);
        mapFragment.setUserLocationButtonEnabled(true);
        mapFragment.loadMap();
    }

    /**
     * Public entry to the inherited showReloadSnackBarForResponse for callers outside this class.
     */
    public void showPublicReloadSnackBarForResponse(Response response, boolean isError, int length) {
        showReloadSnackBarForResponse(response,isError,length);
    }
}
