/*
 * Collects a verbale number, a verbale date and an optional birth date, checks them, and posts
 * them as JSON to the search web service. On result code 100 it stores the response in the
 * activity's PagaSanzioni and hands that object to the step interface to advance. The activity is
 * captured in onAttach and must be present by onViewCreated, which then reads the shared
 * PagaSanzioni, binds views, wires listeners and resets the picker state. Control runs Procedi
 * click, switchFragment, checkData, callWS, the OkHttp callback, goToNextStep, then
 * updatePagaSanzioni. The six date ints are shared by the pickers, their listeners, initUI and
 * cleanScreen.
 */
package it.dallania.seta.fragments;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import it.dallania.seta.R;
import it.dallania.seta.activities.PagaSanzioniStepsActivity;
import it.dallania.seta.model.CercaVerbaleGsonModel;
import it.dallania.seta.model.CercaVerbaleResponseGsonModel;
import it.dallania.seta.model.PagaSanzioni;
import it.dallania.seta.webservices.WebServiceBase;

import java.io.IOException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PagaSanzioniStep1CercaVerbaleFragment extends PagaSanzioniStepFragmentBase {

    // UI REFERENCEs
    TextView txtMessaggioErrore, txtButtonProcedi, txtAzzeraRicerca;
    /**
     * Both help buttons show the same popup with a different example image behind imgEsempio.
     */
    ImageButton btnProcedi, btnWhereIsTheNumber, btnAzzeraRicerca, btnWhereDataVerbale;
    EditText txtNumeroVerbale, txtDataVerbale, txtDataNascitaIntestatario;
    //UTILS
    static PagaSanzioniInterface pagaSanzioniInt;
    /**
     * Shown and hidden only through alpha and clickability, never through visibility.
     */
    ConstraintLayout popupContainer;
    ImageView imgEsempio, imgClosePopup;
    /**
     * Set only when the host is a PagaSanzioniStepsActivity and cleared on detach; the network
     * callbacks check it before touching the UI.
     */
    protected PagaSanzioniStepsActivity mActivity;
    //DatePickers
    DatePickerDialog mPickerDateVerbale, mPickerDateNascita;
    /**
     * Each listener writes its picked date back into the matching int fields and EditText, so the
     * picker reopens on the last chosen day.
     */
    DatePickerDialog.OnDateSetListener mDateVerbaleSetLister, mDateNascitaSetLister;
    /**
     * Months are stored 1-based (March is 3) while DatePicker uses 0-based months, so every
     * hand-off adds or subtracts one.
     */
    int mDayVerbale = 0, mMonthVerbale = 0, mYearVerbale = 0, mDayNascita = 0, mMonthNascita = 0, mYearNascita = 0;
    //OTHERS
    View mView;
    /**
     * Read from the activity in onViewCreated and passed on to the next step by
     * updatePagaSanzioni.
     */
    PagaSanzioni mPagaSanzioni;


    /**
     * The interface goes both into a static field, shared by every instance so the last call wins,
     * and into the instance through setFragmentInterface, which the rest of this class reads.
     */
    public static PagaSanzioniStep1CercaVerbaleFragment newInstance(PagaSanzioniInterface pagaSanzioniInterface) {
        pagaSanzioniInt = pagaSanzioniInterface;
        PagaSanzioniStep1CercaVerbaleFragment fragment = new PagaSanzioniStep1CercaVerbaleFragment();
        fragment.setFragmentInterface(pagaSanzioniInterface);
        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host leaves mActivity null, and onViewCreated then returns before binding
        // views or listeners.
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
        return inflater.inflate(R.layout.fragment_paga_sanzioni_step1_cerca_verbale, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without an activity no views are bound, so none of the listeners below are ever set.
        if (mActivity == null) return;
        mView = view;
        mActivity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        mPagaSanzioni = mActivity.getmPagaSanzioni();
        findViews();
        setListener();
        initUI();
    }


    private void initUI() {
        // Both fields use the same input type; the date field is also made non-focusable below.
        txtNumeroVerbale.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        txtDataVerbale.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        txtMessaggioErrore.setText("");
        // Non-focusable date fields raise no keyboard on tap, so the click listeners open the
        // pickers instead.
        txtDataVerbale.setFocusable(false);
        txtDataNascitaIntestatario.setFocusable(false);
        // Picker defaults start at today while the date text stays empty, so the first picker
        // opens on today's date.
        final Calendar c = Calendar.getInstance();
        mDayVerbale = c.get(Calendar.DAY_OF_MONTH);
        mMonthVerbale = c.get(Calendar.MONTH) + 1;
        mYearVerbale = c.get(Calendar.YEAR);
        txtDataVerbale.setText("");
        mDayNascita = c.get(Calendar.DAY_OF_MONTH);
        mMonthNascita = c.get(Calendar.MONTH) + 1;
        mYearNascita = c.get(Calendar.YEAR);
    }

    private void initUIForDebug() {
        txtNumeroVerbale.setText("9952230");
        txtDataVerbale.setText("06/03/2019");
        txtDataNascitaIntestatario.setText("15/10/2004");
    }


    private void findViews() {
        btnProcedi = mView.findViewById(R.id.btnProcedi);
        txtButtonProcedi = mView.findViewById(R.id.txtProcedi);
        btnWhereIsTheNumber = mView.findViewById(R.id.btnWhereIsTheNumber);
        btnWhereDataVerbale = mView.findViewById(R.id.btnWhereDataVerbale);
        popupContainer = mView.findViewById(R.id.popupContainer);
        txtNumeroVerbale = mView.findViewById(R.id.txtEditNumeroVerbale);
        txtDataVerbale = mView.findViewById(R.id.txtEditDataVerbale);
        txtDataNascitaIntestatario = mView.findViewById(R.id.txtEditDatNascita);
        txtMessaggioErrore = mView.findViewById(R.id.txtMessaggioErrore);
        btnAzzeraRicerca = mView.findViewById(R.id.btnAzzeraRicerca);
        txtAzzeraRicerca = mView.findViewById(R.id.txtAzzeraRicerca);
        imgEsempio = mView.findViewById(R.id.imgEsempio);
        imgClosePopup = mView.findViewById(R.id.imgClosePopup);
    }

    private void setListener() {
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
        btnWhereIsTheNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imgEsempio.setBackgroundResource(R.drawable.esempio_numero_verbale);
                openPopup();
            }
        });
        btnWhereDataVerbale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imgEsempio.setBackgroundResource(R.drawable.esempio_data_verbale);
                openPopup();
            }
        });
        btnAzzeraRicerca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cleanScreen();
            }
        });
        txtAzzeraRicerca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cleanScreen();
            }
        });
        imgClosePopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closePopup();
            }
        });
        // For March 6 2019 the picker passes monthOfYear 2, so 3 is stored and the text becomes
        // "6/3/2019", with no zero padding.
        mDateVerbaleSetLister = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mDayVerbale = dayOfMonth;
                mMonthVerbale = monthOfYear + 1;
                mYearVerbale = year;
                txtDataVerbale.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
            }
        };
        mDateNascitaSetLister = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mDayNascita = dayOfMonth;
                mMonthNascita = monthOfYear + 1;
                mYearNascita = year;
                txtDataNascitaIntestatario.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
            }
        };
        txtDataVerbale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateVerbalePicker();
            }
        });
        txtDataNascitaIntestatario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateNascitaPicker();
            }
        });
    }


    void showDateVerbalePicker() {
        // The picker opens on the stored date, turning the 1-based month back into the 0-based
        // value DatePicker expects.
        mPickerDateVerbale = new DatePickerDialog(mActivity, android.R.style.Theme_Holo_Light_Dialog_MinWidth,
                mDateVerbaleSetLister, mYearVerbale, mMonthVerbale - 1, mDayVerbale);
        // The cap is one second before now, so today is still selectable but any later day is not.
        long now = System.currentTimeMillis() - 1000;
        mPickerDateVerbale.getDatePicker().setMaxDate(now);
        mPickerDateVerbale.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPickerDateVerbale.show();
    }

    void showDateNascitaPicker() {
        mPickerDateNascita = new DatePickerDialog(mActivity, android.R.style.Theme_Holo_Light_Dialog_MinWidth,
                mDateNascitaSetLister, mYearNascita, mMonthNascita - 1, mDayNascita);
        long now = System.currentTimeMillis() - 1000;
        mPickerDateNascita.getDatePicker().setMaxDate(now);
        mPickerDateNascita.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPickerDateNascita.show();
    }

    /**
     * Resets every field, clears the message, restores the normal border after a red one, and puts
     * both picker defaults back to today, unlike initUI, which leaves the birth date text alone.
     */
    private void cleanScreen() {
        txtNumeroVerbale.setText("");
        txtMessaggioErrore.setText("");
        txtNumeroVerbale.setBackgroundResource(R.drawable.rounded_edit_text);
        final Calendar c = Calendar.getInstance();
        mDayVerbale = c.get(Calendar.DAY_OF_MONTH);
        mMonthVerbale = c.get(Calendar.MONTH) + 1;
        mYearVerbale = c.get(Calendar.YEAR);
        txtDataVerbale.setText("");
        mDayNascita = c.get(Calendar.DAY_OF_MONTH);
        mMonthNascita = c.get(Calendar.MONTH) + 1;
        mYearNascita = c.get(Calendar.YEAR);
        txtDataNascitaIntestatario.setText("");
    }

    /**
     * Only the number and the verbale date are required; the birth date may be empty. An empty
     * required field shows the missing-fields snackbar before any pattern check.
     */
    private boolean checkData() {
        if (((txtNumeroVerbale.getText().toString().length() > 0)
                && (txtDataVerbale.getText().toString().length() > 0))) {
            // The whole number must be 1 to 10 digits: "9952230" passes, while "12A" and an
            // 11-digit string both fail and show the digits-only snackbar.
            Pattern sPattern = Pattern.compile("[0-9]{1,10}");
            Matcher mMatcher = sPattern.matcher(txtNumeroVerbale.getText().toString());
            if (mMatcher.matches()) return true;
            else {
                showSnack(getString(R.string.solo_numeri));
                return false;
            }
        } else {
            showSnack(getString(R.string.campi_mancanti_cerca_verbale));
            return false;
        }
    }

    private void openPopup() {
        popupContainer.setAlpha(1);
        // An empty listener makes the container clickable, so taps on the visible popup do not
        // reach the form behind it.
        popupContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void closePopup() {
        popupContainer.setAlpha(0);
        // Dropping clickability lets taps pass through the transparent popup to the form again.
        popupContainer.setClickable(false);
    }

    private void showSnack(String msg) {
        if (mActivity == null) return;
        // The snackbar attaches to a coordinator layout in the activity, so it needs the activity
        // and not the fragment's view.
        Snackbar snack = Snackbar.make(mActivity.findViewById(R.id.snackBarCoordinatorLayout), msg, Snackbar.LENGTH_LONG);
        View view = snack.getView();
        view.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.snackbar_background));
        TextView tv = (TextView) view.findViewById(R.id.snackbar_text);
        tv.setTextColor(getResources().getColor(R.color.white));
        tv.setTypeface(ResourcesCompat.getFont(mActivity, R.font.lato_regular));
        snack.show();
    }

    /**
     * Runs after the response has been stored through the activity getter; mPagaSanzioni came from
     * the same getter in onViewCreated.
     */
    private void updatePagaSanzioni() {
        mPagaSanzioni.setTest("");
        getFragmentInterface().goToNextStep(mPagaSanzioni);
    }

    ///////////////////////////////    SERVICE


    private void switchFragment() {
        // The message and the red border from a previous failed search are cleared before
        // validating again, so a new failure starts from a clean state.
        txtMessaggioErrore.setText("");
        txtNumeroVerbale.setBackgroundResource(R.drawable.rounded_edit_text);
        if (checkData()) callWS();
    }

    /**
     * Shows the progress dialog before building the request; the callbacks below hide it again.
     */
    private void callWS() {
        getFragmentInterface().showDialog(true);
        txtMessaggioErrore.setText("");
        OkHttpClient client = new OkHttpClient();
        Gson gson = new Gson();
        CercaVerbaleGsonModel mCercaVerbaleGsonModel = new CercaVerbaleGsonModel();
        mCercaVerbaleGsonModel.setNumero(txtNumeroVerbale.getText().toString());
        // The dates are sent only when filled in. If convertDateFromStringToStrangeFormat throws a
        // ParseException, the stack trace is printed and that date stays unset while the request
        // still goes out.
        if (txtDataVerbale.getText() != null && !txtDataVerbale.getText().toString().equals("")) {
            try {
                mCercaVerbaleGsonModel.setDataVerbale(convertDateFromStringToStrangeFormat(txtDataVerbale.getText().toString()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (txtDataNascitaIntestatario.getText() != null && !txtDataNascitaIntestatario.getText().toString().equals("")) {
            try {
                mCercaVerbaleGsonModel.setDataNascita(convertDateFromStringToStrangeFormat(txtDataNascitaIntestatario.getText().toString()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // The endpoint is the base URL plus the method path from string resources, posted with a
        // JSON body made from the model by Gson.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(getBaseUrl() + this.getString(R.string.cerca_verbale_method)).newBuilder();
        String mJsonInString = gson.toJson(mCercaVerbaleGsonModel);
        String url = urlBuilder.build().toString();
        RequestBody body = RequestBody.create(WebServiceBase.JSON, mJsonInString);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        // enqueue runs the call asynchronously and delivers the callbacks off the main thread,
        // which is why UI changes below go through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call pCall, IOException pE) {
                // The progress dialog is hidden on both failure and response, matching the
                // showDialog(true) in callWS. A fragment detached meanwhile shows no snackbar.
                getFragmentInterface().showDialog(false);
                if (isAdded()) showSnack(getString(R.string.generic_error));
            }

            @Override
            public void onResponse(Call pCall, Response pResponse) throws IOException {
                getFragmentInterface().showDialog(false);
                // Any status other than 200 gets the generic error snackbar, and the body is not
                // read.
                if (pResponse.code() != 200) {
                    if (isAdded()) showSnack(getString(R.string.generic_error));
                }
                else {
                    String mResponseBodyString = pResponse.body().string();
                    CercaVerbaleResponseGsonModel mCercaVerbaleResponseGsonModel = gson.fromJson(mResponseBodyString, CercaVerbaleResponseGsonModel.class);
                    // A detached fragment drops the parsed response silently.
                    if (mActivity == null) return;
                    else if (mCercaVerbaleResponseGsonModel.getResult() != 100)
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                txtMessaggioErrore.setText(Html.fromHtml(getString(R.string.paga_sanzioni_messaggio_errore)));
                                txtNumeroVerbale.setBackgroundResource(R.drawable.rounded_red_edit_text);
                            }
                        });
                    else {
                        // On result 100 the response is saved in the activity's shared
                        // PagaSanzioni before advancing, so later steps can read it.
                        mActivity.getmPagaSanzioni().setCvrgm(mCercaVerbaleResponseGsonModel);
                        goToNextStep();
                    }
                }
            }
        });
    }

    private void goToNextStep() {
        if (mActivity == null) return;
        // Focus clearing is posted to the UI thread, while updatePagaSanzioni below runs at once
        // on the calling thread, so the step change may be requested before the posted Runnable
        // runs.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                txtNumeroVerbale.clearFocus();
                txtDataVerbale.clearFocus();
                txtDataNascitaIntestatario.clearFocus();
            }
        });
        updatePagaSanzioni();
    }

}
