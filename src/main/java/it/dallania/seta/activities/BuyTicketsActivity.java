/*
 * Collects a departure address, an arrival address and a service area, then opens
 * BuyTicketsForAreaActivity with a TicketAreaResponseModel built from them. onCreate finds views,
 * shows the waiting overlay, sets up the three area tabs, texts and click handlers, then asks
 * remote settings for a favorite area, which preselects a tab when it arrives. Address fields open
 * AddressActivity for a result, and onActivityResult stores the returned coordinates or stop into
 * fromLocation or toLocation. The search button is enabled only while an area and both latitudes
 * are present; checkAllFieldsCompiled rechecks this after each tab change, in onCreate and on
 * every resume.
 */
package it.dallania.seta.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import it.dallania.seta.Const;
import it.dallania.seta.R;
import it.dallania.seta.annotations.V;
import it.dallania.seta.base_classes.SectionActivityBase;
import it.dallania.seta.helpers.FormatHelper;
import it.dallania.seta.helpers.ViewHelper;
import it.dallania.seta.interfaces.IRemoteSettingsFavoriteAreaUpdateReceiveListener;
import it.dallania.seta.model.Areas;
import it.dallania.seta.model.Coordinates;
import it.dallania.seta.model.FavoriteArea;
import it.dallania.seta.model.Stop;
import it.dallania.seta.model.TicketAreaResponseModel;
import it.dallania.seta.viewholders.TabHolder;
import it.dallania.seta.views.StandingAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class BuyTicketsActivity extends SectionActivityBase {

    /**
     * Full-screen waiting overlay toggled by showWaitingDialog; it is visible from onCreate until
     * the favorite-area request answers.
     */
    RelativeLayout waitingLayout;
    List<TabHolder> areaTabs;
    String TAG;
    /**
     * Selected area; null until a tab is chosen or a favorite area arrives, and hasArea tests only
     * this field.
     */
    Areas bacino;
    ImageButton btnAllTickets;

    @V({R.id.areas_tabs, R.id.tab1_text})
    TextView tab1text;

    @V({R.id.areas_tabs, R.id.tab2_text})
    TextView tab2text;

    @V({R.id.areas_tabs, R.id.tab3_text})
    TextView tab3text;

    @V({R.id.buttons, R.id.search_bg})
    View searchTicketsBg;

    @V({R.id.buttons, R.id.button_text})
    TextView searchTicketsBtnText;

    @V({R.id.from_address, R.id.autoCompleteTextView})
    StandingAutoCompleteTextView fromText;

    @V({R.id.to_address, R.id.autoCompleteTextView})
    StandingAutoCompleteTextView toText;

    @V({R.id.from_address, R.id.search_bg})
    View fromBg;

    @V({R.id.to_address, R.id.search_bg})
    View toBg;

    @V({R.id.to_address, R.id.search_icon})
    ImageView toIcon;

    @V({R.id.areas_tabs, R.id.tab1_bg})
    View tab1bg;

    @V({R.id.areas_tabs, R.id.tab2_bg})
    View tab2bg;

    @V({R.id.areas_tabs, R.id.tab3_bg})
    View tab3bg;

    /**
     * Both locations start as non-null Coordinates, so the address checks depend only on their
     * latitude until onActivityResult replaces them.
     */
    Coordinates fromLocation = new Coordinates().setResultIndex(1), toLocation = new Coordinates().setResultIndex(2);
    /**
     * 1-based tab number set by selectTab; 0 means none chosen yet, which
     * searchTicketsButtonClicked treats like tab 1 when building the area code.
     */
    int currentTab = 0;

    /**
     * Maps tab index to area: position 0 is MO, 1 is RE, 2 is PC, filled by initTabs.
     */
    List<Areas> baciniList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TAG = getClass().getSimpleName();

        setContentView(R.layout.activity_buy_tickets);

        // Views must be found first because showWaitingDialog and setListeners use waitingLayout
        // and btnAllTickets; initTabs must also run before any tab click, since selectTab reads
        // baciniList and areaTabs.
        findViews();
        showWaitingDialog(true);
        setPageTitle();
        initTabs();
        setStrings();
        setListeners();

        // Sets the initial search button state before any favorite area or address is stored.
        checkAllFieldsCompiled();

        app().remoteSettings().retrieveFavoriteArea(new IRemoteSettingsFavoriteAreaUpdateReceiveListener() {
            @Override
            public void onResult(boolean success, Exception excp, FavoriteArea data, Response response) {

                // The overlay is hidden for both outcomes; only a successful response with a
                // non-null area preselects a tab, otherwise an indefinite snackbar offers a
                // reload.
                showWaitingDialog(false);

                if (success && data != null && data.getArea() != null){

                    updateFavoriteArea(data.getArea());

                }
                else{
                    showReloadSnackBarForResponse(response, false, Snackbar.LENGTH_INDEFINITE);
                }
            }
        });
    }

    private void updateViews(){

        // Posts to the UI thread so it can be called from anywhere; a null location shows an empty
        // label.
        runOnUiThread(() -> {
            String fromDescription = fromLocation != null ? FormatHelper.inlineStr(fromLocation.getDescription()) : "";
            String toDescription = toLocation != null ? FormatHelper.inlineStr(toLocation.getDescription()) : "";

            /* Icon */
            ViewHelper.image(toIcon, R.drawable.ico_indirizzo_arrivo);

            /* Focusable */
            ViewHelper.focusable(fromText, false);
            // Fields stay non-focusable, so addresses are entered only through AddressActivity,
            // which their click handlers open.
            ViewHelper.focusable(toText, false);

            /* Labels */
            ViewHelper.text(fromText, fromDescription);
            ViewHelper.text(toText, toDescription);
        });
    }

    void initTabs(){

        // Holders are kept in display order 1, 2, 3, matching the counter selectTab uses to mark
        // the active one.
        areaTabs = new ArrayList<TabHolder>(){
            {
                add(new TabHolder(tab1text, tab1bg));
                add(new TabHolder(tab2text, tab2bg));
                add(new TabHolder(tab3text, tab3bg));
            }
        };

        baciniList.add(Areas.MO);
        baciniList.add(Areas.RE);
        baciniList.add(Areas.PC);
    }

    private void findViews(){

        waitingLayout = findViewById(R.id.wait);
        btnAllTickets = findViewById(R.id.btnAllTickets);

    }

    protected void setPageTitle(){
        ViewHelper.text(pageTitle, getString(R.string.buy_ticket_page_title));
    }

    public void showWaitingDialog(boolean show) {

        if (show)
            waitingLayout.setVisibility(View.VISIBLE);
        else
            waitingLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Keeps the soft keyboard hidden whenever the screen returns, since the address fields are
        // not typed into here.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Reports the screen to analytics under the upper-cased page title.
        app().getmFirebaseAnalytics().setCurrentScreen(this, pageTitle.getText().toString().toUpperCase(), null);

        /* Check if cart contains at least one ticket */
        int items = getCart();

        // A count of 0 hides the badge; any other value is shown as its number.
        if (items == 0)
            cartCounter.setVisibility(View.GONE);
        else{
            cartCounter.setText(String.valueOf(items));
            cartCounter.setVisibility(View.VISIBLE);
        }

        // These two calls pick up addresses stored by onActivityResult, which Android calls before
        // onResume when returning from AddressActivity.
        updateViews();
        checkAllFieldsCompiled();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResumeVerified() {

    }

    @Override
    protected boolean canGoBack() {
        return true;
    }

    @Override
    protected boolean isCartVisible() {
        return true;
    }

    @Override
    protected boolean isMenuVisible() {
        return false;
    }

    @Override
    protected boolean isPrivateAreaVisible() {
        return false;
    }

    @Override
    protected void setStrings() {

        // The section id from the launching intent is set before super.setStrings runs; without
        // the extra the current section is left as it is.
        Integer sectionId = (Integer) getExtra("extra_section_id");
        if (sectionId != null) {
            setCurrentSectionId(sectionId);
        }

        super.setStrings();

        /* Areas texts */
        ViewHelper.text(tab1text, Areas.values()[0].toUiString(this));
        // Tab labels come from the first three Areas constants in declaration order, while
        // selection goes through baciniList.
        ViewHelper.text(tab2text, Areas.values()[1].toUiString(this));
        ViewHelper.text(tab3text, Areas.values()[2].toUiString(this));

        /* Address texts */
        ViewHelper.hint(fromText, R.string.address_input_hint_from);
        ViewHelper.hint(toText, R.string.address_input_hint_to);

        /* button */
        ViewHelper.text(searchTicketsBtnText, R.string.buy_ticket_search_tickets);
    }

    void setListeners(){

        // Tabs pass 1-based numbers to selectTab.
        ViewHelper.click(tab1text, view -> selectTab(1));

        ViewHelper.click(tab2text, view -> selectTab(2));

        ViewHelper.click(tab3text, view -> selectTab(3));

        // Text and background of each field share one target; gotoAddressPage tells them apart by
        // the touched view to pick the request code.
        ViewHelper.click(fromText, view -> gotoAddressPage(fromLocation, view));

        ViewHelper.click(fromBg, view -> gotoAddressPage(fromLocation, view));

        ViewHelper.click(toText, view -> gotoAddressPage(toLocation, view));

        ViewHelper.click(toBg, view -> gotoAddressPage(toLocation, view));

        ViewHelper.click(searchTicketsBg, this::searchTicketsButtonClicked);

        // Opens the area ticket list directly, with no ticket_area extra, so no addresses or area
        // are passed.
        btnAllTickets.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent intent = new Intent(BuyTicketsActivity.this, BuyTicketsForAreaActivity.class);
                startActivity(intent);
            }
        });
    }

    private void searchTicketsButtonClicked(View view){
        // Repeats the checks that enable the button, so nothing starts if any value is missing.
        if (hasFromAddress() && hasToAddress() && hasArea()){

            TicketAreaResponseModel activeAreas = new TicketAreaResponseModel();

            // This local string is separate from the bacino field and derived from currentTab: 2
            // gives RE, 3 gives PC, and 0 or 1 keep MO.
            String bacino = "MO";
            if(currentTab == 2){
                bacino = "RE";
            }
            else if(currentTab == 3){
                bacino = "PC";
            }

            activeAreas.setBacino(bacino);

            // Both locations are non-null here because hasFromAddress and hasToAddress passed.
            activeAreas.setLatPartenza(fromLocation.getLatitude());
            activeAreas.setLngPartenza(fromLocation.getLongitude());

            activeAreas.setLatArrivo(toLocation.getLatitude());
            activeAreas.setLngArrivo(toLocation.getLongitude());

            activeAreas.setPartenza(fromLocation.getDescription());
            activeAreas.setArrivo(toLocation.getDescription());

            Intent intent = new Intent(BuyTicketsActivity.this, BuyTicketsForAreaActivity.class);
            intent.putExtra("ticket_area", activeAreas);
            startActivity(intent);
        }
    }

    /**
     * The request code follows the touched view: REQ_CODE_SOURCE_COORDINATES for departure,
     * REQ_CODE_DESTINATION_COORDINATES for arrival. A view that is neither starts nothing.
     */
    private void gotoAddressPage(Coordinates from, View touchedView) {
        // Create intent
        Intent intent = new Intent(BuyTicketsActivity.this, AddressActivity.class);
        intent.putExtra("extra_extra_address_behavior", Const.AddressActivityBehavior.START_FROM_PRICING);
        intent.putExtra("extra_section_id", 0);

        if(touchedView.equals(fromBg) || touchedView.equals(fromText))
            startActivityForResult(intent, Const.REQ_CODE_SOURCE_COORDINATES);
        else if(touchedView.equals(toBg) || touchedView.equals(toText))
            startActivityForResult(intent, Const.REQ_CODE_DESTINATION_COORDINATES);
    }

    boolean hasFromAddress(){
        // An address counts as set when its latitude text is non-empty; the description is not
        // checked.
        return fromLocation != null && !TextUtils.isEmpty(fromLocation.getLatitude());
    }

    boolean hasToAddress(){
        return toLocation != null && !TextUtils.isEmpty(toLocation.getLatitude());
    }

    boolean hasArea(){
        return bacino != null;
    }

    void selectTab(int tabCounter){

        // tabCounter is 1-based: 2 selects baciniList index 1, RE; a value outside 1..3 throws
        // from get.
        bacino = baciniList.get(tabCounter - 1);

        // Only the tab whose position equals tabCounter becomes active; the others are set
        // inactive.
        runOnUiThread(() -> {
            int i = 1;
            for (TabHolder aTab : areaTabs) {
                aTab.setActive(i == tabCounter);
                i++;
            }
        });

        // currentTab is set after bacino so both describe the same tab before the button state is
        // rechecked.
        currentTab = tabCounter;

        checkAllFieldsCompiled();
    }

    void updateFavoriteArea(Areas area){

        if(area != null){

            // The tab comes from the enum ordinal, so ordinal 0 selects tab 1, which selectTab
            // then maps through baciniList.
            int index = area.ordinal();

            selectTab(index + 1);

            // Stores the received area itself, replacing the value selectTab took from baciniList.
            this.bacino = area;
        }
    }

    private void checkAllFieldsCompiled(){
        if(hasArea() && hasFromAddress() && hasToAddress()){
            // Enabled at full opacity when complete, otherwise disabled at half opacity.
            searchTicketsBg.setEnabled(true);
            searchTicketsBg.setAlpha(1f);
        }
        else{
            searchTicketsBg.setEnabled(false);
            searchTicketsBg.setAlpha(0.5f);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or empty results leave both locations unchanged.
        if (data == null || resultCode != RESULT_OK) {
            return;
        }

        switch(requestCode){
            /* Source address */
            case Const.REQ_CODE_SOURCE_COORDINATES:
                // A plain coordinate result is preferred; a stop result is converted to its
                // coordinate, with the stop's full name as the description.
                if (data.hasExtra("extra_result_coords")) {
                    fromLocation = (Coordinates) data.getSerializableExtra("extra_result_coords");
                }
                else if (data.hasExtra("extra_result_stop")){
                    Stop stop = (Stop) data.getSerializableExtra("extra_result_stop");
                    fromLocation = stop.getCoordinate();
                    fromLocation.setDescription(stop.getNomeCompleto());
                }
                else{
                    Log.i(TAG, "Unknown Extra type key for Source coordinates");
                }
                break;

            /* Destination address */
            case Const.REQ_CODE_DESTINATION_COORDINATES:
                if (data.hasExtra("extra_result_coords")) {
                    toLocation = (Coordinates) data.getSerializableExtra("extra_result_coords");
                }
                else if (data.hasExtra("extra_result_stop")){
                    Stop stop = (Stop) data.getSerializableExtra("extra_result_stop");
                    toLocation = stop.getCoordinate();
                    toLocation.setDescription(stop.getNomeCompleto());
                }
                else{
                    Log.i(TAG, "Unknown Extra type key for Destination coordinates");
                }
                break;
        }

        // Refreshes the labels; the search button state is rechecked by the onResume that follows.
        updateViews();
    }
}
