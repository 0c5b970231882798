/*
 * Second step of the recharge wizard. It collects an e-mail address and an on/off "receive
 * information" choice. When attached to the steps activity, onViewCreated takes the activity's
 * RicaricaAbbonamento and wires up the buttons. Proceed checks the trimmed address against
 * Android's e-mail pattern and shows a snackbar if it does not match. If it matches, it writes the
 * address and the choice into that object and passes it to the static interface's goToNextStep.
 * Back calls goToPrevStep without saving anything.
 */
package it.dallania.seta.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.snackbar.Snackbar;

import it.dallania.seta.R;
import it.dallania.seta.activities.RicaricaAbbonamentoStepsActivity;
import it.dallania.seta.model.RicaricaAbbonamento;

/**
 * Wizard step for the e-mail address and the "receive information" choice. No network.
 */
public class RicaricaStep2MailFragment extends RicaricaStepFragmentBase {

    /**
     * Set in onAttach only when the host is the steps activity, and cleared in onDetach.
     * onViewCreated and showSnack do nothing while it is null.
     */
    protected RicaricaAbbonamentoStepsActivity mActivity;
    RicaricaAbbonamento mRicarica;
    View mView;
    ImageButton btnIndietro, btnProcedi;
    TextView txtButtonIndietro, txtButtonProcedi;
    EditText txtEmail;
    ImageView imgRiceviInfo;
    TextView txtRiceviInfo;
    /**
     * Static and overwritten by each newInstance call. The navigation methods use this field
     * rather than getFragmentInterface().
     */
    static RicaricaAbbonamentoInterface ricInt;

    /**
     * Tracks the checkbox image. toggleRiceviInfo flips the flag and the image together, and
     * switchFragment copies the flag into the recharge.
     */
    private boolean isRiceviInfoSelected = false;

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

    public static RicaricaStep2MailFragment newInstance(RicaricaAbbonamentoInterface ricInt) {
        RicaricaStep2MailFragment.ricInt = ricInt;
        RicaricaStep2MailFragment f = new RicaricaStep2MailFragment();
        f.setFragmentInterface(ricInt);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ricarica_step2_mail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without the steps activity no listeners are set and the step does nothing.
        if (mActivity == null) {
            return;
        }

        mView = view;
        // The same object is handed to goToNextStep once it is filled in.
        mRicarica = mActivity.getRicaricaAbbonamento();
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Views must be bound before setListener attaches handlers to them.
        findViews();
        setListener();
    }

    private void findViews() {
        btnIndietro = mView.findViewById(R.id.btnBack);
        txtButtonIndietro = mView.findViewById(R.id.txtBack);
        btnProcedi = mView.findViewById(R.id.btnProcedi);
        txtButtonProcedi = mView.findViewById(R.id.txtProcedi);
        txtEmail = mView.findViewById(R.id.txtEditEmail);
        imgRiceviInfo = mView.findViewById(R.id.imgBox1);
        txtRiceviInfo = mView.findViewById(R.id.txtRiceviInfo);
    }

    private void setListener() {
        btnIndietro.setOnClickListener(view -> switchFragmentBack());
        txtButtonIndietro.setOnClickListener(view -> switchFragmentBack());
        btnProcedi.setOnClickListener(view -> switchFragment());
        txtButtonProcedi.setOnClickListener(view -> switchFragment());
        // Tapping the image or its label toggles the same choice.
        imgRiceviInfo.setOnClickListener(view -> toggleRiceviInfo());
        txtRiceviInfo.setOnClickListener(view -> toggleRiceviInfo());
    }

    private void toggleRiceviInfo() {
        isRiceviInfoSelected = !isRiceviInfoSelected;
        // The first tap sets the flag to true and shows box_checked; the next tap shows
        // box_check_bianco again.
        imgRiceviInfo.setImageResource(isRiceviInfoSelected ? R.drawable.box_checked : R.drawable.box_check_bianco);
    }

    private void switchFragmentBack() {
        ricInt.goToPrevStep();
    }

    private void switchFragment() {
        String email = txtEmail.getText().toString().trim();
        // Empty text does not match, so proceed with no address only shows the error.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            showSnack(getString(R.string.ricarica_email_non_valida));
            return;
        }

        // Fields are written only after validation, so a rejected address leaves the recharge
        // unchanged.
        mRicarica.setEmail(email);
        mRicarica.setRicezioneInformazioniFromServer(isRiceviInfoSelected);
        ricInt.goToNextStep(mRicarica);
    }

    private void showSnack(String message) {
        if (mActivity == null) {
            return;
        }

        // Runs on the UI thread, since it is only reached from a click handler.
        CoordinatorLayout coordinatorLayout = mActivity.findViewById(R.id.snackBarCoordinatorLayout);
        Snackbar snack = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG);
        View view = snack.getView();
        view.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.snackbar_background));
        TextView tv = view.findViewById(R.id.snackbar_text);
        tv.setTextColor(getResources().getColor(R.color.white));
        Typeface tf = ResourcesCompat.getFont(mActivity, R.font.lato_regular);
        tv.setTypeface(tf);
        snack.show();
    }
}
