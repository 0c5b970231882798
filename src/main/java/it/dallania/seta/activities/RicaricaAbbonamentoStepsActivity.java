/*
 * Runs a seven-step subscription top-up wizard: one step fragment per stage, matched by index to a
 * strip of seven tab headers. Steps are stacked rather than replaced. Moving forward adds the next
 * fragment to the container, and moving back removes the top one. selectTab highlights the header
 * and keeps currentTab in step with the visible fragment. Fragments talk back through a single
 * RicaricaAbbonamentoInterface, which moves the shared RicaricaAbbonamento forward, records the
 * chosen area (bacino) and opens payment in a WebViewActivity. The area decides which base URLs
 * are handed to every fragment before it is shown.
 */
package it.dallania.seta.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import it.dallania.seta.R;
import it.dallania.seta.base_classes.SectionActivityBase;
import it.dallania.seta.fragments.RicaricaStep1TesseraFragment;
import it.dallania.seta.fragments.RicaricaStep2MailFragment;
import it.dallania.seta.fragments.RicaricaStep3TipoFragment;
import it.dallania.seta.fragments.RicaricaStep4ServiziFragment;
import it.dallania.seta.fragments.RicaricaStep5PromoFragment;
import it.dallania.seta.fragments.RicaricaStep6CanaleFragment;
import it.dallania.seta.fragments.RicaricaStep7FineFragment;
import it.dallania.seta.fragments.RicaricaStepFragmentBase;
import it.dallania.seta.fragments.RicaricaStepFragmentBase.RicaricaAbbonamentoInterface;
import it.dallania.seta.model.RicaricaAbbonamento;
import it.dallania.seta.viewholders.TabHolder;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

public class RicaricaAbbonamentoStepsActivity extends SectionActivityBase {

    int fragmentContainerId = R.id.ricarica_fragment_container;
    RelativeLayout waitingLayout;

    /**
     * Tab headers in step order; index i here matches index i in ricaricaAbbonamentoFragments, and
     * both lists hold seven entries.
     */
    List<TabHolder> ricaricaAbbonamentoTabs;
    TextView txt_tab1;
    View bg_tab1;

    TextView txt_tab2;
    View bg_tab2;
    TextView txt_tab3;
    View bg_tab3;
    TextView txt_tab4;
    View bg_tab4;
    TextView txt_tab5;
    View bg_tab5;

    TextView txt_tab6;
    View bg_tab6;
    TextView txt_tab7;
    View bg_tab7;
    HorizontalScrollView stepsScrollView;

    private OkHttpClient client;

    RicaricaAbbonamentoInterface ricInterface;
    /**
     * Top-up data handed from step to step; each goToNextStep replaces it with the instance the
     * finishing step passes in.
     */
    private RicaricaAbbonamento mRicaricaAbbonamento;
    /**
     * Stays null until a step calls setBacino; while it is null, the default base URLs are used.
     */
    private String mBacino;
    ArrayList<Fragment> ricaricaAbbonamentoFragments;

    /**
     * Index of the step on screen, from 0 to 6; selectTab writes it and navigation reads it.
     */
    int currentTab = 0;

    /**
     * -1 is a sentinel meaning no section id; goToPayment leaves the extra out in that case.
     */
    private int currentSectionIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ricarica_abbonamento_steps);

        findViews();
        // initTabs needs the views from findViews, and initUI needs both the tabs and the
        // fragments, so this order matters.
        initTabs();
        setStrings();

        initFragments();
        initUI();
    }

    private void goBack(){
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // From step 2 onwards, the user must confirm before leaving, because a partly filled
        // top-up would be lost; on the first step, back exits at once.
        if (currentTab > 0) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.attenzione));
            builder.setMessage(getString(R.string.ricarica_abbonamento_sei_sicuro_di_abbandonare));
            builder.setPositiveButton(getString(R.string.continua), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Calls super.onBackPressed() through goBack, because calling onBackPressed
                    // here would show the dialog again.
                    goBack();
                }
            });
            builder.setNegativeButton(getString(R.string.annulla), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();

            // Styling happens after show(), because the dialog's views are created only once it is
            // shown; the title id is looked up by name.
            TextView messageText = (TextView) alert.findViewById(android.R.id.message);
            TextView title = alert.findViewById(alert.getContext().getResources().getIdentifier("android:id/alertTitle", null, null));
            TextView positiveButton = alert.findViewById(android.R.id.button1);
            TextView negativeButton = alert.findViewById(android.R.id.button2);
            Typeface typeface = ResourcesCompat.getFont(this, R.font.lato_regular);

            messageText.setTextColor(getResources().getColor(R.color.darkest));
            title.setTextColor(getResources().getColor(R.color.darkest));
            positiveButton.setTextColor(getResources().getColor(R.color.darkest));
            negativeButton.setTextColor(getResources().getColor(R.color.seta_red));

            messageText.setTypeface(typeface);
            title.setTypeface(typeface);
            positiveButton.setTypeface(typeface);
            negativeButton.setTypeface(typeface);
        } else {
            goBack();
        }
    }

    @Override
    protected boolean canGoBack() {
        return true;
    }

    @Override
    protected void onResumeVerified() {

    }

    protected void findViews() {
        txt_tab1 = findViewById(R.id.tab1_text);
        bg_tab1 = findViewById(R.id.tab1_bg);
        txt_tab2 = findViewById(R.id.tab2_text);
        bg_tab2 = findViewById(R.id.tab2_bg);
        txt_tab3 = findViewById(R.id.tab3_text);
        bg_tab3 = findViewById(R.id.tab3_bg);
        txt_tab4 = findViewById(R.id.tab4_text);
        bg_tab4 = findViewById(R.id.tab4_bg);
        txt_tab5 = findViewById(R.id.tab5_text);
        bg_tab5 = findViewById(R.id.tab5_bg);
        txt_tab6 = findViewById(R.id.tab6_text);
        bg_tab6 = findViewById(R.id.tab6_bg);
        txt_tab7 = findViewById(R.id.tab7_text);
        bg_tab7 = findViewById(R.id.tab7_bg);
        waitingLayout = findViewById(R.id.wait);
        stepsScrollView = findViewById(R.id.stepsScrollView);
    }

    protected void initTabs() {
        ricaricaAbbonamentoTabs = new ArrayList<TabHolder>() {
            {
                add(new TabHolder(txt_tab1, bg_tab1));
                add(new TabHolder(txt_tab2, bg_tab2));
                add(new TabHolder(txt_tab3, bg_tab3));
                add(new TabHolder(txt_tab4, bg_tab4));
                add(new TabHolder(txt_tab5, bg_tab5));
                add(new TabHolder(txt_tab6, bg_tab6));
                add(new TabHolder(txt_tab7, bg_tab7));
            }
        };
    }

    @Override
    protected void setStrings() {
        // Unboxes the extra with no null check, so the launching intent must carry
        // extra_section_id, as RicaricaAbbonamentoActivity does.
        currentSectionIndex = (Integer) getExtra("extra_section_id");
        setCurrentSectionId(currentSectionIndex);
        super.setStrings();
    }

    private void initFragments() {
        mRicaricaAbbonamento = new RicaricaAbbonamento();
        ricInterface = new RicaricaAbbonamentoInterface() {
            @Override
            public void goToNextStep(RicaricaAbbonamento ricaricaAbbonamento) {
                mRicaricaAbbonamento = ricaricaAbbonamento;
                // Pre-increment: the next index is shown. E.g. on step 2 (index 1) this shows
                // index 2. From the last step there is no next one, and currentTab stays.
                if (getStepFragment(currentTab + 1) != null) showFragment(++currentTab, false);
            }

            @Override
            public void goToPrevStep() {
                // Post-decrement: the old index goes to showFragment, which removes that fragment
                // and selects the tab before it. For example, on index 3 it removes fragment 3,
                // currentTab drops to 2 and tab 2 is highlighted.
                showFragment(currentTab--, true);
            }

            @Override
            public void goToPayment(String url) {
                Bundle args = new Bundle();
                args.putString("extra_webview_url", url);
                if (currentSectionIndex != -1) args.putInt("extra_section_id", currentSectionIndex);
                args.putString("extra_BASE_URL", getBaseUrl());
                Intent webviewIntent = new Intent(RicaricaAbbonamentoStepsActivity.this, WebViewActivity.class);
                webviewIntent.putExtras(args);
                startActivity(webviewIntent);
            }

            @Override
            public void setBacino(String bacino, final Fragment txfragment) {
                // The area is stored before the URLs are pushed, so that getBaseUrl and
                // getCheckBonusTrasportiBaseUrl already reflect it for the calling fragment.
                mBacino = bacino;
                RicaricaStepFragmentBase fragment = (RicaricaStepFragmentBase) txfragment;
                fragment.setBaseUrl(getBaseUrl());
                fragment.setCheckBonusTrasportiBaseUrl(getCheckBonusTrasportiBaseUrl());
            }

            @Override
            public void showDialog(boolean show) {
                // Posted to the UI thread so that fragments can toggle the overlay from network
                // callbacks on any thread.
                runOnUiThread(() -> {
                    if (show) waitingLayout.setVisibility(View.VISIBLE);
                    else waitingLayout.setVisibility(View.GONE);
                });
            }
        };

        ricaricaAbbonamentoFragments = new ArrayList<Fragment>();
        // The order of insertion defines the step index used throughout: Tessera 0, Mail 1, Tipo
        // 2, Servizi 3, Promo 4, Canale 5, Fine 6.
        ricaricaAbbonamentoFragments.add(RicaricaStep1TesseraFragment.newInstance(ricInterface));
        ricaricaAbbonamentoFragments.add(RicaricaStep2MailFragment.newInstance(ricInterface));
        ricaricaAbbonamentoFragments.add(RicaricaStep3TipoFragment.newInstance(ricInterface));
        ricaricaAbbonamentoFragments.add(RicaricaStep4ServiziFragment.newInstance(ricInterface));
        ricaricaAbbonamentoFragments.add(RicaricaStep5PromoFragment.newInstance(ricInterface));
        ricaricaAbbonamentoFragments.add(RicaricaStep6CanaleFragment.newInstance(ricInterface));
        ricaricaAbbonamentoFragments.add(RicaricaStep7FineFragment.newInstance(ricInterface));
    }

    private void initUI() {
        // On first creation currentTab is 0, so the first step is added to the empty container.
        if (currentTab == 0) showFragment(0, false);
    }

    @Override
    protected boolean isMenuVisible() {
        return false;
    }

    private void showFragment(final int index, final boolean prev) {
        final Fragment fragment = getStepFragment(index);
        // Out-of-range indexes are ignored, so asking for a step beyond the last or before the
        // first does nothing.
        if (fragment == null) return;

        RicaricaStepFragmentBase txfragment = (RicaricaStepFragmentBase) fragment;
        // The URLs are refreshed on every display, so a step shown after the area changes picks up
        // the matching endpoints.
        txfragment.setBaseUrl(getBaseUrl());
        txfragment.setCheckBonusTrasportiBaseUrl(getCheckBonusTrasportiBaseUrl());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
        runOnUiThread(() -> {
            // Skips the commit if the activity is going away, since a transaction on a destroyed
            // activity cannot run.
            if (isFinishing() || isDestroyed()) return;

            // Forward adds on top of the earlier steps, leaving them in the container; back
            // removes only the top fragment, uncovering the one beneath.
            if (!prev)
                transaction.add(fragmentContainerId, fragment);
            else
                transaction.remove(fragment);

            // commitAllowingStateLoss avoids the exception a plain commit throws when it runs
            // after the activity's state has been saved.
            transaction.commitAllowingStateLoss();

            if (!prev) selectTab(index);
            else selectTab(index - 1);
        });
    }

    private Fragment getStepFragment(int index) {
        // Returns null for a negative index, an index past the end, or a call made before
        // initFragments has built the list.
        if (index >= 0 && ricaricaAbbonamentoFragments != null && index < ricaricaAbbonamentoFragments.size())
            return ricaricaAbbonamentoFragments.get(index);

        return null;
    }

    private String getBaseUrl() {
        String baseUrl;
        // Only the exact value "Piacenza" selects the Piacenza endpoint; null or any other area
        // falls back to the default resource.
        if (mBacino != null && mBacino.equals("Piacenza"))
            baseUrl = getString(R.string.ws_ricarica_abbonamenti_base_url_pc);
        else
            baseUrl = getString(R.string.ws_ricarica_abbonamenti_base_url);
        return baseUrl;
    }

    private String getCheckBonusTrasportiBaseUrl() {
        String baseUrl;
        // Uses the same area rule as getBaseUrl, for the bonus-trasporti check endpoint.
        if (mBacino != null && mBacino.equals("Piacenza"))
            baseUrl = getString(R.string.ws_ricarica_abbonamenti_check_bonus_trasporti_base_url_pc);
        else
            baseUrl = getString(R.string.ws_ricarica_abbonamenti_check_bonus_trasporti_base_url);
        return baseUrl;
    }

    public RicaricaAbbonamento getRicaricaAbbonamento() {
        return mRicaricaAbbonamento;
    }

    public void selectTab(int index) {
        // Exactly one tab is marked active, the one whose position equals index; an index of -1
        // leaves none active.
        runOnUiThread(()-> {
            int i = 0;
            for (TabHolder tab : ricaricaAbbonamentoTabs) {
                tab.setActiveRicaricaAbbonamenti(i == index, RicaricaAbbonamentoStepsActivity.this);
                i++;
            }
        });
        // currentTab is updated right away, outside the posted runnable, so navigation reads the
        // new step index even before the highlight is redrawn.
        currentTab = index;
        // Indexes 5 and 6 (steps 6 and 7) sit at the far end of the strip, so the strip scrolls
        // right; earlier steps scroll back to the start.
        if(index > 4)
            stepsScrollView.smoothScrollTo(stepsScrollView.getRight(), 0);
        else
            stepsScrollView.smoothScrollTo(0, 0);
    }
}
