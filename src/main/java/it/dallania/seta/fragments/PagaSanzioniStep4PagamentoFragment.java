/*
 * Last step of the fine payment wizard. Once attached to the steps activity, onViewCreated takes
 * the wizard's PagaSanzioni and fills in the fine number, the date and the amount. Proceed calls
 * saveVerbale, which copies the fine into an outcome model and stores it in preferences. callWS
 * then posts that model as JSON with OkHttp and, on HTTP 200, hands the returned "Url" to the
 * fragment interface's goToPayment. Network failures, other status codes and unreadable replies
 * show a snackbar, and the progress dialog is hidden on every path. Back returns to the fine step.
 */
package it.dallania.seta.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import it.dallania.seta.R;
import it.dallania.seta.activities.PagaSanzioniStepsActivity;
import it.dallania.seta.model.CercaVerbaleVerbaleGsonModel;
import it.dallania.seta.model.EsitoPagaSanzioniGsonModel;
import it.dallania.seta.model.PagaSanzioni;
import it.dallania.seta.webservices.WebServiceBase;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Last step: shows the amount due for the fine found in step 1, saves the fine in the
 * PAGA_SANZIONI_SETTINGS preferences (read back by PagaSanzioniActivity after the payment) and
 * opens the payment page returned by the payment service.
 */
public class PagaSanzioniStep4PagamentoFragment extends PagaSanzioniStepFragmentBase {

    /**
     * Set only when the host is the steps activity and cleared on detach. Every entry point that
     * needs the host returns early while it is null.
     */
    protected PagaSanzioniStepsActivity mActivity;
    /**
     * Static, so each newInstance call overwrites it for every instance of this class.
     */
    static PagaSanzioniInterface pagaSanzioniInt;
    View mView;
    TextView txtVerbaleNumero;
    TextView txtRilasciatoInData;
    TextView txtTotale;
    ImageButton btnIndietro, btnProcedi;
    TextView txtButtonIndietro, txtButtonProcedi;

    /**
     * Read from the host in onViewCreated. initUI and saveVerbale take the fine and the amount in
     * cents from it.
     */
    PagaSanzioni mPagaSanzioni;

    /**
     * Appended to getBaseUrl() to form the POST address.
     */
    private String method = "json/AvviaPagamento";

    //region INIT

    public PagaSanzioniStep4PagamentoFragment() {

    }

    /**
     * setFragmentInterface makes the interface available through getFragmentInterface() to the
     * click handlers and the network callbacks.
     */
    public static PagaSanzioniStep4PagamentoFragment newInstance(PagaSanzioniInterface pagaSanzioniInterface) {
        PagaSanzioniStep4PagamentoFragment fragment = new PagaSanzioniStep4PagamentoFragment();
        pagaSanzioniInt = pagaSanzioniInterface;
        fragment.setFragmentInterface(pagaSanzioniInterface);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PagaSanzioniStepsActivity) {
            mActivity = (PagaSanzioniStepsActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_paga_sanzioni_step4_pagamento, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without the steps activity there is no wizard data, so the view stays unbound and its
        // buttons get no listeners.
        if (mActivity == null) {
            return;
        }
        this.mView = view;

        // Pan mode moves the window instead of resizing it when the keyboard opens.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        mPagaSanzioni = mActivity.getmPagaSanzioni();
        // findViews must come first, because setListener and initUI both use the fields it sets.
        findViews();
        setListener();
        initUI();
    }

    private void initUI() {
        // Without a fine search result the texts keep their layout defaults.
        if (mPagaSanzioni == null || mPagaSanzioni.getCvrgm() == null)
            return;

        if (mPagaSanzioni.getCvrgm().getVerbale() != null) {
            // String.valueOf always passes text, so setText never receives an int, which TextView
            // would read as a string resource id.
            txtVerbaleNumero.setText(String.valueOf(mPagaSanzioni.getCvrgm().getVerbale().getNumero()));
            txtRilasciatoInData.setText(convertDateFromStrangeFormatToString(mPagaSanzioni.getCvrgm().getVerbale().getDataVerbale()));
        }
        // The amount to pay, in cents, was set by step 2
        txtTotale.setText(round((float) mPagaSanzioni.getCommissione() / 100, 2) + " €");
    }
    //endregion

    //region Private Methods
    private void findViews() {
        // Each id must exist in fragment_paga_sanzioni_step4_pagamento. setListener dereferences
        // the buttons and their labels.
        txtVerbaleNumero = mView.findViewById(R.id.txtNumeroVerbale);
        txtRilasciatoInData = mView.findViewById(R.id.txtRilasciatoInData);
        txtTotale = mView.findViewById(R.id.txtTotale);
        btnIndietro = mView.findViewById(R.id.btnBack);
        txtButtonIndietro = mView.findViewById(R.id.txtBack);
        btnProcedi = mView.findViewById(R.id.btnProcedi);
        txtButtonProcedi = mView.findViewById(R.id.txtProcedi);
    }

    private void setListener() {
        // The icon and its label do the same thing, for both back and proceed.
        btnIndietro.setOnClickListener(v -> getFragmentInterface().goBackToSanzione());
        txtButtonIndietro.setOnClickListener(v -> getFragmentInterface().goBackToSanzione());
        // Each tap saves the fine again and sends a new request.
        btnProcedi.setOnClickListener(v -> callWS());
        txtButtonProcedi.setOnClickListener(v -> callWS());
    }

    private void showSnack(String txtMessage) {
        if (mActivity == null) {
            return;
        }
        // OkHttp runs its callbacks on a background thread, so the snackbar is built on the UI
        // thread.
        mActivity.runOnUiThread(() -> {
            // Requires the host layout to contain snackBarCoordinatorLayout.
            Snackbar snackbar = Snackbar.make((CoordinatorLayout) mActivity.findViewById(R.id.snackBarCoordinatorLayout), txtMessage, Snackbar.LENGTH_LONG);
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.snackbar_background));
            TextView textView = snackbarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(getResources().getColor(R.color.white));
            textView.setTypeface(ResourcesCompat.getFont(mActivity, R.font.lato_regular));
            snackbar.show();
        });
    }

    /**
     * Saves the fine being paid. PagaSanzioniActivity sends these values with the payment outcome.
     */
    private EsitoPagaSanzioniGsonModel saveVerbale() {
        // Expects the search result and its fine to be present, as initUI displayed them.
        CercaVerbaleVerbaleGsonModel verbale = mPagaSanzioni.getCvrgm().getVerbale();

        EsitoPagaSanzioniGsonModel model = new EsitoPagaSanzioniGsonModel();
        model.setIdVerbale(String.valueOf(verbale.getIdVerbale()));
        model.setNumero(String.valueOf(verbale.getNumero()));
        // Stored as the amount in cents, e.g. 1250 becomes "1250", while the screen shows that
        // value divided by 100.
        model.setPagato(String.valueOf(mPagaSanzioni.getCommissione()));
        // Fine id plus the current time in milliseconds, e.g. "42-123456789", so each attempt gets
        // a different track id.
        model.setTrackId(verbale.getIdVerbale() + "-" + System.currentTimeMillis());
        model.setSerie(verbale.getSerie());
        model.setDataVerbale(verbale.getDataVerbale());

        // The keys come from string resources, so the reader of these preferences uses the same
        // names.
        SharedPreferences.Editor editor = mActivity.getSharedPreferences(getString(R.string.PAGA_SANZIONI_SETTINGS), Context.MODE_PRIVATE).edit();
        editor.putString(getString(R.string.PAGA_SANZIONI_SHARED_ID_VERBALE), model.getIdVerbale());
        editor.putString(getString(R.string.PAGA_SANZIONI_SHARED_NUMERO_VERBALE), model.getNumero());
        editor.putString(getString(R.string.PAGA_SANZIONI_SHARED_PAGATO), model.getPagato());
        editor.putString(getString(R.string.PAGA_SANZIONI_SHARED_TRACK_ID), model.getTrackId());
        editor.putString(getString(R.string.PAGA_SANZIONI_SHARED_SERIE), model.getSerie());
        editor.putString(getString(R.string.PAGA_SANZIONI_SHARED_DATA_VERBALE), model.getDataVerbale());
        // apply() writes to disk in the background, but the new values can be read from the
        // preferences at once.
        editor.apply();

        return model;
    }
    //endregion

    //region SERVICE

    /**
     * Asks the payment service for the payment page of the fine: POST baseUrl + method with the
     * fine, HTTP 200 answers {"Url":"..."}.
     */
    private void callWS() {
        if (mActivity == null) {
            return;
        }
        // Saved before the request, so the preferences hold the fine even when the request fails.
        EsitoPagaSanzioniGsonModel model = saveVerbale();

        // Each callback path hides this dialog before doing anything else.
        getFragmentInterface().showDialog(true);
        OkHttpClient client = new OkHttpClient();
        Gson gson = new Gson();
        // Nothing is added to the builder, so the URL is the base URL followed by method.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(getBaseUrl() + method).newBuilder();
        String url = urlBuilder.build().toString();
        // The body is the Gson JSON of the saved model, sent with the WebServiceBase.JSON media
        // type.
        RequestBody body = RequestBody.create(WebServiceBase.JSON, gson.toJson(model));
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call pCall, IOException pE) {
                // The snackbar is shown only while the fragment is added, because getString needs
                // an attached context.
                getFragmentInterface().showDialog(false);
                if (isAdded()) showSnack(getString(R.string.generic_error));
            }

            @Override
            public void onResponse(Call pCall, Response pResponse) throws IOException {
                getFragmentInterface().showDialog(false);
                // string() consumes the body, so it is read once and reused both for the log and
                // for parsing.
                String mResponseBodyString = pResponse.body().string();
                Log.e("RESPONSE", "string: " + mResponseBodyString + " - response code: " + pResponse.code());
                // Any status other than 200 shows the message that getResponseError builds from
                // the body.
                if (pResponse.code() != 200) {
                    if (isAdded()) showSnack(getResponseError(mResponseBodyString));
                    return;
                }
                try {
                    // A 200 reply that is not JSON, or has no "Url", ends in the catch below.
                    String paymentUrl = new JSONObject(mResponseBodyString).getString("Url");
                    // Called on OkHttp's background thread.
                    getFragmentInterface().goToPayment(paymentUrl);
                } catch (JSONException e) {
                    if (isAdded()) showSnack(getString(R.string.generic_error));
                }
            }
        });
    }
    //endregion
}
