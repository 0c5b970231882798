/*
 * Shows the introductory screen for a subscription top-up: an HTML informational text and a
 * proceed button that opens the step-by-step flow. During creation it shows a waiting overlay and
 * asks the web-service manager for real-time legend content. The callback hides the overlay on the
 * UI thread and, if the request fails, shows a reload snackbar. findViews must run before
 * setStrings and setListeners, because both use the view fields it fills.
 */
package it.dallania.seta.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import it.dallania.seta.R;
import it.dallania.seta.base_classes.SectionActivityBase;
import it.dallania.seta.helpers.ViewHelper;
import it.dallania.seta.interfaces.IRealTimeLegendContentListener;
import it.dallania.seta.model.RealTimeLegend;

import okhttp3.Response;

public class RicaricaAbbonamentoActivity extends SectionActivityBase {

    TextView txtTestoInformativo, txtButtonProcedi;
    ImageButton btnProcedi;
    RelativeLayout waitingLayout;

    /**
     * Hides with GONE rather than INVISIBLE, so the overlay takes no layout space while hidden; it
     * touches a view, so callers off the main thread must post it to the UI thread.
     */
    public void showWaitingDialog(boolean show) {
        if (show) waitingLayout.setVisibility(View.VISIBLE);
        else waitingLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ricarica_abbonamento);

        findViews();
        setStrings();
        setListeners();

        showWaitingDialog(true);
        app().getWSManager().getRealTimeLegendContent(app().device(), new IRealTimeLegendContentListener() {
            @Override
            public void onResult(boolean result, final Exception ex, RealTimeLegend realTimeLegend, Response response) {
                // The listener may be invoked off the main thread, so the overlay is hidden
                // through runOnUiThread whatever the outcome.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showWaitingDialog(false);
                    }
                });

                // LENGTH_INDEFINITE keeps the reload snackbar on screen until it is dismissed or
                // acted on.
                if (!result) {
                    showReloadSnackBarForResponse(response, false, Snackbar.LENGTH_INDEFINITE);
                }
            }
        });
    }

    @Override
    protected boolean canGoBack() {
        return true;
    }

    @Override
    protected boolean isBackVisible() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs the screen to Firebase Analytics under the upper-cased page title, and keeps the
        // soft keyboard hidden when the screen returns.
        app().getmFirebaseAnalytics().setCurrentScreen(this, pageTitle.getText().toString().toUpperCase(), null);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onResumeVerified() {
        // Repeats the analytics and keyboard setup of onResume for the base class's
        // verified-resume callback.
        app().getmFirebaseAnalytics().setCurrentScreen(this, pageTitle.getText().toString().toUpperCase(), null);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void findViews() {
        txtTestoInformativo = findViewById(R.id.txtTestoInformativo);
        txtButtonProcedi = findViewById(R.id.txtProcedi);
        btnProcedi = findViewById(R.id.btnProcedi);
        waitingLayout = findViewById(R.id.wait);
    }

    @Override
    protected void setStrings() {
        // The section extra is optional here; when it is absent, the current section is left as it
        // is.
        Integer sectionIndex = (Integer) getExtra("extra_section_id");
        if (sectionIndex != null)
            setCurrentSectionId(sectionIndex);
        // The section is set before super.setStrings(), so the base class sets its strings with
        // the chosen section already in place.
        super.setStrings();

        txtTestoInformativo.setTextIsSelectable(true);
        // The string resource holds HTML markup, which is rendered into styled text;
        // setTextIsSelectable lets the user copy it.
        txtTestoInformativo.setText(Html.fromHtml(getString(R.string.ricarica_abbonamento_intro_testo_informativo), Html.FROM_HTML_MODE_COMPACT));

    }

    private void setListeners() {
        // The image button and its text label trigger the same navigation, so either one works as
        // a tap target.
        ViewHelper.click(btnProcedi, view -> goToSteps());
        ViewHelper.click(txtButtonProcedi, view -> goToSteps());
    }

    private void goToSteps(){
        Intent stepsIntent = new Intent(RicaricaAbbonamentoActivity.this, RicaricaAbbonamentoStepsActivity.class);
        // The steps activity unboxes this extra without a null check, so it has to be present on
        // every launch.
        stepsIntent.putExtra("extra_section_id", getCurrentSection().getId());
        startActivity(stepsIntent);
    }
}
