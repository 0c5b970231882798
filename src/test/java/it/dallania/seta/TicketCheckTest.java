/*
 * Checks the ticket-validation screen end to end. Each test boots, launches with its own token,
 * opens the home drawer from the toolbar button, taps the ticket-validation row and keeps the
 * resulting TicketValidationActivity in check. Serials go in either by typing into the serial
 * field or by returning a result to the scan request. The screen's answer is read from the result
 * popup's text fields or from the message of the newest alert dialog. The popup is hidden before
 * every request, so popupShown only succeeds on a fresh answer and never on one left over.
 */
package it.dallania.seta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import it.dallania.seta.activities.TicketValidationActivity;
import standin.Host;

/** Ticket check (fixed menu entry -2): typed serial or scanned QR code, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class TicketCheckTest {

    /** Tickets of the data set's purchases: a single ride bought 20 minutes ago (75 minutes), a monthly pass 45 days ago, a cancelled purchase. */
    private static final String RIDE = "SN500100001", OLD_PASS = "SN500400001", CANCELLED = "SN500600001";

    /**
     * Set once by setUp and used by every helper and test.
     */
    private TicketValidationActivity check;

    @Before
    public void setUp() throws Exception {
        Host.boot();
        Activity home = Host.next(Host.launch("token-check"), 20000);
        androidx.drawerlayout.widget.DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        home.findViewById(R.id.toolbarMenuImageView).performClick();
        // The drawer opens over time, so the test polls until the navigation view is reported open
        // before it looks for the menu row.
        assertTrue(Host.idleUntil(() -> drawer.isDrawerOpen(home.findViewById(R.id.nav_view)), 5000));
        // AccountTest.menuRow finds the drawer row by its label, here the ticket-validation
        // string.
        AccountTest.menuRow(home, home.getString(R.string.home_page_ticket_validation)).performClick();
        check = (TicketValidationActivity) Host.next(home, 5000);
    }

    @After
    public void tearDown() {
        Host.shutdown();
    }

    private String text(int id) {
        return ((TextView) check.findViewById(id)).getText().toString();
    }

    private void typeAndVerify(String serial) {
        check.findViewById(R.id.popupTicketValidation).setVisibility(View.GONE);
        ((EditText) check.findViewById(R.id.edEditSerial)).setText(serial);
        check.findViewById(R.id.btnVerifySerial).performClick();
    }

    private boolean popupShown() {
        return Host.idleUntil(() -> check.findViewById(R.id.popupTicketValidation).getVisibility() == View.VISIBLE, 5000);
    }

    /**
     * Polls until ShadowAlertDialog's latest dialog is showing, is not null and differs from
     * before, then returns its message. Passing the dialog seen before a step stops an older alert
     * from being taken for the new one. The one-element array lets the lambda hand out the dialog
     * it found.
     */
    private static String alertAfter(AlertDialog before) {
        AlertDialog[] d = new AlertDialog[1];
        assertTrue("no alert", Host.idleUntil(() -> (d[0] = ShadowAlertDialog.getLatestAlertDialog()) != before && d[0] != null && d[0].isShowing(), 5000));
        return String.valueOf(shadowOf(d[0]).getMessage());
    }

    /**
     * Parses dates as the screen shows them, with day, month, year, hours and minutes, so any
     * duration between two of them comes out in whole minutes.
     */
    private static LocalDateTime shown(String s) {
        return LocalDateTime.parse(s, DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm"));
    }

    /** Taps the scan button and hands back the code as the scanner activity would. */
    private void scan(String contents) {
        check.findViewById(R.id.popupTicketValidation).setVisibility(View.GONE);
        check.findViewById(R.id.btnScanQrcode).performClick();
        // The scan button must start an activity for a result with the ZXing scan action. The test
        // then plays the scanner's part: receiveResult delivers the contents as a QR_CODE result,
        // as if the scan had succeeded.
        ShadowActivity.IntentForResult scanner = shadowOf(check).getNextStartedActivityForResult();
        assertEquals(Intents.Scan.ACTION, scanner.intent.getAction());
        Intent result = new Intent(Intents.Scan.ACTION).putExtra(Intents.Scan.RESULT, contents)
                .putExtra(Intents.Scan.RESULT_FORMAT, "QR_CODE");
        shadowOf(check).receiveResult(scanner.intent, Activity.RESULT_OK, result);
    }

    @Test
    public void aTypedSerialShowsTheTicketsStateAndValidity() {
        // An empty serial never opens the popup; it raises the mandatory-field alert. Passing null
        // as before accepts the first alert of the test.
        typeAndVerify("");
        assertEquals(check.getString(R.string.ticket_validation_verify_serial_mandatory_error), alertAfter(null));

        typeAndVerify(RIDE);
        assertTrue(popupShown());
        assertEquals(RIDE, text(R.id.txtSerialValue));
        assertEquals("Biglietto di corsa semplice - Modena", text(R.id.txtNameValue));
        assertEquals(check.getString(R.string.ticket_validation_response_status_enum_active), text(R.id.txtStatusValue));
        // Valid from the sale for the fare's 75 minutes
        assertEquals(text(R.id.txtPurchaseDateValue), text(R.id.txtStartDateValue));
        assertEquals(Duration.ofMinutes(75), Duration.between(shown(text(R.id.txtStartDateValue)), shown(text(R.id.txtEndDateValue))));
        // For this ride the screen puts "---" in place of the first validation.
        assertEquals("---", text(R.id.txtFirstValidationValue));
    }

    @Test
    public void aScannedQrCodeIsChecked() {
        // The same serial through the scan path must give the same popup as typing it.
        scan(RIDE);
        assertTrue(popupShown());
        assertEquals(RIDE, text(R.id.txtSerialValue));
        assertEquals(check.getString(R.string.ticket_validation_response_status_enum_active), text(R.id.txtStatusValue));
    }

    @Test
    public void theStateFollowsTheValidityWindowAndTheCancellation() {
        typeAndVerify(OLD_PASS);
        assertTrue(popupShown());
        assertEquals(check.getString(R.string.ticket_validation_response_status_enum_expired), text(R.id.txtStatusValue));
        // The status alone is not enough here: the end date shown must also lie more than 14 days
        // before now.
        assertTrue(shown(text(R.id.txtEndDateValue)).isBefore(LocalDateTime.now().minusDays(14)));

        typeAndVerify(CANCELLED);
        assertTrue(popupShown());
        assertEquals(check.getString(R.string.ticket_validation_response_status_enum_deleted), text(R.id.txtStatusValue));
        // A cancelled purchase shows "---" instead of an end date.
        assertEquals("---", text(R.id.txtEndDateValue));
    }

    @Test
    public void unknownSerialsAndCodesAreNotRecognised() {
        typeAndVerify("SN999999999");
        // An unknown serial is answered by an alert, and the popup stays hidden.
        assertEquals("Seriale non riconosciuto", alertAfter(null));
        assertEquals(View.GONE, check.findViewById(R.id.popupTicketValidation).getVisibility());

        // The dialog is taken before the scan so that alertAfter waits for the scan's own alert,
        // instead of returning the unknown-serial alert that is still recorded.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // Scanned contents that are not a ticket get a different message from an unknown typed
        // serial.
        scan("https://example.it/non-un-biglietto");
        assertEquals("Biglietto non riconosciuto", alertAfter(before));
    }
}
