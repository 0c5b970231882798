/*
 * Drives the account screens of the app end to end under Robolectric. Each test starts from the
 * home screen reached after Host.launch and talks to the test server behind StandInServer. Helpers
 * tap views, wait with Host.idleUntil and Host.next, and read the stored access token from the
 * user SharedPreferences, where an empty string means no one is signed in. The tests cover e-mail
 * and identity-provider sign-in and signup, password reset, logout, profile editing and account
 * deletion, and what the app does when the server expires or refuses tokens.
 */
package it.dallania.seta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import it.dallania.seta.activities.HomeActivity;
import it.dallania.seta.activities.LoginActivity;
import it.dallania.seta.activities.PrivateAreaActivity;
import standin.Host;
import standin.StandInServer;

/** Login, signup, password reset, logout, private area and the token refresh, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private static final String EMAIL = "mario.rossi@example.it";
    private static final String PASSWORD = "Password1!";

    private Activity home;

    @Before
    public void setUp() throws Exception {
        // Host.boot runs first, then the launch. The activity that follows the launch is awaited
        // for up to 20000 ms and must be HomeActivity, which is where every test below starts.
        Host.boot();
        home = Host.next(Host.launch("token-account"), 20000);
        assertTrue(home instanceof HomeActivity);
    }

    @After
    public void tearDown() {
        // JUnit runs this after each test, pass or fail, pairing it with Host.boot in setUp.
        Host.shutdown();
    }

    // ---- helpers ----

    private static SharedPreferences userPrefs(Activity a) {
        // The preferences file name comes from the app's own string resource, so the test reads
        // the same file the app writes.
        return a.getSharedPreferences(a.getString(R.string.USER_PREFERENCES), Context.MODE_PRIVATE);
    }

    private static String accessToken(Activity a) {
        // Returns "" when no token is stored; the tests read that as signed out.
        return userPrefs(a).getString(a.getString(R.string.USER_SHARED_TOKEN_USER), "");
    }

    /** Waits for an alert shown after `before` and returns its message. */
    private static String alertAfter(AlertDialog before) {
        // A one-slot array lets the lambda below store the dialog it finds, because a lambda can
        // only capture effectively final locals.
        AlertDialog[] d = new AlertDialog[1];
        // The dialog must be a different object from before, so an alert still open from an
        // earlier step is not mistaken for the new one; when before is null, any showing alert
        // counts.
        assertTrue("no alert", Host.idleUntil(() -> (d[0] = ShadowAlertDialog.getLatestAlertDialog()) != before && d[0] != null && d[0].isShowing(), 5000));
        return String.valueOf(shadowOf(d[0]).getMessage());
    }

    private static void tapPositive() {
        // Acts only on the latest dialog, so call it while the dialog to confirm is the newest
        // one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The profile icon, when logged out, opens the login page. */
    private LoginActivity loginPage() {
        home.findViewById(R.id.toolbarProfileImageView).performClick();
        // Host.next waits up to 5000 ms for the activity started from the home screen.
        Activity login = Host.next(home, 5000);
        assertTrue(login instanceof LoginActivity);
        return (LoginActivity) login;
    }

    /**
     * Finds a drawer row by its visible label rather than by position; contentEquals compares the
     * label's CharSequence without converting it first.
     */
    static View menuRow(Activity a, String title) {
        android.view.ViewGroup entries = a.findViewById(R.id.menu_entries_container);
        for (int i = 0; i < entries.getChildCount(); i++) {
            View v = entries.getChildAt(i);
            if (title.contentEquals(((android.widget.TextView) v.findViewById(R.id.button_text)).getText())) return v;
        }
        // Reaching this point means no row had that label, and the failure message names the
        // title.
        throw new AssertionError("no menu row " + title);
    }

    /**
     * setText replaces the field's contents directly, without key events.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Signs in with e-mail and password; returns the private area it opens. */
    private PrivateAreaActivity signIn() {
        LoginActivity login = loginPage();
        type(login, R.id.edLoginEmail, EMAIL);
        type(login, R.id.edLoginPassword, PASSWORD);
        login.findViewById(R.id.btnLogin).performClick();
        Activity area = Host.next(login, 10000);
        assertTrue(area instanceof PrivateAreaActivity);
        return (PrivateAreaActivity) area;
    }

    /** Opens the edit popup, which reads the user, and waits for its name field. */
    private static void openEdit(PrivateAreaActivity area, String expectedName) {
        ((EditText) area.findViewById(R.id.edEditName)).setText("");
        // The name field is emptied first, so the wait below cannot pass on a value left from an
        // earlier read; it passes only once the read fills in expectedName.
        area.findViewById(R.id.boxPersonalData).performClick();
        assertTrue(Host.idleUntil(() -> expectedName.contentEquals(((EditText) area.findViewById(R.id.edEditName)).getText()), 10000));
    }

    /** What the identity provider's page offers: the callback link of the named person. */
    private static String identityLink(String pageUrl, String person) throws Exception {
        String html;
        // Fetches the provider page that the web view was given, from the test itself, and reads
        // all of it as UTF-8.
        try (InputStream in = new URL(pageUrl).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Captures the href of the first anchor whose text begins with the person's name; for a
        // page holding <a href="X">Name</a>, group 1 is X.
        Matcher m = Pattern.compile("<a href=\"([^\"]+)\">" + person).matcher(html);
        // The page itself is the failure message, so a missing link shows what the server sent.
        assertTrue(html, m.find());
        return m.group(1);
    }

    /** Taps the identity-provider button and picks the person on its page, as the web view would. */
    private static void identityProviderSignIn(LoginActivity login, String person) throws Exception {
        login.findViewById(R.id.btnSpidLogin).performClick();
        WebView web = login.findViewById(R.id.spidWebView);
        assertEquals(View.VISIBLE, web.getVisibility());
        String link = identityLink(shadowOf(web).getLastLoadedUrl(), person);
        // Passing the callback link to the web view's client acts as the user following it; true
        // means the app handled that URL itself instead of letting the web view load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
    }

    @Test
    public void loginWithEmailAndPasswordOpensThePrivateAreaWithTheGreeting() {
        PrivateAreaActivity area = signIn();
        // The greeting shows the e-mail used to sign in, and a token has been stored.
        assertEquals("Ciao, " + EMAIL, ((android.widget.TextView) area.findViewById(R.id.tvHelloUser)).getText().toString());
        assertNotEquals("", accessToken(area));
    }

    @Test
    public void identityProviderSignupWithBothConsentsCreatesTheUser() throws Exception {
        // From the menu, when logged out
        androidx.drawerlayout.widget.DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // Opens the drawer from the toolbar and waits until it reports open before looking for its
        // rows.
        home.findViewById(R.id.toolbarMenuImageView).performClick();
        assertTrue(Host.idleUntil(() -> drawer.isDrawerOpen(home.findViewById(R.id.nav_view)), 5000));
        // The row carrying the logged-out title leads to LoginActivity, the same page the profile
        // icon opens.
        menuRow(home, home.getString(R.string.login_page_title_not_logged)).performClick();
        LoginActivity login = (LoginActivity) Host.next(home, 5000);

        identityProviderSignIn(login, "Sara Neri");
        // Signup needs both consent boxes ticked before btnSpidSignup is pressed; the refusal test
        // below ticks only one.
        View popup = login.findViewById(R.id.popupSpidSignup);
        assertTrue(Host.idleUntil(() -> popup.getVisibility() == View.VISIBLE, 5000));
        login.findViewById(R.id.imgPrivacyPolicy).performClick();
        login.findViewById(R.id.imgDataProcessing).performClick();
        login.findViewById(R.id.btnSpidSignup).performClick();

        Activity area = Host.next(login, 10000);
        assertTrue(area instanceof PrivateAreaActivity);
        assertEquals("Ciao, sara.neri@example.it", ((android.widget.TextView) area.findViewById(R.id.tvHelloUser)).getText().toString());
    }

    @Test
    public void forgotPasswordSendsTheResetMail() {
        LoginActivity login = loginPage();
        type(login, R.id.edLoginEmail, "giulia.bianchi@example.it");
        login.findViewById(R.id.txtForgotPassword).performClick();
        // No alert was open before, so null lets any showing alert count.
        assertEquals(login.getString(R.string.login_forgot_password_ok), alertAfter(null));
    }

    @Test
    public void logoutForgetsTheUserAndGoesHome() {
        PrivateAreaActivity area = signIn();
        area.findViewById(R.id.btnLogout).performClick();
        // Confirms the logout dialog; the app then goes back to HomeActivity with the stored token
        // cleared.
        tapPositive();
        Activity again = Host.next(area, 5000);
        assertTrue(again instanceof HomeActivity);
        assertEquals("", accessToken(again));
        // The profile icon leads to the login page again
        again.findViewById(R.id.toolbarProfileImageView).performClick();
        assertTrue(Host.next(again, 5000) instanceof LoginActivity);
    }

    @Test
    public void privateAreaSavesNameAndSurname() {
        PrivateAreaActivity area = signIn();
        // Opening the editor reads the user from the server; the e-mail field then shows the
        // sign-in address.
        openEdit(area, "Mario");
        assertEquals(EMAIL, ((EditText) area.findViewById(R.id.edEditEmail)).getText().toString());
        type(area, R.id.edEditName, "Marco");
        type(area, R.id.edEditLastName, "Russo");
        area.findViewById(R.id.btnSaveUserInfo).performClick();
        assertEquals(area.getString(R.string.private_area_save_user_data_ok), alertAfter(null));
        // The surname is also written to the preferences, not only sent to the server.
        assertEquals("Russo", userPrefs(area).getString(area.getString(R.string.USER_SHARED_LAST_NAME_USER), ""));
        // Read back from the server
        tapPositive();
        // Reopening the editor reads the user again; the new name appearing in the field shows the
        // server kept the change.
        openEdit(area, "Marco");
        assertEquals("Russo", ((EditText) area.findViewById(R.id.edEditLastName)).getText().toString());
    }

    @Test
    public void deletingTheAccountLogsOutAndTheAccountIsGone() {
        PrivateAreaActivity area = signIn();
        area.findViewById(R.id.btnDeleteUser).performClick();
        // Kept so that alertAfter waits for the result alert that follows this confirmation, not
        // for this dialog.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        tapPositive();
        assertEquals(area.getString(R.string.private_area_delete_user_alert_delete_ok_message), alertAfter(confirm));
        tapPositive();
        // home is replaced so that loginPage below works on the new home screen.
        home = Host.next(area, 5000);
        assertTrue(home instanceof HomeActivity);
        assertEquals("", accessToken(home));

        LoginActivity login = loginPage();
        type(login, R.id.edLoginEmail, EMAIL);
        type(login, R.id.edLoginPassword, PASSWORD);
        login.findViewById(R.id.btnLogin).performClick();
        // Passing the earlier dialog forces a new alert; the same credentials no longer sign in.
        assertEquals("Le credenziali inserite non sono corrette.", alertAfter(ShadowAlertDialog.getLatestAlertDialog()));
    }

    // ---- tokens ----

    @Test
    public void anExpiredAccessTokenIsRefreshedAndTheCallReplayed() throws Exception {
        PrivateAreaActivity area = signIn();
        String first = accessToken(area);
        // Tokens issued from now on last 1500 ms, and the ones already issued expire at once.
        StandInServer.get().setAccessTokenLifetime(Duration.ofMillis(1500));
        StandInServer.get().expireAccessTokens();
        // GET /v1/user answers 401, the refresh gives new tokens, the read is replayed
        openEdit(area, "Mario");
        String second = accessToken(area);
        // A different token after the read shows that the refresh stored its new access token.
        assertNotEquals(first, second);

        // The new access token runs out by itself; the save is replayed after the next refresh
        Thread.sleep(1600);
        // The 1600 ms sleep above outlasts the 1500 ms lifetime, so the save meets an expired
        // token without the server's expire call.
        type(area, R.id.edEditName, "Marco");
        area.findViewById(R.id.btnSaveUserInfo).performClick();
        assertEquals(area.getString(R.string.private_area_save_user_data_ok), alertAfter(null));
        // A new token that is not empty shows a second refresh succeeded instead of a logout.
        assertNotEquals(second, accessToken(area));
        assertNotEquals("", accessToken(area));
    }

    @Test
    public void aRefusedRefreshLogsOut() {
        PrivateAreaActivity area = signIn();
        // With the refresh token refused as well, the 401 on the next call cannot be recovered.
        StandInServer.get().expireAccessTokens();
        StandInServer.get().expireRefreshTokens();
        // The save is used only as a call that needs a token.
        area.findViewById(R.id.btnSaveUserInfo).performClick();
        Intent[] login = new Intent[1];
        // Each round drains every started intent, because the app may start more than one
        // activity, and keeps any aimed at LoginActivity; the private area must also be finishing.
        assertTrue(Host.idleUntil(() -> {
            Intent i;
            while ((i = shadowOf(area).getNextStartedActivity()) != null)
                if (i.getComponent().getClassName().equals(LoginActivity.class.getName()))
                    login[0] = i;
            return login[0] != null && area.isFinishing();
        }, 10000));
        // On this path the stored token is wiped.
        assertEquals("", accessToken(area));
    }

    // ---- error paths ----

    @Test
    public void wrongCredentialsAndUnknownAddressesAreRefusedWithTheServersMessage() {
        LoginActivity login = loginPage();
        type(login, R.id.edLoginEmail, EMAIL);
        type(login, R.id.edLoginPassword, "sbagliata");
        login.findViewById(R.id.btnLogin).performClick();
        // The alert shows the server's own message text, and no token is stored.
        assertEquals("Le credenziali inserite non sono corrette.", alertAfter(null));
        assertEquals("", accessToken(login));

        type(login, R.id.edLoginEmail, "nessuno@example.it");
        login.findViewById(R.id.txtForgotPassword).performClick();
        // The previous alert is passed as before, so only a new alert counts.
        assertEquals("Nessun utente registrato con questo indirizzo e-mail.", alertAfter(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void identityProviderSignsInARegisteredUserAndRefusesSignupWithoutBothConsents() throws Exception {
        LoginActivity login = loginPage();
        identityProviderSignIn(login, "Sara Neri");
        View popup = login.findViewById(R.id.popupSpidSignup);
        assertTrue(Host.idleUntil(() -> popup.getVisibility() == View.VISIBLE, 5000));
        login.findViewById(R.id.imgPrivacyPolicy).performClick();
        // Signup is pressed with only the privacy box ticked.
        login.findViewById(R.id.btnSpidSignup).performClick();
        assertEquals("Per registrarti devi accettare l'informativa privacy e il trattamento dei dati.", alertAfter(null));
        assertEquals("", accessToken(login));

        // Someone already registered goes straight in
        identityProviderSignIn(login, "Luca Verdi");
        // The same LoginActivity accepts a second provider sign-in after the refusal, and a person
        // who already has an account goes to the private area.
        Activity area = Host.next(login, 10000);
        assertTrue(area instanceof PrivateAreaActivity);
        assertEquals("Ciao, luca.verdi@example.it", ((android.widget.TextView) area.findViewById(R.id.tvHelloUser)).getText().toString());
    }
}
