/*
 * Shows the second step of a fine-payment flow: the record number, its issue date and the amounts
 * read from the PagaSanzioni model that the hosting PagaSanzioniStepsActivity holds. Once the view
 * exists, onViewCreated binds the views, then attaches the click handlers, then fills the screen,
 * and that order matters. The forward controls clear the reduction flag on the model and ask the
 * step interface to jump to the last step. The reset controls blank the shown number and go back
 * one step. All navigation goes through the PagaSanzioniInterface given to newInstance.
 */
package it.dallania.seta.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.snackbar.Snackbar;

import it.dallania.seta.R;
import it.dallania.seta.activities.PagaSanzioniStepsActivity;
import it.dallania.seta.model.PagaSanzioni;

import java.math.BigDecimal;

public class PagaSanzioniStep2SanzioneFragment extends PagaSanzioniStepFragmentBase {

    /**
     * Set only while the fragment is attached to a PagaSanzioniStepsActivity and cleared in
     * onDetach, so handlers that use it check for null first.
     */
    protected PagaSanzioniStepsActivity mActivity;
    /**
     * Static, so it is shared by every instance and overwritten by each newInstance call;
     * navigation itself goes through the instance interface kept by the base class.
     */
    static PagaSanzioniInterface pagaSanzioniInt;
    View mView;
    TextView txtVerbaleNumero;
    TextView txtRilasciatoInData;
    TextView txtImportoSanzione;
    TextView txtImportoCorsaNonPagata;
    TextView txtCostoNotifica;
    TextView txtTotale;
    ImageButton btnAvanti;
    TextView txtAvanti;
    ImageButton btnAzzeraRicerca;
    TextView txtAzzeraRicerca;
    ConstraintLayout popupContainer;
    ImageView imgClosePopup;
    ImageView imgPopupTessera;

    /**
     * Taken from the activity in onViewCreated and handed on by updatePagaSanzioni.
     */
    PagaSanzioni mPagaSanzioni;

    private static String BASE_URL_VERIFICA_TESSERA = "https://recharge.example/verificatore/";

    //region INIT

    public PagaSanzioniStep2SanzioneFragment() {

    }

    /**
     * Stores the interface twice: in the static field and on the new instance through
     * setFragmentInterface.
     */
    public static PagaSanzioniStep2SanzioneFragment newInstance(PagaSanzioniInterface pagaSanzioniInterface) {
        PagaSanzioniStep2SanzioneFragment fragment = new PagaSanzioniStep2SanzioneFragment();
        pagaSanzioniInt = pagaSanzioniInterface;
        fragment.setFragmentInterface(pagaSanzioniInterface);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // With any other host mActivity stays null, and onViewCreated then stops before binding
        // anything.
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_paga_sanzioni_step2_sanzione, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a PagaSanzioniStepsActivity host there is no model to show, so the views stay
        // unbound and no listeners are set.
        if (mActivity == null) {
            return;
        }
        this.mView = view;

        // Pans the window instead of resizing it when the soft keyboard opens.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        mPagaSanzioni = mActivity.getmPagaSanzioni();
        // findViews must run first because setListener and initUI both use the bound fields.
        // initUI runs after setListener so that its closePopup call can undo the clickability that
        // setOnClickListener gives the popup container.
        findViews();
        setListener();
        initUI();
    }

    /**
     * Hides the popup first. It fills the two header texts only when the record exists, and the
     * four amount texts only when the amounts object exists. A missing part leaves those texts as
     * the layout defines them.
     */
    private void initUI() {
        closePopup();
        if (mActivity == null) {
            return;
        }

        PagaSanzioni paga = mActivity.getmPagaSanzioni();

        if (paga != null && paga.getCvrgm() != null && paga.getCvrgm().getVerbale() != null) {
            txtVerbaleNumero.setText(String.valueOf(paga.getCvrgm().getVerbale().getNumero()));
            // The date arrives wrapped as /Date(millis+offset)/, and the base class turns it into
            // dd/MM/yyyy text.
            txtRilasciatoInData.setText(convertDateFromStrangeFormatToString(paga.getCvrgm().getVerbale().getDataVerbale()));
        }
        if (paga != null && paga.getCvrgm() != null && paga.getCvrgm().getImporti() != null) {
            float fSaldo = paga.getCvrgm().getImporti().getSaldo();
            BigDecimal saldo = new BigDecimal(fSaldo / 100);
            // Commissione is the saldo (euros, as the other amounts) in whole cents, rounded to two
            // decimals first: a saldo of 42.50 gives 4250.
            paga.setCommissione(round(fSaldo, 2).multiply(new BigDecimal("100")).intValue());
            // Each amount is rounded half-up to two decimals and gets a trailing euro sign, so 5
            // shows as "5.00 €" and 12.345 as "12.35 €".
            txtImportoSanzione.setText(round(paga.getCvrgm().getImporti().getSanzioneRicalcolo(), 2) + " €");
            txtImportoCorsaNonPagata.setText(round(paga.getCvrgm().getImporti().getBiglietto(), 2) + " €");
            txtCostoNotifica.setText(round(paga.getCvrgm().getImporti().getSpeseRicalcolo(), 2) + " €");
            // The total shows the saldo itself rounded the same way; it is not computed from the
            // three lines above.
            txtTotale.setText(round(fSaldo, 2) + " €");
        }
    }
    //endregion

    //region Private Methods
    private void findViews() {
        popupContainer = mView.findViewById(R.id.popupContainer);
        txtVerbaleNumero = mView.findViewById(R.id.txtNumeroVerbale);
        txtRilasciatoInData = mView.findViewById(R.id.txtRilasciatoInData);
        txtImportoSanzione = mView.findViewById(R.id.txtImportoSanzione);
        txtImportoCorsaNonPagata = mView.findViewById(R.id.txtImportoCorsaNonPagata);
        txtCostoNotifica = mView.findViewById(R.id.txtCostoNotifica);
        txtTotale = mView.findViewById(R.id.txtTotale);
        btnAvanti = mView.findViewById(R.id.btnAvanti);
        txtAvanti = mView.findViewById(R.id.txtAvanti);
        btnAzzeraRicerca = mView.findViewById(R.id.btnAzzeraRicerca);
        txtAzzeraRicerca = mView.findViewById(R.id.txtAzzeraRicerca);
        imgClosePopup = mView.findViewById(R.id.imgClosePopup);
        imgPopupTessera = mView.findViewById(R.id.imgPopupTessera);
    }

    /**
     * Each button and its label get the same action, so either tap target behaves alike.
     */
    private void setListener() {
        btnAvanti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivity == null) {
                    return;
                }
                // Resets the reduction flag on the activity's model, then skips straight to the
                // last step instead of the next one.
                mActivity.getmPagaSanzioni().setHasRiduzione(false);
                getFragmentInterface().goToLastStep();
            }
        });

        txtAvanti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivity == null) {
                    return;
                }
                mActivity.getmPagaSanzioni().setHasRiduzione(false);
                getFragmentInterface().goToLastStep();
            }
        });

        btnAzzeraRicerca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blanks the shown number before the step interface returns to the previous step.
                txtVerbaleNumero.setText("");
                getFragmentInterface().goToPrevStep();
            }
        });

        txtAzzeraRicerca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtVerbaleNumero.setText("");
                getFragmentInterface().goToPrevStep();
            }
        });

        imgClosePopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopup();
            }
        });

        imgPopupTessera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("IMG CLICK", "CLICK ON IMAGE");
            }
        });
        // Must come after setOnClickListener, which makes the view clickable again. Once
        // clickability is off, taps on the image no longer trigger its logging listener.
        imgPopupTessera.setClickable(false);

        popupContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("POPUP CLICK", "CLICK ON POPUP");
            }
        });
    }

    /**
     * Makes the popup visible. Attaching even an empty listener makes the container clickable, so
     * it consumes taps that land on it.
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
     * Hides the popup by transparency only, leaving it in the layout, and turns off clickability
     * so the invisible container itself does not consume taps.
     */
    private void closePopup() {
        popupContainer.setAlpha(0f);
        popupContainer.setClickable(false);
    }

    private void showSnack(String txtMessage) {
        if (mActivity == null) {
            return;
        }
        // Needs a CoordinatorLayout with id snackBarCoordinatorLayout in the activity layout. The
        // bar is styled with the snackbar background colour, white text and the Lato regular font.
        Snackbar snackbar = Snackbar.make((CoordinatorLayout) mActivity.findViewById(R.id.snackBarCoordinatorLayout), txtMessage, Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.snackbar_background));
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setTypeface(ResourcesCompat.getFont(mActivity, R.font.lato_regular));
        snackbar.show();
    }

    /**
     * Clears the model's test field, then hands the model to the step interface to advance.
     */
    private void updatePagaSanzioni() {
        mPagaSanzioni.setTest("");

        getFragmentInterface().goToNextStep(mPagaSanzioni);
    }
    //endregion

    //region UI Events
    private void switchFragment() {
        checkData();
    }

    private void goToNextStep() {
        if (mActivity == null) {
            return;
        }
        // The posted runnable is empty, so updatePagaSanzioni still runs on whatever thread called
        // this method.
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

    private void closeErrorPopup() {
    }

    private void openErrorPopup() {
    }

    //endregion
}
