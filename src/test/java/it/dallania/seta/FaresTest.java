/*
 * Exercises the fares calculator, the resellers map and the route finder under Robolectric against
 * the test server behind StandInServer, with each test starting at the home screen. Robolectric
 * records started activities without running them, so helpers read each started intent and build
 * the activity from it. pickAddress drives AddressActivity by hand and feeds its result back to
 * the caller. The device position comes from the shadow LocationManager, map content is read from
 * ShadowGoogleMap markers and polylines, and list rows are read by scrolling each one into view.
 * Stopping the server checks the retry and error paths.
 */
package it.dallania.seta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import it.dallania.seta.activities.AddressActivity;
import it.dallania.seta.activities.PricingActivity;
import it.dallania.seta.activities.PricingCalcActivity;
import it.dallania.seta.activities.ResalesActivity;
import it.dallania.seta.activities.RouteFinderActivity;
import it.dallania.seta.activities.RouteFinderMapActivity;
import it.dallania.seta.fragments.ResalesMapFragment;
import standin.Host;
import standin.StandInServer;
import standin.maps.ShadowBitmapDescriptorFactory;
import standin.maps.ShadowGoogleMap;
import standin.maps.ShadowMarker;

/** Fares (static page 4), resellers map (static page 5) and route finder (static page 12). */
@RunWith(RobolectricTestRunner.class)
public class FaresTest {

    private Activity home;

    @Before
    public void setUp() throws Exception {
        Host.boot();
        // Unlike AccountTest, this setUp does not check the class of the first screen after
        // launch.
        home = Host.next(Host.launch("token-fares"), 20000);
    }

    @After
    public void tearDown() {
        Host.shutdown();
    }

    private static SetaApplication app() {
        // The application under test, cast so that getMyDeviceId can be called on it.
        return (SetaApplication) RuntimeEnvironment.getApplication();
    }

    /** The device stands at this point, with the location permission granted. */
    private static void standAt(double lat, double lng) {
        // The permission is granted first so the app may read the location set below.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        // Only the GPS provider's last known fix is set, stamped with the current time.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** Taps the home button with that title and brings up the screen it starts. */
    private <T extends Activity> ActivityController<T> openFromHome(String title, Class<T> type) {
        ViewGroup buttons = home.findViewById(R.id.home_buttons_container);
        // Every button whose label matches is clicked; the loop does not stop at the first match.
        for (int i = 0; i < buttons.getChildCount(); i++)
            if (title.contentEquals(((TextView) buttons.getChildAt(i).findViewById(R.id.button_text)).getText()))
                buttons.getChildAt(i).performClick();
        // Robolectric records startActivity instead of running it, so the intent is read back and
        // the screen built from it; setup takes that screen through create, start and resume.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup();
    }

    /**
     * Taps the field, and in AddressActivity "your position" (query null) or the first suggestion for
     * the typed query; the picked place goes back to the caller, which comes to the front again.
     */
    private static void pickAddress(ActivityController<? extends Activity> caller, View field, String query) {
        Activity a = caller.get();
        field.performClick();
        Intent asked = shadowOf(a).getNextStartedActivity();
        assertEquals(AddressActivity.class.getName(), asked.getComponent().getClassName());
        // The caller is paused while AddressActivity is in front and resumed only after
        // receiveResult, so any work the caller does on resume runs after the picked place has
        // arrived.
        caller.pause();
        ActivityController<AddressActivity> ac = Host.show(Robolectric.buildActivity(AddressActivity.class, asked));
        AddressActivity address = ac.get();
        if (query == null) {
            address.findViewById(R.id.your_position).performClick();
        } else {
            AutoCompleteTextView input = address.findViewById(R.id.autoCompleteTextView);
            // Focus comes first, since AutoCompleteTextView shows its suggestion drop-down only
            // for a focused field.
            input.requestFocus();
            input.setText(query);
            address.findViewById(R.id.btnSearchResults).performClick();
            // The search button fetches the suggestions; the drop-down opening means they have
            // arrived, and at least one row must be laid out before it can be tapped.
            assertTrue(Host.idleUntil(input::isPopupShowing, 10000));
            ListView suggestions = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
            assertTrue(Host.idleUntil(() -> suggestions.getChildCount() > 0, 5000));
            suggestions.getChildAt(0).performClick();
        }
        // Picking a place finishes AddressActivity, and its result code and data are then handed
        // to the caller as the answer to the request intent asked.
        assertTrue(Host.idleUntil(address::isFinishing, 10000));
        shadowOf(a).receiveResult(asked, shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());
        // The address screen is torn down before the caller resumes.
        ac.pause().stop().destroy();
        caller.resume();
    }

    /**
     * Titles come in the order getMarkers gives them; tests compare whole lists, so the order
     * matters.
     */
    private static List<String> markerTitles(GoogleMap map) {
        List<String> out = new ArrayList<>();
        for (Marker m : ShadowGoogleMap.of(map).getMarkers())
            out.add(m.getTitle());
        return out;
    }

    /** The texts of a list's rows, each brought into view in turn. */
    private static List<String> rowTexts(RecyclerView list, int textId) {
        List<String> out = new ArrayList<>();
        // RecyclerView creates views only for rows near the visible area, so each position is
        // scrolled to and its holder awaited before reading; a 10-row list costs 10 scrolls.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            int position = i;
            list.scrollToPosition(position);
            View[] row = new View[1];
            assertTrue(Host.idleUntil(() -> {
                RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position);
                return (row[0] = h == null ? null : h.itemView) != null;
            }, 5000));
            out.add(((TextView) row[0].findViewById(textId)).getText().toString());
        }
        return out;
    }

    private static String text(Activity a, int... path) {
        View v = a.getWindow().getDecorView();
        // Each id is searched inside the view found for the one before, so text(a,
        // R.id.from_address, R.id.autoCompleteTextView) reads the from box's field and not the to
        // box's, which uses the same inner id.
        for (int id : path)
            v = v.findViewById(id);
        // The last view in the path must be a TextView, or the cast fails.
        return ((TextView) v).getText().toString();
    }

    /** What the settings page sends when the user picks a favourite area. */
    private static void favouriteArea(String area) throws Exception {
        // Posts the choice straight to the server's favourite-area endpoint, with the device id
        // header so it applies to this install.
        HttpURLConnection c = (HttpURLConnection) new URL(StandInServer.baseUrl() + "/app/preferiti/bacino").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("X-Device-Id", app().getMyDeviceId());
        c.setRequestProperty("Content-Type", "application/json");
        // bacino_preferito and bacino both get the same area code.
        c.getOutputStream().write(("{\"bacino_preferito\":\"" + area + "\",\"bacino\":\"" + area + "\"}").getBytes(StandardCharsets.UTF_8));
        // The test goes on only after a 200 reply.
        assertEquals(200, c.getResponseCode());
    }

    // ---- fares ----

    @Test
    public void faresOfATripFromTheFavouriteAreaWithTheZonesOfBothPoints() throws Exception {
        // With a favourite area set, the fares screen activates the second tab, while the next
        // test, which sets no favourite, sees the first.
        favouriteArea("RE");
        standAt(44.5960, 10.6890); // Scandiano, third ring of Reggio Emilia
        ActivityController<PricingActivity> c = openFromHome("Tariffe", PricingActivity.class);
        PricingActivity pricing = c.get();
        View tabs = pricing.findViewById(R.id.areas_tabs);
        // The tab state is awaited rather than read at once, because it is set some time after the
        // screen opens.
        assertTrue(Host.idleUntil(() -> tabs.findViewById(R.id.tab2_text).isActivated(), 10000));

        pickAddress(c, pricing.findViewById(R.id.from_address).findViewById(R.id.search_bg), null);
        pickAddress(c, pricing.findViewById(R.id.to_address).findViewById(R.id.search_bg), "Prampolini");
        View calc = pricing.findViewById(R.id.buttons).findViewById(R.id.search_bg);
        // Calculate is enabled once both addresses are chosen.
        assertTrue(calc.isEnabled());
        calc.performClick();

        PricingCalcActivity result = (PricingCalcActivity) Host.next(pricing, 5000);
        RecyclerView prices = result.findViewById(R.id.price_list);
        // Three fares are awaited first; labels and prices are then read row by row.
        assertTrue(Host.idleUntil(() -> prices.getAdapter().getItemCount() == 3, 10000));
        // Each address line ends with the zone found for its point: zone 3 for the device position
        // and zone 1 for the destination, so 3, 2 and 1 make three zones crossed.
        assertEquals("La tua posizione\nZona 3", text(result, R.id.from_address, R.id.autoCompleteTextView));
        String to = text(result, R.id.to_address, R.id.autoCompleteTextView);
        assertTrue(to, to.startsWith("Piazza Camillo Prampolini") && to.endsWith("\nZona 1"));
        assertEquals("3 zone attraversate", text(result, R.id.number_of_zones));
        // zonesMessage stays hidden while both points lie inside the network.
        assertEquals(View.GONE, result.findViewById(R.id.zonesMessage).getVisibility());
        assertEquals(Arrays.asList("Biglietto di corsa semplice", "Carnet 10 corse", "Abbonamento mensile"), rowTexts(prices, R.id.txtTitle));
        // Prices use Italian formatting, with the euro sign first and a comma before the decimals.
        assertEquals(Arrays.asList("€ 3,10", "€ 27,90", "€ 60,00"), rowTexts(prices, R.id.txtPrice));
        assertTrue(text(result, R.id.spanned_notes).contains("0,50 € in più"));
    }

    @Test
    public void aPointOutsideTheZonesGivesNoFaresAndTheDefaultPositionIsFlagged() {
        // no known device position: "your position" is the default map position (first ring of Modena)
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<PricingActivity> c = openFromHome("Tariffe", PricingActivity.class);
        PricingActivity pricing = c.get();
        // With no favourite area, the first tab is the active one.
        assertTrue(Host.idleUntil(() -> pricing.findViewById(R.id.areas_tabs).findViewById(R.id.tab1_text).isActivated(), 10000));
        pickAddress(c, pricing.findViewById(R.id.from_address).findViewById(R.id.search_bg), null);
        // The destination lies outside every zone.
        pickAddress(c, pricing.findViewById(R.id.to_address).findViewById(R.id.search_bg), "Stazione di Piacenza");
        pricing.findViewById(R.id.buttons).findViewById(R.id.search_bg).performClick();

        PricingCalcActivity result = (PricingCalcActivity) Host.next(pricing, 5000);
        String warning = result.getString(R.string.posizione_non_corretta);
        // The posizione_non_corretta warning flags that the position used is the default one, not
        // the device's.
        assertTrue(Host.idleUntil(() -> Host.screenText(result).contains(warning), 10000));
        assertEquals("La tua posizione\nZona 1", text(result, R.id.from_address, R.id.autoCompleteTextView));
        // A point outside the network gets the fuori rete label, shows zonesMessage, hides the
        // zone count, leaves the list empty and puts the no-result text in the notes.
        assertTrue(text(result, R.id.to_address, R.id.autoCompleteTextView).endsWith("\nZona fuori rete"));
        assertEquals(View.VISIBLE, result.findViewById(R.id.zonesMessage).getVisibility());
        assertTrue(text(result, R.id.zonesMessage).endsWith("zone servite. Per informazioni scrivi a tariffe@bus.example"));
        assertEquals(View.GONE, result.findViewById(R.id.number_of_zones).getVisibility());
        assertEquals(0, ((RecyclerView) result.findViewById(R.id.price_list)).getAdapter().getItemCount());
        assertEquals(result.getString(R.string.no_result_found_about_pricing), text(result, R.id.spanned_notes));
    }

    // ---- resellers ----

    private static ResalesMapFragment resalesMap(Activity resales) {
        // The map lives in a fragment of ResalesActivity, found by its container id.
        return (ResalesMapFragment) ((ResalesActivity) resales).getSupportFragmentManager().findFragmentById(R.id.map_fragment);
    }

    private static Object icon(GoogleMap map, String title) {
        for (Marker m : ShadowGoogleMap.of(map).getMarkers())
            if (title.equals(m.getTitle()))
                return ShadowBitmapDescriptorFactory.source(ShadowMarker.of(m).getIcon());
        throw new AssertionError("no marker " + title);
    }

    @Test
    public void resellersAndTicketOfficesInViewFollowTheCameraAndAChangedPosition() {
        standAt(44.6466, 10.9252); // by the Duomo of Modena
        ActivityController<ResalesActivity> c = openFromHome("Rivendite", ResalesActivity.class);
        ResalesMapFragment f = resalesMap(c.get());
        // getLocalMap stays null until the map is ready, so it is awaited before use.
        assertTrue(Host.idleUntil(() -> f.getLocalMap() != null, 5000));
        GoogleMap map = f.getLocalMap();
        // a reseller and a ticket office that share the id 1 in their two lists
        assertTrue(Host.idleUntil(() -> markerTitles(map).equals(Arrays.asList("Tabaccheria Duomo", "Biglietteria Autostazione")), 10000));
        // Resellers and ticket offices get different icons, which also tells apart the two places
        // that share an id.
        assertEquals(R.drawable.ico_rivendite, icon(map, "Tabaccheria Duomo"));
        assertEquals(R.drawable.ico_biglietterie, icon(map, "Biglietteria Autostazione"));
        // the map area in place of Play services' own view and its error text
        assertFalse(Host.screenText(c.get()).contains("Google Play"));

        // the user pans to the railway station: what is now out of view goes, what came in is added
        ShadowGoogleMap.of(map).userMoves(new LatLng(44.6547, 10.9297), 15);
        // After the pan only the place now in view remains, and the earlier two markers have been
        // removed.
        assertTrue(Host.idleUntil(() -> markerTitles(map).equals(Arrays.asList("Edicola Stazione")), 10000));

        // "change your position": a place in Piacenza, marked on the map with what is near it
        pickAddress(c, c.get().findViewById(R.id.autoCompleteTextView), "Piazza Cavalli");
        // The picked place is marked together with a nearby reseller, and the camera moves there.
        assertTrue(Host.idleUntil(() -> markerTitles(map).contains("Tabaccheria Piazza Cavalli"), 10000));
        // The camera latitude is checked to within 1e-4 degrees.
        assertEquals(45.0527, map.getCameraPosition().target.latitude, 1e-4);
        // There are two markers: the reseller, and then a marker for the picked place titled with
        // its address.
        assertEquals(2, markerTitles(map).size());
        assertTrue(markerTitles(map).get(1).startsWith("Piazza Cavalli"));
    }

    @Test
    public void withTheServerDownTheResellersMapOffersToRetry() {
        standAt(44.6466, 10.9252);
        ActivityController<ResalesActivity> c = openFromHome("Rivendite", ResalesActivity.class);
        ResalesMapFragment f = resalesMap(c.get());
        assertTrue(Host.idleUntil(() -> f.getLocalMap() != null && markerTitles(f.getLocalMap()).size() == 2, 10000));

        // With the server stopped, the fetch that follows the next pan fails.
        StandInServer.get().stop();
        ShadowGoogleMap.of(f.getLocalMap()).userMoves(new LatLng(44.6547, 10.9297), 15);
        String retry = c.get().getString(R.string.retry);
        // The failure brings up a no-connection message with a retry action.
        assertTrue(Host.idleUntil(() -> Host.screenText(c.get()).contains(retry), 10000));
        assertTrue(Host.screenText(c.get()).contains(c.get().getString(R.string.no_connection_snackbar_message)));
    }

    // ---- route finder ----

    /** Route finder with date and time chosen first, then the two addresses; returns the search intent. */
    private Intent searchRoute(Calendar day, int hour, String from, String to) {
        ActivityController<RouteFinderActivity> c = openFromHome("Percorso", RouteFinderActivity.class);
        RouteFinderActivity finder = c.get();
        // Date and time are set through their dialogs before any address is picked; the route test
        // checks that they survive the address round trips.
        finder.findViewById(R.id.start_date).findViewById(R.id.search_bg).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, as DatePickerDialog.updateDate expects, so it is passed
        // unchanged.
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        finder.findViewById(R.id.start_hours).findViewById(R.id.search_bg).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The minutes are always 0 here.
        time.updateTime(hour, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        pickAddress(c, finder.findViewById(R.id.start_address).findViewById(R.id.search_bg), from);
        pickAddress(c, finder.findViewById(R.id.end_address).findViewById(R.id.search_bg), to);
        finder.findViewById(R.id.buttons).findViewById(R.id.search_bg).performClick();
        // The search intent is read back but not launched; callers open it with Host.open.
        Intent started = shadowOf(finder).getNextStartedActivity();
        assertEquals(RouteFinderMapActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    private static Calendar tomorrow() {
        // Now plus one day, keeping the current time of day; only its date reaches the picker.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        return day;
    }

    @Test
    public void routeFromTheChosenDepartureIsDrawnWithItsSteps() {
        // date and time are chosen before the addresses, and kept when these come back
        Calendar day = tomorrow();
        Intent search = searchRoute(day, 9, "Stazione di Modena", "Policlinico");
        // The expected departure is the chosen day at 09:00:00.000 local time in epoch
        // milliseconds, matched exactly against extra_departure_time, which reads as 0 when
        // absent.
        Calendar nine = (Calendar) day.clone();
        nine.set(Calendar.HOUR_OF_DAY, 9);
        nine.set(Calendar.MINUTE, 0);
        nine.set(Calendar.SECOND, 0);
        nine.set(Calendar.MILLISECOND, 0);
        assertEquals(nine.getTimeInMillis(), search.getLongExtra("extra_departure_time", 0));

        RouteFinderMapActivity route = (RouteFinderMapActivity) Host.open(search);
        RecyclerView steps = route.findViewById(R.id.rvInstructionsList);
        // The steps adapter is set once the route has loaded.
        assertTrue(Host.idleUntil(() -> steps.getAdapter() != null, 10000));
        GoogleMap map = ShadowGoogleMap.last();
        // There is one marker for each end and one polyline for the route.
        assertEquals(2, ShadowGoogleMap.of(map).getMarkers().size());
        assertEquals(1, ShadowGoogleMap.of(map).getPolylines().size());
        List<LatLng> line = ShadowGoogleMap.of(map).getPolylines().get(0).getPoints();
        // The first point's latitude and the last point's longitude are checked within 1e-5.
        assertEquals(44.6544, line.get(0).latitude, 1e-5);
        assertEquals(10.9424, line.get(line.size() - 1).longitude, 1e-5);

        List<String> texts = rowTexts(steps, R.id.txtInstruction);
        // There are five step rows: the second is the walk to the stop, and the third is the bus
        // ride with its boarding and alighting stops and times.
        assertEquals(5, texts.size());
        assertTrue(texts.get(1), texts.get(1).startsWith("Cammina fino a Autostazione"));
        assertTrue(texts.get(2), texts.get(2).contains("Linea 7") && texts.get(2).contains("Sali a: Autostazione (09:19)")
                && texts.get(2).contains("Scendi a: Policlinico (09:33)"));
    }

    @Test
    public void noLineJoiningThePointsIsNoRouteAndAServerDownClosesTheMap() {
        Intent search = searchRoute(tomorrow(), 9, "Stazione di Modena", "Piazza Cavalli");
        RouteFinderMapActivity route = (RouteFinderMapActivity) Host.open(search);
        String none = route.getString(R.string.route_not_found);
        // With no route there is a toast and no polyline, and the map screen stays open.
        assertTrue(Host.idleUntil(() -> none.equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(0, ShadowGoogleMap.of(ShadowGoogleMap.last()).getPolylines().size());
        assertFalse(route.isFinishing());

        StandInServer.get().stop();
        // With the server down, the same search opened again shows the generic error and the map
        // screen closes.
        RouteFinderMapActivity again = (RouteFinderMapActivity) Host.open(search);
        String error = again.getString(R.string.generic_error);
        assertTrue(Host.idleUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(again.isFinishing());
    }

    @Test
    public void theAddressPageOpenedWithoutAModeOffersYourPosition() {
        Activity address = Host.open(new Intent(home, AddressActivity.class));
        // Opened with no extras, the address page still offers the device position.
        assertEquals(View.VISIBLE, address.findViewById(R.id.your_position).getVisibility());
    }
}
