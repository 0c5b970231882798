/*
 * Collects a start point, an end point and an area tab for a fare query, then starts
 * PricingCalcActivity with all three. Tapping either address field opens AddressActivity for a
 * result, and onActivityResult stores the picked Coordinates or Stop into fromLocation or
 * toLocation. The three tabs map by one-based index onto baciniList, and selecting one sets
 * bacino. On creation a waiting overlay covers the screen until the remote favourite area arrives,
 * which preselects a tab. checkAllFieldsCompiled re-evaluates the calculate button whenever the
 * area changes and on each resume, enabling it only once all three values are present.
 */
package it.dallania.seta.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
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
import it.dallania.seta.model.Areas;
import it.dallania.seta.model.Coordinates;
import it.dallania.seta.model.Stop;
import it.dallania.seta.viewholders.TabHolder;
import it.dallania.seta.views.StandingAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

public class PricingActivity extends SectionActivityBase {

    /**
     * Set in onCreate from the runtime class's simple name and used as the log tag in
     * onActivityResult.
     */
    String TAG;

    @V({R.id.buttons, R.id.search_bg})
    View calcBtn;

    @V({R.id.from_address, R.id.search_bg})
    View fromBg;

    @V({R.id.to_address, R.id.search_bg})
    View toBg;

    @V({R.id.to_address, R.id.search_icon})
    ImageView toIcon;

    @V({R.id.from_address, R.id.autoCompleteTextView})
    StandingAutoCompleteTextView fromText;

    @V({R.id.to_address, R.id.autoCompleteTextView})
    StandingAutoCompleteTextView toText;

    /**
     * Both ends start as freshly built Coordinates rather than null, so updateViews can read their
     * descriptions before any pick; onActivityResult replaces the whole object.
     */
    Coordinates fromLocation = new Coordinates().setResultIndex(1);
    Coordinates toLocation = new Coordinates().setResultIndex(2);

    @V({R.id.buttons, R.id.button_text})
    TextView calcBtnText;

    /**
     * Holders in display order: position i holds tab i+1, matching baciniList at the same
     * position.
     */
    List<TabHolder> areaTabs;

    @V({R.id.areas_tabs, R.id.tab1_text})
    TextView tab1text;

    @V({R.id.areas_tabs, R.id.tab2_text})
    TextView tab2text;

    @V({R.id.areas_tabs, R.id.tab3_text})
    TextView tab3text;

    @V({R.id.areas_tabs, R.id.tab1_bg})
    View tab1bg;

    @V({R.id.areas_tabs, R.id.tab2_bg})
    View tab2bg;

    @V({R.id.areas_tabs, R.id.tab3_bg})
    View tab3bg;

    /**
     * One-based index of the last selected tab, 0 until a tab is selected.
     */
    int currentTab = 0;
    RelativeLayout waitingLayout;

    List<Areas> baciniList = new ArrayList<>();

    /**
     * Stays null until a tab is selected or the favourite area arrives, and while null the
     * calculate button stays disabled.
     */
    Areas bacino;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TAG = getClass().getSimpleName();

        setContentView(R.layout.activity_pricing);

        // Must run before showWaitingDialog, which dereferences waitingLayout.
        findViews();
        showWaitingDialog(true);

        // Fills areaTabs and baciniList before the listeners or the favourite-area callback can
        // call selectTab, which indexes both.
        initTabs();
        setStrings();
        setListeners();

        updateViews();
        checkAllFieldsCompiled();

        // The callback hides the overlay in every case; a failure or a missing area leaves bacino
        // null and shows an indefinite reload snackbar instead of choosing a tab.
        app().remoteSettings().retrieveFavoriteArea((success, e, result, response) -> {
           showWaitingDialog(false);
            if( !success || result == null || result.getArea() == null ) {
                showReloadSnackBarForResponse( response, false, Snackbar.LENGTH_INDEFINITE);
            } else {
                updateFavoriteArea(result.getArea());
            }
        });
    }

    void initTabs() {
        // List order decides which holder selectTab activates for each index.
        areaTabs = new ArrayList<TabHolder>(){{
            add(new TabHolder(tab1text, tab1bg));
            add(new TabHolder(tab2text, tab2bg));
            add(new TabHolder(tab3text, tab3bg));
        }};

        // This order is the tab mapping: tab 1 gives MO, tab 2 RE, tab 3 PC.
        baciniList.add(Areas.MO);
        baciniList.add(Areas.RE);
        baciniList.add(Areas.PC);
    }

    private void findViews() {
        waitingLayout = findViewById(R.id.wait);
    }

    private void updateViews() {
        runOnUiThread(() -> {
            // A null location shows as an empty string.
            String from = fromLocation != null ? FormatHelper.inlineStr(fromLocation.getDescription()) : "";
            String to = toLocation != null ? FormatHelper.inlineStr(toLocation.getDescription()) : "";
            ViewHelper.image(toIcon, R.drawable.ico_indirizzo_arrivo);
            // The fields are made non-focusable so they are not edited in place; taps go to the
            // listeners that open AddressActivity.
            ViewHelper.focusable(fromText, false);
            ViewHelper.focusable(toText, false);
            ViewHelper.text( fromText,  from );
            ViewHelper.text( toText,  to );
        });
    }

    public void showWaitingDialog(boolean startWait) {
        if (startWait) {
            waitingLayout.setVisibility(View.VISIBLE);
        } else {
            waitingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        app().getmFirebaseAnalytics().setCurrentScreen( this, pageTitle.getText().toString().toUpperCase(), null);
        // Refreshing the fields and the button here also picks up a location set by
        // onActivityResult, which Android delivers before onResume.
        updateViews();
        checkAllFieldsCompiled();
    }

    @Override
    protected void onResumeVerified() {

        // Repeats the onResume work without calling super.onResume.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        app().getmFirebaseAnalytics().setCurrentScreen( this, pageTitle.getText().toString().toUpperCase(), null);
        updateViews();
        checkAllFieldsCompiled();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void setStrings(){

        // The section id from the launching intent is applied before super.setStrings, so that
        // call sees it.
        Integer id = (Integer) getExtra("extra_section_id");
        if(id != null) {
            setCurrentSectionId(id);
        }

        super.setStrings();
        ViewHelper.hint(fromText,  R.string.address_input_hint_from);
        ViewHelper.hint(toText,  R.string.address_input_hint_to);
        ViewHelper.text(calcBtnText,  R.string.calculate);
        // Labels come from the first three Areas constants in declaration order.
        ViewHelper.text(tab1text, Areas.values()[0].toUiString(this));
        ViewHelper.text(tab2text, Areas.values()[1].toUiString(this));
        ViewHelper.text(tab3text, Areas.values()[2].toUiString(this));
    }

    void setListeners() {

        ViewHelper.click( calcBtn, this::calcButtonClicked);
        ViewHelper.click( fromText, v -> gotoAddressPage(fromLocation, v));
        ViewHelper.click( fromBg,  v -> gotoAddressPage(fromLocation, v));
        ViewHelper.click( toText,  v -> gotoAddressPage(toLocation, v));
        ViewHelper.click( toBg,  v -> gotoAddressPage(toLocation, v));

        // Listeners pass one-based indexes, as selectTab expects.
        ViewHelper.click( tab1text,  v -> selectTab(1));
        ViewHelper.click( tab2text,  v -> selectTab(2));
        ViewHelper.click( tab3text,  v -> selectTab(3));
    }

    // request code REQ_CODE_SOURCE_COORDINATES picks the source address,
    // REQ_CODE_DESTINATION_COORDINATES the destination address
    private void gotoAddressPage(Coordinates source, View view) {
        // Both pickers build the same intent; only the request code tells onActivityResult which
        // end to fill.
        Intent intent = new Intent(this, AddressActivity.class );
        intent.putExtra("extra_extra_address_behavior", Const.AddressActivityBehavior.START_FROM_PRICING);
        intent.putExtra( "extra_section_id", getCurrentSection().getId() );

        // A view matching neither pair starts nothing.
        if( view.equals(fromBg) || view.equals(fromText) ) {
            startActivityForResult(intent, Const.REQ_CODE_SOURCE_COORDINATES);
        } else if( view.equals(toBg) || view.equals(toText) ) {
            startActivityForResult(intent, Const.REQ_CODE_DESTINATION_COORDINATES);
        }
    }

    /**
     * Example: area chosen and start picked but no destination gives a disabled button at alpha
     * 0.5.
     */
    private void checkAllFieldsCompiled(){
        if(hasArea() && hasFromAddress() && hasToAddress()  ){
            calcBtn.setEnabled(true);
            calcBtn.setAlpha(1.0f);
        } else {
            calcBtn.setEnabled(false);
            calcBtn.setAlpha(0.5f);
        }
    }

    private void calcButtonClicked(View view) {

        // Guards again, so the click starts nothing unless all three values are present.
        if( hasFromAddress() && hasToAddress() && hasArea() ) {

            Intent intent = new Intent(this, PricingCalcActivity.class );
            // The area and both Coordinates travel as Serializable extras that PricingCalcActivity
            // reads back under the same keys.
            intent.putExtra( "extra_area_enum", bacino );
            intent.putExtra( "extra_source_coordinate", fromLocation );
            intent.putExtra( "extra_destination_coordinate", toLocation );
            intent.putExtra( "extra_section_id", getCurrentSection().getId() );
            startActivity(intent);
        }
    }

    boolean hasFromAddress() {
        // A location counts as chosen only when its latitude string is non-empty;
        // TextUtils.isEmpty also treats null as empty.
        return fromLocation != null && !TextUtils.isEmpty(fromLocation.getLatitude());
    }

    boolean hasToAddress() {
        return toLocation != null && !TextUtils.isEmpty(toLocation.getLatitude());
    }

    boolean hasArea() {
        return bacino != null;
    }

    void selectTab(int index) {

        // Example: selectTab(2) sets bacino to baciniList.get(1), RE, and marks only the second
        // holder active; an index outside 1 to 3 throws IndexOutOfBoundsException before any view
        // changes.
        this.bacino = baciniList.get(index - 1);
        runOnUiThread(() -> {
            int i = 1;

            for (TabHolder tabHolder : areaTabs) {
                tabHolder.setActive(i == index);
                i++;
            }

        });

        this.currentTab = index;
        // Re-evaluated because the area may have just become set.
        checkAllFieldsCompiled();
    }

    void updateFavoriteArea(Areas bacino) {

        if(bacino != null) {
            // Adding 1 turns the zero-based ordinal into selectTab's one-based index, for example
            // ordinal 0 selects tab 1; bacino is then overwritten with the argument itself.
            selectTab(bacino.ordinal() + 1);
            this.bacino = bacino;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or empty result keeps the previous location.
        if (data == null ||  resultCode != Activity.RESULT_OK)
            return;

        Stop result = null;

        if ( requestCode == Const.REQ_CODE_SOURCE_COORDINATES ) {
            // The coordinates extra is checked first, so if both extras are present the stop is
            // ignored.
            if (data.hasExtra("extra_result_coords")) {
                this.fromLocation = (Coordinates) data.getSerializableExtra("extra_result_coords");
            } else if (data.hasExtra("extra_result_stop")) {
                result = (Stop) data.getSerializableExtra("extra_result_stop");
                this.fromLocation = result.getCoordinate();
                // The stop's full name becomes the description so updateViews displays it in the
                // field.
                this.fromLocation.setDescription(result.getNomeCompleto());
            } else {
                Log.i(TAG, "Unknown Extra type key for Source coordinates");
            }
        } else if (requestCode == Const.REQ_CODE_DESTINATION_COORDINATES ) {
            if (data.hasExtra("extra_result_coords")) {
                this.toLocation = (Coordinates) data.getSerializableExtra("extra_result_coords");
            } else if (data.hasExtra("extra_result_stop")) {
                result = (Stop) data.getSerializableExtra("extra_result_stop");
                this.toLocation = result.getCoordinate();
                this.toLocation.setDescription(result.getNomeCompleto());
            } else {
                Log.i(TAG, "Unknown Extra type key for Destination coordinates");
            }
        }

        // The button is not re-evaluated here; the onResume that follows does it.
        updateViews();
    }

    @Override
    protected boolean canGoBack() {
        return true;
    }

    @Override
    protected boolean isBackVisible() {
        return false;
    }
}
