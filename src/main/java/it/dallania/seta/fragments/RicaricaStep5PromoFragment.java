/*
 * Fifth step of a top-up flow: the user may enter a promo code and then moves back or forward
 * through the interface passed to newInstance. When the view is created, it reads the
 * RicaricaAbbonamento from the host activity and wires the back and proceed controls. On proceed,
 * an empty code goes straight on with a coupon value of 0. Otherwise, callWS sends the code with
 * the card, title, amount and type to a web service. A successful reply writes the code and the
 * returned value into mRicarica, and goToNextStep receives it. Any other reply shows a snackbar,
 * and the user stays on this step.
 */
package it.dallania.seta.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import it.dallania.seta.R;
import it.dallania.seta.activities.RicaricaAbbonamentoStepsActivity;
import it.dallania.seta.model.RicaricaAbbonamento;
import it.dallania.seta.model.RicaricaCoupon;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RicaricaStep5PromoFragment extends RicaricaStepFragmentBase {

    /**
     * Set only when the host is a RicaricaAbbonamentoStepsActivity, and cleared in onDetach. The
     * null checks below use it as the "still attached" test.
     */
    protected RicaricaAbbonamentoStepsActivity mActivity;
    RicaricaAbbonamento mRicarica;
    View mView;
    ImageButton btnIndietro, btnProcedi;
    TextView txtButtonIndietro, txtButtonProcedi;
    EditText txtCodicePromo;
    /**
     * Static, so each call to newInstance overwrites it for every instance of this class. A
     * fragment recreated without newInstance uses the last value set in this process.
     */
    static RicaricaAbbonamentoInterface ricInt;
    /**
     * The last parsed verification reply. It is null after an empty code or an unparsable body.
     */
    RicaricaCoupon mRicaricaCoupon;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof RicaricaAbbonamentoStepsActivity) {
            mActivity = (RicaricaAbbonamentoStepsActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    /**
     * The interface is kept in two places: the static field used by this class, and the base class
     * through setFragmentInterface.
     */
    public static RicaricaStep5PromoFragment newInstance(RicaricaAbbonamentoInterface ricInt) {
        RicaricaStep5PromoFragment.ricInt = ricInt;
        RicaricaStep5PromoFragment f = new RicaricaStep5PromoFragment();
        f.setFragmentInterface(ricInt);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_ricarica_step5_promo, container, false);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // If the host is not the steps activity, no listeners are set, so the buttons do nothing.
        if (mActivity == null) {
            return;
        }

        mView = view;
        mRicarica = mActivity.getRicaricaAbbonamento();
        // Pans the window so the focused code field stays visible above the soft keyboard, instead
        // of resizing the layout.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        findViews();
        setListener();
    }

    /**
     * Needs mView, so it may only run after onViewCreated has stored the view.
     */
    private void findViews() {
        btnIndietro = mView.findViewById(R.id.btnBack);
        txtButtonIndietro = mView.findViewById(R.id.txtBack);
        btnProcedi = mView.findViewById(R.id.btnProcedi);
        txtButtonProcedi = mView.findViewById(R.id.txtProcedi);
        txtCodicePromo = mView.findViewById(R.id.txtEditCodicePromo);
    }

    /**
     * Each icon button and its label share one action, so a tap on either one behaves the same.
     */
    private void setListener() {
        btnIndietro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view ) {
                switchFragmentBack();
            }
        });

        txtButtonIndietro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view ) {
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

    }

    private void switchFragmentBack() {
        ricInt.goToPrevStep();
    }

    /**
     * The code is stored exactly as typed, including an empty string. The value comes from the
     * reply's coupon, or is 0 when there is none. For example, an empty code leaves
     * mRicaricaCoupon null, so the value is 0.
     */
    private void updateRicaricaAbbonamento() {
        mRicarica.setCodiceCoupon(txtCodicePromo.getText().toString());

        if (mRicaricaCoupon != null && mRicaricaCoupon.getCoupon() != null) {
            mRicarica.setValoreCoupon(mRicaricaCoupon.getCoupon().getValore());
        }
        else {
            mRicarica.setValoreCoupon(0);
        }

        ricInt.goToNextStep(mRicarica);
    }

    /**
     * Only an exactly empty string skips the web service. A code of "  " (spaces) is still sent
     * for verification.
     */
    private void switchFragment() {
        String codice = txtCodicePromo.getText().toString();
        if (codice.equals("")) {
            mRicaricaCoupon = null;
            goToNextStep();
        }
        else {
            callWS();
        }
    }

    /**
     * The reply callback can run after the fragment has detached, and then this does nothing.
     */
    private void goToNextStep() {
        if (mActivity == null) {
            return;
        }

        updateRicaricaAbbonamento();
    }

    /**
     * Needs a snackBarCoordinatorLayout in the activity's layout. This snackbar has no action and
     * disappears on its own.
     */
    private void showSnack(String message) {
        if (mActivity == null) {
            return;
        }

        CoordinatorLayout coordinatorLayout = mActivity.findViewById(R.id.snackBarCoordinatorLayout);
        Snackbar snack = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG);
        View view = snack.getView();
        view.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.snackbar_background));
        TextView tv = view.findViewById(com.google.android.material.R.id.snackbar_text);
        tv.setTextColor(getResources().getColor(R.color.white));
        Typeface tf = ResourcesCompat.getFont(mActivity, R.font.lato_regular);
        tv.setTypeface(tf);
        snack.show();
    }

    /**
     * A new client is built for each call, with 60 * 1000 ms = 60 s timeouts for connect, read and
     * write. The progress dialog shown here is hidden again in both callbacks.
     */
    private void callWS() {
        ricInt.showDialog(true);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(60 * 1000, TimeUnit.MILLISECONDS);
        builder.readTimeout(60 * 1000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(60 * 1000, TimeUnit.MILLISECONDS);
        OkHttpClient client = builder.build();
        final Gson gson = new Gson();

        // The URL is the base URL plus the method path. The parameter names come from string
        // resources, and HttpUrl encodes each value.
        final HttpUrl.Builder httpBuider = HttpUrl.parse(getBaseUrl() + getString(R.string.verifica_coupon_method)).newBuilder();
        httpBuider.addQueryParameter(getString(R.string.verifica_coupon_parameter_tessera), mRicarica.getNumeroTessera());
        httpBuider.addQueryParameter(getString(R.string.verifica_coupon_parameter_titolo), String.valueOf(mRicarica.getIdTitolo()));
        httpBuider.addQueryParameter(getString(R.string.verifica_coupon_parameter_importo), String.valueOf(mRicarica.getImportoAbbonamento()));
        httpBuider.addQueryParameter(getString(R.string.verifica_coupon_parameter_tipotitolo), String.valueOf(mRicarica.getTipologiaAbbonamento()));
        // The code is read again here, at call time, from the same field switchFragment checked.
        httpBuider.addQueryParameter(getString(R.string.verifica_coupon_parameter_coupon), txtCodicePromo.getText().toString());
        String url = httpBuider.build().toString();

        Request request = new Request.Builder().url(url).build();

        // OkHttp runs these callbacks on its own worker thread, not the main thread: what they
        // show or change runs on the UI thread, while the fragment is still attached.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ricInt.showDialog(false);
                if (mActivity == null) {
                    return;
                }
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            showSnack(getString(R.string.generic_error));
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ricInt.showDialog(false);

                // The body is read on OkHttp's thread, because string() does blocking I/O. The
                // HTTP status is not looked at, so any body goes on to parsing.
                final String jsonData = response.body().string();
                if (mActivity == null) {
                    return;
                }
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) {
                            return;
                        }
                        // Each response replaces the stored coupon. On success, its value is
                        // copied into mRicarica on the next step. A body that is not JSON, or
                        // is empty, leaves none and shows the error below.
                        try {
                            mRicaricaCoupon = gson.fromJson(jsonData, RicaricaCoupon.class);
                        }
                        catch (JsonSyntaxException ex) {
                            mRicaricaCoupon = null;
                        }
                        // Only a parsed reply with isSuccess() moves on. Any other reply shows the
                        // base class's error text for the raw body, with its HTML markup turned
                        // into plain text.
                        if (mRicaricaCoupon != null && mRicaricaCoupon.isSuccess()) {
                            goToNextStep();
                        }
                        else {
                            showSnack(String.valueOf(Html.fromHtml(getResponseError(jsonData))));
                        }
                    }
                });

            }
        });

    }

}
