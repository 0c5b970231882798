/*
 * Exercises the home screen's section buttons and its side menu through Robolectric. setUp boots
 * Host, launches with a token, keeps the activity that Host.next returns, and waits until the menu
 * has more than its three fixed rows; tearDown shuts Host down after each test. The helpers
 * titles, row and badge read each row's button_text and button_counter views. Each test reads the
 * rows through these helpers, then clicks them and checks the intents started, the icon
 * downloader's listener reports, or the menu badges.
 */
package it.dallania.seta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import it.dallania.seta.activities.HomeActivity;
import it.dallania.seta.activities.LoginActivity;
import it.dallania.seta.activities.SettingsActivity;
import it.dallania.seta.activities.TicketValidationActivity;
import it.dallania.seta.activities.TimeTableActivity;
import it.dallania.seta.activities.WebViewActivity;
import it.dallania.seta.interfaces.IDownloader;
import it.dallania.seta.model.Section;
import standin.Host;

/** Home buttons and the side menu, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeMenuTest {

    /**
     * Set anew by setUp before each test and shared by the helpers' callers; it is the launched
     * app's home screen, and the first test checks that it is a HomeActivity.
     */
    private Activity home;

    @Before
    public void setUp() throws Exception {
        Host.boot();
        home = Host.next(Host.launch("token-home"), 20000);
        // More than three means section rows have joined the three fixed entries (menu, login,
        // ticket validation) that the menu test expects first.
        Host.idleUntil(() -> menuTitles(home).size() > 3, 5000);
    }

    @After
    public void tearDown() {
        // Run after every test, so the next setUp boots from scratch.
        Host.shutdown();
    }

    /**
     * Keeps the order of the container's children; a child without a button_text view fails with a
     * NullPointerException on getText.
     */
    private static List<String> titles(ViewGroup container) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++)
            out.add(((TextView) container.getChildAt(i).findViewById(R.id.button_text)).getText().toString());
        return out;
    }

    private static List<String> menuTitles(Activity a) {
        return titles(a.findViewById(R.id.menu_entries_container));
    }

    /**
     * Returns the first row whose label matches exactly; throwing AssertionError makes a missing
     * row fail the test with the title in its message.
     */
    private static View row(ViewGroup container, String title) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View v = container.getChildAt(i);
            if (title.contentEquals(((TextView) v.findViewById(R.id.button_text)).getText())) return v;
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * An INVISIBLE or GONE counter yields "", so callers test for an empty badge rather than for
     * visibility.
     */
    private static String badge(View row) {
        TextView c = row.findViewById(R.id.button_counter);
        return c.getVisibility() == View.VISIBLE ? c.getText().toString() : "";
    }

    @Test
    public void homeShowsItsSectionsByPositionAndOpensThem() {
        assertTrue(home instanceof HomeActivity);
        ViewGroup buttons = home.findViewById(R.id.home_buttons_container);
        assertEquals(Arrays.asList("Orari", "Percorso", "Tariffe", "Rivendite", "Ricarica", "Sanzioni", "News", "Infotraffico"),
                titles(buttons));

        row(buttons, "Orari").performClick();
        // getNextStartedActivity takes the intent off the queue, so the read after the News click
        // sees the News intent, not the Orari one again.
        Intent timetable = shadowOf(home).getNextStartedActivity();
        assertEquals(TimeTableActivity.class.getName(), timetable.getComponent().getClassName());
        // Orari opens the timetable for section id 3.
        assertEquals(3, timetable.getExtras().getInt("extra_section_id"));

        row(buttons, "News").performClick();
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://localhost:18765/pages/news", web.getStringExtra("extra_webview_url"));
    }

    @Test
    public void menuHasTheFixedEntriesThenTheSectionsAndOpensEach() {
        List<String> menu = menuTitles(home);
        // Three entries come from string resources, then the sections under their menu titles,
        // which differ from the home labels (for example "Orari e fermate" against "Orari"), and
        // "Impostazioni" comes last.
        assertEquals(Arrays.asList(home.getString(R.string.home_page_menu), home.getString(R.string.login_page_title_not_logged),
                home.getString(R.string.home_page_ticket_validation), "Orari e fermate", "Calcola percorso", "Calcola tariffa",
                "Punti vendita", "Ricarica abbonamento", "Paga sanzione", "News", "Infotraffico", "Impostazioni"), menu);

        ViewGroup entries = home.findViewById(R.id.menu_entries_container);
        // Each pair is an entry's title and the activity class its click must start.
        Object[][] expected = {
                {home.getString(R.string.login_page_title_not_logged), LoginActivity.class},
                {home.getString(R.string.home_page_ticket_validation), TicketValidationActivity.class},
                {"Impostazioni", SettingsActivity.class},
                {"Infotraffico", WebViewActivity.class}};
        androidx.drawerlayout.widget.DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        for (Object[] e : expected) {
            // The drawer is opened again for every entry, and its open state is awaited before the
            // row is clicked.
            home.findViewById(R.id.toolbarMenuImageView).performClick();
            assertTrue(Host.idleUntil(() -> drawer.isDrawerOpen(home.findViewById(R.id.nav_view)), 5000));
            row(entries, (String) e[0]).performClick();
            // A one-element array lets the lambda store the intent, since a lambda can only
            // capture effectively final locals.
            Intent[] started = new Intent[1];
            assertTrue((String) e[0], Host.idleUntil(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null, 5000));
            assertEquals(((Class<?>) e[1]).getName(), started[0].getComponent().getClassName());
        }
    }

    @Test
    public void theIconDownloaderReportsEachRoundAfterACancelAndARefresh() {
        SetaApplication app = (SetaApplication) RuntimeEnvironment.getApplication();
        IDownloader<Bitmap> d = app.getBitmapDownloader(home);
        Section s = app.getStructure().getList().get(0);
        List<Boolean> done = new ArrayList<>();
        // Records the ok flag of every blocking-listener report; the later waits count these
        // entries.
        d.setOnDownloadedAllBlockingListener((ok, dw) -> done.add(ok));
        d.setOnDownloadedAllFreeListener((ok, dw) -> { });
        d.addUrl(s.getIcon_home(), true);
        d.cancelUrl(s.getIcon_home()); // while it downloads: both groups are done
        d.setOnDownloadedAllFreeListener(null); // before that report runs, as a pause does
        d.addUrl(s.getIcon_menu(), true);
        // Two reports are expected: one for the round ended by the cancel and one for the menu
        // icon, both true.
        assertTrue(Host.idleUntil(() -> done.size() == 2, 10000));
        assertEquals(Arrays.asList(true, true), done);
        assertNotNull(d.getResource(s.getIcon_menu()));
        // A refresh of an icon already held must produce a third report.
        d.refreshUrl(s.getIcon_menu());
        assertTrue(Host.idleUntil(() -> done.size() == 3, 10000));
    }

    @Test
    public void theStructureRefreshUpdatesTheMenuBadges() throws Exception {
        // Built directly with section id 2; setup() takes it through create, start and resume.
        ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(home, SettingsActivity.class).putExtra("extra_section_id", 2)).setup();
        Activity settings = c.get();
        ViewGroup entries = settings.findViewById(R.id.menu_entries_container);
        assertTrue(Host.idleUntil(() -> entries.getChildCount() > 3 && !badge(row(entries, "News")).isEmpty(), 10000));
        // The News row starts with a badge of 3.
        assertEquals("3", badge(row(entries, "News")));

        // the news page read on this device, as the web view would load it
        String deviceId = ((SetaApplication) RuntimeEnvironment.getApplication()).getMyDeviceId();
        // Opening the page with this device's id is what the test uses to mark the news as read.
        new URL("http://localhost:18765/pages/news?id_dispositivo=" + deviceId).openStream().close();

        // Pausing and resuming the settings screen is expected to reload the menu, after which
        // News shows no badge while Infotraffico still shows 2.
        c.pause().resume();
        assertTrue(Host.idleUntil(() -> badge(row(entries, "News")).isEmpty(), 10000));
        assertEquals("2", badge(row(entries, "Infotraffico")));
    }
}
