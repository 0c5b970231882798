/*
 * Gives each screen of the app a shared toolbar, a side menu and common dialogs, on top of
 * ActivityBase. When a subclass calls setContentView, the toolbar and menu views are looked up and
 * each toolbar icon is shown or hidden through overridable visibility hooks. The menu is then
 * rebuilt from the application's Structure plus three fixed entries for home, login and ticket
 * validation. A menu tap reads the section id stored as the view's tag and opens a static page, a
 * web view or one of the fixed activities. Login state, tokens, names and the cart count are read
 * from and cleared in one private SharedPreferences file, and failed server responses become
 * snackbars or, for status 428, a blocking update dialog.
 */
package it.dallania.seta.base_classes;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import it.dallania.seta.Const;
import it.dallania.seta.R;
import it.dallania.seta.SetaApplication;
import it.dallania.seta.activities.CartActivity;
import it.dallania.seta.activities.HomeActivity;
import it.dallania.seta.activities.LoginActivity;
import it.dallania.seta.activities.PrivateAreaActivity;
import it.dallania.seta.activities.TicketValidationActivity;
import it.dallania.seta.activities.WebViewActivity;
import it.dallania.seta.annotations.AutoFindOnSuperClass;
import it.dallania.seta.exceptions.FailedResponseException;
import it.dallania.seta.exceptions.RemoteDeviceIdNotFoundException;
import it.dallania.seta.helpers.SettingsManager;
import it.dallania.seta.helpers.ViewHelper;
import it.dallania.seta.interfaces.IDownloader;
import it.dallania.seta.model.BadgeItem;
import it.dallania.seta.model.Section;
import it.dallania.seta.model.Structure;
import it.dallania.seta.viewholders.MenuViewHolder;
import it.dallania.seta.webservices.app.WebServicesManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity base dell'app.
 */

@AutoFindOnSuperClass
public abstract class SetaActivityBase extends ActivityBase {

    /**
     * Toolbar and menu view fields stay null until setContentView runs findViews, so they must not
     * be used before that call.
     */
    ImageView backImageView;
    ImageView menuImageView;
    ImageView menuCloseImageView;
    TextView toolbarTitle;
    ImageView imgCart, imgPersonalArea;
    /**
     * Public so code outside this class can update the cart badge text.
     */
    public TextView cartCounter;
    LinearLayout menuEntriesContainer;

    /**
     * Holds one holder per menu entry currently in menuEntriesContainer; createMenuButtons clears
     * and refills it on each rebuild.
     */
    List<MenuViewHolder> menuViewHolders = new ArrayList<>();

    /**
     * When true, onCreate keeps the soft keyboard hidden when the window opens; a subclass must
     * change it before super.onCreate runs for the change to count.
     */
    protected boolean noSoftInput = true;

    /**
     * lastJob is the runnable that abortJobOnUi removes from jobHandler; this class only cancels
     * jobs and never posts them.
     */
    protected Handler jobHandler;
    protected Runnable lastJob;

    /**
     * Set on the UI thread after the menu build: true when at least one shown section had no menu
     * title and was left out.
     */
    protected boolean isAnyMenuEntryMissing;

    // region: SHORTCUT HELPERS

    protected SetaApplication app() {
        // Casts the application context, so this works only while the application class is
        // SetaApplication; any other class throws ClassCastException.
        return (SetaApplication) getApplicationContext();
    }

    protected SettingsManager settings() {
        return app().settings();
    }

    protected WebServicesManager ws() {
        return app().getWSManager();
    }

    protected IDownloader<Bitmap> downloader() {
        return app().getBitmapDownloader(this);
    }

    // endregion

    // region: BASE OVERRIDES

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent onCreate runs first, and the soft input mode is then set on the window.
        super.onCreate(savedInstanceState);
        if(noSoftInput)
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void setTitle(CharSequence title) {
        // The toolbar label is updated as well as the framework title; title must not be null,
        // because toString is called on it.
        ViewHelper.text(toolbarTitle, title.toString());
        super.setTitle(title);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored entirely whenever the subclass's canGoBack returns false, so a screen
        // can block back navigation.
        if(canGoBack())
            super.onBackPressed();
    }

    // endregion

    // region: ABSTRACTION

    protected abstract boolean canGoBack();

    // endregion

    // region: TOOLBAR HELPERS

    protected boolean isBackVisible() {
        // The visibility hooks are read once, in setContentView. By default back, menu and private
        // area are shown and the cart is hidden.
        return true;
    }

    protected boolean isMenuVisible() {
        return true;
    }

    protected boolean isPrivateAreaVisible() {
        return true;
    }

    protected boolean isCartVisible() {
        return false;
    }

    public Boolean isUserLoggedIn() {
        // Logged in means a non-empty access token is stored; a missing key yields "" and
        // therefore counts as logged out.
        SharedPreferences userPrefs = getSharedPreferences(getString(R.string.USER_PREFERENCES), MODE_PRIVATE);
        String accessToken = userPrefs.getString(getString(R.string.USER_SHARED_TOKEN_USER), "");
        return !accessToken.isEmpty();
    }

    public String getAccessToken() {
        SharedPreferences userPrefs = getSharedPreferences(getString(R.string.USER_PREFERENCES), MODE_PRIVATE);
        return  userPrefs.getString(getString(R.string.USER_SHARED_TOKEN_USER), "");
    }
    public int getCart() {
        SharedPreferences userPrefs = getSharedPreferences(getString(R.string.USER_PREFERENCES), MODE_PRIVATE);
        // Returns 0 when no cart count has been stored.
        return  userPrefs.getInt( getString(R.string.USER_SHARED_CART_USER), 0);
    }

    public String getUserName() {
        SharedPreferences userPrefs = getSharedPreferences(getString(R.string.USER_PREFERENCES), MODE_PRIVATE);
        return userPrefs.getString(getString(R.string.USER_SHARED_NAME_USER), "");
    }

    public String getUserLastName() {
        SharedPreferences userPrefs = getSharedPreferences(getString(R.string.USER_PREFERENCES), MODE_PRIVATE);
        return userPrefs.getString(getString(R.string.USER_SHARED_LAST_NAME_USER), "");

    }

    /**
     * Returns "" when no refresh token is stored, like the other string getters.
     */
    public String getRefreshToken() {
        SharedPreferences userPrefs = getSharedPreferences(getString(R.string.USER_PREFERENCES), MODE_PRIVATE);
        return  userPrefs.getString(getString(R.string.USER_SHARED_REFRESH_TOKEN_USER), "");
    }

    /**
     * Overwrites every user field instead of removing keys, so readers see "" for strings, -1 for
     * the user id and 0 for the cart. apply writes to disk asynchronously, but the in-memory
     * values change at once, so isUserLoggedIn returns false right away.
     */
    public void effectiveLogout() {
        SharedPreferences userPrefs =  getSharedPreferences(getString(R.string.USER_PREFERENCES), MODE_PRIVATE);
        SharedPreferences.Editor editor = userPrefs.edit();
        editor.putString(getString(R.string.USER_SHARED_TOKEN_USER), "");
        editor.putString(getString(R.string.USER_SHARED_REFRESH_TOKEN_USER), "");
        editor.putString(getString(R.string.USER_SHARED_EMAIL_USER), "");
        editor.putString(getString(R.string.USER_SHARED_NAME_USER), "");
        editor.putString(getString(R.string.USER_SHARED_LAST_NAME_USER), "");
        editor.putInt(getString(R.string.USER_SHARED_ID_USER), -1);
        editor.putInt(getString(R.string.USER_SHARED_CART_USER), 0);
        editor.apply();
        // Because of CLEAR_TOP, if a HomeActivity is already in the task, the activities above it
        // are finished; this activity is not finished explicitly here.
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Mostra uno {@link Snackbar} con il messaggio indicato.
     * @param message messaggio di errore da mostrare nella snackbar. Se {@code null} verrà usato il messaggio predefinito
     */
    protected void showSnackBarWithMessage(String message, boolean isError, int length) {
        // Passes straight through: a null message falls back to the generic error text, and a
        // retry action appears only when isError is false.
        showReloadSnackBar(message, isError, length);
    }

    protected void showReloadSnackBarForResponse(Response response, boolean isError, int length) {
        try {
            // A missing response or body counts as no connection. It is shown indefinitely with
            // the retry action, and the isError and length passed in are ignored.
            if (response == null || response.body() == null) {
                showReloadSnackBar(getString(R.string.no_connection_snackbar_message), false, BaseTransientBottomBar.LENGTH_INDEFINITE);
            }
            else {
                // Status 428 is handled before the body is read and shows the mandatory update
                // dialog instead of a snackbar.
                if (response.code() == 428) {
                    showUpdateAlert();
                }
                else {
                    // An OkHttp body can be read only once, so it is read into a local before
                    // parsing. The expected shape is an object "errore" holding "messaggio"; for
                    // example {"errore":{"messaggio":"X"}} shows X.
                    String errorBody = response.body().string();
                    showReloadSnackBar((new JSONObject(errorBody).getJSONObject("errore")).getString("messaggio"), isError, length);
                }
            }
        }
        catch (JSONException | IOException | NullPointerException | IllegalStateException e) {
            // Any read or parse failure, including a missing key, falls back to the generic error
            // text with the caller's isError and length.
            showReloadSnackBar(null, isError, length);
        }
    }

    private Exception getExceptionByResponse(Response response) {
        // A null response maps to code -1. Only the device-id-missing code gives
        // RemoteDeviceIdNotFoundException; every other code gives FailedResponseException.
        int code = (response == null ? -1 : response.code());
        return code == Const.RESPONSE_CODE_DEVID_MISSING
                ? new RemoteDeviceIdNotFoundException(code)
                : new FailedResponseException(code);
    }

    private void showReloadSnackBar(String message, boolean isError, int length) {
        String msg = message == null ? getString(R.string.generic_error) : message;
        String try_again = getString(R.string.retry);
        // The current layout must contain a view with id snackBarCoordinatorLayout, because
        // Snackbar.make needs a parent view to attach to.
        Snackbar snackR = Snackbar.make(findViewById(R.id.snackBarCoordinatorLayout), msg, length);
        // The retry action recreates the whole activity, which runs onCreate and its loading
        // again; error snackbars get no action.
        if(!isError)
            snackR.setAction(try_again, view -> recreate());
        snackR.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.snackbar_background));
        // The Material snackbar's text and action views are found by their library ids so that
        // colour and font can be changed.
        TextView tv = (TextView) snackR.getView().findViewById(R.id.snackbar_text);
        tv.setTextColor(getResources().getColor(R.color.white));
        TextView tvAction = (TextView) snackR.getView().findViewById(R.id.snackbar_action);
        tvAction.setTextColor(getResources().getColor(R.color.lightest));
        Typeface custom_font = ResourcesCompat.getFont(this, R.font.lato_regular);
        tv.setTypeface(custom_font);
        tvAction.setTypeface(custom_font);
        snackR.show();
    }

    public void showAlert(String message) {
        // Posted to the UI thread, so it may be called from network callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips the dialog when the activity is finishing or destroyed, because showing a
                // dialog on a window that is gone throws.
                if(!isFinishing() && !isDestroyed()) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SetaActivityBase.this, R.style.AlertDialogTheme);
                    alertDialogBuilder.setTitle(getString(R.string.attenzione));
                    alertDialogBuilder.setMessage(message);
                    alertDialogBuilder.setPositiveButton(getString(R.string.chiudi),(dialog, which) -> dialog.dismiss());
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            }
        });

    }

    public void showUpdateAlert(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!isFinishing() && !isDestroyed()) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SetaActivityBase.this, R.style.AlertDialogTheme);
                    alertDialogBuilder.setTitle(getString(R.string.attenzione));
                    alertDialogBuilder.setMessage(getString(R.string.mandatory_app_update_message));
                    // Not cancelable, so back or taps outside cannot dismiss it; the user must
                    // pick a button.
                    alertDialogBuilder.setCancelable(false);

                    alertDialogBuilder.setPositiveButton(getString(R.string.aggiorna), (dialog, which) -> {
                        dialog.dismiss();
                        openAppInPlayStore();
                        // Both buttons end with finishAffinity, which closes this activity and
                        // those below it in the task with the same affinity, so the app cannot go
                        // on without updating.
                        finishAffinity();
                    });

                    alertDialogBuilder.setNegativeButton(getString(R.string.chiudi), ((dialog, which) -> {
                        dialog.dismiss();
                        finishAffinity();
                    }));

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            }
        });

    }

    private void openAppInPlayStore() {
        final String appPackageName = getPackageName();
        try {
            // Tries the store app's market URI first; the flags open it in its own task and keep
            // it off the back stack.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            startActivity(intent);
        } catch (android.content.ActivityNotFoundException anfe) {
            try {
                // Falls back to the web URL when no app handles market:, and shows a toast when
                // nothing handles that either.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            } catch (android.content.ActivityNotFoundException ignored) {
                // Neither Market nor a browser supports supplied URIs
                Toast.makeText(this, getString(R.string.play_store_not_found), Toast.LENGTH_LONG).show();

            }
        }
    }

    // endregion

    // region: VIEW HELPERS

    private void findViews() {
        // Any id missing from the current layout leaves its field null.
        menuEntriesContainer = findViewById(R.id.menu_entries_container);
        backImageView = findViewById(R.id.toolbarBackImageView);
        menuImageView = findViewById(R.id.toolbarMenuImageView);
        menuCloseImageView = findViewById(R.id.menu_close);
        imgPersonalArea = findViewById(R.id.toolbarProfileImageView);
        imgCart = findViewById(R.id.toolbarCartImageView);
        cartCounter = findViewById(R.id.cart_counter);
    }

    public void onBackArrowClicked(View v) {
        onBackPressed();
    }

    protected void showToolbarBack(boolean show) {
        if(show) {
            ViewHelper.show(backImageView);
            ViewHelper.hide(menuImageView);
            // Showing back hides the menu icon and routes the click through onBackPressed, so
            // canGoBack still applies.
            ViewHelper.click(backImageView, this::onBackArrowClicked);
        }
        else {
            ViewHelper.hide(backImageView);
            ViewHelper.show(menuImageView);
            ViewHelper.click(backImageView, null);
        }
    }

    protected void showMenuIcon(boolean show) {
        if(show) {
            ViewHelper.show(menuImageView);
            // The close button inside the menu is wired and unwired together with the menu icon.
            ViewHelper.click(menuCloseImageView, this::onMenuCloseClicked);
            ViewHelper.click(menuImageView, this::onMenuIconClicked);
        }
        else {
            ViewHelper.hide(menuImageView);
            ViewHelper.click(menuCloseImageView, null);
            ViewHelper.click(menuImageView, null);
        }
    }

    protected void showPrivateAreaIcon(boolean show) {
        if(show) {
            ViewHelper.show(imgPersonalArea);
            ViewHelper.click(imgPersonalArea, this::onPersonalAreaClicked);
            if (imgPersonalArea != null) {
                if (isUserLoggedIn()) {
                    imgPersonalArea.setImageDrawable(getResources().getDrawable(R.drawable.ico_user, null));
                } else {
                    imgPersonalArea.setImageDrawable(getResources().getDrawable(R.drawable.ico_user, null));
                }
            }
        }
        else {
            ViewHelper.hide(imgPersonalArea);
            ViewHelper.click(imgPersonalArea, this::onPersonalAreaClicked);
        }
    }

    protected void showCartIcon(boolean show) {
        if(show) {
            // The counter badge is shown and hidden together with the cart icon.
            ViewHelper.show(imgCart);
            ViewHelper.show(cartCounter);
            ViewHelper.click(imgCart, this::onCartClicked);
        }
        else {
            ViewHelper.hide(imgCart);
            ViewHelper.hide(cartCounter);
            ViewHelper.click(imgCart, this::onCartClicked);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // The order matters: views must be found before the show calls use the fields.
        // showMenuIcon runs after showToolbarBack, so with the default hooks both back and menu
        // icons end up visible, because the second call shows the menu icon again.
        super.setContentView(layoutResID);
        findViews();
        showToolbarBack(isBackVisible());
        showMenuIcon(isMenuVisible());
        showPrivateAreaIcon(isPrivateAreaVisible());
        showCartIcon(isCartVisible());
        // The menu is built last, once menuEntriesContainer has been found.
        initMenu();
    }

    protected View makeNewView(int layoutRes, ViewGroup parent, LayoutInflater inflater) {
        // With attachToRoot false, the parent's layout params are used but the view is not added
        // yet, so createMenuButtons can drop an entry whose holder fails.
        return inflater.inflate(layoutRes, parent, false);
    }

    protected void initMenu() {
        // Layouts without the menu container get no menu, and isAnyMenuEntryMissing keeps its
        // earlier value.
        if(menuEntriesContainer == null)
            return;
        // Posted to the container, so the build runs on the UI thread after the current layout
        // work; a partial build is stored as isAnyMenuEntryMissing true.
        menuEntriesContainer.post(() -> {
            isAnyMenuEntryMissing = !createMenuButtons(app().getStructure(),
                    menuEntriesContainer, R.layout.menu_item, menuViewHolders);
        });
    }

    protected boolean createMenuButtons(Structure structure, ViewGroup buttonsContainer, int viewRes, List<MenuViewHolder> dest) {

        // Without a structure nothing is built, true is returned, and the existing entries and
        // holders stay as they are.
        if(structure == null)
            return true;

        boolean createdFully = true;

        LayoutInflater inflater = LayoutInflater.from(this);

        // Both lists are copied, so the insertions and sort below leave the Structure's own lists
        // unchanged; null lists become empty.
        List<Section> sections = structure.getList() != null ? new ArrayList<>(structure.getList()) : new ArrayList<>();
        ArrayList<BadgeItem> badges = structure.getPallini() != null ? new ArrayList<>(structure.getPallini()) : new ArrayList<>();

        // Sorts server sections by pos_menu, lowest first. Integer.compare avoids subtraction
        // overflow, and the sort is stable, so equal positions keep server order; for example
        // positions 3, 1, 2 become 1, 2, 3.
        Collections.sort(sections, (lhs, rhs) -> Integer.compare(lhs.getPos_menu(), rhs.getPos_menu()));

        // Add for ticket validation page
        dest.clear();
        // Old holders and views are discarded before refilling, so repeated builds do not
        // duplicate entries.
        buttonsContainer.removeAllViews();
        // The fixed entries are added after the sort, so their pos_menu values play no part in
        // ordering.
        Section ticketValidationSection = new Section();
        ticketValidationSection.setId(-2);
        ticketValidationSection.setShow_menu(true);
        ticketValidationSection.setIcon_menu("https://app.transit.example/api/assets/immagini/A/icone/xxhdpi/ico_menu_configura.png");
        ticketValidationSection.setTitle_menu(getString(R.string.home_page_ticket_validation));
        ticketValidationSection.setTitle_page(ticketValidationSection.getTitle_menu());
        ticketValidationSection.setPos_menu(-2);
        // Each fixed entry goes in at index 0, so the last one added comes first. The final order
        // is home (-1), login (0), ticket validation (-2), then the sorted server sections.
        sections.add(0, ticketValidationSection);

        // Add for login page
        Section loginSection = new Section();
        loginSection.setId(0);
        loginSection.setShow_menu(true);
        loginSection.setIcon_menu("https://app.transit.example/api/assets/immagini/A/icone/xxhdpi/ico_menu_configura.png");
        // The label reflects login state at build time and changes only when the menu is rebuilt.
        if(isUserLoggedIn()){
            loginSection.setTitle_menu(getString(R.string.login_page_title));
        }else{
            loginSection.setTitle_menu(getString(R.string.login_page_title_not_logged));
        }
        loginSection.setTitle_page(loginSection.getTitle_menu());
        loginSection.setPos_menu(0);
        sections.add(0, loginSection);

        // Add for home page
        Section homePageSection = new Section();
        homePageSection.setId(-1);
        homePageSection.setShow_menu(true);
        homePageSection.setIcon_menu("https://app.transit.example/api/assets/immagini/A/icone/xxhdpi/ico_menu_configura.png");
        homePageSection.setTitle_menu(getString(R.string.home_page_menu));
        homePageSection.setTitle_page(homePageSection.getTitle_menu());
        homePageSection.setPos_menu(-1);
        sections.add(0, homePageSection);

        for (Section section : sections) {
            Log.d("section", String.valueOf(section.getTitle_menu()));
            // Server sections with show_menu false are skipped; the fixed entries always have it
            // set to true.
            if(!section.isShow_menu())
                continue;

            View item = makeNewView(viewRes, buttonsContainer, inflater);
            MenuViewHolder holder = setMenuValues(item, section, badges);
            // A null holder means the section had no title. The inflated view is dropped and the
            // build is marked partial, but the loop goes on.
            if(holder == null) {
                createdFully = false;
                continue;
            }

            buttonsContainer.addView(item);
            dest.add(holder);

            // Each click area leads to onMenuItemClick, which reads the id tag set in
            // setMenuValues.
            ViewHelper.click(holder.clickArea, this::onMenuItemClick);
        }

        return createdFully;
    }

    private MenuViewHolder setMenuValues(View menuItemView, Section menuItem, ArrayList<BadgeItem> otherBadges) {
        MenuViewHolder holder = new MenuViewHolder(menuItemView);
        String title = menuItem.getTitle_menu();
        int menuItemId = menuItem.getId();

        // A section without a title yields null before its title is set.
        if (title == null)
            return null;

        ViewHelper.text(holder.title, title);

        // Icons and the id tag are set only while the activity is not finishing; an untagged entry
        // reads as id 0 in getIntTag.
        if (!isFinishing()) {
            // The fixed ids, and section 2 with that exact title, use bundled drawables; any other
            // section loads icon_menu through Glide with the application context.
            if(menuItem.getId() == -2)
                Glide.with(getApplicationContext()).load(R.drawable.ico_qrcode).into(holder.icon);
            else if(menuItem.getId() == -1)
                Glide.with(getApplicationContext()).load(R.drawable.ico_home).into(holder.icon);
            else if(menuItem.getId() == 0)
                Glide.with(getApplicationContext()).load(R.drawable.ico_menu_area_privata).into(holder.icon);
            else if(menuItem.getId() == 2 && Objects.equals(menuItem.getTitle_menu(), "Configura la tua app"))
                Glide.with(getApplicationContext()).load(R.drawable.ico_menu_configura).into(holder.icon);
            else
                Glide.with(getApplicationContext()).load(menuItem.getIcon_menu()).into(holder.icon);
            ViewHelper.tag(holder.itemView, menuItemId);
        }

        // The badge is hidden unless a matching item has a positive count
        boolean badgeShown = false;
        // Only the first badge whose id_sezione matches counts. A positive num shows its count,
        // zero or less leaves the circle hidden, and the loop stops either way; for example badges
        // (4,0) then (4,2) show nothing for section 4.
        for (BadgeItem item : otherBadges) {
            if(item.getId_sezione() != menuItem.getId())
                continue;

            if(item.getNum() > 0) {
                ViewHelper.text(holder.counter, String.valueOf(item.getNum()));
                ViewHelper.show(holder.counterCircle);
                badgeShown = true;
            }
            break;
        }
        if(!badgeShown)
            ViewHelper.hide(holder.counterCircle);

        // For a logged-in user's login entry (id 0), the stored cart count replaces any server
        // badge: cart 3 shows "3", and cart 0 hides the circle.
        if(isUserLoggedIn() && menuItem.getId() == 0){
            int cart = getCart();
            if(cart == 0)
                ViewHelper.hide(holder.counterCircle);
            else{
                BadgeItem item = new BadgeItem();
                item.setId_sezione(0);
                item.setNum(cart);
                ViewHelper.text(holder.counter, String.valueOf(item.getNum()));
                ViewHelper.show(holder.counterCircle);
            }
        }
        return holder;
    }

    public void onMenuItemClick(View v) {
        // The tag of the tapped view decides the route. Positive ids are server sections, and -2,
        // -1 and 0 are the fixed entries; any other negative value does nothing.
        int section_id = getSectionIdByView(v);
        if(section_id > 0) {
            // Navigation runs in the closeMenu callback, after the menu has closed.
            closeMenu(() -> {
                // Ids in Const.StaticPages map to an activity class. Nothing is started when that
                // class has the same simple name as this one, so choosing the current page only
                // closes the menu.
                if (Const.StaticPages.containsKey(section_id)) {
                    Class cls = Const.StaticPages.get(section_id);

                    Intent intent = new Intent(this, cls);
                    intent.putExtra("extra_section_id", section_id);
                    if (!cls.getSimpleName().equals(getClass().getSimpleName())) {
                        startActivity(intent);
                    }
                } else {
                    // Other positive ids are looked up in the structure and routed by type; an
                    // EXTERNAL section starts nothing here.
                    Section section = app().getStructure().getSectionById(section_id);
                    switch (section.getType()) {
                        case EXTERNAL:
                            break;

                        case WEBVIEW:
                            Bundle extra = new Bundle();
                            extra.putString("extra_webview_url", section.getWebview_url());
                            extra.putInt("extra_section_id", section.getId());

                            Intent intent = new Intent(this, WebViewActivity.class);
                            intent.putExtras(extra);

                            // The web view opens unless this activity was itself started with the
                            // same section id; when no id extra is present, -1 is used.
                            if (section.getId() != getIntent().getIntExtra("extra_section_id", -1))
                                startActivity(intent);
                            break;

                        default:
                            TEST("Unrecognized navigator destination");
                            break;
                    }
                }
            });
        }else if(section_id == -2 ){
            closeMenu(() -> {
                // Ticket validation is not started again while it is the current screen.
                if (!( this instanceof TicketValidationActivity)) {
                    Intent intent = new Intent(this, TicketValidationActivity.class);
                    startActivity(intent);
                }
            });
        }else if(section_id == -1 ){
            closeMenu(() -> {
                // The extra carries -1, the home entry's id.
                if (!( this instanceof HomeActivity)) {
                    Intent intent = new Intent(this, HomeActivity.class);
                    intent.putExtra("extra_section_id", section_id);
                    startActivity(intent);
                }
            });
        }else if(section_id == 0){
            closeMenu(() -> {
                // On the login or private area screens this entry does nothing; elsewhere login
                // state chooses LoginActivity or PrivateAreaActivity.
                if ( !(this instanceof LoginActivity) && !( this instanceof PrivateAreaActivity) ) {
                    if (!isUserLoggedIn()) {
                        Intent intent = new Intent(this, LoginActivity.class);
                        intent.putExtra("extra_section_id", section_id);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(this, PrivateAreaActivity.class);
                        intent.putExtra("extra_section_id", section_id);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    protected int getSectionIdByView(View v) {
        return getIntTag(v);
    }

    protected int getIntTag(View v) {
        // Any tag that is not an Integer, including null, reads as 0, which onMenuItemClick treats
        // as the login entry; for example a String tag "5" gives 0.
        return v.getTag() instanceof Integer
                ? (int)v.getTag()
                : 0;
    }

    public void onMenuIconClicked(View v) {
        openMenu();
    }

    public void onMenuCloseClicked(View v) {
        closeMenu();
    }

    public void onPersonalAreaClicked(View v) {
        // Routes like menu id 0 but does not check which activity is current, so it may open the
        // same screen again.
        if (!isUserLoggedIn()) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("extra_section_id", 0);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, PrivateAreaActivity.class);
            intent.putExtra("extra_section_id", 0);
            startActivity(intent);

        }
    }

    public void onCartClicked(View v) {
        // Always passes section id 0 to the cart screen.
        Intent intent = new Intent(this, CartActivity.class);
        intent.putExtra("extra_section_id", 0);
        startActivity(intent);
    }

    // endregion

    // region: JOBS

    protected void abortJobOnUi() {
        // Removes the pending job and forgets it. Nothing happens when the handler or the job is
        // null, and a job that has already run is unaffected.
        if(jobHandler != null && lastJob != null) {
            jobHandler.removeCallbacks(lastJob);
            lastJob = null;
        }
    }

    // endregion
}
