package it.dallania.seta.helpers;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Runs the runnable the first time the drawer closes, and never again.
 */
public class DrawerClosedListener extends DrawerLayout.SimpleDrawerListener {

    private Runnable onClosed;

    public DrawerClosedListener(Runnable onClosed) {
        this.onClosed = onClosed;
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        Runnable r = onClosed;
        onClosed = null;
        if (r != null) r.run();
    }
}
