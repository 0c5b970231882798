/*
 * Abstract base for the app's activities that wires up a navigation drawer, view auto-binding,
 * instance-state hooks and small utilities. Overriding setContentView makes every layout load run
 * the same chain: inflate the layout, look up the navigation view and drawer, bind annotated view
 * fields, then unlock the drawer. The drawer fields set in that chain are shared by the open,
 * close, back-press and lock methods, which do nothing when the layout has no drawer. Saving and
 * restoring state goes through two package-private hooks, and the Navigator is created lazily the
 * first time the drawer opens or navigator() is called.
 */
package it.dallania.seta.base_classes;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Lifecycle;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import it.dallania.seta.Const;
import it.dallania.seta.R;
import it.dallania.seta.helpers.AutoFindViewHelper;
import it.dallania.seta.helpers.DrawerClosedListener;
import it.dallania.seta.helpers.Navigator;

import java.io.Serializable;
import java.lang.reflect.Array;

public abstract class ActivityBase extends AppCompatActivity {
    protected final String LOG_TAG = "ActivityBase";

    /************************************************************
     * Drawer
     ************************************************************/
    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;
    /**
     * Starts true and only changes when a navigation view exists, so it can stay true on layouts
     * without a drawer.
     */
    private boolean mNavigationAllowed = true;
    /**
     * Holds the most recent close callback so closeMenu can remove it before adding a new one,
     * which leaves at most one pending.
     */
    private DrawerClosedListener mLastDrawerClosedListener = null;
    private Navigator mNavigator;
    private Toolbar mToolbar;

    /************************************************************
     * Activity Life cycle
     ************************************************************/

    @Override
    public void setContentView(int layoutResID) {
        // The steps after super.setContentView depend on the layout being inflated, because
        // findViewById returns null before it. enableNavView must come after setNavView, since it
        // reads the fields that setNavView fills.
        overlayTitleBar();
        super.setContentView(layoutResID);
        setNavView(R.id.nav_view);
        autoFindViewIds();
        enableNavView();
    }

    private void overlayTitleBar() {
        getWindow();
    }

    /**
     * Reads versionName from the package manager. If the package is not found, it logs a warning
     * and formats an empty string instead.
     */
    private void setVersion(int viewId) {
        final TextView txtVersion = findViewById(viewId);
        if (txtVersion != null) {
            String appVersion = "";
            try {
                appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                Log.w(LOG_TAG, "Version not found");
            }
            txtVersion.setText(String.format(getString(R.string.app_version_format), appVersion));
        }

    }

    protected void setToolbar(int toolbarId) {
        mToolbar = this.<Toolbar>findViewById(toolbarId);

        if (mToolbar != null) {
            // Once the toolbar is the support action bar, getSupportActionBar returns it. The
            // title is hidden and the up arrow is shown.
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    protected void setNavView(int navigationViewId) {
        mNavigationView = this.<NavigationView>findViewById(navigationViewId);
        // With no navigation view the method returns before looking up the drawer, so
        // mDrawerLayout keeps its previous value (null on first load), and every drawer method
        // then does nothing.
        if (mNavigationView == null) return;
        mDrawerLayout = findViewById(R.id.drawer_layout);

        //version
        TextView txtVersion = mNavigationView.<TextView>findViewById(R.id.appVersionTextView);
        String ver = "v. 4.8.0 C86";
        txtVersion.setText(ver);

        //width
        mNavigationView.getLayoutParams().width = calcWidthPerc(Const.MENU_WIDTH_RATIO);

        //listener
        mNavigationView.setNavigationItemSelectedListener(
                menuItem -> {
                    // Only marks the item and closes the drawer; no navigation happens here.
                    // Returning true makes the item show as selected.
                    menuItem.setChecked(true);

                    if (mDrawerLayout != null) mDrawerLayout.closeDrawers();

                    return true;
                });

        //drawer listener
        if (mDrawerLayout != null) {
            mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {

                @Override
                public void onDrawerSlide(@NonNull View view, float v) {

                }

                @Override
                public void onDrawerOpened(@NonNull View view) {
                    FirebaseAnalytics.getInstance(ActivityBase.this).setCurrentScreen(
                            ActivityBase.this,
                            ActivityBase.this.getString(R.string.analytics_menu_title),
                            null);

                    // The Navigator is built on the first drawer opening at the latest, so later
                    // menu actions can use it.
                    initNavigator();
                }

                @Override
                public void onDrawerClosed(@NonNull View view) {

                }

                @Override
                public void onDrawerStateChanged(int i) {

                }
            });
        }
    }

    protected void initNavigator() {
        // Lazy, one-time creation; later calls reuse the same instance.
        if (mNavigator == null) mNavigator = Navigator.from(this);
    }

    public Navigator navigator() {
        initNavigator();
        return mNavigator;
    }

    protected void disableNavView() {
        if (mNavigationView != null) {
            mNavigationAllowed = false;
            mNavigationView.setVisibility(View.GONE);
            mNavigationView.setEnabled(false);
        }

        // The lock mode is applied even when the navigation view is missing, as long as a drawer
        // exists.
        if (mDrawerLayout != null) mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    protected void enableNavView() {
        if (mNavigationView != null) {
            mNavigationAllowed = true;
            mNavigationView.setVisibility(View.VISIBLE);
            mNavigationView.setEnabled(true);
        }

        if (mDrawerLayout != null) mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    protected boolean isNavViewEnabled() {
        return mNavigationAllowed;
    }

    protected void autoFindViewIds() {
        // The helper is built only for what its constructor does; the instance is not kept. The
        // content root is passed so the lookup covers the whole inflated layout.
        new AutoFindViewHelper(this, findViewById(android.R.id.content));
    }

    @Override
    public void onBackPressed() {
        // A back press on an open drawer only closes it; the activity is not finished.
        if (mDrawerLayout != null && isMenuShown()) {
            mDrawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    protected boolean isMenuShown() {
        // Only the drawer at the start edge counts as the menu.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.START);
    }

    /************************************************************
     * Utils
     ************************************************************/

    protected void toast(String message) {
        // Posting to the UI thread lets background threads call this.
        runOnUiThread(() -> Toast.makeText(ActivityBase.this, message, Toast.LENGTH_SHORT).show());

    }

    protected void toast(Object object) {
        if (object == null) {
            toast("Empty object");
        } else {
            // Arrays are unpacked one element per toast and recursively, so int[]{1, 2} shows "1"
            // and then "2". Array.get boxes primitives, which sends them back through this Object
            // overload.
            if (object.getClass().isArray()) {
                for (int i = 0; i < Array.getLength(object); i++) {
                    toast(Array.get(object, i));
                }
            } else {
                toast(object.toString());
            }
        }
    }

    public static float convertDpToPixel(float dp, Context context) {
        // The float cast avoids integer division: at 240 dpi the factor is 240/160 = 1.5, where
        // int division would give 1. At 480 dpi, 10 dp becomes 30 px.
        float px = dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return px;
    }

    public static float convertPixelsToDp(float px, Context context) {
        float dp = px / ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return dp;
    }

    /************************************************************
     * Instance save
     ************************************************************/

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState, @NonNull PersistableBundle outPersistentState) {
        Bundle bundle = new Bundle();

        // Subclass state goes into a fresh bundle first and is merged only if non-empty, before
        // super saves outState.
        saveInstanceState(bundle);
        if (!bundle.isEmpty())
            outState.putAll(bundle);

        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Bundle bundle = new Bundle();

        saveInstanceState(bundle);
        if (!bundle.isEmpty())
            outState.putAll(bundle);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Super restores view state first; then the subclass hook reads its own keys from the same
        // bundle.
        loadInstanceState(savedInstanceState);
    }

    /**
     * Package-private no-op hook, so only subclasses in this package can override it.
     */
    void saveInstanceState(Bundle bundle) {
    }

    void loadInstanceState(Bundle bundle) {
    }

    protected <T extends Serializable> void putExtra(Bundle bundle, String key, T value) {
        if (bundle == null) {
            return;
        }
        bundle.putSerializable(key, value);
    }

    protected <T extends Serializable> T getExtra(Bundle bundle, String key) {
        if (bundle == null) {
            return null;
        }
        // Unchecked cast: a stored value of another type fails with ClassCastException where the
        // caller assigns it, not here.
        return (T) bundle.getSerializable(key);
    }

    public <T extends Serializable> T getExtra(String key) {
        Intent intent = getIntent();
        // Returns null when there is no intent, no extras, or no value under the key.
        if (intent != null && intent.getExtras() != null)
            return getExtra(intent.getExtras(), key);

        return null;
    }

    /************************************************************
     * Lifecycle
     ************************************************************/

    protected boolean isTablet() {
        return getResources().getBoolean(R.bool.isTablet);
    }

    public void TEST(Object s) {
    }

    private void rotateScreenIfTablet() {
        if (isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // On tablets, landscape is requested before super.onCreate runs; other devices keep their
        // default orientation.
        rotateScreenIfTablet();
        super.onCreate(savedInstanceState);
    }


    /**
     * percent is a fraction, not a percentage: 0.8 on a 1080-pixel-wide screen gives (int) 864.0 =
     * 864, with decimals cut off.
     */
    public int calcWidthPerc(float percent) {
        if (getResources() == null) return 0;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return (int) (metrics.widthPixels * percent);
    }

    protected void closeMenu() {
        closeMenu(null);
    }

    protected void closeMenu(Runnable onClosedRunnable) {
        // Does nothing when there is no drawer or the menu is already closed. In that case the
        // runnable is dropped and never runs.
        if (mDrawerLayout == null) return;
        if (!isMenuShown()) return;
        mDrawerLayout.closeDrawers();
        if (onClosedRunnable != null) {
            if (mLastDrawerClosedListener != null)
                mDrawerLayout.removeDrawerListener(mLastDrawerClosedListener);

            // The listener is added after closeDrawers starts, so it wraps the runnable for the
            // drawer's closed event and replaces any earlier pending one.
            mLastDrawerClosedListener = new DrawerClosedListener(onClosedRunnable);
            mDrawerLayout.addDrawerListener(mLastDrawerClosedListener);
        }
    }

    protected void openMenu() {
        if (mDrawerLayout == null) return;
        if (isMenuShown()) return;
        // Opens only when closed, so repeated calls do not restart the animation.
        mDrawerLayout.openDrawer(Gravity.START);
    }

    public Lifecycle.State currentState() {
        return getLifecycle().getCurrentState();
    }

}
