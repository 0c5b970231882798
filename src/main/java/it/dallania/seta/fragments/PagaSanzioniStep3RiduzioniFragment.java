/*
 * Shows the third step of the fine-payment flow, with the same record header as the previous step
 * but fixed amounts instead of values read from the model. Once the fragment is attached to a
 * PagaSanzioniStepsActivity, onViewCreated binds the views, then attaches the listeners, then
 * fills the screen. The proceed controls run checkData and, when it passes, clear the model's test
 * field and hand the model to the step interface's goToNextStep. The reset controls go back one
 * step. callWS sends a GET to an address built from the base URL and a string resource, showing
 * the progress dialog until a reply or a failure arrives.
 */
package it.dallania.seta.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import it.dallania.seta.R;
import it.dallania.seta.activities.PagaSanzioniStepsActivity;
import it.dallania.seta.model.PagaSanzioni;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PagaSanzioniStep3RiduzioniFragment extends PagaSanzioniStepFragmentBase {

    /**
     * Set only while the fragment is attached to a PagaSanzioniStepsActivity and cleared on
     * detach. initUI, showSnack and goToNextStep all return early when it is null.
     */
    protected PagaSanzioniStepsActivity mActivity;
    /**
     * Static, so it is shared by every instance and replaced by each newInstance call; navigation
     * uses the instance interface from the base class.
     */
    static PagaSanzioniInterface pagaSanzioniInt;
    View mView;
    TextView txtVerbaleNumero;
    TextView txtRilasciatoInData;
    TextView txtImportoSanzione;
    TextView txtImportoCorsaNonPagata;
    TextView txtCostoNotifica;
    TextView txtTotale;
    ImageButton btnAzzeraRicerca;
    TextView txtAzzeraRicerca;
    ConstraintLayout popupContainer;

    PagaSanzioni mPagaSanzioni;

    ImageButton btnProcedi;
    TextView txtButtonProcedi;

    //region INIT

    public PagaSanzioniStep3RiduzioniFragment() {
    }

    /**
     * Keeps the interface in the static field and on the new instance through
     * setFragmentInterface.
     */
    public static PagaSanzioniStep3RiduzioniFragment newInstance(PagaSanzioniInterface pagaSanzioniInterface) {
        PagaSanzioniStep3RiduzioniFragment fragment = new PagaSanzioniStep3RiduzioniFragment();
        pagaSanzioniInt = pagaSanzioniInterface;
        fragment.setFragmentInterface(pagaSanzioniInterface);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PagaSanzioniStepsActivity){
            mActivity = (PagaSanzioniStepsActivity)context;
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_paga_sanzioni_step3_riduzioni, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With any other host nothing is bound, so the listeners and texts below are never set.
        if (mActivity == null){
            return;
        }
        this.mView = view;

        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        mPagaSanzioni = mActivity.getmPagaSanzioni();
        findViews();
        setListener();
        initUI();
    }

    private void initUI() {
        if (mActivity == null) {
            return;
        }

        PagaSanzioni paga = mActivity.getmPagaSanzioni();
        // The header is filled only when both the model and its record are present.
        if (paga !=null &&
                paga.getCvrgm() !=null &&
                paga.getCvrgm().getVerbale() !=null) {
            txtVerbaleNumero.setText(String.valueOf(paga.getCvrgm().getVerbale().getNumero()));
            txtRilasciatoInData.setText(convertDateFromStrangeFormatToString(paga.getCvrgm().getVerbale().getDataVerbale()));
        }
        // The amounts object only decides whether these texts are filled. The values are fixed
        // strings, not read from it, so any record with amounts shows a total of 6.00 €.
        if (paga !=null &&
                paga.getCvrgm() !=null &&
                paga.getCvrgm().getImporti() !=null) {
            txtImportoSanzione.setText("6.00 €");
            txtImportoCorsaNonPagata.setText("0.00 €");
            txtCostoNotifica.setText("0.00 €");
            txtTotale.setText("6.00 €");
        }
    }
    //endregion

    //region Private Methods
    private void findViews() {
        btnProcedi = mView.findViewById(R.id.btnProcedi);
        txtButtonProcedi = mView.findViewById(R.id.txtProcedi);
        popupContainer = mView.findViewById(R.id.popupContainer);
        txtVerbaleNumero = mView.findViewById(R.id.txtNumeroVerbale);
        txtRilasciatoInData = mView.findViewById(R.id.txtRilasciatoInData);
        txtImportoSanzione = mView.findViewById(R.id.txtImportoSanzione);
        txtImportoCorsaNonPagata = mView.findViewById(R.id.txtImportoCorsaNonPagata);
        txtCostoNotifica = mView.findViewById(R.id.txtCostoNotifica);
        txtTotale = mView.findViewById(R.id.txtTotale);
        btnAzzeraRicerca = mView.findViewById(R.id.btnAzzeraRicerca);
        txtAzzeraRicerca = mView.findViewById(R.id.txtAzzeraRicerca);
    }

    /**
     * The proceed controls go forward through switchFragment. The reset controls go back one step
     * without blanking the number, unlike the previous step.
     */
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

        btnAzzeraRicerca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentInterface().goToPrevStep();
            }
        });

        txtAzzeraRicerca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentInterface().goToPrevStep();
            }
        });
    }

    /**
     * Makes the popup visible. The empty listener makes the container clickable, so it consumes
     * taps that land on it.
     */
    private void openPopup() {
        popupContainer.setAlpha(1f);
        popupContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Hides the popup by transparency and stops the container from consuming taps. initUI here
     * does not call it, so the container starts as the layout defines it.
     */
    private void closePopup() {
        popupContainer.setAlpha(0f);
        popupContainer.setClickable(false);
    }

    private void showSnack(String txtMessage){
        if (mActivity == null) {
            return;
        }
        // Needs a CoordinatorLayout with id snackBarCoordinatorLayout in the activity layout.
        // Colours and font match the previous step's snackbar.
        Snackbar snackbar = Snackbar.make((CoordinatorLayout) mActivity.findViewById(R.id.snackBarCoordinatorLayout), txtMessage, Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.snackbar_background));
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setTypeface(ResourcesCompat.getFont(mActivity, R.font.lato_regular));
        snackbar.show();
    }

    /**
     * Clears the test field of the model taken in onViewCreated, then passes that model to the
     * step interface.
     */
    private void updatePagaSanzioni() {
        mPagaSanzioni.setTest("");

        getFragmentInterface().goToNextStep(mPagaSanzioni);
    }
    //endregion

    //region UI Events
    private void switchFragment() {
        // checkData always returns true, so every tap on a proceed control advances.
        if (checkData()) {
            goToNextStep();
        }
    }

    //endregion

    //region Web Service calls

    private void callWS() {
        // The dialog stays up until one of the two callbacks below runs.
        getFragmentInterface().showDialog(true);
        OkHttpClient client = new OkHttpClient();
        Gson gson = new Gson();
        // getBaseUrl returns whatever setBaseUrl stored, so it must be set before this call; a
        // null base URL is turned into the text "null" by string concatenation.
        String strUrl = getBaseUrl() + getString(R.string.verifica_carta_method);

        // The string goes through HttpUrl and is built straight back into text; no query
        // parameters are added.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(strUrl).newBuilder();
        String url = urlBuilder.build().toString();

        Request request = new Request.Builder()
                .url(url)
                .build();

        // enqueue runs the request asynchronously on OkHttp's worker threads, so both callbacks
        // run off the main thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                getFragmentInterface().showDialog(false);
                // Any I/O failure hides the dialog and shows the generic error message.
                showSnack(getString(R.string.generic_error));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                getFragmentInterface().showDialog(false);
                // string() reads the whole body into memory and closes it.
                String resp = response.body().string();
            }
        });
    }

    private void goToNextStep() {
        if (mActivity == null) {
            return;
        }
        // The posted runnable is empty, so updatePagaSanzioni runs on the calling thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
        updatePagaSanzioni();
    }
    //endregion

    //region Debug

    private void initUIForDebug() {
    }
    //endregion

    //region Check Data

    private boolean checkData() {
        // No checks are made; every call reports the data as valid.
        return true;
    }

    //endregion

}
