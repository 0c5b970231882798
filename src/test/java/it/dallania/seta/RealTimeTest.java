/*
 * Robolectric tests that walk the timetable screens from home: favourites and the map on the
 * timetable page, address search and the stops near a point, a stop's next departures with refresh
 * cooldown and favourite marking, where-is-the-bus, the full timetable with its filters, and pages
 * opened without data or with the server stopped. Time and place are set by the tests: clockAt
 * shifts the JVM's default time zone so the device reads a chosen time, and deviceStandsAt grants
 * location permissions and sets a last known GPS fix. Favourites are set beforehand through
 * server(), a direct call to the app API sent with this device's id. Screens are reached through
 * next(), which parcels each started intent before opening it, and lists are read row by row
 * through rows() and texts().
 */
package it.dallania.seta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import it.dallania.seta.activities.FullTimeTableActivity;
import it.dallania.seta.activities.FullTimeTableResultActivity;
import it.dallania.seta.activities.StopInfoActivity;
import it.dallania.seta.activities.StopsActivity;
import it.dallania.seta.activities.TimeTableActivity;
import it.dallania.seta.model.Coordinates;
import it.dallania.seta.model.Stop;
import standin.Host;
import standin.StandInServer;
import standin.maps.ShadowGoogleMap;

/** Timetable page (static page 3), address search, stops near a point, a stop's real time, full timetable. */
@RunWith(RobolectricTestRunner.class)
public class RealTimeTest {

    /**
     * Read when the class loads, before any clockAt call, so tearDown can put back the zone the
     * JVM started with.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        Host.boot();
    }

    @After
    public void tearDown() {
        Host.shutdown();
        // clockAt changes the default zone for the whole JVM, so without this every later test
        // would run on the shifted clock.
        TimeZone.setDefault(ZONE);
    }

    private static SetaApplication app() {
        return (SetaApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * The device's clock reads h:m (its time zone is set so); the stand-in, on the same host, reads
     * the same clock.
     */
    private static void clockAt(int h, int m) {
        // Minutes since the epoch modulo 1440 give the current minute of the UTC day, from 0 to
        // 1439.
        long utc = System.currentTimeMillis() / 60000 % 1440;
        // Java's % keeps the sign, so the result is shifted by 1440 and reduced again to land in
        // 0..1439; at 14:30 UTC (870) clockAt(10, 0) gives (600 - 870) % 1440 = -270, then 1170.
        long offset = ((h * 60 + m - utc) % 1440 + 1440) % 1440;
        // Offsets over twelve hours are turned negative, so 1170 becomes -270, i.e. UTC-04:30,
        // keeping every offset within -11:59..+12:00.
        if (offset > 720)
            offset -= 1440;
        // Only whole minutes are shifted; the seconds keep running, so the device reads h:m only
        // until the minute turns, which is why assertDepartures accepts one extra minute.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds((int) offset * 60)));
    }

    /** Minutes from the device's clock (to the minute) to a time of today. */
    private static long minutesTo(String hhmm) {
        // Both ends are whole minutes, e.g. at 10:00:40 minutesTo("10:09") is 9; a time already
        // past today gives a negative count.
        return ChronoUnit.MINUTES.between(LocalTime.now().truncatedTo(ChronoUnit.MINUTES), LocalTime.parse(hhmm));
    }

    private static void deviceStandsAt(double lat, double lng) {
        // Both location permissions are granted so the app may read the fix set below.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        // The fix is stamped with the current time; it is stored only as the GPS provider's last
        // known location, with no update sent to listeners.
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** A request of this device to the stand-in's app API, as the settings page would make it. */
    private static JsonObject server(String method, String path, String body) throws Exception {
        // The request goes straight to the app API under StandInServer.baseUrl(), not through the
        // app's own code.
        HttpURLConnection c = (HttpURLConnection) new URL(StandInServer.baseUrl() + "/app/" + path).openConnection();
        c.setRequestMethod(method);
        // The header carries this device's id, so favourites posted here are the ones the app sees
        // for the same device.
        c.setRequestProperty("X-Device-Id", app().getMyDeviceId());
        // With a null body nothing is written and the request goes out with no content, as the GET
        // calls do.
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getInputStream throws IOException on an HTTP error status, failing the test; the
        // response must be a single JSON object.
        try (InputStreamReader r = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    private static Activity home() {
        // Launches the splash with its own token and waits up to 20 seconds for the screen it
        // opens, which is home.
        return Host.next(Host.launch("token-realtime"), 20000);
    }

    /** Home, "Orari": the timetable page, once its start-up requests have answered. */
    private static TimeTableActivity openTimeTable(Activity home) {
        ViewGroup buttons = home.findViewById(R.id.home_buttons_container);
        // The buttons are built after home opens, so the loop below must wait for at least one.
        assertTrue(Host.idleUntil(() -> buttons.getChildCount() > 0, 5000));
        // Every row titled "Orari" is clicked; with none, next() fails after its 5-second wait.
        for (int i = 0; i < buttons.getChildCount(); i++)
            if ("Orari".contentEquals(((TextView) buttons.getChildAt(i).findViewById(R.id.button_text)).getText()))
                buttons.getChildAt(i).performClick();
        TimeTableActivity tt = (TimeTableActivity) next(home, 5000);
        // The page is returned only once its wait view is hidden.
        assertTrue(Host.idleUntil(() -> !waiting(tt), 10000));
        return tt;
    }

    /**
     * Waits for the activity to start another one and brings that one up with the intent as the
     * system hands it over: marshalled, so its extras are copies.
     */
    private static Activity next(Activity from, long timeoutMs) {
        Intent[] started = new Intent[1];
        assertTrue(Host.idleUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null, timeoutMs));
        // The Parcel comes from a pool and is recycled once the copy is read.
        Parcel parcel = Parcel.obtain();
        started[0].writeToParcel(parcel, 0);
        // Writing leaves the position at the end; rewinding to 0 is needed before the copy can be
        // read back.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return Host.open(copy);
    }

    private static boolean waiting(Activity a) {
        // Every screen passed here must have a wait view; one without it throws
        // NullPointerException.
        return a.findViewById(R.id.wait).getVisibility() == View.VISIBLE;
    }

    /** The rows of a list, each brought into view in turn. */
    private static List<View> rows(RecyclerView list) {
        List<View> out = new ArrayList<>();
        // A RecyclerView binds only rows near the visible area, so each position is scrolled to
        // and its holder awaited, up to 5 seconds each.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // A per-iteration copy, since the lambda cannot capture the changing loop variable.
            int position = i;
            list.scrollToPosition(position);
            View[] row = new View[1];
            assertTrue(Host.idleUntil(() -> {
                RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position);
                return (row[0] = h == null ? null : h.itemView) != null;
            }, 5000));
            out.add(row[0]);
        }
        return out;
    }

    private static List<String> texts(RecyclerView list, int... ids) {
        List<String> out = new ArrayList<>();
        for (View row : rows(list)) {
            StringBuilder sb = new StringBuilder();
            for (int id : ids)
                sb.append(sb.length() == 0 ? "" : " ").append(((TextView) row.findViewById(id)).getText());
            out.add(sb.toString());
        }
        return out;
    }

    private static View rowWith(RecyclerView list, int id, String text) {
        // Rows are scanned in adapter order and the first whose text matches exactly is returned.
        for (View row : rows(list))
            if (text.contentEquals(((TextView) row.findViewById(id)).getText()))
                return row;
        throw new AssertionError("no row " + text);
    }

    private static List<String> markerTitles() {
        List<String> out = new ArrayList<>();
        // Markers come from the most recently created map only.
        for (Marker m : ShadowGoogleMap.of(ShadowGoogleMap.last()).getMarkers())
            out.add(m.getTitle());
        // Natural ordering, so comparisons with a sorted list ignore the order in which markers
        // were added.
        out.sort(null);
        return out;
    }

    /** Line, destination and minutes shown by each departure row; the minutes as expected to the planned times (±1 if the minute turned meanwhile). */
    private static void assertDepartures(RecyclerView list, String... expected) {
        List<String> shown = texts(list, R.id.line_name, R.id.line_desc, R.id.line_time);
        // On a count mismatch the message shows every shown row.
        assertEquals(shown.toString(), expected.length, shown.size());
        for (int i = 0; i < expected.length; i++) {
            // Each expected entry reads "line destination @ HH:MM".
            String[] e = expected[i].split(" @ ");
            String row = shown.get(i);
            // The last word of the row is the minute count; the rest must equal the line and
            // destination exactly.
            String minutes = row.substring(row.lastIndexOf(' ') + 1);
            assertEquals(row, e[0], row.substring(0, row.lastIndexOf(' ')));
            long want = minutesTo(e[1]);
            // Example at 10:00 for "7 Parco Ferrari @ 10:09": want is 9, and the row may show 9,
            // or 10 if the app read its clock a minute before the test did.
            assertTrue(row + " for " + e[1], minutes.equals(String.valueOf(want)) || minutes.equals(String.valueOf(want + 1)));
        }
    }

    @Test
    public void timetablePageShowsTheFavouriteAreaItsFavouritesAndTheStopsInViewOnTheMap() throws Exception {
        Activity home = home();
        // Favourite area RE and two favourite stops are stored before the page opens, so they come
        // back in its start-up requests.
        server("POST", "preferiti/bacino", "{\"bacino_preferito\":\"RE\",\"bacino\":\"RE\"}");
        server("POST", "preferiti/fermate", "{\"palina\":\"RE2002\"}");
        server("POST", "preferiti/fermate", "{\"palina\":\"MO1003\"}");
        clockAt(10, 0);
        deviceStandsAt(44.6467, 10.9254);

        TimeTableActivity tt = openTimeTable(home);
        RecyclerView favourites = tt.findViewById(R.id.favorite_stops);
        // The second tab starts active with one favourite listed; the first tab, once clicked and
        // loaded, lists the other.
        assertTrue(Host.idleUntil(() -> favourites.getChildCount() == 1, 10000));
        assertTrue(tt.findViewById(R.id.tab2_text).isActivated());
        assertEquals(Arrays.asList("Piazza Prampolini"), texts(favourites, R.id.stop_text));
        tt.findViewById(R.id.tab1_text).performClick();
        assertTrue(Host.idleUntil(() -> !waiting(tt) && texts(favourites, R.id.stop_text).equals(Arrays.asList("Duomo")), 5000));

        // the map opens on the device's position, with the stops in view
        tt.findViewById(R.id.map_title).performClick();
        // Opening the map waits for a map to exist and show exactly two markers around the
        // device's fix.
        assertTrue(Host.idleUntil(() -> ShadowGoogleMap.last() != null && markerTitles().size() == 2, 10000));
        assertEquals(Arrays.asList("Autostazione", "Duomo"), markerTitles());
        // the user looks at it a moment (the map's first requests all answered), then pans
        Host.idleUntil(() -> false, 1000);
        ShadowGoogleMap map = ShadowGoogleMap.of(ShadowGoogleMap.last());
        // Moving the camera to another point at zoom 15 must replace the markers with the single
        // stop in that view.
        map.userMoves(new LatLng(44.6442, 10.9337), 15);
        assertTrue(Host.idleUntil(() -> markerTitles().equals(Arrays.asList("Largo Garibaldi")), 10000));

        // its popup: the next three departures
        map.clickMarker(map.getMarkers().get(0));
        View popup = tt.getSupportFragmentManager().findFragmentById(R.id.map_popup_fragment).getView();
        RecyclerView popupLines = popup.findViewById(R.id.lines);
        assertTrue(Host.idleUntil(() -> popup.getVisibility() == View.VISIBLE && popupLines.getAdapter().getItemCount() == 3, 10000));
        assertEquals("Largo Garibaldi", ((TextView) popup.findViewById(R.id.title)).getText().toString());
        assertDepartures(popupLines, "7 Parco Ferrari @ 10:09", "7 Campus Universitario @ 10:13", "7 Parco Ferrari @ 10:24");

        popup.findViewById(R.id.txtAllTimes).performClick();
        // The popup's all-times link opens the stop page with the stop's palina in its extras.
        StopInfoActivity info = (StopInfoActivity) next(tt, 5000);
        assertEquals("MO1004", ((Stop) info.getIntent().getSerializableExtra("extra_result_stop")).getPalina());
    }

    @Test
    public void addressSearchOpensTheStopsNearestFirstWithTheirMapAndLegend() throws Exception {
        // The fix is set before the timetable opens, so "your position" later in the test returns
        // these coordinates.
        deviceStandsAt(44.6467, 10.9254);
        TimeTableActivity tt = openTimeTable(home());
        tt.findViewById(R.id.search_bg).performClick();
        Activity address = next(tt, 5000);

        AutoCompleteTextView input = address.findViewById(R.id.autoCompleteTextView);
        input.setText("Garibaldi");
        address.findViewById(R.id.btnSearchResults).performClick();
        // The search must produce exactly one suggestion.
        assertTrue(Host.idleUntil(() -> input.getAdapter().getCount() == 1, 10000));
        // The row view is built from the adapter and clicked directly; the pick is handled by that
        // view's click.
        input.getAdapter().getView(0, null, (ViewGroup) input.getParent()).performClick();
        StopsActivity stops = (StopsActivity) next(address, 10000);
        Coordinates picked = (Coordinates) stops.getIntent().getSerializableExtra("extra_result_coords");
        assertEquals("Largo Garibaldi, 41121 Modena MO, Italia", picked.getDescription());
        assertEquals(44.6453, picked.getLatLng().latitude, 1e-9);
        // The default passed is true, so this passes only if the extra is present and false.
        assertFalse(stops.getIntent().getBooleanExtra("EXTRA_IS_MY_POSITION_CLICKED", true));

        // the stops within 3 km, nearest first; the legend; the map on the address
        RecyclerView near = stops.findViewById(R.id.nearby_stops);
        assertTrue(Host.idleUntil(() -> !waiting(stops) && near.getAdapter().getItemCount() > 0, 10000));
        assertEquals(Arrays.asList("Largo Garibaldi", "Duomo", "Stazione FS", "Autostazione", "Policlinico", "Parco Ferrari",
                "Campus Universitario"), texts(near, R.id.stop_text));
        ViewGroup legend = stops.findViewById(R.id.legend_scroll_linear_layout);
        assertEquals(3, legend.getChildCount());
        assertTrue(Host.idleUntil(() -> markerTitles().contains("Largo Garibaldi"), 10000));
        // The camera centres on the picked address, not on the device's fix.
        assertEquals(new LatLng(44.6453, 10.9318), ShadowGoogleMap.last().getCameraPosition().target);

        // "your position" instead
        address.findViewById(R.id.your_position).performClick();
        Intent mine = null;
        // Polls every 50 ms for up to 5 seconds, idling the looper in between; the intent is only
        // checked, not opened, so next() is not used.
        for (long end = System.currentTimeMillis() + 5000; mine == null && System.currentTimeMillis() < end; Host.idleUntil(() -> false, 50))
            mine = shadowOf(address).getNextStartedActivity();
        assertNotNull(mine);
        assertTrue(mine.getBooleanExtra("EXTRA_IS_MY_POSITION_CLICKED", false));
        // The coordinates handed on are the device's fix set at the start.
        assertEquals(new LatLng(44.6467, 10.9254), ((Coordinates) mine.getSerializableExtra("extra_result_coords")).getLatLng());
    }

    @Test
    public void stopInfoShowsTheNextDeparturesRefreshesAfterItsCooldownAndMarksTheFavourite() throws Exception {
        // The device stands at the same point the address search resolved to earlier.
        clockAt(10, 0);
        deviceStandsAt(44.6453, 10.9318);
        TimeTableActivity tt = openTimeTable(home());
        tt.findViewById(R.id.search_bg).performClick();
        Activity address = next(tt, 5000);
        address.findViewById(R.id.your_position).performClick();
        StopsActivity stops = (StopsActivity) next(address, 10000);
        RecyclerView near = stops.findViewById(R.id.nearby_stops);
        assertTrue(Host.idleUntil(() -> !waiting(stops) && near.getAdapter().getItemCount() > 0, 10000));
        rowWith(near, R.id.stop_text, "Largo Garibaldi").performClick();
        StopInfoActivity info = (StopInfoActivity) next(stops, 5000);

        RecyclerView lines = info.findViewById(R.id.lines);
        assertTrue(Host.idleUntil(() -> !waiting(info) && lines.getAdapter().getItemCount() > 0, 10000));
        assertDepartures(lines, "7 Parco Ferrari @ 10:09", "7 Campus Universitario @ 10:13", "7 Parco Ferrari @ 10:24",
                "7 Campus Universitario @ 10:28", "7 Parco Ferrari @ 10:39", "7 Campus Universitario @ 10:43",
                "7 Parco Ferrari @ 10:54", "7 Campus Universitario @ 10:58", "7 Parco Ferrari @ 11:09",
                "7 Campus Universitario @ 11:13");
        // The page has two legends, with three and four entries.
        assertEquals(3, ((ViewGroup) info.findViewById(R.id.legendFrameLayout).findViewById(R.id.legend_scroll_linear_layout)).getChildCount());
        assertEquals(4, ((ViewGroup) info.findViewById(R.id.legendFrameLayout_2).findViewById(R.id.legend_scroll_linear_layout)).getChildCount());

        // refresh, then 15 s before the next one
        View refresh = info.findViewById(R.id.refresh_button_sm);
        TextView refreshText = info.findViewById(R.id.refresh_button_sm_text);
        // Refreshing disables the button at once and shows a 16-second countdown on it.
        refresh.performClick();
        assertFalse(refresh.isEnabled());
        assertEquals("16", refreshText.getText().toString());
        assertTrue(Host.idleUntil(() -> !waiting(info), 10000));
        // After 10 seconds of looper time the button is still disabled; 6 more seconds enable it
        // and bring back the refresh label.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(refresh.isEnabled());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(refresh.isEnabled());
        assertEquals(info.getString(R.string.refresh), refreshText.getText().toString());

        // mark as favourite
        TextView favourite = info.findViewById(R.id.favorite_stop_label);
        assertEquals(info.getString(R.string.mark_as_favorire), favourite.getText().toString());
        info.findViewById(R.id.mark_favorite_stop).performClick();
        assertTrue(Host.idleUntil(() -> !waiting(info) && favourite.getText().toString().equals(info.getString(R.string.favourite)), 5000));
        // The favourite is stored on the server side under the stop's palina.
        assertEquals("MO1004", server("GET", "preferiti/fermate", null).getAsJsonArray("fermate").get(0).getAsJsonObject().get("palina").getAsString());

        // the same stop again from the list loaded before: a favourite all the same
        rowWith(near, R.id.stop_text, "Largo Garibaldi").performClick();
        StopInfoActivity again = (StopInfoActivity) next(stops, 5000);
        TextView favouriteAgain = again.findViewById(R.id.favorite_stop_label);
        assertTrue(Host.idleUntil(() -> !waiting(again), 10000));
        assertEquals(again.getString(R.string.favourite), favouriteAgain.getText().toString());
    }

    @Test
    public void stopInfoMapNearbyStopsWhereIsTheBusSearchAgainAndFullTimetable() throws Exception {
        Activity home = home();
        // The stop is stored as a favourite before the page opens, so it appears as the only
        // favourite row.
        server("POST", "preferiti/fermate", "{\"palina\":\"MO1004\"}");
        clockAt(10, 0);
        TimeTableActivity tt = openTimeTable(home);
        RecyclerView favourites = tt.findViewById(R.id.favorite_stops);
        assertTrue(Host.idleUntil(() -> favourites.getChildCount() == 1, 5000));
        favourites.getChildAt(0).performClick();
        StopInfoActivity info = (StopInfoActivity) next(tt, 5000);
        RecyclerView lines = info.findViewById(R.id.lines);
        assertTrue(Host.idleUntil(() -> !waiting(info) && lines.getAdapter().getItemCount() > 0, 10000));
        // A stop opened from the favourites shows the favourite label.
        assertEquals(info.getString(R.string.favourite), ((TextView) info.findViewById(R.id.favorite_stop_label)).getText().toString());

        // the map: the stops near this one (not itself), nearest first, and the stops in view
        info.findViewById(R.id.map_title).performClick();
        RecyclerView near = info.findViewById(R.id.nearby_stops);
        assertTrue(Host.idleUntil(() -> !waiting(info) && near.getAdapter().getItemCount() > 0, 10000));
        // Six stops: the current one is not among them.
        assertEquals(Arrays.asList("Duomo", "Policlinico", "Stazione FS", "Autostazione", "Campus Universitario", "Parco Ferrari"),
                texts(near, R.id.stop_text));
        assertTrue(Host.idleUntil(() -> markerTitles().equals(Arrays.asList("Largo Garibaldi")), 10000));

        // where is the bus of the first departure (left Campus Universitario at 10:00)
        rows(lines).get(0).findViewById(R.id.line_icon_where_is_the_bus).performClick();
        assertEquals(View.VISIBLE, info.findViewById(R.id.whereIsTheBusLayout).getVisibility());
        String url = shadowOf((WebView) info.findViewById(R.id.webViewWhereIsTheBus)).getLastLoadedUrl();
        String today = LocalDate.now().toString().replace("-", "");
        // The address is the base string from resources, "101-R-", today's date with its dashes
        // removed and "1000".
        assertEquals(info.getString(R.string.baseUrlEWhereIsTheBus) + "101-R-" + today + "1000", url);
        // The page at that address must name the last and the next stop with their times.
        try (java.io.InputStream in = new URL(url).openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page, page.contains("Ultima fermata: Campus Universitario (10:00)") && page.contains("Prossima fermata: Policlinico (10:04)"));
        }
        info.findViewById(R.id.whereIsTheBusLayout).findViewById(R.id.closeImageView).performClick();
        assertEquals(View.GONE, info.findViewById(R.id.whereIsTheBusLayout).getVisibility());

        info.findViewById(R.id.search_again_button).performClick();
        Intent again = shadowOf(info).getNextStartedActivity();
        assertEquals(TimeTableActivity.class.getName(), again.getComponent().getClassName());
        // Searching again goes back to the timetable page with FLAG_ACTIVITY_CLEAR_TOP set.
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        info.findViewById(R.id.full_time_button).performClick();
        Intent full = shadowOf(info).getNextStartedActivity();
        assertEquals(FullTimeTableActivity.class.getName(), full.getComponent().getClassName());
        // The full-timetable intent carries the date 59 days ahead, in ISO form, under
        // extra_result_stop_info.
        assertEquals(LocalDate.now().plusDays(59).toString(), full.getStringExtra("extra_result_stop_info"));
    }

    @Test
    public void fullTimetableOfATimeWindowThenFilteredByLineAndDestination() throws Exception {
        Activity home = home();
        server("POST", "preferiti/fermate", "{\"palina\":\"MO1003\"}");
        TimeTableActivity tt = openTimeTable(home);
        RecyclerView favourites = tt.findViewById(R.id.favorite_stops);
        assertTrue(Host.idleUntil(() -> favourites.getChildCount() == 1, 5000));
        favourites.getChildAt(0).performClick();
        StopInfoActivity info = (StopInfoActivity) next(tt, 5000);
        assertTrue(Host.idleUntil(() -> !waiting(info), 10000));
        info.findViewById(R.id.full_time_button).performClick();
        FullTimeTableActivity full = (FullTimeTableActivity) next(info, 5000);

        // tomorrow, through the app's date picker; from 7:54 to 8:09, both minutes kept apart
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        full.findViewById(R.id.calendar).findViewById(R.id.search_bg).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0, hence the -1.
        date.updateDate(tomorrow.getYear(), tomorrow.getMonthValue() - 1, tomorrow.getDayOfMonth());
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The next dialog is taken as the latest one, so this waits for the date dialog to close
        // first.
        assertTrue(Host.idleUntil(() -> !date.isShowing(), 5000));
        full.findViewById(R.id.hours_start).findViewById(R.id.search_bg).performClick();
        TimePickerDialog start = (TimePickerDialog) ShadowDialog.getLatestDialog();
        start.updateTime(7, 54);
        start.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        full.findViewById(R.id.hours_end).findViewById(R.id.search_bg).performClick();
        TimePickerDialog end = (TimePickerDialog) ShadowDialog.getLatestDialog();
        end.updateTime(8, 9);
        end.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        full.findViewById(R.id.buttons).findViewById(R.id.search_bg).performClick();
        FullTimeTableResultActivity result = (FullTimeTableResultActivity) next(full, 5000);
        // The date goes on as yyyyMMdd and the times as four-digit HHmm, e.g. 7:54 becomes "0754".
        assertEquals(tomorrow.format(DateTimeFormatter.BASIC_ISO_DATE), result.getIntent().getStringExtra("extra_fulltimetable_date"));
        assertEquals("0754", result.getIntent().getStringExtra("extra_fulltimetable_time_start"));
        assertEquals("0809", result.getIntent().getStringExtra("extra_fulltimetable_time_end"));

        RecyclerView lines = result.findViewById(R.id.lines);
        assertTrue(Host.idleUntil(() -> !waiting(result) && lines.getAdapter().getItemCount() > 0, 10000));
        // Each row reads start time, line, destination and end time; the rows at 7:54 and 8:09,
        // the window's edges, are both included.
        assertEquals(Arrays.asList("07:54 7 Campus Universitario 08:07", "07:58 7 Parco Ferrari 08:07",
                "07:59 4 Ospedale Baggiovara 08:14", "08:05 4 Stazione FS 08:14", "08:09 7 Campus Universitario 08:22"),
                texts(lines, R.id.line_time_start, R.id.line_name, R.id.line_desc, R.id.line_time_end));
        assertEquals(3, ((ViewGroup) result.findViewById(R.id.legend_scroll_linear_layout)).getChildCount());

        // filters: line 4 off, then destination Parco Ferrari off
        result.findViewById(R.id.filters_button).performClick();
        // The filters page is opened from the started intent, and its result is handed back to the
        // results page by hand with receiveResult.
        Intent asked = shadowOf(result).getNextStartedActivity();
        Activity filters = Host.open(asked);
        filterBox(filters, "4").performClick();
        filters.findViewById(R.id.applyButton).performClick();
        shadowOf(result).receiveResult(asked, shadowOf(filters).getResultCode(), shadowOf(filters).getResultIntent());
        assertTrue(Host.idleUntil(() -> lines.getAdapter().getItemCount() == 3, 5000));
        assertEquals(Arrays.asList("07:54 7 Campus Universitario", "07:58 7 Parco Ferrari", "08:09 7 Campus Universitario"),
                texts(lines, R.id.line_time_start, R.id.line_name, R.id.line_desc));

        result.findViewById(R.id.filters_button).performClick();
        asked = shadowOf(result).getNextStartedActivity();
        filters = Host.open(asked);
        assertFalse(filterBox(filters, "4").isChecked());
        filterBox(filters, "Parco Ferrari").performClick();
        filters.findViewById(R.id.applyButton).performClick();
        shadowOf(result).receiveResult(asked, shadowOf(filters).getResultCode(), shadowOf(filters).getResultIntent());
        // Unchecking destination Parco Ferrari as well leaves only the two Campus Universitario
        // rows.
        assertTrue(Host.idleUntil(() -> lines.getAdapter().getItemCount() == 2, 5000));
        assertEquals(Arrays.asList("07:54 7 Campus Universitario", "08:09 7 Campus Universitario"),
                texts(lines, R.id.line_time_start, R.id.line_name, R.id.line_desc));

        // with the server down no table comes: the filters still open, with nothing to filter
        StandInServer.get().stop();
        full.findViewById(R.id.buttons).findViewById(R.id.search_bg).performClick();
        FullTimeTableResultActivity failed = (FullTimeTableResultActivity) next(full, 5000);
        assertTrue(Host.idleUntil(() -> !waiting(failed), 10000));
        failed.findViewById(R.id.filters_button).performClick();
        // The filters page still opens, but with no check boxes.
        assertTrue(allBoxes(Host.open(shadowOf(failed).getNextStartedActivity()).findViewById(R.id.scrollViewContainer)).isEmpty());
    }

    private static CheckBox filterBox(Activity filters, String name) {
        ViewGroup container = filters.findViewById(R.id.scrollViewContainer);
        // Boxes are matched by their tag, a line name or a destination; the first match wins.
        for (CheckBox box : allBoxes(container))
            if (name.equals(box.getTag()))
                return box;
        throw new AssertionError("no filter " + name);
    }

    private static List<CheckBox> allBoxes(View v) {
        List<CheckBox> out = new ArrayList<>();
        // Depth-first: a CheckBox is collected without looking inside it, and any other ViewGroup
        // is searched child by child.
        if (v instanceof CheckBox)
            out.add((CheckBox) v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                out.addAll(allBoxes(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    @Test
    public void yourPositionWithoutAFixListsTheStopsNearTheDefaultPlaceUntilTheFirstFixComes() {
        // Permissions are granted but no fix is set, so the app starts with no position.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity home = home();
        ViewGroup entries = home.findViewById(R.id.menu_entries_container);
        // The drawer's entries are built after home opens, so the test waits for more than three
        // of them.
        assertTrue(Host.idleUntil(() -> entries.getChildCount() > 3, 5000));
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        home.findViewById(R.id.toolbarMenuImageView).performClick();
        assertTrue(Host.idleUntil(() -> drawer.isDrawerOpen(home.findViewById(R.id.nav_view)), 5000));
        for (int i = 0; i < entries.getChildCount(); i++)
            if ("Impostazioni".contentEquals(((TextView) entries.getChildAt(i).findViewById(R.id.button_text)).getText()))
                entries.getChildAt(i).performClick();
        Activity settings = next(home, 5000);
        assertTrue(Host.idleUntil(() -> !waiting(settings), 10000));
        // The settings page's address field opens the same address page used by the timetable
        // search.
        settings.findViewById(R.id.autoCompleteTextView).performClick();
        Activity address = next(settings, 5000);

        address.findViewById(R.id.your_position).performClick();
        RecyclerView near = address.findViewById(R.id.near_stops);
        // With no fix, five stops are listed around a place chosen by the app itself.
        assertTrue(Host.idleUntil(() -> !waiting(address) && near.getAdapter().getItemCount() == 5, 10000));
        assertEquals(Arrays.asList("Parco Ferrari", "Autostazione", "Stazione FS", "Duomo", "Largo Garibaldi"), texts(near, R.id.stop_text));

        // the device gets its first fix, in Reggio Emilia
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(44.6979);
        fix.setLongitude(10.6311);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation sends the fix to location listeners, and the list is rebuilt with seven
        // stops around it.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        assertTrue(Host.idleUntil(() -> !waiting(address) && near.getAdapter().getItemCount() == 7, 10000));
        assertEquals(Arrays.asList("Piazza Prampolini", "Teatro Valli", "Parco del Popolo", "Autostazione", "Stazione FS",
                "Ospedale Santa Maria Nuova", "Campus San Lazzaro"), texts(near, R.id.stop_text));
    }

    @Test
    public void stopPagesWithoutACoordinateStillLeaveTheWaitingState() {
        Activity home = home();
        // a stop known by its palina only: its map opened
        Stop bare = Stop.makeNew(0, "Largo Garibaldi");
        bare.setPalina("MO1004");
        StopInfoActivity info = (StopInfoActivity) Host.open(new Intent(home, StopInfoActivity.class).putExtra("extra_result_stop", bare));
        assertTrue(Host.idleUntil(() -> !waiting(info), 10000));
        info.findViewById(R.id.map_title).performClick();
        // Opening the map of that stop must also end with the wait view hidden.
        assertTrue(Host.idleUntil(() -> !waiting(info), 10000));
        // the stops page without a place
        StopsActivity stops = (StopsActivity) Host.open(new Intent(home, StopsActivity.class));
        assertTrue(Host.idleUntil(() -> !waiting(stops), 10000));
    }

    // ---- error paths ----

    @Test
    public void serverDownOnTheTimetablePageShowsTheReloadSnackbarBeforeTheMapIsOpened() {
        Activity home = home();
        // The server is stopped after home is up but before the timetable page sends its start-up
        // requests.
        StandInServer.get().stop();
        TimeTableActivity tt = openTimeTable(home);
        String message = tt.getString(R.string.no_connection_snackbar_message);
        assertTrue(Host.idleUntil(() -> Host.screenText(tt).contains(message), 5000));
        // The map container stays hidden while the reload message is showing.
        assertEquals(View.GONE, tt.findViewById(R.id.map_fragment_container).getVisibility());
    }

    /** A stop page's extras read back on a page opened with no stop: no favourite. */
    @Test
    public void aPageOpenedWithoutAStopReadsBackNoFavouriteStop() {
        // The timetable page here is opened from home with no stop extra.
        assertFalse(openTimeTable(home()).navigator().analyzeSourceIntentStop().isPreferito());
    }
}
