/*
 * Runs a three-step fine-payment flow: search for the report, show the fine, then pay. Each step
 * is a fragment added on top of the previous ones in one container, and a row of three tabs
 * highlights the current step. Fragments move the flow through a single PagaSanzioniInterface. It
 * updates currentTab, keeps the PagaSanzioni model passed forward, opens the payment page in
 * WebViewActivity and toggles the waiting overlay. Moving forward adds the next fragment and
 * moving back removes the top one, so list index, tab index and currentTab must stay aligned.
 */
package it.dallania.seta.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import it.dallania.seta.R;
import it.dallania.seta.base_classes.SectionActivityBase;
import it.dallania.seta.fragments.PagaSanzioniStep1CercaVerbaleFragment;
import it.dallania.seta.fragments.PagaSanzioniStep2SanzioneFragment;
import it.dallania.seta.fragments.PagaSanzioniStep4PagamentoFragment;
import it.dallania.seta.fragments.PagaSanzioniStepFragmentBase;
import it.dallania.seta.model.PagaSanzioni;
import it.dallania.seta.viewholders.TabHolder;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

public class PagaSanzioniStepsActivity extends SectionActivityBase {

    /**
     * Tab labels and backgrounds in step order, wrapped by initTabs.
     */
    TextView txt_tab1, txt_tab2, txt_tab4;
    View bg_tab1, bg_tab2, bg_tab4;

    RelativeLayout waitingLayout;

    private OkHttpClient client;


    /**
     * Index i holds the fragment for step i, and it matches tab i in pagaSanzioniTabs.
     */
    ArrayList<Fragment> pagaSanzioniFragments;
    PagaSanzioniStepFragmentBase.PagaSanzioniInterface pagaSanzioniInterface;

    private PagaSanzioni mPagaSanzioni;
    List<TabHolder> pagaSanzioniTabs;
    /**
     * Index of the step on top of the stack. A value above 0 makes back ask for confirmation.
     */
    int currentTab = 0;
    int fragmentContainerId = R.id.ricarica_fragment_container;

    /**
     * Static, so it is shared by every instance and overwritten in each onCreate.
     */
    private static String BASE_URL_PAGA_SANZIONI;

    /**
     * -1 means no section. goToPayment forwards the section id only when this value is set.
     */
    private int currentSectionIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before initUI, because showFragment passes it to every fragment it shows.
        BASE_URL_PAGA_SANZIONI = getString(R.string.ws_paga_sanzioni_base_url);
        setContentView(R.layout.activity_paga_sanzioni_steps);

        // Order matters: initTabs wraps the views found here, and initUI needs the fragments made
        // by initFragments.
        findViews();
        initTabs();
        setStrings();
        initFragments();
        initUI();
    }

    /**
     * Calls the superclass directly, so the confirmation in onBackPressed below is skipped.
     */
    private void goBack() {
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Past the first step, confirming closes the whole activity rather than going back one
        // step.
        if (currentTab > 0) {
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(this);

            builder.setTitle(getString(R.string.attenzione));

            builder.setMessage(getString(R.string.ricarica_abbonamento_sei_sicuro_di_abbandonare));

            builder.setPositiveButton(getString(R.string.continua), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    goBack();
                }
            });

            builder.setNegativeButton(getString(R.string.annulla), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();

            TextView messageView = dialog.findViewById(android.R.id.message);
            TextView alertTitle = dialog.findViewById(dialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null));
            TextView button1 = dialog.findViewById(android.R.id.button1);
            TextView button2 = dialog.findViewById(android.R.id.button2);

            Typeface typeLato = ResourcesCompat.getFont(this, R.font.lato_regular);

            messageView.setTextColor(getResources().getColor(R.color.darkest));
            alertTitle.setTextColor(getResources().getColor(R.color.darkest));
            button1.setTextColor(getResources().getColor(R.color.darkest));
            button2.setTextColor(getResources().getColor(R.color.seta_red));

            messageView.setTypeface(typeLato);
            alertTitle.setTypeface(typeLato);
            button1.setTypeface(typeLato);
            button2.setTypeface(typeLato);
        } else {
            goBack();
        }
    }

    protected void findViews() {
        txt_tab1 = (TextView) findViewById(R.id.tab1_text);
        bg_tab1 = findViewById(R.id.tab1_bg);

        txt_tab2 = (TextView) findViewById(R.id.tab2_text);
        bg_tab2 = findViewById(R.id.tab2_bg);

        txt_tab4 = (TextView) findViewById(R.id.tab4_text);
        bg_tab4 = findViewById(R.id.tab4_bg);

        waitingLayout = (RelativeLayout) findViewById(R.id.wait);
    }

    protected void initTabs() {
        // The order must match pagaSanzioniFragments, so that selectTab(i) highlights the tab for
        // fragment i.
        pagaSanzioniTabs = new ArrayList<TabHolder>() {{
            add(new TabHolder(txt_tab1, bg_tab1));
            add(new TabHolder(txt_tab2, bg_tab2));
            add(new TabHolder(txt_tab4, bg_tab4));
        }};
    }

    @Override
    protected void setStrings() {
        // The extra must be present, because the cast unboxes it to int.
        currentSectionIndex = ((int) getExtra("extra_section_id"));
        setCurrentSectionId(currentSectionIndex);

        super.setStrings();
    }

    private void initFragments() {
        mPagaSanzioni = new PagaSanzioni();

        pagaSanzioniInterface = new PagaSanzioniStepFragmentBase.PagaSanzioniInterface() {
            @Override
            public void goToNextStep(PagaSanzioni _pagaSanzioni) {
                mPagaSanzioni = _pagaSanzioni;

                // Pre-increment: from step 0 it shows and adds fragment 1, and currentTab becomes
                // 1.
                showFragment(++currentTab, false);
            }

            @Override
            public void goToLastStep() {
                // Jumps straight to the payment step, index 2, and adds it over the current step.
                currentTab = pagaSanzioniFragments.size() - 1;

                showFragment(currentTab, false);
            }

            @Override
            public void goToPrevStep() {
                // Post-decrement passes the old index. From step 2 it removes fragment 2, selects
                // tab 1 and leaves currentTab at 1.
                showFragment(currentTab--, true);
            }

            @Override
            public void goBackToSanzione() {
                // Always removes the last fragment, the payment step, and selects the tab before
                // it.
                showFragmentSanzione(pagaSanzioniFragments.size() - 1);
            }

            @Override
            public void goToPayment(String url) {
                Bundle bundle = new Bundle();
                bundle.putString("extra_webview_url", url);

                if (currentSectionIndex != -1) {
                    bundle.putInt("extra_section_id", currentSectionIndex);
                }

                // A fixed marker handed to WebViewActivity together with the payment URL.
                bundle.putString("extra_BASE_URL", "setapagasanzioni_redirect");
                Intent i = new Intent(PagaSanzioniStepsActivity.this, WebViewActivity.class);
                i.putExtras(bundle);
                startActivity(i);
            }

            @Override
            public void showDialog(boolean isVisible) {
                // The overlay change is posted to the UI thread, so callers on any thread can use
                // this method.
                runOnUiThread(()->{
                    if (isVisible) {
                        waitingLayout.setVisibility(View.VISIBLE);
                    } else {
                        waitingLayout.setVisibility(View.GONE);
                    }
                });
            }
        };

        pagaSanzioniFragments = new ArrayList<>();
        pagaSanzioniFragments.add(PagaSanzioniStep1CercaVerbaleFragment.newInstance(pagaSanzioniInterface));
        pagaSanzioniFragments.add(PagaSanzioniStep2SanzioneFragment.newInstance(pagaSanzioniInterface));
        pagaSanzioniFragments.add(PagaSanzioniStep4PagamentoFragment.newInstance(pagaSanzioniInterface));
    }

    private void initUI() {
        // Only the first step is shown at start. The others are added later by the callbacks.
        if (currentTab == 0) {
            showFragment(0, false);
        }
    }

    /**
     * Adds or removes the fragment at _index and then highlights the matching tab. An index
     * outside the list does nothing.
     */
    private void showFragment(int _index, boolean isRemoved) {
        Fragment fragment = getStepFragment(_index);

        if (fragment == null) {
            return;
        }

        ((PagaSanzioniStepFragmentBase) fragment).setBaseUrl(BASE_URL_PAGA_SANZIONI);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);

        runOnUiThread(() -> {
            if (!isRemoved) {
                // Uses add, not replace, so earlier steps stay in the container beneath the new
                // one.
                fragmentTransaction.add(fragmentContainerId, fragment);
            } else {
                fragmentTransaction.remove(fragment);
            }

            fragmentTransaction.commit();

            // After a removal, the step below becomes the highlighted tab.
            if (!isRemoved)
                selectTab(_index);
            else
                selectTab(_index - 1);
        });
    }

    /**
     * Like showFragment with removal, but it always removes the fragment at _index and selects the
     * previous tab.
     */
    private void showFragmentSanzione(int _index) {
        Fragment fragment = getStepFragment(_index);

        if (fragment == null) {
            return;
        }

        ((PagaSanzioniStepFragmentBase) fragment).setBaseUrl(BASE_URL_PAGA_SANZIONI);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);

        runOnUiThread(() -> {
            fragmentTransaction.remove(fragment);

            fragmentTransaction.commit();

            selectTab(_index - 1);
        });
    }

    private Fragment getStepFragment(int _index) {
        // Out-of-range indexes and an unbuilt list both return null, which the callers treat as
        // nothing to do.
        if (_index < 0 || pagaSanzioniFragments == null || _index >= pagaSanzioniFragments.size()) {
            return null;
        }

        return pagaSanzioniFragments.get(_index);
    }

    /**
     * Lets the step fragments read the model that the previous step passed forward.
     */
    public PagaSanzioni getmPagaSanzioni() {
        return mPagaSanzioni;
    }


    /**
     * Highlights only the tab whose position equals selectedTabIndex. currentTab is updated at
     * once, even though the highlight itself is posted to the UI thread.
     */
    public void selectTab(int selectedTabIndex) {
        runOnUiThread(()-> {
            int i = 0;
            for (TabHolder tabHolder : pagaSanzioniTabs) {
                tabHolder.setActiveRicaricaAbbonamenti(i == selectedTabIndex, this);
                i++;
            }
        });

        currentTab = selectedTabIndex;
    }

    @Override
    protected void onResumeVerified() {

    }

    @Override
    protected boolean canGoBack() {
        return true;
    }

    @Override
    protected boolean isMenuVisible() {
        return false;
    }
}
