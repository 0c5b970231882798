/*
 * The start command (README): the host's part and no more. Starts the stand-in server and Firebase,
 * hands the app a push token, launches MainActivity under Robolectric, waits for the home screen and
 * prints what it shows (and writes target/screen.png when Robolectric's native graphics can draw it).
 */
package standin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.boot();
        try {
            Activity splash = Host.launch("start-command-token");
            Activity home = Host.next(splash, 20000);
            if (home == null) throw new IllegalStateException("the home screen did not show");
            Host.idleUntil(() -> false, 1500);
            System.out.println("=== " + home.getClass().getSimpleName() + " ===");
            System.out.print(Host.screenText(home));
            System.out.println("=== end ===");
            try {
                View root = home.getWindow().getDecorView();
                Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(b));
                try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                    b.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("screen: target/screen.png");
            } catch (Throwable t) {
                System.out.println("no PNG of the screen: " + t);
            }
        } finally {
            Host.shutdown();
        }
    }
}
