/*
 * Lets the user choose a place or a stop by typing an address, tapping the current-position
 * button, or picking a favorite or nearby stop, then passes it on according to the behavior given
 * in the launching intent. onCreate reads the behavior and area extras, finds the views and wires
 * adapters and listeners, and each resume sets which panels are visible. Address suggestions are
 * turned into coordinates in a background task, and the current position comes from the fused last
 * location and from a GPS listener. sendCoordResults and sendStopResults then either return a
 * result and finish, open another activity, or, in settings mode, load stops near the chosen point
 * into the nearby list, whose items send a stop result.
 */
package it.dallania.seta.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;

import it.dallania.seta.Const;
import it.dallania.seta.R;
import it.dallania.seta.adapters.AddressLocationsArrayAdapter;
import it.dallania.seta.adapters.FavoriteStopsAdapter;
import it.dallania.seta.adapters.NearbyStopsAdapter;
import it.dallania.seta.base_classes.SectionActivityBase;
import it.dallania.seta.helpers.LocationHelper;
import it.dallania.seta.helpers.PermissionHelper;
import it.dallania.seta.helpers.ViewHelper;
import it.dallania.seta.model.Areas;
import it.dallania.seta.model.Coordinates;
import it.dallania.seta.model.Stop;
import it.dallania.seta.model.Stops;
import it.dallania.seta.views.StandingAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class AddressActivity extends SectionActivityBase {



    private FusedLocationProviderClient mFusedLocationClient;
    FavoriteStopsAdapter favStopsAdapter;
    NearbyStopsAdapter nearbyStopsAdapter;
    PermissionHelper ph;
    AddressLocationsArrayAdapter addressCoordAdapter;
    /**
     * lm and ll are set together in yourPositionClicked and cleared together in onPause; the
     * listener only acts while both are non-null, so a fix delivered after pausing is ignored.
     */
    LocationManager lm;
    LocationListener ll;
    String TAG;

    /**
     * Read from the launching intent; it stays null when the extra is absent, and the dispatch
     * methods that check for null then only log.
     */
    Const.AddressActivityBehavior addressActivityBehavior;


    /**
     * When true, updateViews leaves the favorites list as it is.
     */
    boolean startedForResult = false;
    boolean startedForStopConfig = false;
    int resultIndex = -1;

    RecyclerView favStops;

    RecyclerView nearStops;

    FrameLayout yourPosition;

    StandingAutoCompleteTextView addressView;
    ConstraintLayout mainConstraintLayout;

    FrameLayout fromAddress;

    RelativeLayout waitingLayout;
    ImageView imgSearchResult;

    /**
     * Area from the launching intent, forwarded unchanged to StopsActivity and StopInfoActivity in
     * real-time mode.
     */
    Areas bacino;
    /**
     * Set when the current-position button is tapped and reset when an address suggestion
     * resolves, so coordinates sent afterwards carry which source produced them.
     */
    boolean isMyPositionClicked = false;

    private String lastSearch = "";
    private String newSearch = "";

    @Override
    protected void onCreate(Bundle savedInstanceBundle) {

        noSoftInput = false;

        super.onCreate(savedInstanceBundle);



        setContentView(R.layout.activity_address);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        TAG = this.getClass().getSimpleName();


        // Must run before initAdapters, setListeners and setStrings, which all use the found
        // views.
        findViews();

        ph = new PermissionHelper(this);

        // Without this extra addressActivityBehavior stays null and the activity shows only the
        // position button.
        if (getIntent().hasExtra("extra_extra_address_behavior"))
            addressActivityBehavior = (Const.AddressActivityBehavior) getIntent().getSerializableExtra("extra_extra_address_behavior");

        if (getIntent().hasExtra("extra_result_area")) bacino = (Areas) getIntent().getSerializableExtra("extra_result_area");


        // Adapters come before listeners so that the search button finds addressCoordAdapter
        // already built.
        initAdapters();
        setListeners();
        setStrings();
    }



    @Override
    protected void onResume() {
        super.onResume();
        // The analytics screen name is the page title in upper case, a space, then the address
        // title string.
        app().getmFirebaseAnalytics().setCurrentScreen(this, pageTitle.getText().toString().toUpperCase() + " " + getString(R.string.analytics_address_title), null);

        // In settings mode the favorite stops are fetched again on every resume, so changes made
        // elsewhere show up.
        if (addressActivityBehavior != null) switch (addressActivityBehavior) {

            case START_FROM_SETTINGS:
                refreshRemoteSettings();
                break;
        }
        reEnableTextInput();
        initialShowViews();
    }

    @Override
    protected void onResumeVerified() {
        app().getmFirebaseAnalytics().setCurrentScreen(this, pageTitle.getText().toString().toUpperCase() + " " + getString(R.string.analytics_address_title), null);

        if (addressActivityBehavior != null) switch (addressActivityBehavior) {

            case START_FROM_SETTINGS:
                refreshRemoteSettings();
                break;
        }
        reEnableTextInput();
        initialShowViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops GPS updates while paused and drops both references, so a queued callback finds
        // them null and sends nothing.
        if (lm != null && ll != null) {
            lm.removeUpdates(ll);
            lm = null;
            ll = null;
        }
    }

    @Override
    protected void setStrings() {

        Integer sectionId = (Integer) getExtra("extra_section_id");
        if(sectionId != null) setCurrentSectionId(sectionId);

        super.setStrings();

        ViewHelper.hint(addressView, R.string.address_input);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {


        // Only the helper's own request code is handled; when the first permission is granted the
        // current-position flow that asked for it runs again. Denied or empty results do nothing.
        if (requestCode == ph.getPermissionRequestId()){
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                yourPositionClicked(yourPosition);

            }
        }
    }

    private void findViews() {

        favStops = (RecyclerView) findViewById(R.id.favorite_stops);
        nearStops = (RecyclerView) findViewById(R.id.near_stops);
        yourPosition = (FrameLayout) findViewById(R.id.your_position);
        addressView = (StandingAutoCompleteTextView) findViewById(R.id.autoCompleteTextView);
        fromAddress = (FrameLayout) findViewById(R.id.from_address);
        mainConstraintLayout = (ConstraintLayout) findViewById(R.id.autocompleteMainLayout);
        waitingLayout = (RelativeLayout) findViewById(R.id.wait);
        imgSearchResult = (ImageView) findViewById(R.id.btnSearchResults);
    }


    /**
     * GONE rather than INVISIBLE, so the hidden overlay takes no layout space.
     */
    public void showWaitingDialog(boolean show) {

        if (show) {

            waitingLayout.setVisibility(View.VISIBLE);

        } else {

            waitingLayout.setVisibility(View.GONE);

        }

    }


    private void setListeners() {

        imgSearchResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only text longer than three characters triggers a search: "Via" is logged and
                // ignored, "Viale" starts the filter.
                if(addressView.getText().toString().length()>3) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (addressCoordAdapter == null) {
                                return;
                            }

                            // The adapter is flagged as searching before its filter starts on the
                            // current text.
                            addressCoordAdapter.isSearching = true;
                            addressCoordAdapter.getFilter().filter(addressView.getText().toString());


                        }
                    });

                }
                else{
                    Log.d("NEW_PLACES_API","nothing_to_do");
                }
            }
        });

        // Picking a suggestion here only hides the other panels; turning it into coordinates is
        // done by addressItemClicked, registered on the adapter.
        if (addressView != null)
            addressView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    Log.d("ONITEMCLICKED", "clicked");
                    hideViewsForAutocompleteTextViewList();
                }
            });
        yourPosition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {yourPositionClicked(v);

            }
        });

    }


    /**
     * Closes the suggestion list and hides favorites, nearby stops and the position button.
     */
    private void hideViewsForAutocompleteTextViewList() {
        addressView.dismissDropDown();
        runOnUiThread(()-> ViewHelper.hide(favStops, nearStops, yourPosition));
    }

    /**
     * Only START_FROM_SETTINGS shows the favorites next to the position button; every other case,
     * null included, shows just the position button.
     */
    private void initialShowViews() {

        if (addressActivityBehavior == null) {
            runOnUiThread(()-> {
                ViewHelper.show(yourPosition);
                ViewHelper.hide(nearStops, favStops);
            });
            Log.i(TAG, "Unknown Behavior");
        }

        else
            switch (addressActivityBehavior) {

                case START_FROM_SETTINGS:
                    runOnUiThread(()->{
                        ViewHelper.show(favStops, yourPosition);
                        ViewHelper.hide(nearStops);
                    });
                    break;


                case START_FROM_PRICING:
                    runOnUiThread(()-> {
                        ViewHelper.show(yourPosition);
                        ViewHelper.hide(nearStops, favStops);
                    });
                    break;

                case START_FROM_REAL_TIME:
                    runOnUiThread(()-> {
                        ViewHelper.show(yourPosition);
                        ViewHelper.hide(nearStops, favStops);
                    });
                    break;

                case START_FROM_RESALES:
                    runOnUiThread(()-> {
                        ViewHelper.show(yourPosition);
                        ViewHelper.hide(nearStops, favStops);
                    });
                    break;


                case START_FROM_ROUTE_FINDER:
                    runOnUiThread(()-> {
                        ViewHelper.show(yourPosition);
                        ViewHelper.hide(nearStops, favStops);
                    });
                    break;


                default:
                    runOnUiThread(()-> {
                        ViewHelper.show(yourPosition);
                        ViewHelper.hide(nearStops, favStops);
                    });
                    break;
            }

    }

    /**
     * In settings mode only the nearby list stays; pricing, real-time and route-finder leave the
     * panels as they are; any other value, such as resales, shows the nearby list and the position
     * button.
     */
    private void autocompletetextViewDismissed() {

        if (addressActivityBehavior == null)
            Log.i(TAG, "Unknown Behavior");

        else
            switch (addressActivityBehavior) {

                case START_FROM_SETTINGS:
                    runOnUiThread(()-> {
                        ViewHelper.show( nearStops);
                        ViewHelper.hide(favStops, yourPosition);
                    });
                    break;


                case START_FROM_PRICING:

                    break;

                case START_FROM_REAL_TIME:

                    break;


                case START_FROM_ROUTE_FINDER:

                    break;


                default:
                    runOnUiThread(()-> {
                        ViewHelper.show(nearStops, yourPosition);
                        ViewHelper.hide(favStops);
                    });
                    break;
            }

    }


    /**
     * Builds one Coordinates marked as the user's position and fills it from two places: the fused
     * last known location, handled at once, and the first GPS fix from the listener. Each of them
     * calls sendCoordResults.
     */
    private void yourPositionClicked(View v) {

        final Coordinates coordinates = new Coordinates();
        coordinates.setUsingYourPosition(true);
        coordinates.setDescription(getString(R.string.your_position));
        isMyPositionClicked = true;
        lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // The listener is built before the permission check but is registered only once permission
        // is present.
        ll = new LocationListener() {
            @Override
            public void onLocationChanged(Location _location) {
                if (lm != null && ll != null) {
                    coordinates.setLatitude(String.valueOf(_location.getLatitude()));
                    coordinates.setLongitude(String.valueOf(_location.getLongitude()));
                    sendCoordResults(coordinates);
                    // Unregisters itself after the first fix, so only one GPS update is handled
                    // per tap.
                    lm.removeUpdates(ll);
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                Log.e("LOC_MANAGER", "onStatusChanged");
            }

            @Override
            public void onProviderEnabled(String provider) {
                Log.e("LOC_MANAGER", "onProviderEnabled");
            }

            @Override
            public void onProviderDisabled(String provider) {
                Log.e("LOC_MANAGER", "onProviderDisabled");
            }
        };


        // Without permission the helper asks for it; onRequestPermissionsResult calls this method
        // again once it is granted.
        if (!LocationHelper.hasLocationPermission(ph)) {

            LocationHelper.requestLocationPermission(ph);
        }
        else{

            // A fresh fix, when one comes, is sent as well (see ll above).
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, ll);

            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location _location) {
                            // Got last known location. In some rare situations this can be null.
                            if (_location != null) {
                                coordinates.setLatitude(String.valueOf(_location.getLatitude()));
                                coordinates.setLongitude(String.valueOf(_location.getLongitude()));
                                sendCoordResults(coordinates);

                            }else {
                                // No known location: fall back to the default map position
                                coordinates.setLatLng(Const.DEFAULT_MAP_POSITION);
                                sendCoordResults(coordinates);


                            }
                        }
                    });
        }

    }


    /**
     * Each adapter is created only when its view was found, so a layout missing one of them leaves
     * that adapter null; the null checks elsewhere rely on this.
     */
    private void initAdapters() {

        if (favStops != null) {
            favStopsAdapter = new FavoriteStopsAdapter(R.layout.address_favorite_stop);
            favStopsAdapter.setIconClickListener(this::favoriteStopIconClicked);
            favStopsAdapter.setItemClickListener(this::favoriteStopItemClicked);
            favStops.setAdapter(favStopsAdapter);
        }
        if (nearStops != null) {
            nearbyStopsAdapter = new NearbyStopsAdapter(R.layout.nearby_stop, Const.NearbyCellType.RIGHT_IMAGE_PREFERRED);
            nearbyStopsAdapter.setItemClickListener(this::nearStopItemClick);
            nearStops.setAdapter(nearbyStopsAdapter);
        }
        if (addressView != null) {
            addressCoordAdapter = new AddressLocationsArrayAdapter(this, R.layout.autocomplete_address_item, R.id.address_name);
            addressCoordAdapter.setItemClickListener(this::addressItemClicked);


            addressView.setAdapter(addressCoordAdapter);
            // The suggestion drop-down is as wide as the screen in pixels, with no background
            // drawable.
            addressView.setDropDownWidth(getResources().getDisplayMetrics().widthPixels);
            addressView.setDropDownBackgroundDrawable(null);

        }


    }

    private void nearStopItemClick(View v) {
        // The tapped row's position comes from its view tag; out-of-range positions give null and
        // are ignored, and stops marked preferito are not sent.
        Stop stop = getNearStopByPos(getIntTag(v));
        if(stop == null || stop.isPreferito()) {
            return;
        }

        sendStopResults(stop);
    }

    /**
     * Shows the waiting overlay while favorite stops are fetched from remote settings. Success
     * fills the favorites list; failure shows nearby stops and the position button, hides
     * favorites and shows an indefinite snackbar built from the response.
     */
    private void refreshRemoteSettings() {
        showWaitingDialog(true);
        app().remoteSettings().retrieveFavoriteStops((boolean success, Exception e, Stops _stops, Response _response) -> {

            showWaitingDialog(false);
            if (success) {
                updateViews(_stops);
            } else {
                ViewHelper.show(nearStops,yourPosition);
                ViewHelper.hide(favStops);
                showReloadSnackBarForResponse(_response, false, Snackbar.LENGTH_INDEFINITE);
            }
        });
    }

    private Stop getStopByPos(int _position) {

        // Bounds-checked lookup: with 3 favorites, position 2 returns the last stop while 3 or -1
        // returns null.
        if (_position >= 0 && favStopsAdapter != null && favStopsAdapter.getItemCount() > _position) return favStopsAdapter.get(_position);
        else return null;
    }

    private Stop getNearStopByPos(int _position) {

        if (_position >= 0 && nearbyStopsAdapter != null && nearbyStopsAdapter.getItemCount() > _position) return nearbyStopsAdapter.get(_position);
        else return null;
    }



    private void favoriteStopItemClicked(View v) {

        // In settings mode tapping a favorite does nothing; in every other mode the stop at the
        // tagged position is sent, and it is null when that position is out of range.
        switch (addressActivityBehavior) {
            case START_FROM_SETTINGS: {

            }break;

            default: {
                Stop stop = getStopByPos(getIntTag(v));

                sendStopResults(stop);
            }break;
        }
    }


    private void addressItemClicked(View v) {
        Log.d("NEW_PLACES_API","addressItemClicked");

        // The view tag holds the suggestion's position in addressCoordAdapter; without it, or
        // without the adapter or text view, nothing happens.
        if (v == null || v.getTag() == null || addressCoordAdapter == null || addressView == null ) return;
        String address = "";
        final int pos = (int) v.getTag();

        try {
            address = addressCoordAdapter.getItem(pos).getDescription();
        } catch (NullPointerException e) {
        }
        // Full coordinates need a detail lookup, so getFullCoordinates runs in doInBackground and
        // the result is handled in onPostExecute on the UI thread.
        new AsyncTask<Void, Void, Coordinates>() {

        //ottengo le coordinate facendo il fetch del dettaglio in async task
            @Override
            protected Coordinates doInBackground(Void... params) {
                return addressCoordAdapter.getFullCoordinates(pos);
            }

            //quando ho ottenuto le coordinate svuoto il campo e invio il risultato
            @Override
            protected void onPostExecute(Coordinates coordinates) {

                // A chosen address is not the user's position, so the flag is cleared before
                // sending.
                isMyPositionClicked= false;
                addressView.setText("");
                sendCoordResults(coordinates);

            }

         //lancio l'asynctask
        }.execute();

    }


    private void favoriteStopIconClicked(View v) {
    }

    private void reEnableTextInput() {
    }

    private void sendCoordResults(Coordinates coords) {
        // Every coordinate dispatch first calls closeUi, whatever the behavior.
        closeUi();

        if (addressActivityBehavior == null)
            Log.i("ADDRESS_ACTIVITY", "No Address behavior defined");

        else {
            switch (addressActivityBehavior) {
                // Settings mode keeps the activity open: it swaps to the nearby list and loads
                // stops around the coordinates, and tapping one of them sends it as a stop result.
                case START_FROM_SETTINGS: {
                    addressView.dismissDropDown();
                    runOnUiThread(()-> {
                        ViewHelper.show( nearStops);
                        ViewHelper.hide(favStops, yourPosition);
                    });
                    retrieveStopsNear(coords);

                } break;

                case START_FROM_PRICING: {
                    // Pricing returns only the coordinates, without the position flag.
                    Bundle conData = new Bundle();
                    conData.putSerializable("extra_result_coords", coords);
                    setResult(Activity.RESULT_OK, new Intent().putExtras(conData));
                    finish();
                }
                break;

                case START_FROM_REAL_TIME: {

                    // Real-time opens StopsActivity with coordinates, area, position flag and
                    // section id, and does not finish, so back returns here.
                    Intent intent = new Intent(this, StopsActivity.class);
                    intent.putExtra("extra_result_coords", coords);
                    intent.putExtra("extra_result_area", bacino);
                    intent.putExtra("EXTRA_IS_MY_POSITION_CLICKED", isMyPositionClicked);
                    intent.putExtra("extra_section_id", getCurrentSection().getId());
                    startActivity(intent);
                }
                break;

                case START_FROM_RESALES: {
                    // Resales and route finder both return coordinates plus the position flag and
                    // finish.
                    Bundle conData = new Bundle();
                    conData.putSerializable("extra_result_coords", coords);
                    conData.putBoolean("EXTRA_IS_MY_POSITION_CLICKED", isMyPositionClicked);
                    setResult(Activity.RESULT_OK, new Intent().putExtras((conData)));
                    finish();

                }
                break;

                case START_FROM_ROUTE_FINDER: {
                    Bundle conData = new Bundle();
                    conData.putSerializable("extra_result_coords", coords);
                    conData.putBoolean("EXTRA_IS_MY_POSITION_CLICKED", isMyPositionClicked);

                    setResult(Activity.RESULT_OK, new Intent().putExtras((conData)));
                    finish();
                }
                break;

                default:
                    // Not implemented
                    Log.i(TAG, "Unknown Address behavior");
                    break;

            }
        }
    }

    /**
     * Shows the waiting overlay while the web service looks up stops near the given coordinates
     * for this device.
     */
    private void retrieveStopsNear(Coordinates _coor) {
        //mostro il caricamento
        showWaitingDialog(true);
        ws().getStopsNear(app().device(), null, _coor, (boolean success, Exception e, Stops _stops, Response _response) -> {
            //finisce di mostrare il caricamento
            showWaitingDialog(false);
        // Starts empty so that a failed call clears the nearby list instead of keeping older
        // stops.
        List<Stop> vect = new ArrayList<>();
        if (success)
            vect = _stops.getFermate();
        else
            showReloadSnackBarForResponse(_response, false, Snackbar.LENGTH_INDEFINITE);
        //riportalo alla UI thread
        updateStopsNear(vect);

        });
    }

    /**
     * Replaces the nearby list on the UI thread; the adapter is checked again inside the runnable
     * because that code runs later.
     */
    private void updateStopsNear(List<Stop> _result) {
        if(nearbyStopsAdapter == null) {
            return;
        }
        runOnUiThread(() -> {
            if(nearbyStopsAdapter == null) {return;}

            nearbyStopsAdapter.clear();
            nearbyStopsAdapter.addAll(_result);
            nearbyStopsAdapter.notifyDataSetChanged();
            reEnableTextInput();
        });

    }

    /**
     * Every stop dispatch first calls closeUi, whatever the behavior. Pricing, settings and route
     * finder return the stop and finish; real-time opens StopInfoActivity with the stop, area and
     * section id; resales matches no case and sends nothing.
     */
    private void sendStopResults(Stop _stop) {
        closeUi();
        if (addressActivityBehavior == null) {
            Log.i("ADDRESS_ACTIVITY", "No Address behavior defined");
            return;
        }
        switch (addressActivityBehavior) {
            case START_FROM_PRICING:
            case START_FROM_SETTINGS:
                setResult(Activity.RESULT_OK, new Intent().putExtra("extra_result_stop", _stop));
                finish();
                break;
            case START_FROM_REAL_TIME: {
                Intent intent = new Intent(this, StopInfoActivity.class);
                intent.putExtra("extra_result_stop", _stop);


                intent.putExtra("extra_result_area", bacino);
                intent.putExtra("extra_section_id", getCurrentSection().getId());
                startActivity(intent);
            }
            break;
            case START_FROM_ROUTE_FINDER: {
                setResult(Activity.RESULT_OK, new Intent().putExtra("extra_result_stop", _stop));
                finish();
            }
            break;

        }
    }


    /**
     * Hooks from SectionActivityBase: this screen hides the menu and allows going back.
     */
    @Override
    protected boolean isMenuVisible() {
        return false;
    }

    @Override
    protected boolean canGoBack() {
        return true;
    }

    /**
     * Called first by both sendCoordResults and sendStopResults.
     */
    private void closeUi() {
        abortJobOnUi();
    }

    /**
     * Replaces the favorites list with the stops' fermate on the UI thread; nothing happens when
     * startedForResult is set or the favorites adapter was not created.
     */
    public void updateViews(Stops _stops) {
        if (startedForResult) return;

        if (favStopsAdapter != null) {
            runOnUiThread(() -> {
                favStopsAdapter.clear();
                favStopsAdapter.addAll(_stops.getFermate());
                favStopsAdapter.notifyDataSetChanged();

            });
        }

    }

}
