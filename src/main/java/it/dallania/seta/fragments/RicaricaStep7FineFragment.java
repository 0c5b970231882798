/*
 * Shows the last step of a subscription top-up: it reads the RicaricaAbbonamento held by the
 * hosting activity, fills the summary labels and wires the back and proceed controls. Proceeding
 * builds a GET query from the same model and sends it asynchronously with OkHttp. A parsed reply
 * with isSuccess hands the payment result string to the listener's goToPayment; any other reply,
 * or a network failure, shows a snackbar. The listener sits in a static field set by newInstance,
 * and onAttach must find the steps activity before onViewCreated, or nothing is filled or wired.
 */
package it.dallania.seta.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import it.dallania.seta.R;
import it.dallania.seta.activities.RicaricaAbbonamentoStepsActivity;
import it.dallania.seta.model.RicaricaAbbonamento;
import it.dallania.seta.model.RicaricaPagamento;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RicaricaStep7FineFragment extends RicaricaStepFragmentBase {

    /**
     * Static, so it is shared by every instance and overwritten by each newInstance call; the back
     * action and callWS use it, so newInstance must have run before either.
     */
    static RicaricaAbbonamentoInterface ricInt;
    /**
     * Set only when the host context is a RicaricaAbbonamentoStepsActivity and cleared in
     * onDetach; the UI paths check it for null before touching views or resources.
     */
    protected RicaricaAbbonamentoStepsActivity mActivity;
    View mView;

    RicaricaAbbonamento mRicarica;
    ImageButton btnIndietro, btnProcedi;
    TextView txtButtonIndietro, txtButtonProcedi;
    TextView txtNumeroTessera, txtCognome, txtEmail, txtCF, txtCFPagatore;
    TextView txtAbbonamento, txtCostoAbbonamento, txtCanalePagamento, txtCodicePromo;
    /**
     * Written on OkHttp's background thread in onResponse and then read inside the runnable posted
     * to the UI thread.
     */
    private RicaricaPagamento mRicaricaPagamento;

    /**
     * The listener is stored twice: in the static field used by this class and through
     * setFragmentInterface in the base class.
     */
    public static RicaricaStep7FineFragment newInstance(RicaricaAbbonamentoInterface listener) {
        ricInt = listener;
        RicaricaStep7FineFragment fragment = new RicaricaStep7FineFragment();
        fragment.setFragmentInterface(listener);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof RicaricaAbbonamentoStepsActivity)
            mActivity = (RicaricaAbbonamentoStepsActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_ricarica_step7_fine, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A null activity means the host is not the steps activity, so the whole step is skipped
        // and no views or listeners are set up.
        if (mActivity == null)
            return;

        mView = view;
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // The model must be fetched before setStrings runs, because setStrings reads it without a
        // null check.
        mRicarica = mActivity.getRicaricaAbbonamento();
        findViews();
        setListener();
        setStrings();
    }

    private void findViews() {
        btnIndietro = mView.findViewById(R.id.btnBack);
        txtButtonIndietro = mView.findViewById(R.id.txtBack);
        btnProcedi = mView.findViewById(R.id.btnProcedi);
        txtButtonProcedi = mView.findViewById(R.id.txtProcedi);

        txtNumeroTessera = mView.findViewById(R.id.txtTessera);
        txtCognome = mView.findViewById(R.id.txtCognome);
        txtEmail = mView.findViewById(R.id.txtEmail);
        txtCF = mView.findViewById(R.id.txtCF);
        txtCFPagatore = mView.findViewById(R.id.txtCFPagatore);

        txtAbbonamento = mView.findViewById(R.id.txtAbbonamento);
        txtCostoAbbonamento = mView.findViewById(R.id.txtCostoAbbonamento);
        txtCodicePromo = mView.findViewById(R.id.txtCodicePromozionale);
        txtCanalePagamento = mView.findViewById(R.id.txtCanalePagamento);
    }

    /**
     * Each action is bound to both the image button and its text label, so a tap on either one
     * does the same thing.
     */
    private void setListener() {
        btnIndietro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFragmentBack();
            }
        });
        txtButtonIndietro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFragmentBack();
            }
        });

        btnProcedi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
        txtButtonProcedi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
    }

    private void setStrings() {
        if (mActivity == null)
            return;

        txtNumeroTessera.setText(mRicarica.getNumeroTessera());
        // Surname and both fiscal codes are upper-cased here, so the model must hold non-null
        // strings for them by this step.
        txtCognome.setText(mRicarica.getCognome().toUpperCase());
        txtEmail.setText(mRicarica.getEmail());
        txtCF.setText(mRicarica.getCodiceFiscale().toUpperCase());
        txtCFPagatore.setText(mRicarica.getCodiceFiscalePagatore().toUpperCase());

        txtAbbonamento.setText(mRicarica.getDescrizioneAbbonamento());
        // Amounts are integer cents: 3550 becomes 35.5f and prints as €35.50, with the decimal
        // separator taken from the default locale.
        txtCostoAbbonamento.setText("€" + String.format("%.02f", (float) mRicarica.getImportoAbbonamento() / 100));

        // A zero coupon value gives no suffix; code ABC with value 500 is shown as "ABC - €5.00".
        float codicePromo = mRicarica.getValoreCoupon() != 0 ? (float) mRicarica.getValoreCoupon() / 100 : 0;
        txtCodicePromo.setText(mRicarica.getCodiceCoupon() + (codicePromo != 0 ? " - €" + String.format("%.02f", codicePromo) : ""));
        txtCanalePagamento.setText(mRicarica.getCanalePagamento());

        // When price minus coupon minus transport bonus is zero or less, the button reads rinnova
        // instead of paga. For example, 3000 - 1000 - 2000 = 0 gives rinnova. Both labels lead to
        // the same pay() call.
        if (
                mRicarica.getImportoAbbonamento()
                        - mRicarica.getValoreCoupon()
                        - mRicarica.getValoreRealeBonusTrasporti() <= 0)
            txtButtonProcedi.setText(getString(R.string.rinnova));

        else
            txtButtonProcedi.setText(getString(R.string.paga));
    }

    private void switchFragmentBack() {
        ricInt.goToPrevStep();
    }

    /**
     * Also invoked by the snackbar's retry action, so a retry resends the whole request.
     */
    private void pay() {
        callWS();
    }

    /*
     * Errore
     * */
    private void showSnack(String msg, boolean duration) {
        // Returns when detached, because the coordinator layout and the colours are looked up
        // through the activity.
        if (mActivity == null)
            return;

        // Anchored to the activity's coordinator layout rather than to this fragment's view.
        CoordinatorLayout coordinatorLayout = mActivity.findViewById(R.id.snackBarCoordinatorLayout);
        String retry = getString(R.string.retry);

        Snackbar snackbar = Snackbar.make(coordinatorLayout, msg, Snackbar.LENGTH_LONG);
        // With duration true the snackbar is LENGTH_LONG with no action; with false it stays until
        // dismissed and offers a retry that calls pay again.
        if (!duration) {
            snackbar = Snackbar.make(coordinatorLayout, msg, Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(retry, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pay();
                }
            });
        }

        // Changing background and message text color
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(mActivity, R.color.snackbar_background));
        // snackbar_text and snackbar_action are the Material Snackbar's own view ids, used to
        // restyle its message and its action label.
        TextView originTextView = snackbar.getView().findViewById(R.id.snackbar_text);
        originTextView.setTextColor(getResources().getColor(R.color.white));

        // Changing action button text color
        TextView destTextView = snackbar.getView().findViewById(R.id.snackbar_action);
        destTextView.setTextColor(getResources().getColor(R.color.white));

        Typeface type = ResourcesCompat.getFont(mActivity, R.font.lato_regular);
        originTextView.setTypeface(type);
        destTextView.setTypeface(type);

        snackbar.show();
    }

    private void callWS() {
        // Opens the listener's dialog; both OkHttp callbacks close it again with
        // showDialog(false).
        ricInt.showDialog(true);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // A new client is built on each call, with 60-second connect, read and write timeouts.
        builder.connectTimeout(60000, TimeUnit.MILLISECONDS);
        builder.readTimeout(60000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(60000, TimeUnit.MILLISECONDS);
        OkHttpClient client = builder.build();

        final Gson gson = new Gson();

        Log.e("ACQUISTA", String.valueOf(mRicarica.getIdTitolo()));
        Log.e("ACQUISTA", mRicarica.getClassePagamento());
        Log.e("ACQUISTA", mRicarica.getDescrizioneAbbonamento());
        Log.e("ACQUISTA", String.valueOf(mRicarica.getTipologiaAbbonamento()));

        // HttpUrl.parse returns null for a malformed URL, so the base URL plus the method string
        // must form a valid http or https URL.
        HttpUrl.Builder httpBuilder = HttpUrl.parse(getBaseUrl() + getString(R.string.acquista_ricarica_method)).newBuilder();
        httpBuilder.addQueryParameter(getString(R.string.pagamento_parameter_numero_carta), mRicarica.getNumeroTessera());
        httpBuilder.addQueryParameter(getString(R.string.pagamento_parameter_email), mRicarica.getEmail());
        httpBuilder.addQueryParameter(getString(R.string.pagamento_parameter_contratto_selezionato), String.valueOf(mRicarica.getIdTitolo()));

        // Description plus route when an origin is set: "Mensile" with origin A and destination B
        // becomes "Mensile (A/B)". getOrigineAbbonamento must be non-null here.
        String contratti = mRicarica.getDescrizioneAbbonamento();
        if (!mRicarica.getOrigineAbbonamento().equals(""))
            contratti += " (" + mRicarica.getOrigineAbbonamento() + "/" + mRicarica.getDestinazioneAbbonamento() + ")";
        httpBuilder.addQueryParameter(getString(R.string.pagamento_parameter_contratti), contratti);
        httpBuilder.addQueryParameter(getString(R.string.pagamento_parameter_origine), mRicarica.getOrigineAbbonamento());
        httpBuilder.addQueryParameter(getString(R.string.pagamento_parameter_destinazione), mRicarica.getDestinazioneAbbonamento());
        // Each fiscal-code parameter is sent only when its value is non-null and non-empty.
        if (mRicarica.getCodiceFiscale() != null && !mRicarica.getCodiceFiscale().equals(""))
            httpBuilder.addQueryParameter(getString(R.string.pagamento_parameter_codice_fiscale), mRicarica.getCodiceFiscale());

        if (mRicarica.getCodiceFiscalePagatore() != null && !mRicarica.getCodiceFiscalePagatore().equals(""))
            httpBuilder.addQueryParameter(getString(R.string.pagamento_parameter_codice_fiscale_pagatore), mRicarica.getCodiceFiscalePagatore());

        // The coupon parameter is added only when the model holds a non-null, non-empty code.
        String codicePromozionale = "";
        if (mRicarica.getCodiceCoupon() != null && !mRicarica.getCodiceCoupon().equals(""))
            codicePromozionale = mRicarica.getCodiceCoupon();
        if (codicePromozionale != "")
            httpBuilder.addQueryParameter(getString(R.string.pagamento_parameter_codice_coupon), codicePromozionale);

        // The reminder and newsletter flags are sent on every request, as the literal strings true
        // or false.
        if (mRicarica.isPromemoriaScadenza())
            httpBuilder.addQueryParameter(getString(R.string.pagamento_parameter_reminder_scadenza), "true");
        else
            httpBuilder.addQueryParameter(getString(R.string.pagamento_parameter_reminder_scadenza), "false");

        if (mRicarica.isRicezioneInformazioni())
            httpBuilder.addQueryParameter(getString(R.string.pagamento_parameter_newsletter), "true");
        else
            httpBuilder.addQueryParameter(getString(R.string.pagamento_parameter_newsletter), "false");

        httpBuilder.addQueryParameter(getString(R.string.pagamento_parameter_classe_pagamento), mRicarica.getClassePagamento());
        // The full price in cents is sent, not the price left after the coupon or the bonus.
        httpBuilder.addQueryParameter(getString(R.string.pagamento_parameter_importo), String.valueOf(mRicarica.getImportoAbbonamento()));

        String url = httpBuilder.build().toString();
        // Only the service is logged: the query holds the card number, email and fiscal codes.
        Log.e("ACQUISTA", getBaseUrl() + getString(R.string.acquista_ricarica_method));

        Request request = new Request.Builder()
                .url(url)
                .build();

        // enqueue returns at once, and OkHttp runs the callbacks on its own threads, so every view
        // update below is posted to the UI thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp runs these callbacks on a background thread, not on the UI thread, and
                // the fragment may have been detached by now.
                ricInt.showDialog(false);
                if (mActivity != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the UI thread, because getString and showSnack need
                            // the fragment to still be attached when the runnable runs.
                            if (isAdded())
                                showSnack(getString(R.string.generic_error), true);
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                ricInt.showDialog(false);
                // The body can be read only once, so the string is kept and reused for both
                // parsing and the error text.
                String stringResponse = response.body().string();
                Log.e("RESPONSE", stringResponse);

                try {
                    // Gson returns null for an empty body, which also leads to the error branch.
                    mRicaricaPagamento = gson.fromJson(stringResponse, RicaricaPagamento.class);
                } catch (JsonSyntaxException e) {
                    // not JSON, e.g. an error page: the error snackbar below
                    mRicaricaPagamento = null;
                }

                // Success needs both a parsed object and its isSuccess flag; the result string
                // from getPagamento is then passed to goToPayment on the UI thread.
                if (mRicaricaPagamento != null && mRicaricaPagamento.isSuccess()) {
                    if (mActivity != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("URL", mRicaricaPagamento.getPagamento().getResult());
                                ricInt.goToPayment(mRicaricaPagamento.getPagamento().getResult());
                            }
                        });
                    }
                } else if (mActivity != null) {
                    // The error text may hold HTML markup; Html.fromHtml turns it into plain
                    // styled text for the snackbar, shown on the UI thread.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded())
                                showSnack(String.valueOf(Html.fromHtml(getResponseError(stringResponse))), true);
                        }
                    });
                }
            }
        });
    }
}
