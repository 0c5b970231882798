/*
 * Opens app screens from menu ids or MenuPage values, using the bundles built by IntentHelper.
 * goByMenuId resolves an id either through Const.StaticPages or through the type of the Section in
 * the app structure. goByMenuPage and start then build an explicit Intent that carries the bundle.
 * goByResultPage starts a screen for a result, and goBackWithResult returns one. The reset page
 * shown over MainActivity waits for a retry tap instead of opening at once.
 */
package it.dallania.seta.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import it.dallania.seta.Const;
import it.dallania.seta.R;
import it.dallania.seta.SetaApplication;
import it.dallania.seta.activities.MainActivity;
import it.dallania.seta.activities.WebViewActivity;
import it.dallania.seta.model.Section;

import java.util.Map;

/**
 * Made per activity through from(). The constructor records the current screen's menu id so that
 * navigating to it again does nothing, unless it is restarted.
 */
public class Navigator extends IntentHelper {

    /**
     * Stays 0 when the current activity is neither a static page nor a WebViewActivity.
     */
    private int mCurrentPageMenuId;

    public boolean goByMenuId(int menuId) {
        return goByMenuId(menuId, false);
    }

    /**
     * Returns true without navigating when already on that page (unless restartSame) or when menuId
     * is 0. Static pages are checked before section types. With restartSame the current activity
     * finishes before the new one starts.
     */
    public boolean goByMenuId(int menuId, boolean restartSame) {
        if ((menuId == mCurrentPageMenuId && !restartSame) || menuId == 0) {
            return true;
        }

        // Looked up before the static-page check, so a static page also gets the section id when
        // the structure has a section with that id; a null section gives a null bundle, and start
        // then adds no extras.
        Section section = app().getStructure().getSectionById(menuId);

        if (Const.StaticPages.containsKey(menuId)) {
            if (restartSame) activity().finish();
            start(Const.StaticPages.get(menuId), makeDefaultBundle(section));
            return true;
        }

        boolean ret = false;
        // An unknown id or a section with no type returns false without logging; any type other
        // than WEBVIEW or EXTERNAL is logged and returns false.
        if (section!=null && section.getType()!=null){
            switch (section.getType()){
                case WEBVIEW:
                    // ret takes goByMenuPage's result, which is true when the WEBVIEW page has a
                    // destination.
                    ret = goByMenuPage(Const.MenuPage.WEBVIEW, makeWebViewBundle(section));
                    break;
                case EXTERNAL:
                    // As in the side menu, an EXTERNAL section opens nothing.
                    break;
                default:
                    activity().TEST("Unrecognized navigator destination");
                    return false;
            }
        }

        return ret;
    }

    /**
     * Same as makeDefaultBundle plus the URL, which analyzeSourceIntentWebUrl reads back.
     */
    public Bundle makeWebViewBundle(Section section) {
        Bundle bundle;
        if (section == null) {
            bundle = null;
        } else {
            bundle = new Bundle();
            bundle.putString("extra_webview_url", section.getWebview_url());
            bundle.putInt("extra_section_id", section.getId());
        }

        return bundle;
    }

    public boolean goByMenuPage(Const.MenuPage menuPage) {
        return goByMenuPage(menuPage, null);
    }

    public boolean goByMenuPage(Const.MenuPage menuPage, Bundle bundle) {
        if (menuPage != null && menuPage.getDest() != null) {
            // Over MainActivity the reset page is not opened straight away: an indefinite snackbar
            // over the splash image waits for the user to press retry.
            if ((activity() instanceof MainActivity) && Const.APP_RESET_PAGE.equals(menuPage)) {
                Snackbar snackbar = Snackbar.make(activity().findViewById(R.id.splash_img), mContext.getString(R.string.generic_error), Snackbar.LENGTH_INDEFINITE)
                        .setAction(mContext.getString(R.string.retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                activity().finish();     // trigger the restart
                                // The listener captures menuPage and bundle, so retry reopens the
                                // same destination with the same extras.
                                start(menuPage.getDest(), bundle);
                            }
                        });
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(mContext, R.color.dark_background));
                TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                TextView action = snackbar.getView().findViewById(R.id.snackbar_action);
                Typeface tf = ResourcesCompat.getFont(mContext, R.font.lato_regular);
                // The same font is set on the message and on the action button.
                textView.setTypeface(tf);
                action.setTypeface(tf);
                snackbar.show();
            } else {
                // Elsewhere, the reset page finishes the current activity before starting its
                // destination.
                if (Const.APP_RESET_PAGE.equals(menuPage)) activity().finish();
                start(menuPage.getDest(), bundle);
            }
            // Returns true whenever a destination exists, even when only the snackbar was shown.
            return true;
        }

        return false;
    }

    private void start(Class cls) {
        start(cls, null);
    }

    private void start(Class cls, Bundle bundle) {
        if (activity() == null){return;}

        Intent intent = makeIntent(cls);
        // An empty bundle is not attached to the Intent.
        if (bundle!=null && !bundle.isEmpty()) {
            intent.putExtras(bundle);
        }

        activity().startActivity(intent);
    }

    private Intent makeIntent(Class cls) {
        // Null when there is no activity or no class.
        return (activity()==null || cls==null) ? null : new Intent(activity(), cls);
    }

    private Navigator(Context context) {
        super(context);
        findCurrentPage();
    }

    private void findCurrentPage() {
        mCurrentPageMenuId = 0;

        if (activity() == null) return;

        Class currentClass = activity().getClass();
        // containsValue is checked first, so the loop runs only when a match exists; when several
        // ids map to the same class, the first entry met wins.
        if (Const.StaticPages.containsValue(currentClass)) {
            // check if it is a static page first...
            for (Map.Entry<Integer, Class> entry : Const.StaticPages.entrySet()) {
                if (entry.getValue().equals(currentClass)) {
                    mCurrentPageMenuId = entry.getKey();
                    break;
                }
            }
        } else if (activity() instanceof WebViewActivity) {
            // ...otherwise check if it is a menu page
            mCurrentPageMenuId = ((WebViewActivity)activity()).getMenuId();
        }
    }

    public static Navigator from(Activity activity){
        return activity == null ? null : new Navigator(activity);
    }

    public static Navigator from(Fragment fragment){
        // Uses the fragment's host activity, and gives null while the fragment has none.
        return fragment == null || fragment.getActivity() == null ? null : new Navigator(fragment.getActivity());
    }

    protected SetaApplication app() {
        // The cast requires the application object to be a SetaApplication.
        return activity() == null ? null : (SetaApplication) activity().getApplicationContext();
    }

    public void restartSame(int menuId) {
        // restartSame=true skips the same-page check and finishes the current activity first.
        goByMenuId(menuId, true);
    }

    public void goBackWithResult(boolean result, Bundle bundle) {
        // Maps the flag to RESULT_OK or RESULT_CANCELED, which isResultOk checks on the receiving
        // side.
        int res = result ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        Intent intent = new Intent().putExtras(bundle);

        activity().setResult(res, intent);
        activity().finish();
    }

    public boolean goByResultPage(Const.MenuPage menuPage, int resultIndex, Bundle bundle) {
        if (activity() == null) {
            return false;
        }

        Intent intent = makeIntent(menuPage.getDest());

        if (bundle != null && !bundle.isEmpty()) {
            intent.putExtras(bundle);
        }

        // resultIndex becomes the request code that comes back to onActivityResult.
        activity().startActivityForResult(intent, resultIndex);
        return true;
    }

    public void quit() {
        // finishAffinity closes this activity together with those below it in the task that share
        // its affinity.
        activity().finishAffinity();
    }

    public boolean isResultOk(int resultCode) {
        return resultCode == Activity.RESULT_OK;
    }
}
