/*
 * Shows fare options between two points in an area passed as intent extras by the launching
 * screen. onCreate reads the area and both Coordinates, wires the tariff list adapter, disables
 * the address fields and shows a waiting overlay. Each resume requests pricing from the web
 * service; the callback hides the overlay and then either fills the addresses with their zones,
 * the notes, the zone messages and the tariff list, or shows an indefinite reload snackbar. A
 * separate long snackbar appears when either endpoint equals the default map position.
 */
package it.dallania.seta.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import it.dallania.seta.Const;
import it.dallania.seta.R;
import it.dallania.seta.adapters.PriceListAdapter;
import it.dallania.seta.annotations.V;
import it.dallania.seta.base_classes.SectionActivityBase;
import it.dallania.seta.helpers.FormatHelper;
import it.dallania.seta.helpers.ViewHelper;
import it.dallania.seta.model.Areas;
import it.dallania.seta.model.Coordinates;
import it.dallania.seta.model.Pricing;
import it.dallania.seta.model.Tariff;
import it.dallania.seta.views.StandingAutoCompleteTextView;

import java.util.List;

public class PricingCalcActivity extends SectionActivityBase {

    /**
     * Prefixed to each zone by appendZone; set in setStrings during onCreate, before any resume
     * fetch.
     */
    String zoneLabel;
    @V(R.id.wait)
    RelativeLayout waitingLayout;

    public void showWaitingDialog(boolean startWait) {

        if (startWait) {
            waitingLayout.setVisibility(View.VISIBLE);
        } else {
            waitingLayout.setVisibility(View.GONE);
        }
    }

    @V(R.id.price_list)
    RecyclerView priceList;

    PriceListAdapter priceListAdapter;
    /**
     * The area and both locations stay null when their extra is absent and are passed as they are
     * to getPricing.
     */
    Areas bacino;

    @V({R.id.from_address, R.id.autoCompleteTextView})
    StandingAutoCompleteTextView fromText;

    @V({R.id.to_address, R.id.autoCompleteTextView})
    StandingAutoCompleteTextView toText;

    @V(R.id.spanned_notes)
    TextView spannedNotes;

    @V(R.id.number_of_zones)
    TextView txtNumberOfZones;

    @V(R.id.zonesMessage)
    TextView txtZonesMessage;

    @V({R.id.from_address, R.id.search_icon})
    ImageView fromIcon;

    @V({R.id.to_address, R.id.search_icon})
    ImageView toIcon;

    Coordinates fromLocation;
    Coordinates toLocation;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pricing_calc);

        // The overlay stays up until the first pricing callback.
        showWaitingDialog(true);

        if( getIntent().hasExtra("extra_area_enum") )
            this.bacino = (Areas) getIntent().getSerializableExtra("extra_area_enum");

        if( getIntent().hasExtra("extra_source_coordinate"))
            this.fromLocation = (Coordinates) getIntent().getSerializableExtra("extra_source_coordinate");

        if( getIntent().hasExtra("extra_destination_coordinate"))
            this.toLocation = (Coordinates) getIntent().getSerializableExtra("extra_destination_coordinate");

        // Must run before any pricing callback, since updatePricingList calls priceListAdapter.
        initAdapters();
        initViews();
        setStrings();
    }

    private void initViews() {
        // The addresses are for display only on this screen.
        ViewHelper.disable(fromText, toText);
        ViewHelper.image( fromIcon, R.drawable.ico_linea);
        ViewHelper.image( toIcon, R.drawable.ico_indirizzo_arrivo);
    }

    private void initAdapters() {
        // Nothing is bound if price_list is absent; an existing adapter is reused rather than
        // rebuilt.
        if (priceList != null ) {
            if( priceListAdapter == null ) {
                priceListAdapter = new PriceListAdapter(R.layout.tariff_item);
            }
            // The list does not scroll on its own, so it scrolls together with its scrolling
            // parent.
            priceList.setNestedScrollingEnabled(false);
            priceList.setAdapter(priceListAdapter);
        }
    }

    @Override
    protected void setStrings() {

        // The section id is applied before super.setStrings, so that call sees it.
        Integer id = (Integer) getExtra("extra_section_id");
        if(id != null) {
            setCurrentSectionId(id);
        }

        super.setStrings();
        this.zoneLabel = getString(R.string.zone_label);
    }

    @Override
    protected void onResume() {
        super.onResume();
        app().getmFirebaseAnalytics().setCurrentScreen( this,
            pageTitle.getText().toString().toUpperCase() + " " + getString(R.string.analytics_detail_title), null);
        // Runs on every resume, so returning to the screen refetches the prices; the overlay is
        // shown only once, in onCreate.
        retrievePricingList(bacino, fromLocation, toLocation);
    }

    @Override
    protected void onResumeVerified() {
        app().getmFirebaseAnalytics().setCurrentScreen( this,
            pageTitle.getText().toString().toUpperCase() + " " + getString(R.string.analytics_detail_title), null);
        retrievePricingList(bacino, fromLocation, toLocation);
    }

    private void retrievePricingList(Areas area, Coordinates from, Coordinates to) {

        ws().getPricing(app().device(), area, from, to,  (wasSuccessful, exception, response, response_content) -> {
            // Hidden on both success and failure.
            showWaitingDialog(false);
            if (wasSuccessful) {
                Pricing pricingResponse = response.getResponse();
                updatePricingList(pricingResponse.getPartenza(), pricingResponse.getArrivo(), pricingResponse.getTariffe(), pricingResponse.getNote(),
                        pricingResponse.getZona_non_raggiunta_msg(), pricingResponse.getZona_non_raggiunta_email(),
                        pricingResponse.getZone_attraversate());
                // Checked after the list is filled, so this snackbar appears alongside the
                // results; compares the from and to arguments' getLatLng.
                if(from.getLatLng().equals( Const.DEFAULT_MAP_POSITION)|| to.getLatLng().equals( Const.DEFAULT_MAP_POSITION)) {
                    showLocalSnackBar();
                }
            } else {
                showReloadSnackBarForResponse( response_content, false, Snackbar.LENGTH_INDEFINITE);
            }
        });
    }

    private void showLocalSnackBar(){
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) this.findViewById(R.id.snackBarCoordinatorLayout);
        Snackbar snackbar =Snackbar.make(coordinatorLayout, getString(R.string.posizione_non_corretta),Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.snackbar_background));
        TextView snackText = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        snackText.setTextColor(getResources().getColor(R.color.white));
        snackText.setTypeface(ResourcesCompat.getFont(this, R.font.lato_regular));
        snackbar.show();
    }

    void updatePricingList(Pricing.Spot start, Pricing.Spot end, List<Tariff> tariffs, String note,
                           String zona_non_raggiunta_msg, String zona_non_raggiunta_email, String zone_attraversate ) {

        String fromAddr = FormatHelper.inlineStr(start.getIndirizzo());
        String toAddr = FormatHelper.inlineStr(end.getIndirizzo());

        String zoneStart = start.getZona();
        String zoneEnd = end.getZona();

        // An empty message hides and clears the view; otherwise the message is shown followed by
        // one space and the email string.
        if(zona_non_raggiunta_msg.isEmpty()){
            txtZonesMessage.setVisibility(View.GONE);
            txtZonesMessage.setText( "");
        } else {
            txtZonesMessage.setVisibility(View.VISIBLE);

            txtZonesMessage.setText(zona_non_raggiunta_msg + " " + zona_non_raggiunta_email );
        }

        // The crossed-zones text is shown verbatim, or hidden and cleared when empty.
        if(zone_attraversate.isEmpty()){
            txtNumberOfZones.setVisibility(View.GONE);
            txtNumberOfZones.setText( "");
        } else {
            txtNumberOfZones.setVisibility(View.VISIBLE);
            txtNumberOfZones.setText(zone_attraversate);
        }

        runOnUiThread(()-> {
            ViewHelper.text(fromText, appendZone(fromAddr, zoneStart));
            ViewHelper.text(toText, appendZone(toAddr, zoneEnd));
            ViewHelper.html(spannedNotes, note);

            // Clearing before addAll replaces the previous fetch's tariffs instead of appending to
            // them.
            priceListAdapter.clear();
            priceListAdapter.addAll(tariffs);
            priceListAdapter.notifyDataSetChanged();

            // An empty result overwrites the notes just set with the no-result text.
            if( priceListAdapter.getItemCount() == 0 ) {
                ViewHelper.text(spannedNotes, R.string.no_result_found_about_pricing);
            }
        });

    }


    String zoneToString(int number){
        return Integer.toString(number);
    }

    String appendZone( String addr, String zoneStr)
    {
        // The address is passed to FormatHelper.reduce with 35, then a line break, then zoneLabel
        // and the zone with nothing between them, so any spacing must come from the label itself.
        return FormatHelper.reduce( addr, 35 ) + "\n" + zoneLabel + zoneStr;
    }

    @Override
    protected boolean isMenuVisible() {
        return false;
    }

    @Override
    protected boolean canGoBack() {
        return true;
    }
}
