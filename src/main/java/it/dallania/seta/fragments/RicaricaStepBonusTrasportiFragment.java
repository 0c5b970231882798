/*
 * Runs one step of a subscription top-up flow, where the user may enter a transport bonus code.
 * onViewCreated takes the shared top-up object from the host activity, binds the views and
 * listeners, and shows either the stored tax code or a reminder. Proceeding with an empty field
 * clears any bonus and advances. A non-empty code must first match the hyphenated hex pattern,
 * have the declaration box ticked and have a tax code on file; only then does callWS ask a remote
 * service to verify it. Only a successful verification stores the code and the bonus values on the
 * top-up object and moves to the next step.
 */
package it.dallania.seta.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import it.dallania.seta.R;
import it.dallania.seta.activities.RicaricaAbbonamentoStepsActivity;
import it.dallania.seta.model.RicaricaAbbonamento;
import it.dallania.seta.model.RicaricaBonusTrasporti;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RicaricaStepBonusTrasportiFragment extends RicaricaStepFragmentBase {

    ImageButton btnIndietro;
    TextView txtButtonIndietro;
    ImageButton btnProcedi;
    TextView txtButtonProcedi;
    TextView txtRicordaCodiceFiscale;

    EditText txtCodiceBonusTrasporti;
    ImageView imgBoxDeclaration;
    /**
     * Toggled by the declaration image and reset to false each time the view is created, so a tick
     * never survives a view rebuild.
     */
    Boolean isDeclarationAccepted = false;

    /**
     * Static and set by newInstance, so back and forward navigation use the most recently passed
     * interface, while the dialog calls use the instance field set by setFragmentInterface.
     */
    static RicaricaAbbonamentoInterface ricInt;

    RicaricaAbbonamento mRicarica;
    RicaricaBonusTrasporti mRicaricaBonusTrasporti;

    View mView;
    /**
     * Set only when the host is a RicaricaAbbonamentoStepsActivity and cleared on detach;
     * onViewCreated, showSnack, goToNextStep and both network callbacks return early while it is
     * null.
     */
    protected RicaricaAbbonamentoStepsActivity mActivity;

    @Override
    public void onAttach(@NonNull final Context context) {
        super.onAttach(context);
        if (context instanceof RicaricaAbbonamentoStepsActivity) {
            this.mActivity = (RicaricaAbbonamentoStepsActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mActivity = null;
    }

    /**
     * Both the static field and the base-class field receive the same interface here, so fragments
     * must be created through this factory for the navigation and dialog calls to work.
     */
    public static RicaricaStepBonusTrasportiFragment newInstance(RicaricaAbbonamentoInterface ric){

        ricInt = ric;
        RicaricaStepBonusTrasportiFragment frag = new RicaricaStepBonusTrasportiFragment();
        frag.setFragmentInterface(ric);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ricarica_step_bonus_trasporti, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without the host activity there is no top-up object, so the views stay unbound and no
        // listeners are set.
        if(mActivity == null)
            return;

        mView = view;
        mRicarica = mActivity.getRicaricaAbbonamento();
        // Pans the window instead of resizing it when the keyboard opens over the code field.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        findViews();
        setListener();

        // The top-up object must hold a non-null tax code here; an empty one shows the reminder
        // string, otherwise the code is shown upper-cased after "CF: ".
        if(mRicarica.getCodiceFiscale().isEmpty()){
            txtRicordaCodiceFiscale.setText(getString(R.string.ricarica_step_bonus_trasporti_memo_codice_fiscale));
        }
        else {
            txtRicordaCodiceFiscale.setText("CF: " + mRicarica.getCodiceFiscale().toUpperCase());
        }

        isDeclarationAccepted = false;
        imgBoxDeclaration.setImageResource(R.drawable.box_check_bianco);
    }

    private void findViews(){

        btnIndietro = mView.findViewById(R.id.btnBack);
        txtButtonIndietro = mView.findViewById(R.id.txtBack);

        btnProcedi = mView.findViewById(R.id.btnProcedi);
        txtButtonProcedi = mView.findViewById(R.id.txtProcedi);

        txtCodiceBonusTrasporti = mView.findViewById(R.id.txtEditCodiceBonusTrasporti);
        txtRicordaCodiceFiscale = mView.findViewById(R.id.txtRicordaCodiceFiscale);

        imgBoxDeclaration = mView.findViewById(R.id.imgBoxDichiarazioneTitolare);
    }

    private void setListener(){
        btnIndietro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchFragmentBack();
            }
        });

        txtButtonIndietro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchFragmentBack();
            }
        });

        btnProcedi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchFragment();
            }
        });

        txtButtonProcedi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchFragment();
            }
        });

        // The flag and the drawable are flipped together, so the image always matches
        // isDeclarationAccepted.
        imgBoxDeclaration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isDeclarationAccepted) {
                    imgBoxDeclaration.setImageResource(R.drawable.box_check_bianco);
                } else {
                    imgBoxDeclaration.setImageResource(R.drawable.box_checked);
                }
                isDeclarationAccepted = !isDeclarationAccepted;
            }
        });
    }

    private void fillBonusForTest(){
        txtCodiceBonusTrasporti.setText("7900c543-a5bb-4744-8ce8-8cf850b755f3");
    }

    private  void switchFragmentBack(){

        ricInt.goToPrevStep();
    }

    /**
     * Checks run in order and stop at the first failure with a snackbar: format, then declaration,
     * then tax code. For example, 32 hex digits in either case grouped 8-4-4-4-12 with hyphens
     * pass the pattern, while the same digits without hyphens fail it.
     */
    private  void switchFragment(){

        if(!txtCodiceBonusTrasporti.getText().toString().equals("")){

            if (!Pattern.matches("[a-fA-F0-9]{8}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{12}", txtCodiceBonusTrasporti.getText().toString())) {
                showSnack("Formato del codice non valido");
                return;
            }

            if(!isDeclarationAccepted){
                showSnack("Conferma la dichiarazione per poter procedere.");
                return;
            }

            if(mRicarica.getCodiceFiscale().isEmpty()){
                showSnack("Inserisci il codice fiscale nella scheda Servizi per fruire del Bonus Trasporti");
            }
            else{
                callWS();
            }
        }
        else {

            // An empty field means no bonus; clearing the earlier result makes
            // updateRicaricaAbbonamento set both bonus values to 0.
            mRicaricaBonusTrasporti = null;
            mRicarica.setCodiceBonusTrasporti("");
            goToNextStep();
        }
    }

    private void goToNextStep(){

        if(mActivity == null)
            return;

        updateRicaricaAbbonamento();
    }

    /**
     * Copies both coupon amounts from the last verification result when it has a coupon, otherwise
     * sets both to 0, then hands the updated object to the next step.
     */
    private void updateRicaricaAbbonamento(){

        if(mRicaricaBonusTrasporti != null && mRicaricaBonusTrasporti.getCoupon() != null){

            mRicarica.setValoreBonusTrasporti(mRicaricaBonusTrasporti.getCoupon().getValore());
            mRicarica.setValoreRealeBonusTrasporti(mRicaricaBonusTrasporti.getCoupon().getValoreReale());
        }
        else {

            mRicarica.setValoreBonusTrasporti(0);
            mRicarica.setValoreRealeBonusTrasporti(0);
        }
        ricInt.goToNextStep(mRicarica);
    }

    /**
     * Looks up the coordinator in the activity layout, so this works only while that layout
     * contains snackBarCoordinatorLayout.
     */
    private void showSnack(String message){

        if(mActivity == null)
            return;

        CoordinatorLayout coordinatorLayout = mActivity.findViewById(R.id.snackBarCoordinatorLayout);
        Snackbar snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG);
        // Make lines limit to 4
        TextView txtSnack = snackbar.getView().findViewById(R.id.snackbar_text);
        txtSnack.setMaxLines(4);

        snackbar.getView().setBackgroundColor(ContextCompat.getColor(mActivity, R.color.snackbar_background));
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setTypeface(ResourcesCompat.getFont(mActivity, R.font.lato_regular));
        snackbar.show();
    }

    private void callWS(){
        // The progress dialog is shown before the request and hidden first thing in both
        // callbacks, even when the activity has gone.
        getFragmentInterface().showDialog(true);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Each of connect, read and write may take up to 60 seconds.
        builder.connectTimeout(60000, TimeUnit.MILLISECONDS);
        builder.readTimeout(60000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(60000, TimeUnit.MILLISECONDS);

        OkHttpClient client = builder.build();

        final Gson gson = new Gson();

        Log.d("BASE_URL_BONUS", "url_base: " + getCheckBonusTrasportiBaseUrl());
        // The service URL is the configured base plus the method path from resources.
        // HttpUrl.parse returns null for a string it cannot parse, which makes newBuilder throw,
        // so the base URL must be set before this step proceeds.
        HttpUrl.Builder httpBuider = HttpUrl.parse(getCheckBonusTrasportiBaseUrl() + getString(R.string.verifica_bonus_trasporti_method)).newBuilder();
        // The coupon text, tax code, subscription amount, coupon value, name, surname and birth
        // date are sent as query parameters, each encoded by HttpUrl.Builder.
        httpBuider.addQueryParameter(getString(R.string.bonus_trasporti_parameter_coupon), txtCodiceBonusTrasporti.getText().toString());
        httpBuider.addQueryParameter(getString(R.string.bonus_trasporti_parameter_codice_fiscale), mRicarica.getCodiceFiscale());
        httpBuider.addQueryParameter(getString(R.string.bonus_trasporti_parameter_importo), String.valueOf(mRicarica.getImportoAbbonamento()));
        httpBuider.addQueryParameter(getString(R.string.bonus_trasporti_parameter_sconto), String.valueOf(mRicarica.getValoreCoupon()));
        httpBuider.addQueryParameter(getString(R.string.bonus_trasporti_parameter_nome), mRicarica.getNomeCompleto());
        httpBuider.addQueryParameter(getString(R.string.bonus_trasporti_parameter_cognome), mRicarica.getCognome());
        httpBuider.addQueryParameter(getString(R.string.bonus_trasporti_parameter_data_nascita), mRicarica.getDataNascita());
        String url = httpBuider.build().toString();

        Request request = new Request.Builder()
                .url(url)
                .build();

        // The call is asynchronous. The step advances only from onResponse, after the service
        // reports success. OkHttp calls back on its own thread, so the rest runs on the UI thread
        // while the fragment is still attached.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {

                getFragmentInterface().showDialog(false);
                if(mActivity == null)
                    return;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(isAdded())
                            showSnack(getString(R.string.generic_error));
                    }
                });
            }
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                getFragmentInterface().showDialog(false);
                // The body is read here, on OkHttp's thread, because reading it may block on the
                // network. string() consumes the body, so it is read once and reused for parsing
                // and for the error message.
                final String respBody = response.body().string();
                Log.d("BONUS", respBody);
                if(mActivity == null)
                    return;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have been detached while the request was in flight;
                        // without this check getString or getResources would fail.
                        if(!isAdded())
                            return;
                        // The result is decided by isSuccess in the body, not by the HTTP status.
                        // It replaces any earlier result; a body that is not JSON, or is empty,
                        // leaves none and shows the error below.
                        try {
                            mRicaricaBonusTrasporti = gson.fromJson(respBody, RicaricaBonusTrasporti.class);
                        } catch (JsonSyntaxException ex) {
                            mRicaricaBonusTrasporti = null;
                        }

                        if (mRicaricaBonusTrasporti != null && mRicaricaBonusTrasporti.isSuccess()) {
                            // The code is written to the top-up object only here; goToNextStep
                            // then copies the coupon values from the parsed result.
                            mRicarica.setCodiceBonusTrasporti(txtCodiceBonusTrasporti.getText().toString());
                            goToNextStep();

                        } else {
                            // The reason may contain HTML, so it is converted to plain text first;
                            // when the body has no errors.reason, the generic error string is
                            // shown instead.
                            showSnack(String.valueOf(Html.fromHtml(getResponseError(respBody))));
                        }
                    }
                });
            }
        });
    }
}
