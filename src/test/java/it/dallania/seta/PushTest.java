/*
 * Robolectric tests that feed the app's Firebase messaging service with hand-built data messages
 * and check the system notifications, home-screen badges and WebViewActivity pages that follow.
 * Each test runs between Host.boot and Host.shutdown, and tearDown also empties the application's
 * notification, news and traffic-info lists so messages from one test never reach the next. The
 * helpers build a message (push), find a home row and its counter (row, badge), fetch a served
 * page (read) and pull a link from its HTML (link); the tests then hand that link to the WebView's
 * client. Four of the six tests start by launching MainActivity with a token through Host.launch
 * and waiting for the screen it opens next.
 */
package it.dallania.seta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import it.dallania.seta.activities.HomeActivity;
import it.dallania.seta.activities.MainActivity;
import it.dallania.seta.activities.WebViewActivity;
import it.dallania.seta.helpers.NotificationHelper;
import it.dallania.seta.notifications.firebase.MessagingService;
import standin.Host;
import standin.StandInServer;

/** Push messages, the push token, and the web pages of the webview sections and notifications. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Base of every detail_url pushed and every WebView address expected; read() fetches pages
     * from the same address, so a server must answer there while a test runs.
     */
    private static final String PAGES = "http://localhost:18765/pages/";

    @Before
    public void setUp() throws Exception {
        Host.boot();
    }

    @After
    public void tearDown() {
        Host.shutdown();
        // the received notifications live in static lists
        app().getAllNotifications().clear();
        app().getAllNews().clear();
        app().getAllTrafficInfo().clear();
    }

    private static SetaApplication app() {
        // The cast throws ClassCastException unless the test application is a SetaApplication;
        // every helper reaches the app's lists, token and device id through it.
        return (SetaApplication) RuntimeEnvironment.getApplication();
    }

    /** A data message as Firebase hands it to the service: a RemoteMessage over the message's extras. */
    private static void push(String... keysAndValues) {
        Bundle extras = new Bundle();
        // Every message carries the same sender and a message id taken from System.nanoTime, so
        // two pushes in one test get different ids.
        extras.putString("from", "123456789012");
        extras.putString("google.message_id", "0:" + System.nanoTime());
        // Arguments are read in key/value pairs, e.g. push("title", "A", "message", "B") stores
        // title=A and message=B; an odd count throws ArrayIndexOutOfBoundsException on the last
        // key.
        for (int i = 0; i < keysAndValues.length; i += 2)
            extras.putString(keysAndValues[i], keysAndValues[i + 1]);
        // A new service instance is created for each push, and onMessageReceived is called
        // directly on the test thread; the assertions right after push rely on the notification
        // already being posted when it returns.
        Robolectric.buildService(MessagingService.class).create().get().onMessageReceived(new RemoteMessage(extras));
    }

    private static NotificationManager notifications() {
        return app().getSystemService(NotificationManager.class);
    }

    /**
     * Only direct children are scanned, and the first whose button_text matches exactly wins; a
     * child without that view throws NullPointerException.
     */
    private static View row(ViewGroup container, String title) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View v = container.getChildAt(i);
            if (title.contentEquals(((TextView) v.findViewById(R.id.button_text)).getText())) return v;
        }
        // A missing row fails the test with its title rather than returning null.
        throw new AssertionError("no row " + title);
    }

    private static String badge(Activity home, String title) {
        TextView c = row(home.findViewById(R.id.home_buttons_container), title).findViewById(R.id.button_counter);
        // A hidden counter reads as "", so "" means no count is shown on that row.
        return c.getVisibility() == View.VISIBLE ? c.getText().toString() : "";
    }

    /** The first link of the page whose address contains the text, as the WebView resolves it. */
    private static String link(String pageUrl, String html, String part) {
        // Only double-quoted href values are matched; single-quoted or unquoted links are never
        // found.
        Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        while (m.find())
            if (m.group(1).contains(part)) return URI.create(pageUrl).resolve(m.group(1)).toString();
        throw new AssertionError("no link " + part);
    }

    private static String read(String url) throws Exception {
        // The whole body is read and decoded as UTF-8, and try-with-resources closes the stream
        // even when reading fails.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void aPushOfEachTypeShowsANotificationThatOpensItsPageAndCountsOnHome() throws Exception {
        // The one-element array lets the lambda below keep the intent the splash starts; the wait
        // gives up after 20 seconds.
        MainActivity splash = Host.launch("token-push");
        Intent[] toHome = new Intent[1];
        assertTrue(Host.idleUntil(() -> (toHome[0] = shadowOf(splash).getNextStartedActivity()) != null, 20000));
        // The home screen is built from the splash's own intent, and setup() takes it through
        // create, start and resume.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, toHome[0]).setup();
        // Before any push the News counter is hidden.
        assertEquals("", badge(home.get(), "News"));

        // Both accepted types are pushed with the same content_id but different sections and
        // detail URLs.
        push("tipo_notifica", "news", "title", "Orari invernali", "message", "Dal 16 settembre gli orari invernali",
                "content_id", "1", "section_id", "20", "detail_url", PAGES + "news");
        push("tipo_notifica", "infotraffico", "title", "Lavori in Largo Garibaldi", "message", "Le linee 7 e 4 cambiano fermata",
                "content_id", "1", "section_id", "21", "detail_url", PAGES + "infotraffico");

        // Two notifications means the second push did not replace the first even though both have
        // content_id 1.
        assertEquals(2, shadowOf(notifications()).size());
        // The notification is picked by title; if several matched, the last one would be kept.
        android.app.Notification traffic = null;
        for (android.app.Notification n : shadowOf(notifications()).getAllNotifications())
            if ("Lavori in Largo Garibaldi".contentEquals(shadowOf(n).getContentTitle())) traffic = n;
        assertNotNull(traffic);
        assertEquals("Le linee 7 e 4 cambiano fermata", shadowOf(traffic).getContentText().toString());

        // The counts are checked only after a pause/resume cycle of the home screen.
        home.pause().resume();
        assertTrue(Host.idleUntil(() -> badge(home.get(), "News").equals("1") && badge(home.get(), "Infotraffico").equals("1"), 10000));

        // the user taps the traffic notification
        traffic.contentIntent.send();
        Intent tapped = shadowOf(app()).getNextStartedActivity();
        WebViewActivity page = (WebViewActivity) Host.open(tapped);
        assertEquals("Infotraffico", page.getPageTitle());
        WebView web = page.findViewById(R.id.webview);
        // The app opens the pushed detail_url with the query id_dispositivo set to this device's
        // id appended.
        assertEquals(PAGES + "infotraffico?id_dispositivo=" + app().getMyDeviceId(), shadowOf(web).getLastLoadedUrl());
    }

    /** The helper's second pending intent opens with the second extras. */
    @Test
    public void aNewerPendingIntentCarriesItsOwnExtras() {
        Bundle first = new Bundle(), second = new Bundle();
        first.putString("extra_webview_url", PAGES + "news");
        second.putString("extra_webview_url", PAGES + "infotraffico");
        // The first pending intent is built and dropped; only its effect on the second one is
        // checked.
        NotificationHelper.newPendingIntent(app(), WebViewActivity.class, HomeActivity.class, first);
        // Only the intents saved in the second pending intent are read; its entry at index 1 must
        // hold the second URL, not the first.
        Intent[] opened = shadowOf(NotificationHelper.newPendingIntent(app(), WebViewActivity.class, HomeActivity.class, second)).getSavedIntents();
        assertEquals(PAGES + "infotraffico", opened[1].getStringExtra("extra_webview_url"));
    }

    @Test
    public void aPushOfAnUnknownTypeOrWithNoTypeIsDropped() {
        // Waits up to 20 seconds for the splash to open its next screen before any push.
        Host.next(Host.launch("token-drop"), 20000);

        // "sciopero" is not one of the types the other test shows a notification for, and the next
        // message has no tipo_notifica key at all.
        push("tipo_notifica", "sciopero", "title", "Sciopero", "section_id", "20", "detail_url", PAGES + "news");
        push("title", "Senza tipo", "section_id", "20", "detail_url", PAGES + "news");

        // Neither message posts a system notification nor adds an entry to the app's list.
        assertEquals(0, shadowOf(notifications()).size());
        assertTrue(app().getAllNotifications().isEmpty());
    }

    @Test
    public void theSplashWaitsForAValidTokenAndATooShortOneIsNotStored() {
        // MainActivity is built directly instead of through Host.launch, so no token is supplied
        // at start.
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();

        // A two-character token: after the main looper is idled the stored token is still "" and
        // the splash has started nothing.
        Host.newToken("ab");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", app().getMsgToken());
        assertNull(shadowOf(splash).peekNextStartedActivity());

        // Three characters are accepted, and the token is readable at once without idling the
        // looper.
        Host.newToken("abc");
        assertEquals("abc", app().getMsgToken());
        assertTrue(Host.next(splash, 20000) instanceof HomeActivity);
        // Reaching home also leaves the server knowing this device's id.
        assertTrue(StandInServer.get().isKnownDevice(app().getMyDeviceId()));
    }

    @Test
    public void aWebviewSectionShowsItsPageHandsOnItsLinksAndGoesBackThroughItsHistory() throws Exception {
        Activity home = Host.next(Host.launch("token-web"), 20000);
        row(home.findViewById(R.id.home_buttons_container), "News").performClick();
        WebViewActivity page = (WebViewActivity) Host.next(home, 5000);
        WebView web = page.findViewById(R.id.webview);
        // The section page gets the same id_dispositivo query as a notification's page.
        String url = PAGES + "news?id_dispositivo=" + app().getMyDeviceId();
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals("News", page.getPageTitle());

        // the page as the WebView gets it; its links as the WebView hands them to the app's client
        String html = read(url);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A .pdf link is taken over by the client (true) and handed to an ACTION_VIEW intent
        // carrying the link as its data.
        String pdf = link(url, html, ".pdf");
        assertTrue(client.shouldOverrideUrlLoading(web, pdf));
        Intent viewer = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(Uri.parse(pdf), viewer.getData());

        String market = link(url, html, "market://");
        assertTrue(client.shouldOverrideUrlLoading(web, market));
        assertEquals(market, shadowOf(page).getNextStartedActivity().getDataString());

        // an ordinary link loads in the page; Back walks the page history before leaving
        shadowOf(web).pushEntryToHistory(url);
        String other = link(url, html, "/pages/infotraffico");
        // A link to another served page returns false, so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(web, other));
        // The wait view shows between onPageStarted and onPageFinished.
        client.onPageStarted(web, other, null);
        assertEquals(View.VISIBLE, page.findViewById(R.id.wait).getVisibility());
        shadowOf(web).pushEntryToHistory(other);
        client.onPageFinished(web, other);
        assertEquals(View.GONE, page.findViewById(R.id.wait).getVisibility());

        // The first Back returns to the first page without finishing; with no history left the
        // second Back finishes the activity.
        page.onBackPressed();
        assertFalse(page.isFinishing());
        assertEquals(url, web.getOriginalUrl());
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void aLinkWithNoConnectionOrAPdfWithNoReaderIsHeldWithAMessage() throws Exception {
        Activity home = Host.next(Host.launch("token-links"), 20000);
        row(home.findViewById(R.id.home_buttons_container), "News").performClick();
        WebViewActivity page = (WebViewActivity) Host.next(home, 5000);
        WebView web = page.findViewById(R.id.webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        String url = shadowOf(web).getLastLoadedUrl();
        String pdf = link(url, read(url), ".pdf");

        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        // The current network is kept so it can be put back for the second half of the test.
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the pdf link is still taken over, but only the no-connection
        // message appears and no viewer is started.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertTrue(client.shouldOverrideUrlLoading(web, pdf));
        assertTrue(Host.idleUntil(() -> Host.screenText(page).contains(page.getString(R.string.no_connection_snackbar_message)), 5000));
        assertNull(shadowOf(page).getNextStartedActivity());

        shadowOf(cm).setActiveNetworkInfo(network);
        // checkActivities(true) makes Robolectric throw ActivityNotFoundException when no activity
        // resolves an intent, so the pdf now ends in the no-reader message.
        shadowOf(app()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, pdf));
        assertTrue(Host.idleUntil(() -> Host.screenText(page).contains(page.getString(R.string.no_pdr_reader)), 5000));
    }
}
