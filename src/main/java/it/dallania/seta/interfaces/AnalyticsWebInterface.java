/*
 * Reports screen changes from WebView JavaScript to Firebase Analytics. Each screen name is
 * prefixed with the host activity's page title, which is uppercased once at construction.
 */
package it.dallania.seta.interfaces;

import android.content.Context;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.google.firebase.analytics.FirebaseAnalytics;

import it.dallania.seta.activities.WebViewActivity;

public class AnalyticsWebInterface {
    public static final String TAG = "AnalyticsWebInterface";

    private Context mContext;
    private FirebaseAnalytics mAnalytics;
    private String mPageTitle;

    /** Instantiate the interface and set the context */
    public AnalyticsWebInterface(Context c) {
        mContext = c;
        // The context must be a WebViewActivity whose page title is non-null, since the title is
        // cast and uppercased right here.
        mPageTitle = ((WebViewActivity)mContext).getPageTitle().toUpperCase ();
    }

    @JavascriptInterface
    public void setScreenName(String oldScreen, String newScreen) {
        if (newScreen != null) {
          // A null newScreen logs nothing; a title of "Orari" with screen "mappa" yields "ORARI
          // MAPPA" for both the current screen and the event's page_name.
          FirebaseAnalytics.getInstance (mContext).setCurrentScreen ((WebViewActivity)mContext, mPageTitle + " " + newScreen.toUpperCase (), null);
          Bundle bundle = new Bundle ();
          bundle.putString ("page_name", mPageTitle + " " + newScreen.toUpperCase ());
          FirebaseAnalytics.getInstance (mContext).logEvent ("Schermata", bundle);
        }
    }
}
