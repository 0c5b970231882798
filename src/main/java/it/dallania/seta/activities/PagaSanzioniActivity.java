/*
 * Shows the entry screen of the fine-payment section and opens the step-by-step payment screen
 * when the proceed button or its label is tapped. While it loads the real-time legend content, a
 * waiting overlay covers the screen. If it is started with the extra "extra_ESITO_PAGA_SANZIONI",
 * it shows an outcome dialog. For "OK", closing that dialog posts a JSON outcome record, built
 * from values kept in shared preferences, to baseUrl plus method. Network callbacks change the
 * overlay only through runOnUiThread, because OkHttp runs its callbacks on a background thread.
 */
package it.dallania.seta.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import it.dallania.seta.R;
import it.dallania.seta.base_classes.SectionActivityBase;
import it.dallania.seta.helpers.ViewHelper;
import it.dallania.seta.interfaces.IRealTimeLegendContentListener;
import it.dallania.seta.model.EsitoPagaSanzioniGsonModel;
import it.dallania.seta.model.RealTimeLegend;
import it.dallania.seta.webservices.WebServiceBase;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PagaSanzioniActivity extends SectionActivityBase {
    TextView txtTestoInformativo;
    TextView txtButtonProcedi;

    ImageButton btnProcedi;
    RelativeLayout waitingLayout;

    private String baseUrl;
    /**
     * Appended to baseUrl with no separator added, so baseUrl must already end where this path
     * begins.
     */
    private String method = "json/PagaVerbale";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here so that callWSEsito, which can run from the outcome dialog built later in this
        // method, has the base URL.
        baseUrl = getString(R.string.ws_paga_sanzioni_base_url);
        setContentView(R.layout.activity_paga_sanzioni);

        // findViews must run before showWaitingDialog, which reads waitingLayout.
        findViews();
        setStrings();
        setListeners();

        showWaitingDialog(true);
        app().getWSManager().getRealTimeLegendContent(app().device(), new IRealTimeLegendContentListener() {
            @Override
            public void onResult(boolean wasSuccessful, final Exception error, RealTimeLegend result, Response response) {
                // The overlay is hidden on the UI thread whether or not the request succeeded.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showWaitingDialog(false);
                    }
                });

                // Only a failed load shows the snackbar, and LENGTH_INDEFINITE keeps it on screen
                // until it is dismissed.
                if (!wasSuccessful) {
                    showReloadSnackBarForResponse(response, false, Snackbar.LENGTH_INDEFINITE);
                }
            }
        });

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("extra_ESITO_PAGA_SANZIONI")) {
            Log.e("ESITO", "OK");

            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(this);

            // Any value other than "OK" takes the failure branch, which only closes the dialog and
            // sends nothing.
            if (getExtra("extra_ESITO_PAGA_SANZIONI").equals("OK")) {
                builder.setTitle(getString(R.string.complimenti));

                builder.setMessage(getString(R.string.paga_sanzioni_ok));
                // With cancel disabled, back or an outside tap cannot close the dialog, so the
                // close button, and with it callWSEsito, is the only way out.
                builder.setCancelable(false);
                builder.setNegativeButton(getString(R.string.chiudi), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        callWSEsito();
                    }
                });
            } else {
                builder.setTitle(getString(R.string.attenzione));

                builder.setMessage(getString(R.string.paga_sanzioni_ko));

                builder.setNegativeButton(getString(R.string.chiudi), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
            }

            // The message, title and button views are looked up only after show(), once the dialog
            // has built its content.
            AlertDialog dialog = builder.create();
            dialog.show();

            TextView messageView = dialog.findViewById(android.R.id.message);
            // The title view is found by its resource name, because alertTitle has no constant in
            // android.R.id.
            TextView alertTitle = dialog.findViewById(dialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null));
            TextView button2 = dialog.findViewById(android.R.id.button2);

            Typeface typeLato = ResourcesCompat.getFont(this, R.font.lato_regular);

            messageView.setTextColor(getResources().getColor(R.color.darkest));
            alertTitle.setTextColor(getResources().getColor(R.color.darkest));

            button2.setTextColor(getResources().getColor(R.color.seta_red));

            messageView.setTypeface(typeLato);
            alertTitle.setTypeface(typeLato);
            button2.setTypeface(typeLato);
        }

    }

    /**
     * Builds the outcome record from six shared-preference values. A missing key becomes an empty
     * string, so the request is still sent with blank fields. It then posts the record
     * asynchronously and reports only failures to the user.
     */
    private void callWSEsito() {
        SharedPreferences settings = getSharedPreferences(getString(R.string.PAGA_SANZIONI_SETTINGS), Context.MODE_PRIVATE);

        String id = settings.getString(getString(R.string.PAGA_SANZIONI_SHARED_ID_VERBALE), "");
        String numero = settings.getString(getString(R.string.PAGA_SANZIONI_SHARED_NUMERO_VERBALE), "");
        String pagato = settings.getString(getString(R.string.PAGA_SANZIONI_SHARED_PAGATO), "");
        String trackId = settings.getString(getString(R.string.PAGA_SANZIONI_SHARED_TRACK_ID), "");
        String serie = settings.getString(getString(R.string.PAGA_SANZIONI_SHARED_SERIE), "");
        String dataVerbale = settings.getString(getString(R.string.PAGA_SANZIONI_SHARED_DATA_VERBALE), "");
        EsitoPagaSanzioniGsonModel esitoPagaSanzioniGsonModel = new EsitoPagaSanzioniGsonModel();
        esitoPagaSanzioniGsonModel.setIdVerbale(id);
        esitoPagaSanzioniGsonModel.setNumero(numero);
        esitoPagaSanzioniGsonModel.setPagato(pagato);
        // The outcome is always "1", because this method is called only from the success branch of
        // the dialog.
        esitoPagaSanzioniGsonModel.setEsito("1");
        esitoPagaSanzioniGsonModel.setTrackId(trackId);
        esitoPagaSanzioniGsonModel.setSerie(serie);
        esitoPagaSanzioniGsonModel.setDataVerbale(dataVerbale);

        showWaitingDialog(true);
        OkHttpClient client = new OkHttpClient();
        Gson gson = new Gson();
        // baseUrl + method must form a valid http or https URL, because HttpUrl.parse returns null
        // otherwise.
        HttpUrl.Builder httpBuilder = HttpUrl.parse(baseUrl + method).newBuilder();

        String jsonLegendRequest = gson.toJson(esitoPagaSanzioniGsonModel);

        String url = httpBuilder.build().toString();
        RequestBody body = RequestBody.create(WebServiceBase.JSON, jsonLegendRequest);

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        // enqueue returns at once, and the overlay stays visible until one of the two callbacks
        // hides it.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showWaitingDialog(false);
                        showAlert(getString(R.string.generic_error));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                runOnUiThread(new Runnable() {
                    public void run() {
                        showWaitingDialog(false);
                        if (!response.isSuccessful())
                            showAlert(getString(R.string.generic_error));
                    }
                });
                // string() reads the whole body and closes it, so the body cannot be read again
                // after this line.
                Log.e("RESPONSE", "string: " + response.body().string());
            }

        });

    }


    /**
     * GONE rather than INVISIBLE, so the hidden overlay also takes no layout space.
     */
    public void showWaitingDialog(boolean isVisible) {
        if (isVisible) {
            waitingLayout.setVisibility(View.VISIBLE);
        } else {
            waitingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics screen name is the page title in upper case, so the title text must be set
        // by the time the screen resumes.
        app().getmFirebaseAnalytics().setCurrentScreen(PagaSanzioniActivity.this, pageTitle.getText().toString().toUpperCase(), null);

        // The soft keyboard is kept hidden each time the screen resumes.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onResumeVerified() {
        app().getmFirebaseAnalytics().setCurrentScreen(PagaSanzioniActivity.this, pageTitle.getText().toString().toUpperCase(), null);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void findViews() {
        txtTestoInformativo = (TextView) findViewById(R.id.txtTestoInformativo);
        txtButtonProcedi = (TextView) findViewById(R.id.txtProcedi);

        btnProcedi = (ImageButton) findViewById(R.id.btnProcedi);

        waitingLayout = (RelativeLayout) findViewById(R.id.wait);
    }

    @Override
    protected void setStrings() {
        // The section id extra is optional here, and when it is absent the current section stays
        // unchanged. It is applied before super.setStrings() runs.
        Integer sectionId = (Integer) getExtra("extra_section_id");

        if (sectionId != null) {
            setCurrentSectionId(sectionId);
        }

        super.setStrings();
    }

    private void setListeners() {
        // The image button and its text label lead to the same action.
        ViewHelper.click(btnProcedi, v-> goToSteps());
        ViewHelper.click(txtButtonProcedi, v-> goToSteps());
    }

    private void goToSteps() {
        Intent intent = new Intent(PagaSanzioniActivity.this, PagaSanzioniStepsActivity.class);
        // PagaSanzioniStepsActivity unboxes this extra to int in its setStrings, so it must always
        // be included.
        intent.putExtra("extra_section_id", getCurrentSection().getId());
        startActivity(intent);
    }

    private void showSnack(String message) {
        // Needs a CoordinatorLayout with id snackBarCoordinatorLayout in the current layout.
        Snackbar snackbar = Snackbar.make((CoordinatorLayout) findViewById(R.id.snackBarCoordinatorLayout), message, Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.snackbar_background));

        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.white));
        Typeface typeLato = ResourcesCompat.getFont(this, R.font.lato_regular);
        textView.setTypeface(typeLato);

        snackbar.show();
    }

    @Override
    protected boolean isBackVisible() {
        return false;
    }

    @Override
    protected boolean canGoBack() {
        return true;
    }
}
