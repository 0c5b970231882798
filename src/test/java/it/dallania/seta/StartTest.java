/*
 * Drives the app's start under Robolectric and checks what it leaves behind: a device id known to
 * StandInServer, a loaded structure and the home screen. Each test launches MainActivity through
 * Host.launch with a token, then follows the chain of started activities with Host.next. The
 * assertions then read the application object and the server after the last hop. Every test runs
 * between Host.boot and Host.shutdown, and may stop the server or make it forget a device within
 * its own run.
 */
package it.dallania.seta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.dallania.seta.activities.HomeActivity;
import it.dallania.seta.activities.MainActivity;
import standin.Host;
import standin.StandInServer;

/** The app's start: splash, device registration, structure, home. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        Host.boot();
    }

    @After
    public void tearDown() {
        Host.shutdown();
    }

    /**
     * Robolectric's application object is cast to the app's SetaApplication, which holds the
     * device id and the structure that the start fills in.
     */
    private static SetaApplication app() {
        return (SetaApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void splashRegistersTheDeviceAndOpensHome() {
        // The first activity the splash starts must already be home, with no screen in between.
        Activity home = Host.next(Host.launch("token-1"), 20000);
        assertTrue(home instanceof HomeActivity);
        assertTrue(StandInServer.get().isKnownDevice(app().getMyDeviceId()));
        assertNotNull(app().getStructure());
        assertTrue(Host.screenText(home).contains("Orari"));
    }

    @Test
    public void serverDownShowsRetryAndRetryStartsAgain() throws Exception {
        // The server is stopped before launch, so the splash's request fails. The test then polls
        // until the retry label appears anywhere in the splash's text.
        StandInServer.get().stop();
        MainActivity splash = Host.launch("token-2");
        assertTrue(Host.idleUntil(() -> Host.screenText(splash).contains(splash.getString(R.string.retry)), 20000));

        // The server is restarted before the tap so that the start the retry opens can reach it.
        StandInServer.get().start();
        View retry = findText(splash.getWindow().getDecorView(), splash.getString(R.string.retry));
        retry.performClick();
        // Retry finishes the splash and starts a fresh MainActivity instead of retrying in place.
        // That second splash must then reach home on its own.
        assertTrue(splash.isFinishing());
        Activity again = Host.next(splash, 5000);
        assertTrue(again instanceof MainActivity);
        assertTrue(Host.next(again, 20000) instanceof HomeActivity);
    }

    @Test
    public void aForgottenDeviceIdIsRegisteredAgain() {
        Host.next(Host.launch("token-3"), 20000);
        String first = app().getMyDeviceId();
        // The id is dropped on the server side while the app keeps it. The next launch with the
        // same token must then end with a new id that the server knows.
        StandInServer.get().forgetDevice(first);

        Activity home = Host.next(Host.launch("token-3"), 20000);
        assertTrue(home instanceof HomeActivity);
        assertNotEquals(first, app().getMyDeviceId());
        assertTrue(StandInServer.get().isKnownDevice(app().getMyDeviceId()));
    }

    /**
     * Searches the view tree depth-first for the first TextView whose text equals text exactly,
     * and returns null when none matches. A caller that clicks the result without checking it
     * fails with a NullPointerException if the label is missing.
     */
    static View findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = findText(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }
}
