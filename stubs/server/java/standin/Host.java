/*
 * Stand-in for the host of the app: the Android device (here Robolectric) and what Firebase does on
 * it. It starts the stand-in server, initialises Firebase as its init provider would, hands the app a
 * push token as Firebase would, and drives the activities the app starts. Used by the start command
 * (StartApp) and the tests.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.FirebaseApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import it.dallania.seta.activities.MainActivity;
import it.dallania.seta.helpers.RemoteSettingsManager;
import it.dallania.seta.notifications.firebase.MessagingService;

public final class Host {

    private Host() {
    }

    /** What the host draws the windows without a surface on. */
    private static Bitmap frame;

    /**
     * Starts the stand-in server and Firebase, on a device whose clock shows the real time (the
     * framework's clock starts in 1970; the app reads it too, see robolectric.properties).
     */
    public static void boot() throws Exception {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        ShadowChoreographer.setPaused(true);
        newProcess();
        StandInServer.get().reset();
        StandInServer.get().start();
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty())
            FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
    }

    /**
     * Each run is a new process of the app: the app's process-wide caches (which keep the
     * Application they were made with) start empty, as they would on a device, and so does the
     * snackbar queue (an earlier run's endless snackbar would keep every new one waiting).
     */
    private static void newProcess() throws ReflectiveOperationException {
        Field settings = RemoteSettingsManager.class.getDeclaredField("instance");
        settings.setAccessible(true);
        settings.set(null, null);
        Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);
    }

    public static void shutdown() {
        StandInServer.get().stop();
        FirebaseApp.clearInstancesForTest();
        Glide.tearDown();
    }

    /** What Firebase does when it gets a push token: MessagingService.onNewToken. */
    public static void newToken(String token) {
        Robolectric.buildService(MessagingService.class).create().get().onNewToken(token);
    }

    /** Runs the main looper (and its clock) until the condition holds, while other threads work. */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawWindowsWithoutSurface();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /**
     * A device draws each window on screen on its frames. In Robolectric's native graphics a window
     * has no surface and draws nothing, so what moves from frame to frame (the drawer sliding open)
     * would stand still: after each step of the looper the host draws those windows itself. The
     * windows of the legacy graphics draw by themselves and are left alone.
     */
    private static void drawWindowsWithoutSurface() {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            ViewRootImpl window = root.getViewRootImpl();
            if (window == null || window.mSurface.isValid() || !root.isShown() || root.getWidth() == 0 || root.getHeight() == 0)
                continue;
            if (frame == null || frame.getWidth() != root.getWidth() || frame.getHeight() != root.getHeight())
                frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(frame));
        }
    }

    /** The app's start: a token, then MainActivity; returns the splash. */
    public static MainActivity launch(String token) {
        newToken(token);
        return show(Robolectric.buildActivity(MainActivity.class)).get();
    }

    /**
     * Brings an activity up as the foreground one of a device: its window visible and focused, as
     * the window manager makes it (drop-downs such as the address suggestions show only there).
     */
    public static <T extends Activity> ActivityController<T> show(ActivityController<T> controller) {
        controller.setup();
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay()); // its first frame
        ViewRootImpl window = controller.get().getWindow().getDecorView().getViewRootImpl();
        if (window == null) return controller; // finished before it showed, as the splash may
        window.dispatchAppVisibility(true);
        return controller.windowFocusChanged(true);
    }

    /** Waits for the activity to start another one, and brings that one up. */
    public static Activity next(Activity from, long timeoutMs) {
        Intent[] intent = new Intent[1];
        idleUntil(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null, timeoutMs);
        if (intent[0] == null) return null;
        return open(intent[0]);
    }

    /** Brings up the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return show(Robolectric.buildActivity(c, intent)).get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Texts of the visible views of the activity, one a line. */
    public static String screenText(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE || v.getAlpha() == 0f) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) sb.append(t).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
        }
    }
}
