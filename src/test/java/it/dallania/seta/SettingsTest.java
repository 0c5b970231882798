/*
 * Drives the settings screens through the UI under Robolectric and checks both the widgets and
 * what the StandInServer then holds for this device. Each UI test boots Host, launches with this
 * class's token and reaches home; openSettings then goes through the side menu. Rows are read by a
 * TextView id with texts and rowWith, and server does a GET with the device id header so the UI
 * can be compared with the server's data. Waits use Host.idleUntil with a timeout, and a visible
 * wait view marks a request still running. Some tests call the app's remoteSettings directly, and
 * one stops the server to check the offline path.
 */
package it.dallania.seta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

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
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import it.dallania.seta.activities.AddressActivity;
import it.dallania.seta.activities.SettingsActivity;
import it.dallania.seta.activities.SettingsLinesActivity;
import it.dallania.seta.model.Stop;
import it.dallania.seta.model.Stops;
import standin.Host;
import standin.StandInServer;

/** Settings (static page 2): favourite area and stops, notifications per area and per line. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts from its own Host boot, paired with the Host.shutdown in tearDown.
        Host.boot();
    }

    @After
    public void tearDown() {
        Host.shutdown();
    }

    private static SetaApplication app() {
        // The cast works only while the Robolectric application is the app's SetaApplication; the
        // device id and remoteSettings are reached through it.
        return (SetaApplication) RuntimeEnvironment.getApplication();
    }

    /** The app's start: home. */
    private static Activity home() {
        // The activity that follows the launch is what these tests treat as home; this wait is the
        // longest in the class.
        return Host.next(Host.launch("token-settings"), 20000);
    }

    /** From home: side menu, "Impostazioni". */
    private static SettingsActivity openSettings(Activity home) {
        // The menu fills after the page appears, so the test waits for more than three entries;
        // without this, rowWith below could find no "Impostazioni" row and fail.
        ViewGroup entries = home.findViewById(R.id.menu_entries_container);
        assertTrue(Host.idleUntil(() -> entries.getChildCount() > 3, 5000));
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // The drawer must be open before its entry is tapped; the wait checks that nav_view is the
        // open drawer.
        home.findViewById(R.id.toolbarMenuImageView).performClick();
        assertTrue(Host.idleUntil(() -> drawer.isDrawerOpen(home.findViewById(R.id.nav_view)), 5000));
        rowWith(entries, R.id.button_text, "Impostazioni").performClick();
        // The cast fails the test if the page started from home is not the settings page.
        return (SettingsActivity) Host.next(home, 5000);
    }

    private static boolean waiting(Activity a) {
        // A visible wait view means a request is pending, so the tests pair !waiting with their
        // own condition and assert only once the page has settled.
        return a.findViewById(R.id.wait).getVisibility() == View.VISIBLE;
    }

    /** What the stand-in holds for this device at an app path (GET with the device header). */
    private static JsonObject server(String path) {
        try {
            // The X-Device-Id header makes the server answer for the same device the app uses, so
            // test and app see one set of favourites and notifications.
            HttpURLConnection c = (HttpURLConnection) new URL(StandInServer.baseUrl() + "/app/" + path).openConnection();
            c.setRequestProperty("X-Device-Id", app().getMyDeviceId());
            try (InputStreamReader r = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
                // The body must be a JSON object at the top level; getAsJsonObject throws on an
                // array or a primitive.
                return JsonParser.parseReader(r).getAsJsonObject();
            }
        } catch (java.io.IOException e) {
            // Any I/O failure, including an error status raised by getInputStream, becomes an
            // AssertionError, so callers need no throws clause and the test fails.
            throw new AssertionError(e);
        }
    }

    private static List<String> texts(ViewGroup list, int id) {
        // For every child in layout order, this takes the text of the view with this id; in a
        // RecyclerView only rows currently attached count.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        return out;
    }

    private static View rowWith(ViewGroup list, int id, String text) {
        // The first row whose text equals the string exactly is returned; contentEquals compares
        // any CharSequence, styled text included, without a toString call.
        for (int i = 0; i < list.getChildCount(); i++)
            if (text.contentEquals(((TextView) list.getChildAt(i).findViewById(id)).getText()))
                return list.getChildAt(i);
        // With no match the test fails at once instead of getting null.
        throw new AssertionError("no row " + text);
    }

    @Test
    public void favouriteAreaAndStopsAddedFromTheAddressPageAndRemovedWithALongPress() {
        SettingsActivity settings = openSettings(home());
        Spinner area = settings.findViewById(R.id.area_spinner);
        RecyclerView stops = settings.findViewById(R.id.favorite_stops);
        // The page starts with Modena as the area and no favourite stops, once the spinner has its
        // adapter and no request is pending.
        assertTrue(Host.idleUntil(() -> area.getAdapter() != null && !waiting(settings), 10000));
        assertEquals("Modena", area.getSelectedItem());
        assertEquals(0, stops.getAdapter().getItemCount());

        // The selection is saved remotely: the test polls the server until bacino_preferito reads
        // RE.
        area.setSelection(1);
        assertTrue(Host.idleUntil(() -> server("preferiti/bacino").get("bacino_preferito").getAsString().equals("RE"), 5000));

        // the device stands by the Duomo of Modena; "your position" lists the stops near it
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The permissions are granted first, then a GPS fix at the Duomo is set as the last known
        // location, with the current time so the fix is not stale.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(44.6467);
        here.setLongitude(10.9254);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        // Tapping the address field opens AddressActivity from settings.
        settings.findViewById(R.id.autoCompleteTextView).performClick();
        AddressActivity address = (AddressActivity) Host.next(settings, 5000);
        assertNotNull(address);
        address.findViewById(R.id.your_position).performClick();
        RecyclerView near = address.findViewById(R.id.near_stops);
        // your_position fills near_stops; the test waits until at least one row is laid out.
        assertTrue(Host.idleUntil(() -> near.getChildCount() > 0, 10000));
        rowWith(near, R.id.stop_text, "Duomo").performClick();
        // Picking a stop sets a result and finishes the address page.
        assertTrue(address.isFinishing());
        // The result reaches settings by hand: the intent that started the address page goes back
        // with RESULT_OK and the result intent the page set.
        shadowOf(settings).receiveResult(address.getIntent(), Activity.RESULT_OK, shadowOf(address).getResultIntent());

        assertTrue(Host.idleUntil(() -> stops.getChildCount() == 1, 5000));
        assertEquals(Arrays.asList("Duomo"), texts(stops, R.id.stop_text));
        // The server stores the favourite by its palina, and Duomo's is MO1003.
        assertEquals("MO1003", server("preferiti/fermate").getAsJsonArray("fermate").get(0).getAsJsonObject().get("palina").getAsString());

        // A long press asks for confirmation; the positive button of the latest dialog removes the
        // stop from the list and from the server.
        stops.getChildAt(0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        assertTrue(Host.idleUntil(() -> stops.getChildCount() == 0 && !waiting(settings), 5000));
        assertEquals(0, server("preferiti/fermate").getAsJsonArray("fermate").size());
    }

    @Test
    public void notificationsPerAreaAndTheLinesOfAnArea() {
        SettingsActivity settings = openSettings(home());
        // tab2 shows the notification areas; area_buttons may not exist until the tab is built,
        // hence the null check inside the wait.
        settings.findViewById(R.id.tab2_text).performClick();
        assertTrue(Host.idleUntil(() -> settings.findViewById(R.id.area_buttons) != null
                && ((ViewGroup) settings.findViewById(R.id.area_buttons)).getChildCount() == 3 && !waiting(settings), 10000));
        RecyclerView areas = settings.findViewById(R.id.area_buttons);
        assertEquals(Arrays.asList("Modena", "Reggio Emilia", "Piacenza"), texts(areas, R.id.area_main_button));

        // The main button switches Modena's notifications off: its conf button becomes disabled
        // and notifiche/bacini on the server has mo set to false.
        rowWith(areas, R.id.area_main_button, "Modena").findViewById(R.id.area_main_button).performClick();
        assertTrue(Host.idleUntil(() -> !rowWith(areas, R.id.area_main_button, "Modena").findViewById(R.id.area_conf_button).isEnabled(), 5000));
        assertFalse(server("notifiche/bacini").get("mo").getAsBoolean());

        // the page shown again still has Modena off
        settings.findViewById(R.id.tab1_text).performClick();
        // This wait is not asserted; it only gives tab1 time to settle before tab2 is shown again.
        Host.idleUntil(() -> !waiting(settings), 5000);
        settings.findViewById(R.id.tab2_text).performClick();
        // Waiting for an area_buttons instance other than areas proves the list was rebuilt, so
        // the disabled state read next comes from reloaded data and not from the old view.
        assertTrue(Host.idleUntil(() -> settings.findViewById(R.id.area_buttons) != areas
                && ((ViewGroup) settings.findViewById(R.id.area_buttons)).getChildCount() == 3 && !waiting(settings), 5000));
        RecyclerView again = settings.findViewById(R.id.area_buttons);
        assertFalse(rowWith(again, R.id.area_main_button, "Modena").findViewById(R.id.area_conf_button).isEnabled());

        // The conf button of an area still on opens SettingsLinesActivity for that area's lines.
        rowWith(again, R.id.area_main_button, "Reggio Emilia").findViewById(R.id.area_conf_button).performClick();
        SettingsLinesActivity lines = (SettingsLinesActivity) Host.next(settings, 5000);
        ViewGroup groups = lines.findViewById(R.id.scrollViewContainer);
        assertTrue(Host.idleUntil(() -> groups.getChildCount() == 2 && !waiting(lines), 10000));
        assertEquals(Arrays.asList("Linee urbane", "Linee extraurbane"), texts(groups, R.id.notificationAreaGroupTextView));

        // one line on: its group stays off
        lineCheck(groups, "Linee urbane", "2").performClick();
        assertTrue(Host.idleUntil(() -> !waiting(lines) && lineCheck(groups, "Linee urbane", "2").isChecked(), 5000));
        assertFalse(groupCheck(groups, "Linee urbane").isChecked());
        assertFalse(lineCheck(groups, "Linee urbane", "1").isChecked());

        // the group on: all its lines on; one of them off again: the group is off
        groupCheck(groups, "Linee extraurbane").performClick();
        // Checking the group turns on every line in it, here 22 and 30.
        assertTrue(Host.idleUntil(() -> !waiting(lines) && lineCheck(groups, "Linee extraurbane", "22").isChecked(), 5000));
        assertTrue(lineCheck(groups, "Linee extraurbane", "30").isChecked());
        assertTrue(groupCheck(groups, "Linee extraurbane").isChecked());
        lineCheck(groups, "Linee extraurbane", "30").performClick();
        assertTrue(Host.idleUntil(() -> !waiting(lines) && !groupCheck(groups, "Linee extraurbane").isChecked(), 5000));
        assertTrue(lineCheck(groups, "Linee extraurbane", "22").isChecked());
        assertFalse(lineCheck(groups, "Linee extraurbane", "30").isChecked());
    }

    private static ViewGroup group(ViewGroup groups, String title) {
        // The group row found by its title is itself a ViewGroup holding the group CheckBox and
        // the line container.
        return (ViewGroup) rowWith(groups, R.id.notificationAreaGroupTextView, title);
    }

    private static CheckBox groupCheck(ViewGroup groups, String title) {
        return group(groups, title).findViewById(R.id.notificationAreaGroupCheckBox);
    }

    private static CheckBox lineCheck(ViewGroup groups, String title, String line) {
        // Lines are searched only inside their own group's container, so the same line name in
        // another group is never matched.
        ViewGroup container = group(groups, title).findViewById(R.id.notificationLinesContainer);
        return rowWith(container, R.id.line_name, line).findViewById(R.id.line_check);
    }

    /** The app's favourites: a stop counts once whatever the instance, and one with its palina removes it. */
    @Test
    public void favouriteStopsAreMatchedByPalina() {
        // home() only starts the app; the calls below go to remoteSettings directly, with no UI.
        home();
        // One-element arrays let the lambdas pass results out; null means no callback yet, which
        // idleUntil polls for.
        Boolean[] result = new Boolean[1];
        Stops[] cached = new Stops[1];
        // cached keeps the Stops given to this first listener; the later size checks read that
        // same object, so they pass only if the app updates it in place.
        app().remoteSettings().retrieveFavoriteStops((ok, e, data, raw) -> { result[0] = ok; cached[0] = data; });
        assertTrue(Host.idleUntil(() -> result[0] != null, 5000));

        result[0] = null;
        // A fresh Stop instance with palina MO1003 is added, and the listener reports true.
        app().remoteSettings().addFavoriteStop(stop("MO1003", "Duomo"), (ok, e, data, raw) -> result[0] = ok);
        assertTrue(Host.idleUntil(() -> result[0] != null, 5000));
        assertTrue(result[0]);

        result[0] = null;
        // A second add, with yet another instance but the same palina, reports false and the list
        // still holds one stop.
        app().remoteSettings().addFavoriteStop(stop("MO1003", "Duomo"), (ok, e, data, raw) -> result[0] = ok);
        assertTrue(Host.idleUntil(() -> result[0] != null, 5000));
        assertFalse(result[0]);
        assertEquals(1, cached[0].getFermate().size());

        result[0] = null;
        // Removing with a third instance still matches by palina and empties both the kept list
        // and the server's.
        app().remoteSettings().removeFavoriteStop(stop("MO1003", "Duomo"), (ok, e, data, raw) -> result[0] = ok);
        assertTrue(Host.idleUntil(() -> result[0] != null, 5000));
        assertTrue(result[0]);
        assertEquals(0, cached[0].getFermate().size());
        assertEquals(0, server("preferiti/fermate").getAsJsonArray("fermate").size());
    }

    /** A stop added before the favourites were ever loaded: the listener gets the server's list. */
    @Test
    public void aFavouriteAddedBeforeTheListIsLoadedIsListed() {
        home();
        Stops[] listed = new Stops[1];
        // No retrieve is done first. On failure the lambda stores an empty Stops, so the wait
        // still ends and the get(0) below fails.
        app().remoteSettings().addFavoriteStop(stop("MO1003", "Duomo"), (ok, e, data, raw) -> listed[0] = ok ? data : new Stops());
        assertTrue(Host.idleUntil(() -> listed[0] != null, 5000));
        assertEquals("MO1003", listed[0].getFermate().get(0).getPalina());
    }

    private static Stop stop(String palina, String nome) {
        // Only palina and nome are set, which is all the matching above needs.
        Stop s = new Stop();
        s.setPalina(palina);
        s.setNome(nome);
        return s;
    }

    @Test
    public void addressSuggestionsChangeOnlyWithTheDropdownsNotice() throws Exception {
        SettingsActivity settings = openSettings(home());
        settings.findViewById(R.id.autoCompleteTextView).performClick();
        AddressActivity address = (AddressActivity) Host.next(settings, 5000);
        AutoCompleteTextView input = address.findViewById(R.id.autoCompleteTextView);
        input.requestFocus();
        input.setText("Stazione");
        address.findViewById(R.id.btnSearchResults).performClick();
        assertTrue(Host.idleUntil(input::isPopupShowing, 10000));
        // The first search's suggestion count, more than one, is the baseline for the second
        // search.
        int shown = input.getAdapter().getCount();
        assertTrue(shown > 1);

        // a second search: the worker's answer reaches the shown list only on the UI thread
        input.setText("Policlinico");
        address.findViewById(R.id.btnSearchResults).performClick();
        // The sleep runs on the test thread without idling the main looper, so no UI-thread update
        // can land and the count must still equal the first search's.
        Thread.sleep(500);
        assertEquals(shown, input.getAdapter().getCount());
        // Once idleUntil lets the UI thread run, the second search's single result replaces the
        // list.
        assertTrue(Host.idleUntil(() -> input.getAdapter().getCount() == 1, 5000));
    }

    @Test
    public void serverDownShowsTheReloadSnackbar() {
        Activity home = home();
        // The server stops after home has loaded, so only the requests made by the settings page
        // fail.
        StandInServer.get().stop();
        SettingsActivity settings = openSettings(home);
        String message = settings.getString(R.string.no_connection_snackbar_message);
        // The no-connection snackbar text must appear somewhere on screen, and the wait view must
        // be hidden again after the failure.
        assertTrue(Host.idleUntil(() -> Host.screenText(settings).contains(message), 10000));
        assertFalse(waiting(settings));
    }
}
