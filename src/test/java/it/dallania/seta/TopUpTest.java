/*
 * Walks the season-pass top-up wizard from the home screen. A home button opens an intro activity,
 * and its proceed button opens RicaricaAbbonamentoStepsActivity, whose fragment container shows
 * one step at a time from the card to the summary. Helpers act only on the fragment currently in
 * that container, so before acting on a step a test first calls step, which waits until the
 * expected fragment class is on top and visible. The fields home, intro and steps are set in that
 * order by setUp and openWizard. The full path ends at WebViewActivity and fetches the payment
 * page's URL directly to check the amounts on it.
 */
package it.dallania.seta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import it.dallania.seta.activities.RicaricaAbbonamentoActivity;
import it.dallania.seta.activities.RicaricaAbbonamentoStepsActivity;
import it.dallania.seta.activities.WebViewActivity;
import it.dallania.seta.fragments.RicaricaStep1TesseraFragment;
import it.dallania.seta.fragments.RicaricaStep2MailFragment;
import it.dallania.seta.fragments.RicaricaStep3TipoFragment;
import it.dallania.seta.fragments.RicaricaStep4ServiziFragment;
import it.dallania.seta.fragments.RicaricaStep5PromoFragment;
import it.dallania.seta.fragments.RicaricaStep6CanaleFragment;
import it.dallania.seta.fragments.RicaricaStep7FineFragment;
import it.dallania.seta.model.Areas;
import it.dallania.seta.model.FavoriteArea;
import standin.Host;

/** Top-up of a season pass (home section 7): intro, the seven steps, the payment page. */
@RunWith(RobolectricTestRunner.class)
public class TopUpTest {

    /**
     * home is set by setUp, and intro and steps by openWizard. A test that reopens the wizard from
     * intro overwrites steps.
     */
    private Activity home, intro;
    private RicaricaAbbonamentoStepsActivity steps;

    @Before
    public void setUp() throws Exception {
        Host.boot();
        home = Host.next(Host.launch("token-topup"), 20000);
    }

    @After
    public void tearDown() {
        Host.shutdown();
    }

    // ---- as the user goes ----

    /** Home button "Ricarica", then the intro's proceed button. */
    private void openWizard() {
        // The home buttons are added after the screen opens, so the test waits for the container
        // to fill, then clicks every button labelled Ricarica.
        ViewGroup buttons = home.findViewById(R.id.home_buttons_container);
        assertTrue(Host.idleUntil(() -> buttons.getChildCount() > 0, 5000));
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View b = buttons.getChildAt(i);
            if ("Ricarica".contentEquals(((TextView) b.findViewById(R.id.button_text)).getText())) b.performClick();
        }
        intro = Host.next(home, 5000);
        assertTrue(intro instanceof RicaricaAbbonamentoActivity);
        intro.findViewById(R.id.btnProcedi).performClick();
        steps = (RicaricaAbbonamentoStepsActivity) Host.next(intro, 5000);
        // Ends on step 1 with its area filled, which the card step relies on.
        areaShown();
    }

    /** Step 1 once its area is filled in (it comes from the favourite area). */
    private void areaShown() {
        step(RicaricaStep1TesseraFragment.class);
        // The area field is filled later, from the favourite area, so an empty field means the
        // value has not arrived yet.
        assertTrue(Host.idleUntil(() -> text(R.id.txtEditBacino).length() > 0, 10000));
    }

    /** The step on top, with its view. */
    private Fragment top() {
        // Returns the fragment in the wizard's container, or null before the first step is added.
        return steps.getSupportFragmentManager().findFragmentById(R.id.ricarica_fragment_container);
    }

    private void step(Class<? extends Fragment> c) {
        // The step must be of class c, have a view and have that view isShown, so a fragment that
        // is still being replaced or is hidden does not pass. On timeout the message names the
        // fragment that is actually on top.
        assertTrue("step " + c.getSimpleName() + ", on " + top(),
                Host.idleUntil(() -> c.isInstance(top()) && top().getView() != null && top().getView().isShown(), 10000));
    }

    private <T extends View> T view(int id) {
        // Looks only inside the top step's view, so an id that belongs to another step gives null.
        return top().getView().findViewById(id);
    }

    private void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    private void proceed() {
        view(R.id.btnProcedi).performClick();
    }

    private void shows(String text) {
        assertTrue(text, Host.idleUntil(() -> Host.screenText(steps).contains(text), 10000));
    }

    private void card(String number, String surname) {
        type(R.id.txtEditNumeroTessera, number);
        type(R.id.txtEditCognome, surname);
        proceed();
    }

    /** Taps row {@code position} of the list, as a finger would. */
    private static void tapRow(RecyclerView list, int position) {
        // The row must already be laid out, because findViewByPosition returns null for a row that
        // is not. A down and up pair at the row's centre sends the selection through the list's
        // own touch handling. For example, a row at left 0 with width 400, top 100 and height 80
        // is tapped at x 200, y 140.
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
    }

    private void chooseContract(int position) {
        step(RicaricaStep3TipoFragment.class);
        RecyclerView list = view(R.id.rvTipoAbbonamenti);
        // Waits until at least position + 1 rows exist, so position 0 needs one child.
        assertTrue(Host.idleUntil(() -> list.getChildCount() > position, 10000));
        tapRow(list, position);
        proceed();
    }

    /** Steps 1 to 3 with a Modena card; leaves the wizard on step 4. */
    private void toServices(String number, String surname, int contract) {
        openWizard();
        // The card steps that follow assume that the favourite area is left at Modena.
        assertEquals("Modena", text(R.id.txtEditBacino));
        card(number, surname);
        step(RicaricaStep2MailFragment.class);
        type(R.id.txtEditEmail, "abbonato@example.it");
        proceed();
        chooseContract(contract);
        step(RicaricaStep4ServiziFragment.class);
    }

    private void acceptPrivacyAndTaxCode(String taxCode) {
        // Ticks the consent box that step 4 requires before it checks the tax code.
        view(R.id.imgBox3).performClick();
        type(R.id.txtEditCodiceFiscale, taxCode);
        proceed();
    }

    private void chooseChannel() {
        step(RicaricaStep6CanaleFragment.class);
        // The channel icons appear only once the channels have loaded. imgCanale1 is tapped as the
        // first channel offered.
        assertTrue(Host.idleUntil(() -> view(R.id.imgCanale1).getVisibility() == View.VISIBLE, 10000));
        view(R.id.imgCanale1).performClick();
        proceed();
        step(RicaricaStep7FineFragment.class);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Reads the page through a plain URL stream, outside the WebView, and decodes it as UTF-8 so
     * that the euro sign compares equal.
     */
    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void topUpFromHomeToThePaymentPage() throws Exception {
        // The surname is typed in lower case to check how the summary shows it.
        toServices("30012345", "rossi", 0);
        acceptPrivacyAndTaxCode("RSSMRA85C12F257V");
        step(RicaricaStep5PromoFragment.class);
        proceed();
        chooseChannel();

        assertEquals("30012345", text(R.id.txtTessera));
        // The lower-case surname comes back upper-cased on the summary.
        assertEquals("ROSSI", text(R.id.txtCognome));
        assertEquals("abbonato@example.it", text(R.id.txtEmail));
        assertEquals("Mensile urbano Modena", text(R.id.txtAbbonamento));
        // PayPal comes first in the server's list: only Nexi is offered
        assertEquals("Nexi", text(R.id.txtCanalePagamento));
        // When there is an amount to pay, the last button reads paga; compare rinnova in the free
        // top-up test.
        assertEquals(steps.getString(R.string.paga), text(R.id.txtProcedi));

        proceed();
        Activity web = Host.next(steps, 10000);
        assertTrue(web instanceof WebViewActivity);
        // the order's personal data stay out of the device log
        for (ShadowLog.LogItem l : ShadowLog.getLogs())
            assertFalse(l.msg, l.msg.contains("RSSMRA85C12F257V") || l.msg.contains("abbonato@example.it"));
        // The activity's destination must be the exact URL the WebView loaded, so the page checked
        // below is the one shown.
        String url = ((WebViewActivity) web).getDestinationUrl();
        assertTrue(url, url.startsWith("http://localhost:18765/pagamento/ricarica/"));
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        String page = get(url);
        // The page's total of 31,00 is 1,00 above the pass price of 30,00 with the chosen channel,
        // and the order is still shown as unpaid.
        assertTrue(page, page.contains("Mensile urbano Modena: 30,00 €") && page.contains("Totale: 31,00 € con Nexi")
                && page.contains("Pagamento non eseguito"));
    }

    @Test
    public void backLeavesAtOnceFromStepOneAndWithConfirmationAfterIt() {
        openWizard();
        // Back on step 1 leaves without a dialog. The null check holds because no alert has been
        // shown yet in this test.
        steps.onBackPressed();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(steps.isFinishing());

        // The intro still sits under the finished wizard, so its button starts a new one.
        intro.findViewById(R.id.btnProcedi).performClick();
        steps = (RicaricaAbbonamentoStepsActivity) Host.next(intro, 5000);
        areaShown();
        card("30012345", "Rossi");
        step(RicaricaStep2MailFragment.class);
        // the step's own back button goes one step back
        view(R.id.btnBack).performClick();
        step(RicaricaStep1TesseraFragment.class);
        proceed();
        step(RicaricaStep2MailFragment.class);

        steps.onBackPressed();
        // After step 1, back asks first, and the negative button keeps the wizard on the same
        // step.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(Host.idleUntil(() -> !ask.isShowing(), 5000));
        assertFalse(steps.isFinishing());
        step(RicaricaStep2MailFragment.class);

        steps.onBackPressed();
        // The positive button confirms and finishes the wizard.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.idleUntil(() -> steps.isFinishing(), 5000));
    }

    // ---- the steps' rules and error paths ----

    @Test
    public void cardStepAreaComesFromTheFavouriteAndPicksTheService() {
        // Piacenza is saved as the favourite area through remoteSettings before the wizard opens.
        // The callback's ok flag is polled, so the wizard opens only after the save is confirmed.
        FavoriteArea piacenza = new FavoriteArea();
        piacenza.setArea(Areas.PC);
        boolean[] saved = {false};
        ((SetaApplication) RuntimeEnvironment.getApplication()).remoteSettings()
                .setFavoriteArea(piacenza, (ok, e, data, raw) -> saved[0] = ok);
        assertTrue(Host.idleUntil(() -> saved[0], 10000));

        openWizard();
        assertEquals("Piacenza", text(R.id.txtEditBacino));

        // Proceeding with empty card fields shows the missing-fields message.
        proceed();
        shows(steps.getString(R.string.campi_mancanti));

        // a Modena card is unknown to the Piacenza service: the server's reason, as text
        card("30012345", "Rossi");
        shows("Tessera non trovata: controlla il numero della tessera e il cognome dell'abbonato.");
        // A rejected card keeps the wizard on step 1.
        assertTrue(top() instanceof RicaricaStep1TesseraFragment);

        // Tapping the area field shows the area chooser at full opacity. Choosing Modena there
        // replaces the area, and the same card then passes.
        view(R.id.txtEditBacino).performClick();
        assertEquals(1f, view(R.id.popupContainerBacino).getAlpha(), 0f);
        view(R.id.txtBacinoMO).performClick();
        assertEquals("Modena", text(R.id.txtEditBacino));
        proceed();
        step(RicaricaStep2MailFragment.class);
    }

    @Test
    public void servicesStepChecksPrivacyAndTheTaxCodes() {
        // a woman's card: the tax code's day is the birth day + 40
        toServices("30067890", "Bianchi", 0);

        // Proceeding without consent shows a popup, which is dismissed with its ok button before
        // the box is ticked.
        proceed();
        assertEquals(1f, view(R.id.constraintLayoutPopup).getAlpha(), 0f);
        view(R.id.btnPopupOk).performClick();
        view(R.id.imgBox3).performClick();

        proceed();
        shows(steps.getString(R.string.codice_fiscale_abbonato_obbligatorio));
        // Fourteen characters, two short of a tax code's sixteen, fail the format check.
        type(R.id.txtEditCodiceFiscale, "BNCGLI92L65F25");
        proceed();
        shows(steps.getString(R.string.codice_fiscale_errato_abbonato));
        type(R.id.txtEditCodiceFiscale, "BNCGLI92L65F257K");
        // The payer's code may be left empty, but a code that is given must be well formed. It is
        // cleared again before the next check.
        type(R.id.txtEditCodiceFiscalePagatore, "RSSMRA85C12");
        proceed();
        shows(steps.getString(R.string.codice_fiscale_errato_pagatore));
        type(R.id.txtEditCodiceFiscalePagatore, "");

        // well formed but someone else's: asked whether to go on anyway
        type(R.id.txtEditCodiceFiscale, "RSSMRA85C12F257V");
        proceed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        assertEquals(steps.getString(R.string.ricarica_step_4_servizi_alert_cf_title), shadowOf(ask).getTitle().toString());
        // The negative answer keeps the wizard on step 4.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(Host.idleUntil(() -> !ask.isShowing(), 5000));
        assertTrue(top() instanceof RicaricaStep4ServiziFragment);

        // The dialogs are reset so that a missing alert reads as null below. The holder's own code
        // in lower case then passes without a question, so the check ignores case.
        ShadowAlertDialog.reset();
        type(R.id.txtEditCodiceFiscale, "bncgli92l65f257k");
        proceed();
        step(RicaricaStep5PromoFragment.class);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void choicesAreRequiredABadCodeShowsItsReasonAndAFreeTopUpIsARenewal() throws Exception {
        openWizard();
        card("30012345", "Rossi");
        step(RicaricaStep2MailFragment.class);
        type(R.id.txtEditEmail, "abbonato@example.it");
        proceed();
        step(RicaricaStep3TipoFragment.class);
        RecyclerView list = view(R.id.rvTipoAbbonamenti);
        // The server offers three contract types. Proceeding with none chosen shows
        // selezionare_tipologia.
        assertTrue(Host.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3, 10000));
        proceed();
        shows(steps.getString(R.string.selezionare_tipologia));
        chooseContract(0);
        step(RicaricaStep4ServiziFragment.class);
        acceptPrivacyAndTaxCode("RSSMRA85C12F257V");

        step(RicaricaStep5PromoFragment.class);
        // An unknown promo code keeps the wizard on step 5 and shows the server's reason.
        type(R.id.txtEditCodicePromo, "NONESISTE");
        proceed();
        shows("Codice promozionale non valido.");
        assertTrue(top() instanceof RicaricaStep5PromoFragment);
        // OMAGGIO is accepted, and the summary later shows it worth the whole 30 euro price.
        type(R.id.txtEditCodicePromo, "OMAGGIO");
        proceed();

        step(RicaricaStep6CanaleFragment.class);
        assertTrue(Host.idleUntil(() -> view(R.id.imgCanale1).getVisibility() == View.VISIBLE, 10000));
        // The channel icons are shown but none is chosen, so proceeding asks for a channel.
        proceed();
        shows(steps.getString(R.string.selezionare_canale));
        chooseChannel();

        // the code is worth the whole price: nothing to pay
        assertTrue(text(R.id.txtCodicePromozionale), text(R.id.txtCodicePromozionale).startsWith("OMAGGIO - €30"));
        // With nothing to pay, the last button reads rinnova instead of paga.
        assertEquals(steps.getString(R.string.rinnova), text(R.id.txtProcedi));
    }
}
