package it.dallania.seta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import it.dallania.seta.activities.PagaSanzioniActivity;
import it.dallania.seta.activities.PagaSanzioniStepsActivity;
import it.dallania.seta.activities.WebViewActivity;
import it.dallania.seta.fragments.PagaSanzioniStep1CercaVerbaleFragment;
import it.dallania.seta.fragments.PagaSanzioniStep2SanzioneFragment;
import it.dallania.seta.fragments.PagaSanzioniStep4PagamentoFragment;
import standin.Host;
import standin.StandInServer;

/** Paying a fine (section 11), from the app's start; the stand-in's fines are in sanzioni.json. */
@RunWith(RobolectricTestRunner.class)
public class PayFineTest {

    private Activity home;

    @Before
    public void setUp() throws Exception {
        Host.boot();
        home = Host.next(Host.launch("token-fine"), 20000);
    }

    @After
    public void tearDown() {
        Host.shutdown();
    }

    // ---- as the user goes ----

    /** Home button "Sanzioni", then the intro's procedi: the wizard at step 1. */
    private Activity openWizard() {
        ViewGroup buttons = home.findViewById(R.id.home_buttons_container);
        assertTrue(Host.idleUntil(() -> buttons.getChildCount() > 5, 5000));
        for (int i = 0; i < buttons.getChildCount(); i++)
            if ("Sanzioni".contentEquals(((TextView) buttons.getChildAt(i).findViewById(R.id.button_text)).getText()))
                buttons.getChildAt(i).performClick();
        Activity intro = Host.next(home, 5000);
        assertTrue(intro instanceof PagaSanzioniActivity);
        return procedi(intro);
    }

    private static Activity procedi(Activity intro) {
        intro.findViewById(R.id.btnProcedi).performClick();
        Activity steps = Host.next(intro, 5000);
        assertTrue(steps instanceof PagaSanzioniStepsActivity);
        assertNotNull(step(steps, PagaSanzioniStep1CercaVerbaleFragment.class));
        return steps;
    }

    private static <T extends Fragment> T step(Activity steps, Class<T> type) {
        Fragment[] found = new Fragment[1];
        Host.idleUntil(() -> {
            for (Fragment f : ((FragmentActivity) steps).getSupportFragmentManager().getFragments())
                if (type.isInstance(f) && f.getView() != null) found[0] = f;
            return found[0] != null;
        }, 10000);
        return type.cast(found[0]);
    }

    /** Fills step 1 (dates through their pickers; null = left empty) and taps procedi. */
    private static View search(Activity steps, String numero, int[] dataVerbale, int[] dataNascita) {
        View v = step(steps, PagaSanzioniStep1CercaVerbaleFragment.class).getView();
        ((EditText) v.findViewById(R.id.txtEditNumeroVerbale)).setText(numero);
        pick(v.findViewById(R.id.txtEditDataVerbale), dataVerbale);
        pick(v.findViewById(R.id.txtEditDatNascita), dataNascita);
        v.findViewById(R.id.btnProcedi).performClick();
        return v;
    }

    /** Taps the date field and chooses day, month (1-12), year in its picker. */
    private static void pick(View field, int[] dmy) {
        if (dmy == null) return;
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(dmy[2], dmy[1] - 1, dmy[0]);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleUntil(() -> !picker.isShowing(), 2000);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Step 2's avanti, step 4 (to pay: the total step 2 showed), its procedi: the payment page in the web view. */
    private static WebViewActivity pay(Activity steps) {
        View details = step(steps, PagaSanzioniStep2SanzioneFragment.class).getView();
        details.findViewById(R.id.btnAvanti).performClick();
        View payment = step(steps, PagaSanzioniStep4PagamentoFragment.class).getView();
        assertEquals(text(details, R.id.txtTotale), text(payment, R.id.txtTotale));
        payment.findViewById(R.id.btnProcedi).performClick();
        Activity web = Host.next(steps, 10000);
        assertTrue(web instanceof WebViewActivity);
        return (WebViewActivity) web;
    }

    /**
     * Robolectric's WebView loads nothing: the test fetches the page the app loaded, and hands the
     * address the page leads to (its refresh) to the app's WebViewClient, as the WebView would.
     */
    private static Activity followPaymentPage(WebViewActivity web) throws Exception {
        String page;
        try (InputStream in = new URL(paymentPage(web)).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher m = Pattern.compile("http-equiv=\"refresh\" content=\"0; url=([^\"]+)\"").matcher(page);
        assertTrue(page, m.find());
        return leadBack(web, m.group(1));
    }

    private static String paymentPage(WebViewActivity web) {
        return shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /** Hands the address a payment page leads back to to the app's WebViewClient; returns the activity it opens. */
    private static Activity leadBack(WebViewActivity web, String address) {
        WebView view = web.findViewById(R.id.webview);
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, address));
        return Host.next(web, 5000);
    }

    private static final int[] FINE_DAY = {6, 3, 2024};

    @Test
    public void payAFineUnpaidThenPaidAndTheOutcomeIsPosted() throws Exception {
        Activity steps = openWizard();
        search(steps, "9952230", FINE_DAY, null);

        View details = step(steps, PagaSanzioniStep2SanzioneFragment.class).getView();
        assertEquals("9952230", text(details, R.id.txtNumeroVerbale));
        assertEquals("06/03/2024", text(details, R.id.txtRilasciatoInData));
        assertEquals("40.00 €", text(details, R.id.txtImportoSanzione));
        assertEquals("1.50 €", text(details, R.id.txtImportoCorsaNonPagata));
        assertEquals("1.00 €", text(details, R.id.txtCostoNotifica));
        assertEquals("42.50 €", text(details, R.id.txtTotale));

        // back past the first step asks first; "annulla" stays
        steps.onBackPressed();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(steps.getString(R.string.ricarica_abbonamento_sei_sicuro_di_abbandonare), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(Host.idleUntil(() -> !confirm.isShowing(), 2000));
        assertFalse(steps.isFinishing());

        // the service starts a payment for the total shown
        WebViewActivity web = pay(steps);

        // the billing stand-in answers unpaid: back in the intro with the KO dialog, nothing posted
        Activity ko = followPaymentPage(web);
        assertTrue(ko instanceof PagaSanzioniActivity);
        assertEquals(ko.getString(R.string.paga_sanzioni_ko), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(StandInServer.get().fineOutcomes().isEmpty());

        // again, and this time paid: as a billing that took the money, the test leads the web view
        // to the OK return address of the started payment; the OK dialog, and closing it posts the outcome
        steps = procedi(ko);
        search(steps, "9952230", FINE_DAY, null);
        WebViewActivity paying = pay(steps);
        Activity ok = leadBack(paying, paymentPage(paying).replaceFirst("pagamento/([^/]+)$", "ritorno/setapagasanzioniok.it?TrackId=$1"));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ok.getString(R.string.paga_sanzioni_ok), shadowOf(done).getMessage().toString());
        done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(Host.idleUntil(() -> !StandInServer.get().fineOutcomes().isEmpty(), 5000));

        SharedPreferences prefs = ok.getSharedPreferences(ok.getString(R.string.PAGA_SANZIONI_SETTINGS), Context.MODE_PRIVATE);
        JsonObject outcome = StandInServer.get().fineOutcomes().get(0);
        assertEquals("5101", outcome.get("IdVerbale").getAsString());
        assertEquals("4250", outcome.get("Pagato").getAsString());
        assertEquals("1", outcome.get("Esito").getAsString());
        String[][] keys = {{"IdVerbale", "PAGA_SANZIONI_SHARED_ID_VERBALE"}, {"Numero", "PAGA_SANZIONI_SHARED_NUMERO_VERBALE"},
                {"Pagato", "PAGA_SANZIONI_SHARED_PAGATO"}, {"TrackId", "PAGA_SANZIONI_SHARED_TRACK_ID"},
                {"Serie", "PAGA_SANZIONI_SHARED_SERIE"}, {"DataVerbale", "PAGA_SANZIONI_SHARED_DATA_VERBALE"}};
        for (String[] k : keys) {
            String prefKey = ok.getString(ok.getResources().getIdentifier(k[1], "string", ok.getPackageName()));
            assertEquals(k[0], prefs.getString(prefKey, null), outcome.get(k[0]).getAsString());
        }
    }

    /** The user leaves while a search waits: its failure comes to a step that is gone, and the app goes on. */
    @Test
    public void aSearchFailingAfterItsStepIsGoneDoesNotCrash() throws Exception {
        Activity steps = openWizard();
        Throwable[] crash = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
        StandInServer.get().stop();
        try (ServerSocket silent = new ServerSocket(StandInServer.PORT)) { // takes the search, never answers
            search(steps, "9952230", FINE_DAY, null);
            Host.idleUntil(() -> false, 300);
            steps.onBackPressed(); // and the system destroys the page left
            ((ActivityController<?>) ReflectionHelpers.getField(shadowOf(steps), "controller")).pause().stop().destroy();
        } // closed: the search fails
        Host.idleUntil(() -> crash[0] != null, 3000);
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertNull(crash[0]);
    }

    @Test
    public void searchErrorsThenFoundThenBackWithConfirmation() throws Exception {
        Activity steps = openWizard();
        View v = step(steps, PagaSanzioniStep1CercaVerbaleFragment.class).getView();
        TextView error = v.findViewById(R.id.txtMessaggioErrore);
        String notFound = steps.getString(R.string.paga_sanzioni_messaggio_errore).replaceAll("<[^>]+>", "").substring(0, 10);

        // checked on the device: missing fields, a number that is not only digits
        search(steps, "9952230", null, null);
        assertTrue(Host.idleUntil(() -> Host.screenText(steps).contains(steps.getString(R.string.campi_mancanti_cerca_verbale)), 5000));
        search(steps, "99A2230", FINE_DAY, null);
        assertTrue(Host.idleUntil(() -> Host.screenText(steps).contains(steps.getString(R.string.solo_numeri)), 5000));

        // not found by the service: wrong number, wrong day, wrong birth date (each search clears
        // the previous error first)
        Object[][] wrong = {{"9952231", FINE_DAY, null}, {"9952230", new int[]{7, 3, 2024}, null},
                {"9952230", FINE_DAY, new int[]{16, 10, 2004}}};
        for (Object[] w : wrong) {
            search(steps, (String) w[0], (int[]) w[1], (int[]) w[2]);
            assertEquals("", error.getText().toString());
            assertTrue((String) w[0], Host.idleUntil(() -> error.getText().toString().startsWith(notFound), 5000));
        }

        // the service unreachable
        StandInServer.get().stop();
        search(steps, "9952230", FINE_DAY, null);
        assertTrue(Host.idleUntil(() -> Host.screenText(steps).contains(steps.getString(R.string.generic_error)), 10000));

        // found with the right birth date; back from step 2, confirmed, leaves the wizard
        StandInServer.get().start();
        search(steps, "9952230", FINE_DAY, new int[]{15, 10, 2004});
        assertNotNull(step(steps, PagaSanzioniStep2SanzioneFragment.class));
        steps.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.idleUntil(steps::isFinishing, 2000));
    }
}
