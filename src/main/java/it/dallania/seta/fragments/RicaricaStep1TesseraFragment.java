/*
 * First step of a card top-up flow: the user enters a card number, a surname and an area, and a
 * web service checks the card before the filled RicaricaAbbonamento goes to the next step. When
 * the view is created, the fragment binds its views, sets listeners and asks the remote settings
 * for the favourite area to prefill the area field. Procedi validates the three fields, reports
 * the area to the fragment interface, then calls the verification endpoint with OkHttp. A
 * successful JSON reply is parsed into RicaricaCarta, its data is copied into the shared
 * RicaricaAbbonamento, and the interface moves to the next step. Two overlay popups, shown and
 * hidden by alpha, explain the card number and let the user pick an area.
 */
package it.dallania.seta.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import it.dallania.seta.R;
import it.dallania.seta.SetaApplication;
import it.dallania.seta.activities.HomeActivity;
import it.dallania.seta.activities.RicaricaAbbonamentoStepsActivity;
import it.dallania.seta.interfaces.IRemoteSettingsFavoriteAreaUpdateReceiveListener;
import it.dallania.seta.model.Area;
import it.dallania.seta.model.FavoriteArea;
import it.dallania.seta.model.RicaricaAbbonamento;
import it.dallania.seta.model.RicaricaCarta;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RicaricaStep1TesseraFragment extends RicaricaStepFragmentBase {

    /*************************************************************
                                 VAR
    *************************************************************/

    static RicaricaAbbonamentoInterface ricInt;

    View mView;
    /**
     * Shared top-up object taken from the activity; filled in by updateRicaricaAbbonamento.
     */
    RicaricaAbbonamento mRicarica;
    /**
     * Last verification reply; null when the reply couldn't be parsed.
     */
    RicaricaCarta mRicaricaCarta;
    ImageButton btnProcedi, btnWhereIsTheNumber;
    ConstraintLayout popupContainer,popupContainerBacino;
    ImageView imgClosePopup;
    EditText txtNumeroTessera, txtCognome,txtBacino;
    TextView txtBacinoMO,txtBacinoRE,txtBacinoPC,txtButtonProcedi;

    /**
     * Set only when attached to a RicaricaAbbonamentoStepsActivity, and cleared on detach; several
     * methods return early when it is null.
     */
    protected RicaricaAbbonamentoStepsActivity mActivity;

    /*************************************************************
                             CONSTRUCT
     *************************************************************/

    public RicaricaStep1TesseraFragment() {}

    /**
     * Only this factory sets the static ricInt, which initUI checks; the instance also gets the
     * interface through setFragmentInterface.
     */
    public static RicaricaStep1TesseraFragment newInstance(RicaricaAbbonamentoInterface fragmentInterface) {
        ricInt = fragmentInterface;
        RicaricaStep1TesseraFragment fragment = new RicaricaStep1TesseraFragment();
        fragment.setFragmentInterface(fragmentInterface);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof RicaricaAbbonamentoStepsActivity) {
            mActivity = (RicaricaAbbonamentoStepsActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ricarica_step1_tessera, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without the steps activity there is no RicaricaAbbonamento to fill, so the views are
        // left unbound.
        if(mActivity == null) return;
        mView = view;
        // Pan mode keeps the focused field visible above the soft keyboard instead of resizing the
        // layout.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        mRicarica = mActivity.getRicaricaAbbonamento();

        // Order matters: setListener and initUI use the views found here.
        findViews();
        setListener();
        initUI();
    }

    /*************************************************************
                            HELPERS
     *************************************************************/

    private void initUI() {
        // The area field can't be typed into; a tap reaches its click listener, which opens the
        // area popup.
        txtBacino.setFocusable(false);
        txtBacino.setFocusableInTouchMode(false);
        // The area options stay unclickable while their popup is hidden.
        txtBacinoMO.setClickable(false);
        txtBacinoRE.setClickable(false);
        txtBacinoPC.setClickable(false);
        txtNumeroTessera.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        txtCognome.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        // When ricInt is null, the user is sent back to HomeActivity, and any activities above it
        // in the task are cleared.
        if(ricInt != null) {
            // The progress dialog stays up until the favourite area reply arrives, and it is
            // hidden after both success and failure.
            ricInt.showDialog(true);
            ((SetaApplication) mActivity.getApplicationContext()).remoteSettings().retrieveFavoriteArea(new IRemoteSettingsFavoriteAreaUpdateReceiveListener() {
                @Override
                public void onResult(boolean success, Exception error, FavoriteArea result, Response response) {
                    Area area = new Area();
                    if(success){
                        area.setBacino(result.getArea());
                        // Area codes become the same display names that closePopupBacino writes;
                        // any other code leaves the field as it was.
                        if(result.getArea().toString().equals("RE")){
                            txtBacino.setText("Reggio Emilia");
                        }else if(result.getArea().toString().equals("MO")) {
                            txtBacino.setText("Modena");
                        }else if(result.getArea().toString().equals("PC")) {
                            txtBacino.setText("Piacenza");
                        }
                    }else{
                        showSnack(getString(R.string.generic_error));
                    }
                    ricInt.showDialog(false);
                }
            });
        }else{
            Intent intent = new Intent(getActivity(), HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    private void initUIForDebug() {
        txtNumeroTessera.setText("30467486");
        txtCognome.setText("test 104");
    }

    private void findViews() {
        btnProcedi = (ImageButton) mView.findViewById(R.id.btnProcedi);
        txtButtonProcedi = (TextView) mView.findViewById(R.id.txtProcedi);
        btnWhereIsTheNumber = (ImageButton) mView.findViewById(R.id.btnWhereIsTheNumber);
        popupContainer = (ConstraintLayout)  mView.findViewById(R.id.popupContainer);
        popupContainerBacino = (ConstraintLayout)  mView.findViewById(R.id.popupContainerBacino);
        imgClosePopup = (ImageView)  mView.findViewById(R.id.imgClosePopup);
        txtNumeroTessera = (EditText)  mView.findViewById(R.id.txtEditNumeroTessera);
        txtCognome = (EditText)  mView.findViewById(R.id.txtEditCognome);
        txtBacino = (EditText)  mView.findViewById(R.id.txtEditBacino);
        txtBacinoMO = (TextView) mView.findViewById(R.id.txtBacinoMO);
        txtBacinoRE = (TextView) mView.findViewById(R.id.txtBacinoRE);
        txtBacinoPC = (TextView) mView.findViewById(R.id.txtBacinoPC);
    }

    private void setListener() {
        btnProcedi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFragment();
            }
        });
        txtButtonProcedi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFragment();
            }
        });
        btnWhereIsTheNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPopup();
            }
        });
        imgClosePopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopup();
            }
        });
        txtBacino.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPopupBacino();
            }
        });
        txtBacinoMO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopupBacino("Modena");
            }
        });
        txtBacinoRE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopupBacino("Reggio Emilia");
            }
        });
        txtBacinoPC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopupBacino("Piacenza");
            }
        });
    }

    private boolean checkData() {
        boolean isValid = true;

        // If any of the three fields is empty, the check fails with one snackbar; only the length
        // is checked, so a field holding only spaces passes.
        if(txtCognome.getText().toString().length() <= 0 || txtNumeroTessera.getText().toString().length() <= 0 || txtBacino.getText().toString().length() <= 0) {
            isValid = false;
            showSnack(getString(R.string.campi_mancanti));
        }

        return isValid;
    }

    private void openPopup() {
        // The popup is shown and hidden through alpha only, so it stays laid out and its
        // clickability has to be handled separately.
        popupContainer.setAlpha(1);
        // Swallow clicks so they don't reach the views below the popup
        popupContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
    private void closePopup() {
        // setOnClickListener made the container clickable when it opened; this undoes that, so
        // taps reach the views underneath again.
        popupContainer.setAlpha(0);
        popupContainer.setClickable(false);
    }

    private void openPopupBacino() {
        popupContainerBacino.setAlpha(1);
        popupContainerBacino.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // The area options can be tapped only while their popup is shown.
        txtBacinoMO.setClickable(true);
        txtBacinoRE.setClickable(true);
        txtBacinoPC.setClickable(true);
    }
    /**
     * Hides the popup, disables the options again and writes the chosen name into the area field,
     * so checkData then sees it as filled.
     */
    private void closePopupBacino(String text) {
        popupContainerBacino.setAlpha(0);
        popupContainerBacino.setClickable(false);
        txtBacinoMO.setClickable(false);
        txtBacinoRE.setClickable(false);
        txtBacinoPC.setClickable(false);
        txtBacino.setText(text);
    }

    /**
     * Shows a snackbar with given text
     * @param text SnackBar's text
     */
    private void showSnack(String text) {
        // Also called from network callbacks; after detach there is no activity to host the
        // snackbar.
        if(mActivity == null) return;
        // The snackbar is attached to the activity's snackBarCoordinatorLayout, so the activity
        // layout must contain that view.
        Snackbar snackbar = Snackbar.make((CoordinatorLayout) mActivity.findViewById(R.id.snackBarCoordinatorLayout), text, Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(mActivity, R.color.snackbar_background));
        final TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setTypeface( ResourcesCompat.getFont(mActivity, R.font.lato_regular));
        snackbar.show();

    }

    /**
     * Requires mRicaricaCarta from a successful reply. It copies the typed card number and
     * surname, plus the card id, full name and birth date from the server, then hands the object
     * to the next step.
     */
    private void updateRicaricaAbbonamento() {
        mRicarica.setNumeroTessera(txtNumeroTessera.getText().toString());
        mRicarica.setIdTessera(mRicaricaCarta.getDataCarta().getResult());
        mRicarica.setCognome(txtCognome.getText().toString());
        mRicarica.setNomeCompleto(mRicaricaCarta.getDataCarta().getCliente().getNomeCompleto());
        mRicarica.setDataNascita(String.valueOf(mRicaricaCarta.getDataCarta().getCliente().getDataNascita()));
        getFragmentInterface().goToNextStep(mRicarica);
    }

    /*************************************************************
                            Action
     *************************************************************/

    private void switchFragment() {
        // The area is reported before the call, so it is set even when the verification fails.
        if(checkData()) {
            getFragmentInterface().setBacino(txtBacino.getText().toString(), this);
            callWS();
        }
    }

    /*************************************************************
                        Actions/WS Calls
     *************************************************************/

    private void callWS() {
        // This dialog is hidden again in both network callbacks.
        getFragmentInterface().showDialog(true);

        // OkHttp settings
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Connect, read and write timeouts are each 60 seconds.
        builder.connectTimeout(60000, TimeUnit.MILLISECONDS);
        builder.readTimeout(60000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(60000, TimeUnit.MILLISECONDS);
        // A new client is built for each verification call.
        OkHttpClient client = builder.build();

        // GSON
        final Gson gson = new Gson();

        // download
        Log.d("BASE_URL_BONUS","url_base: "+ getCheckBonusTrasportiBaseUrl());
        String baseUrl = getBaseUrl();
        String method = getString(R.string.verifica_carta_method);
        // HttpUrl adds the typed card number and surname as query parameters and percent-encodes
        // them.
        HttpUrl url = HttpUrl.parse(baseUrl + method).newBuilder()
                .addQueryParameter(getString(R.string.verifica_carta_parameter_carta), txtNumeroTessera.getText().toString())
                .addQueryParameter(getString(R.string.verifica_carta_parameter_cognome), txtCognome.getText().toString())
                .build();
        String stringUrl = url.toString();

        Request request = new Request.Builder()
                .url(stringUrl)
                .build();

        final Call call = client.newCall(request);
        // OkHttp runs these callbacks on a background thread, so UI work is posted with
        // runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Checked here before posting and again inside the runnable, because the fragment
                // can be removed between the two.
                if(!isAdded() || mActivity == null) return;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(!isAdded()) return;
                        getFragmentInterface().showDialog(false);
                        showSnack(getString(R.string.generic_error));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(!isAdded() || mActivity == null) {
                    // The unread body is closed so the connection is released.
                    response.close();
                    return;
                }
                // Read on the background thread; string() consumes the body.
                final String responseData = response.body().string();
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(!isAdded()) return;
                        getFragmentInterface().showDialog(false);
                        try {
                            // Gson gives null for an empty body; that case and a syntax error both
                            // take the error path below.
                            mRicaricaCarta = gson.fromJson(responseData, RicaricaCarta.class);
                        } catch (JsonSyntaxException e) {
                            // not JSON, e.g. an error page: the error snackbar below
                            mRicaricaCarta = null;
                        }
                        if (mRicaricaCarta != null && mRicaricaCarta.isSuccess()) {
                            goToNextStep();
                        }else{
                            // The message from getResponseError goes through Html.fromHtml, so
                            // markup in it is shown as formatted text.
                            showSnack(String.valueOf(Html.fromHtml(getResponseError(responseData))));
                        }
                    }
                });
            }
        });
    }

    /*************************************************************
                                Move On
     *************************************************************/

    private void goToNextStep() {
        if(mActivity == null) return;
        // Called from the UI thread in onResponse, so this runnable runs at once, and focus is
        // cleared before updateRicaricaAbbonamento moves the flow on.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                txtCognome.clearFocus();
                txtNumeroTessera.clearFocus();
            }
        });
        updateRicaricaAbbonamento();
    }
}
