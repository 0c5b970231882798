/*
 * Shows a transit route between two addresses handed over in the intent, with a marker at each
 * end, a drawn polyline and a list of step instructions. The flow starts in onCreate, which loads
 * the addresses and asks for the map. When the map is ready, onMapReady adds the markers and
 * starts TaskRequestDirections, which downloads the directions response off the main thread. That
 * task then starts TaskParser, which parses the JSON with DirectionsParser and, back on the main
 * thread, draws the route, moves the camera and fills the RecyclerView. A full-screen waiting
 * layout covers the screen while the download runs.
 */
package it.dallania.seta.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import it.dallania.seta.R;
import it.dallania.seta.adapters.RouteInstructionsAdapter;
import it.dallania.seta.base_classes.SectionActivityBase;
import it.dallania.seta.helpers.DirectionsParser;
import it.dallania.seta.model.Coordinates;
import it.dallania.seta.model.CustomRoute;
import it.dallania.seta.model.RouteInstruction;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RouteFinderMapActivity extends SectionActivityBase implements OnMapReadyCallback {

    /**
     * Null until onMapReady runs; TaskParser reads it, and that task is only started from
     * onMapReady, so the map is set by then.
     */
    private GoogleMap mMap;
    SupportMapFragment mapFragment;

    Coordinates startAddress;
    Coordinates endAddress;
    /**
     * Filled in onMapReady with the start point and then the end point; indices 0 and 1 are read
     * when the URL is built.
     */
    ArrayList<LatLng> listPoints;
    /**
     * Stays 0 when the intent has no departure-time extra, and is then sent as "0".
     */
    long departureTime = 0;

    RelativeLayout waitingLayout;

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private ArrayList<String> productsList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_finder_map);

        findViews();
        setStrings();
        // findViews must run first so mapFragment is set, and setStrings loads the addresses that
        // onMapReady reads.
        mapFragment.getMapAsync(this);

        listPoints = new ArrayList<>();

        app().getmFirebaseAnalytics().setCurrentScreen(
                this,
                pageTitle.getText().toString().toUpperCase() + " " + getString(R.string.analytics_detail_title),
                null
        );
    }

    @Override
    protected void setStrings() {
        Integer id = (Integer)getExtra("extra_section_id");
        if (id != null) {
            setCurrentSectionId(id);
        }
        // Both addresses come from the caller as Serializable extras; an absent extra leaves the
        // field null.
        startAddress = (Coordinates) getIntent().getSerializableExtra("extra_start_address");
        endAddress = (Coordinates) getIntent().getSerializableExtra("extra_end_address");
        departureTime = getIntent().getLongExtra("extra_departure_time",0);
        // The section id is set before the base class's setStrings runs.
        super.setStrings();
    }

    private void findViews() {
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mRecyclerView = findViewById(R.id.rvInstructionsList);
        waitingLayout = findViewById(R.id.wait);
    }

    @Override
    protected boolean canGoBack() {
        return true;
    }

    @Override
    protected boolean isMenuVisible() {
        return false;
    }

    /**
     * GONE rather than INVISIBLE, so the hidden overlay takes no layout space.
     */
    private void showWaitingDialog(boolean active) {
        if (active) {
            waitingLayout.setVisibility(View.VISIBLE);
        } else {
            waitingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Each parameter name prefix comes from a string resource and has the coordinate or value
     * appended; the parts are joined with "&" in a fixed order after the base URL and key.
     */
    private String getRequestUrl(LatLng origin, LatLng dest) {

        //Value of origin
        String str_org = getString(R.string.parameter_maps_api_directions_origin) +origin.latitude+","+origin.longitude;
        //Value of destination
        String str_dest = getString(R.string.parameter_maps_api_directions_destination) +dest.latitude+","+dest.longitude;
        //Set value enable the sensor
        String sensor = getString(R.string.parameter_maps_api_directions_sensor);
        //Mode for find direction
        String mode = getString(R.string.parameter_maps_api_directions_mode);

        //language
        String language = getString(R.string.parameter_maps_api_directions_language);

        //departure time, truncated to at most 10 digits (seconds)

        String departureTimeString = String.valueOf(departureTime);
        // For example, a 13-digit millisecond value keeps only its first 10 digits, which gives
        // whole seconds; a shorter value such as "0" passes through unchanged.
        if (departureTimeString.length() > 10) {
            departureTimeString = departureTimeString.substring(0,10);
        }

        String departure = getString(R.string.parameter_maps_api_directions_departure_time) + departureTimeString;

        //Building the parameters to the web service
        String parameters = str_org +"&"+str_dest+"&"+sensor+"&"+mode+"&"+ language+"&"+departure+"&"+getString(R.string.parameter_maps_api_directions_transit_mode);

        //Building the url to the web service
        String api_key = getString(R.string.directions_api_key);
        // The key is appended directly to the base URL, so that resource must end where the key
        // value belongs.
        String url = getString(R.string.base_url_google_maps_api_directions) + api_key + "&" + parameters;


        return url;
    }

    /**
     * Get Http data as String
     */
    private String requestDirection(String reqUrl) throws IOException {
        // Stays "" whenever the connection or read throws, because those exceptions are caught
        // below.
        String responseString = "";
        InputStream inputStream = null;
        HttpURLConnection httpURLConnection = null;
        try {
            URL url = new URL(reqUrl);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.connect();
            inputStream = httpURLConnection.getInputStream();

            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuffer stringBuffer = new StringBuffer();
            String line = "";
            // readLine strips line terminators, so the lines are joined with no newlines, which
            // still parses as JSON.
            while ((line = bufferedReader.readLine()) != null) {
                stringBuffer.append(line);

            }
            responseString = stringBuffer.toString();
            bufferedReader.close();
            inputStreamReader.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            httpURLConnection.disconnect();
        }
        return responseString;
    }


    /**
     * First stage of the route pipeline: the network call runs in doInBackground, and
     * onPostExecute on the main thread passes the text on to parsing.
     */
    public class TaskRequestDirections extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            String responseString = "";
            try {
                // Only the first URL argument is used.
                responseString = requestDirection(strings[0]);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The overlay is hidden as soon as the download ends, before parsing starts.
            showWaitingDialog(false);
            //Parse json here
            TaskParser taskParser = new TaskParser();
            taskParser.execute(s);
        }
    }


    /**
     * Second stage: turns the response text into a CustomRoute off the main thread, then updates
     * the map and the list on the main thread.
     */
    public class TaskParser extends AsyncTask<String, Void, CustomRoute> {

        @Override
        protected CustomRoute doInBackground(String... strings) {
            JSONObject jsonObject = null;
            CustomRoute routes = null;
            try {
                // An empty response makes this constructor throw JSONException, which leaves
                // routes null and leads to the generic-error branch below.
                jsonObject = new JSONObject(strings[0]);
                routes = new DirectionsParser().parse(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return routes;
        }

        @Override
        protected void onPostExecute(CustomRoute routes) {

            // The activity may be closing when the background work ends; returning here keeps the
            // map and views untouched.
            if (isFinishing()) {
                return;
            }

            if (routes != null && routes.getRoutes() != null) {
                PolylineOptions polylineOptions = null;
                // polylineOptions is replaced on each pass, so only the last route in the list is
                // drawn.
                for (List<HashMap<String, String>> routeList : routes.getRoutes()) {
                    ArrayList<LatLng> points = new ArrayList<>();
                    polylineOptions = new PolylineOptions();

                    for (HashMap<String, String> pointsList : routeList) {
                        // Each point is a map with "lat" and "lon" string values, which are parsed
                        // as doubles.
                        double lat = Double.parseDouble(pointsList.get("lat"));
                        double lon = Double.parseDouble(pointsList.get("lon"));
                        points.add(new LatLng(lat, lon));
                    }

                    polylineOptions.addAll(points);
                    polylineOptions.width(10);
                    polylineOptions.color(getResources().getColor(R.color.lighter));
                    polylineOptions.geodesic(true);

                }


                // The map fragment's view is needed because its height is used to size the camera
                // update.
                if (polylineOptions != null && mapFragment != null && mapFragment.getView() != null) {


                    mMap.addPolyline(polylineOptions);

                    // The bounds cover only the start and end addresses, so a route that bends
                    // outside them may extend past the padded view.
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();

                    builder.include(startAddress.getLatLng());
                    builder.include(endAddress.getLatLng());

                    LatLngBounds bounds = builder.build();

                    int screenWidth = getResources().getDisplayMetrics().widthPixels;
                    int mapHeight = mapFragment.getView().getHeight();

                    // Before layout the view height can be 0; in that case the display height is
                    // used instead.
                    int screenHeight = mapHeight > 0 ? mapHeight : getResources().getDisplayMetrics().heightPixels;

                    // For example, a 1080-pixel-wide screen gives 216 pixels of padding on each
                    // side.
                    int padding = (int) (screenWidth * 0.20); // offset from edges of the map 20% of screen

                    // Passing an explicit width and height lets newLatLngBounds compute the zoom
                    // without waiting for the map's own layout.
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, screenWidth, screenHeight, padding);
                    mMap.animateCamera(cu);


                    ArrayList<RouteInstruction> instructions = routes.getRouteInstructions();
                    // The layout manager and adapter are attached only when there is at least one
                    // instruction, so an empty result leaves the list without an adapter.
                    if (instructions.size() > 0) {
                        mLayoutManager = new LinearLayoutManager(RouteFinderMapActivity.this);
                        mRecyclerView.setLayoutManager(mLayoutManager);

                        mAdapter = new RouteInstructionsAdapter(instructions);
                        mRecyclerView.setAdapter(mAdapter);
                    }



                } else {
                    // A parsed result with no drawable route only shows a message and keeps the
                    // screen open.
                    if (!RouteFinderMapActivity.this.isFinishing()) {
                        Toast.makeText(getApplicationContext(),getString(R.string.route_not_found),Toast.LENGTH_SHORT).show();
                    }
                }

            } else {
                // A parse failure or null routes shows a generic error and closes the activity.
                if (!RouteFinderMapActivity.this.isFinishing()) {
                    Toast.makeText(getApplicationContext(),getString(R.string.generic_error),Toast.LENGTH_SHORT).show();
                    RouteFinderMapActivity.this.finish();
                }

            }

        }


    }




    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored for TaskParser, which draws on this map after the download finishes.
        mMap = googleMap;
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);

        MarkerOptions options = new MarkerOptions();
        options.position(startAddress.getLatLng());
        options.title(startAddress.getDescription());
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.ico_indirizzo_partenza));
        mMap.addMarker(options);

        options = new MarkerOptions();
        options.position(endAddress.getLatLng());
        options.title(endAddress.getDescription());
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.ico_indirizzo_arrivo));
        mMap.addMarker(options);


        listPoints.add(startAddress.getLatLng());
        listPoints.add(endAddress.getLatLng());

        showWaitingDialog(true);

        // Uses the two points just added, start as origin and end as destination.
        String url = getRequestUrl(listPoints.get(0), listPoints.get(1));
        TaskRequestDirections taskRequestDirections = new TaskRequestDirections();
        taskRequestDirections.execute(url);


    }

    /**
     * No work is done on a verified resume; the directions request runs once, from onMapReady.
     */
    @Override
    protected void onResumeVerified() {

    }
}
