/*
 * Exercises the ticket shop end to end from the app's start: setUp boots Host and keeps the home
 * activity, and signIn goes from it through the login page to the private area. From there
 * tapAndOpen reads each intent a tap starts and builds that activity with Robolectric, so the
 * later pages are driven through their own ActivityController. Lists are read through row, which
 * scrolls a RecyclerView and waits for the bound holder. The StandInServer can expire tokens or
 * stop, which tests the refresh, logout and offline paths. Prices and counts are compared as the
 * formatted strings the screens show.
 */
package it.dallania.seta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import it.dallania.seta.activities.AddressActivity;
import it.dallania.seta.activities.BuyTicketsActivity;
import it.dallania.seta.activities.BuyTicketsForAreaActivity;
import it.dallania.seta.activities.CartActivity;
import it.dallania.seta.activities.HomeActivity;
import it.dallania.seta.activities.LoginActivity;
import it.dallania.seta.activities.MyTicketsActivity;
import it.dallania.seta.activities.PrivateAreaActivity;
import it.dallania.seta.activities.PurchasedActivity;
import it.dallania.seta.activities.PurchasedDetailActivity;
import it.dallania.seta.model.Coordinates;
import standin.Host;
import standin.StandInServer;

/** Buying tickets, the cart, my tickets and the purchases, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopTest {

    /**
     * Set in setUp; signIn starts from its profile icon.
     */
    private Activity home;

    @Before
    public void setUp() throws Exception {
        Host.boot();
        home = Host.next(Host.launch("token-shop"), 20000);
        // The test stops early if the launch does not land on HomeActivity.
        assertTrue(home instanceof HomeActivity);
    }

    @After
    public void tearDown() {
        Host.shutdown();
    }

    // ---- helpers ----

    /** The profile icon, the login page, e-mail and password: the private area. */
    private PrivateAreaActivity signIn(String email, String password) {
        home.findViewById(R.id.toolbarProfileImageView).performClick();
        Activity login = Host.next(home, 5000);
        assertTrue(login instanceof LoginActivity);
        ((EditText) login.findViewById(R.id.edLoginEmail)).setText(email);
        ((EditText) login.findViewById(R.id.edLoginPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        // The wait after the login tap is longer than the one that opened the page, because it
        // covers the sign-in request.
        Activity area = Host.next(login, 20000);
        assertTrue(area instanceof PrivateAreaActivity);
        return (PrivateAreaActivity) area;
    }

    private PrivateAreaActivity signInMario() {
        // Every sign-in in this class uses this account; the tickets, purchases and names checked
        // below are that account's data on the server.
        return signIn("mario.rossi@example.it", "Password1!");
    }

    /** Taps the view and brings up the activity it starts, keeping its controller. */
    private static <T extends Activity> ActivityController<T> tapAndOpen(Activity from, View v, Class<T> type) {
        v.performClick();
        Intent[] intent = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so it is kept in the array as the
        // lambda reads it; the tap must be the latest start from this activity.
        assertTrue(Host.idleUntil(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null, 5000));
        // The intent must target the expected class before an activity is built from it.
        assertEquals(type.getName(), intent[0].getComponent().getClassName());
        // setup takes the new activity through create, start, post-create, resume and visible, so
        // the page is live and laid out.
        return Robolectric.buildActivity(type, intent[0]).setup();
    }

    private static String text(Activity a, int id) {
        // Throws if the id is missing or is not a TextView; the overload below does the same read
        // within a row.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Row of the list at an adapter position, scrolled into view and laid out. */
    private static View row(RecyclerView list, int position) {
        // A row off screen has no holder, so the list is scrolled first and the test waits for
        // layout to bind it.
        list.scrollToPosition(position);
        View[] v = new View[1];
        assertTrue(Host.idleUntil(() -> {
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position);
            // This stays null until the holder exists; the array carries the view out of the
            // lambda.
            return (v[0] = h == null ? null : h.itemView) != null;
        }, 5000));
        return v[0];
    }

    private static boolean hasRows(RecyclerView list, int n) {
        // The check needs both the adapter count and a laid-out first row, so rows can be read
        // right after the wait.
        return list.getAdapter().getItemCount() == n && list.findViewHolderForAdapterPosition(0) != null;
    }

    /** What AddressActivity hands back for a picked place. */
    private static void pickAddress(ActivityController<BuyTicketsActivity> c, int boxId, String description, String lat, String lng) {
        // AddressActivity is never run: the test only checks that the tap asked for it, then
        // returns a Coordinates result under extra_result_coords.
        BuyTicketsActivity buy = c.get();
        buy.findViewById(boxId).findViewById(R.id.search_bg).performClick();
        Intent asked = shadowOf(buy).getNextStartedActivity();
        assertEquals(AddressActivity.class.getName(), asked.getComponent().getClassName());
        Coordinates place = new Coordinates();
        place.setLatitude(lat);
        place.setLongitude(lng);
        place.setDescription(description);
        // The result is delivered between pause and resume, the order in which an activity gets a
        // result when it comes back from another page.
        c.pause();
        shadowOf(buy).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("extra_result_coords", place));
        c.resume();
    }

    /** Private area → buy tickets → Modena tab, from and to → search: the tariffs for that route. */
    private BuyTicketsForAreaActivity searchRoute(ActivityController<BuyTicketsActivity> c, String toLat, String toLng) {
        BuyTicketsActivity buy = c.get();
        // The first area tab is selected before the addresses are set.
        buy.findViewById(R.id.areas_tabs).findViewById(R.id.tab1_text).performClick();
        // The start is fixed; only the destination changes between tests.
        pickAddress(c, R.id.from_address, "Piazza Grande", "44.646830", "10.925929");
        pickAddress(c, R.id.to_address, "Via Nonantolana", toLat, toLng);
        // The search button sits in the buttons box; the page it opens lists the tariffs for this
        // route.
        return tapAndOpen(buy, buy.findViewById(R.id.buttons).findViewById(R.id.search_bg), BuyTicketsForAreaActivity.class).get();
    }

    private static String qrText(ImageView img) throws Exception {
        // The image must hold a BitmapDrawable; the class's NATIVE graphics mode means the bitmap
        // has real pixels to read.
        Bitmap bmp = ((BitmapDrawable) img.getDrawable()).getBitmap();
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] px = new int[w * h];
        bmp.getPixels(px, 0, w, 0, 0, w, h);
        // ZXing turns the ARGB pixels into luminance, binarises them and decodes a QR code; decode
        // throws if it finds none, which fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText();
    }

    @Test
    public void buyTicketsForARouteAddsThemToTheCart() {
        PrivateAreaActivity area = signInMario();
        ActivityController<BuyTicketsActivity> c = tapAndOpen(area, area.findViewById(R.id.boxBuyTicket), BuyTicketsActivity.class);
        // from the centre of Modena (zone 1) to 8 km north (zone 2)
        BuyTicketsForAreaActivity tickets = searchRoute(c, "44.718830", "10.925929");

        RecyclerView list = tickets.findViewById(R.id.recyclerTicketsToBuy);
        // This route has three tariffs.
        assertTrue(Host.idleUntil(() -> hasRows(list, 3), 20000));
        assertEquals("Piazza Grande (Zona: 1 / Modena città)", text(tickets, R.id.lblStartDescription));
        assertEquals("Via Nonantolana (Zona: 2 / Prima cintura)", text(tickets, R.id.lblStopDescription));
        assertEquals("Biglietto di corsa semplice - Modena", text(row(list, 0), R.id.txtTitle));
        assertEquals("2,40 €", text(row(list, 0), R.id.txtPrice));
        assertEquals("Carnet 10 corse - Modena", text(row(list, 1), R.id.txtTitle));

        // Two single tickets at 2,40 and one carnet total 26,40, so the carnet costs 26,40 − 4,80
        // = 21,60.
        row(list, 0).findViewById(R.id.btnPlus).performClick();
        row(list, 0).findViewById(R.id.btnPlus).performClick();
        row(list, 1).findViewById(R.id.btnPlus).performClick();
        assertEquals("26,40 €", text(tickets, R.id.lblTotalPriceValue));

        tickets.findViewById(R.id.btnAddToCart).performClick();
        // Adding to the cart finishes the tariff page.
        assertTrue(Host.idleUntil(tickets::isFinishing, 20000));
        // The badge is read after a pause and resume of the buy page; it counts tickets, 2 + 1 =
        // 3, not rows.
        c.pause().resume();
        TextView badge = c.get().findViewById(R.id.cart_counter);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());
    }

    @Test
    public void allTicketsThenTheCartWithPlusMinusAndDelete() {
        PrivateAreaActivity area = signInMario();
        ActivityController<BuyTicketsActivity> c = tapAndOpen(area, area.findViewById(R.id.boxBuyTicket), BuyTicketsActivity.class);
        BuyTicketsActivity buy = c.get();
        BuyTicketsForAreaActivity tickets = tapAndOpen(buy, buy.findViewById(R.id.btnAllTickets), BuyTicketsForAreaActivity.class).get();

        RecyclerView list = tickets.findViewById(R.id.recyclerTicketsToBuy);
        // 3 fares in each area: Modena and Reggio for 1-4 zones, Piacenza for 1-3
        assertTrue(Host.idleUntil(() -> hasRows(list, 33), 20000));
        // With no route there is no start box, so it is gone.
        assertEquals(View.GONE, tickets.findViewById(R.id.boxStart).getVisibility());
        row(list, 0).findViewById(R.id.btnPlus).performClick();
        row(list, 0).findViewById(R.id.btnPlus).performClick();
        row(list, 1).findViewById(R.id.btnPlus).performClick();
        tickets.findViewById(R.id.btnAddToCart).performClick();
        assertTrue(Host.idleUntil(tickets::isFinishing, 20000));
        c.pause().resume();

        // The cart opens from the buy page's toolbar icon.
        CartActivity cart = tapAndOpen(buy, buy.findViewById(R.id.toolbarCartImageView), CartActivity.class).get();
        RecyclerView rows = cart.findViewById(R.id.recyclerCart);
        assertTrue(Host.idleUntil(() -> hasRows(rows, 2), 20000));
        // Two rows: the first holds 2 tickets at 1,50, which is 3,00, so the second row's single
        // ticket costs 5,40 − 3,00 = 2,40; the count is 3 tickets.
        assertEquals("2", text(row(rows, 0), R.id.txtTicketAmount));
        assertEquals("1,50 €", text(row(rows, 0), R.id.txtPrice));
        assertEquals("5,40 €", text(cart, R.id.lblTotalPriceValue));
        assertEquals("3", text(cart, R.id.txtCartCount));

        // the access token has expired meanwhile: the change is made after the refresh
        StandInServer.get().expireAccessTokens();
        row(rows, 1).findViewById(R.id.btnPlus).performClick();
        // Plus on row 1: 3,00 + 2 × 2,40 = 7,80.
        assertTrue(Host.idleUntil(() -> "7,80 €".equals(text(cart, R.id.lblTotalPriceValue)), 20000));
        row(rows, 0).findViewById(R.id.btnMinus).performClick();
        // Minus on row 0 leaves one ticket: 1,50 + 4,80 = 6,30.
        assertTrue(Host.idleUntil(() -> "6,30 €".equals(text(cart, R.id.lblTotalPriceValue)), 20000));
        row(rows, 0).findViewById(R.id.btnTrash).performClick();
        // Trash removes row 0 whole, leaving 2 × 2,40 = 4,80 in one row with a count of 2.
        assertTrue(Host.idleUntil(() -> "4,80 €".equals(text(cart, R.id.lblTotalPriceValue)), 20000));
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("2", text(cart, R.id.txtCartCount));
        assertEquals("Biglietto di corsa semplice - Modena", text(row(rows, 0), R.id.txtTitle));
    }

    @Test
    public void myTicketsPageByPageAndTheDetailWithItsQrCode() throws Exception {
        PrivateAreaActivity area = signInMario();
        MyTicketsActivity mine = tapAndOpen(area, area.findViewById(R.id.boxMyTickets), MyTicketsActivity.class).get();
        RecyclerView list = mine.findViewById(R.id.recyclerPurchased);
        View more = mine.findViewById(R.id.btnLoadMore);

        // 7 tickets not yet expired, newest first, 5 a page
        assertTrue(Host.idleUntil(() -> hasRows(list, 5), 20000));
        // Load more is shown while more pages remain.
        assertEquals(View.VISIBLE, more.getVisibility());
        assertEquals("Carnet 10 corse - Modena", text(row(list, 0), R.id.txtTicketDescription));
        assertEquals("Zone: 1 - Attivo", text(row(list, 0), R.id.txtZonesAndState));
        more.performClick();
        // The second page adds the last 2 tickets, 5 + 2 = 7, and the button is hidden.
        assertTrue(Host.idleUntil(() -> list.getAdapter().getItemCount() == 7, 20000));
        assertEquals(View.GONE, more.getVisibility());
        assertEquals("Abbonamento mensile - Modena", text(row(list, 6), R.id.txtTicketDescription));

        // Tapping a row shows the detail popup inside the same activity; no new page starts.
        row(list, 0).performClick();
        View popup = mine.findViewById(R.id.popupMyTicketDetail);
        assertTrue(Host.idleUntil(() -> popup.getVisibility() == View.VISIBLE, 20000));
        assertEquals("Mario Rossi", text(mine, R.id.txtNameValue));
        assertEquals("SN500700001", text(mine, R.id.txtSeriesValue));
        assertEquals("PAY-5007-MR", text(mine, R.id.txtRefValue));
        assertEquals("75 minuti", text(mine, R.id.txtValidityValue));
        // The QR code encodes the ticket's serial, the same value shown in txtSeriesValue.
        assertEquals("SN500700001", qrText(mine.findViewById(R.id.imgQrcode)));
    }

    @Test
    public void purchasesPageByPageAndAPurchaseWithItsRows() {
        PrivateAreaActivity area = signInMario();
        PurchasedActivity history = tapAndOpen(area, area.findViewById(R.id.boxHistory), PurchasedActivity.class).get();
        RecyclerView list = history.findViewById(R.id.recyclerPurchased);
        View more = history.findViewById(R.id.btnLoadMore);

        assertTrue(Host.idleUntil(() -> hasRows(list, 5), 20000));
        // newest first; the total is the sum of its tickets (13.50 + 2.40)
        assertEquals("PAY-5007-MR", text(row(list, 0), R.id.txtPurchaseRef));
        assertEquals("15,90 €", text(row(list, 0), R.id.txtPrice));
        more.performClick();
        assertTrue(Host.idleUntil(() -> list.getAdapter().getItemCount() == 7, 20000));
        // With all 7 purchases loaded the button is hidden.
        assertEquals(View.GONE, more.getVisibility());
        // never paid: no payment reference, the state instead
        assertEquals("Annullato", text(row(list, 5), R.id.txtPurchaseRef));

        // Tapping the newest purchase opens its detail page, with two ticket rows and the same
        // 15,90 total.
        PurchasedDetailActivity detail = tapAndOpen(history, row(list, 0), PurchasedDetailActivity.class).get();
        RecyclerView rows = detail.findViewById(R.id.recyclerPurchased);
        assertTrue(Host.idleUntil(() -> hasRows(rows, 2), 20000));
        assertEquals("Mario Rossi", text(detail, R.id.txtNameValue));
        assertEquals("mario.rossi@example.it", text(detail, R.id.txtEmailValue));
        assertEquals("15,90 €", text(detail, R.id.txtPriceValue));
        assertEquals("Seriale: SN500700001", text(row(rows, 0), R.id.txtTicketSerial));
        assertEquals("Stato: Attivo", text(row(rows, 0), R.id.txtTicketStatus));
    }

    // ---- rules and error paths ----

    @Test
    public void anExpiredTokenDuringLoadMoreReplaysThePage() {
        PrivateAreaActivity area = signInMario();
        MyTicketsActivity mine = tapAndOpen(area, area.findViewById(R.id.boxMyTickets), MyTicketsActivity.class).get();
        RecyclerView list = mine.findViewById(R.id.recyclerPurchased);
        assertTrue(Host.idleUntil(() -> hasRows(list, 5), 20000));

        // Only the access token expires, so load more must refresh and still bring the list to 7,
        // with no popup opened on the way.
        StandInServer.get().expireAccessTokens();
        mine.findViewById(R.id.btnLoadMore).performClick();
        assertTrue(Host.idleUntil(() -> list.getAdapter().getItemCount() == 7, 20000));
        assertEquals(View.GONE, mine.findViewById(R.id.btnLoadMore).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.popupMyTicketDetail).getVisibility());
    }

    @Test
    public void aRouteOutsideTheZonesFindsNoTicketsAndCloses() {
        PrivateAreaActivity area = signInMario();
        ActivityController<BuyTicketsActivity> c = tapAndOpen(area, area.findViewById(R.id.boxBuyTicket), BuyTicketsActivity.class);
        // Bologna, about 35 km from Modena: beyond its last zone
        BuyTicketsForAreaActivity tickets = searchRoute(c, "44.494190", "11.346520");
        // The tariff page closes itself and shows a toast with the no-tickets string.
        assertTrue(Host.idleUntil(tickets::isFinishing, 20000));
        assertEquals(tickets.getString(R.string.buy_ticket_for_area_no_tickets_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedRefreshDuringLoadMoreLogsOut() {
        PrivateAreaActivity area = signInMario();
        PurchasedActivity history = tapAndOpen(area, area.findViewById(R.id.boxHistory), PurchasedActivity.class).get();
        RecyclerView list = history.findViewById(R.id.recyclerPurchased);
        assertTrue(Host.idleUntil(() -> hasRows(list, 5), 20000));

        StandInServer.get().expireAccessTokens();
        // With both tokens expired the refresh is refused: the page starts HomeActivity, the
        // stored user token reads as empty, and the list keeps its first 5 rows.
        StandInServer.get().expireRefreshTokens();
        history.findViewById(R.id.btnLoadMore).performClick();
        Intent[] next = new Intent[1];
        assertTrue(Host.idleUntil(() -> (next[0] = shadowOf(history).getNextStartedActivity()) != null, 20000));
        assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("", history.getSharedPreferences(history.getString(R.string.USER_PREFERENCES), Context.MODE_PRIVATE)
                .getString(history.getString(R.string.USER_SHARED_TOKEN_USER), ""));
        assertEquals(5, list.getAdapter().getItemCount());
    }

    @Test
    public void withTheServerDownAddToCartOnTheFailedListDoesNothing() {
        PrivateAreaActivity area = signInMario();
        BuyTicketsActivity buy = tapAndOpen(area, area.findViewById(R.id.boxBuyTicket), BuyTicketsActivity.class).get();
        // The server stops only after the buy page has opened, so only the ticket list request
        // fails.
        StandInServer.get().stop();
        BuyTicketsForAreaActivity tickets = tapAndOpen(buy, buy.findViewById(R.id.btnAllTickets), BuyTicketsForAreaActivity.class).get();
        // The wait view is hidden again after the failed load.
        assertTrue(Host.idleUntil(() -> tickets.findViewById(R.id.wait).getVisibility() == View.GONE, 20000));
        tickets.findViewById(R.id.btnAddToCart).performClick();
        // Add to cart on the failed, empty list leaves the page open.
        assertTrue(!tickets.isFinishing());
    }
}
