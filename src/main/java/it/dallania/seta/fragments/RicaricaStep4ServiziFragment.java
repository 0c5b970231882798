/*
 * Runs the fourth step of a subscription top-up flow: it collects the subscriber's fiscal code, an
 * optional payer fiscal code, consent to the privacy terms and two opt-in flags, then hands the
 * updated RicaricaAbbonamento to the next step. After the view is created, onViewCreated wires the
 * views and listeners, takes the shared RicaricaAbbonamento from the host activity and pre-fills
 * the last saved fiscal code. Pressing proceed runs checkData, and then updateRicaricaAbbonamento,
 * which checks the code against the stored name, surname and birth date. If they disagree, the
 * user is asked to confirm before continuing. The static isValid helpers rebuild the name letters
 * and birth date from the fiscal code, using the standard Italian fiscal code layout.
 */
package it.dallania.seta.fragments;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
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

import it.dallania.seta.R;
import it.dallania.seta.activities.RicaricaAbbonamentoStepsActivity;
import it.dallania.seta.model.RicaricaAbbonamento;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RicaricaStep4ServiziFragment extends RicaricaStepFragmentBase {


    // Interfaccia per gestire il cambio di fragment
    static RicaricaAbbonamentoInterface ricInt;

    ConstraintLayout constraintLayoutPopup;
    ImageButton btnIndietro;
    TextView txtButtonIndietro;
    ImageButton btnProcedi;
    TextView txtButtonProcedi;

    ImageButton btnPopupOk;

    ImageView imgClosepopup;
    ImageView imgBox1Promemoria;
    ImageView imgBox2Promozioni;
    ImageView imgBoxPrivacy;

    TextView txtRiceviInfo;

    TextView txtPopupDescription;
    TextView txtPrivacy;

    /**
     * The three flags mirror which checkbox drawable is shown: box 1 is the expiry reminder, box 2
     * is the information opt-in, box 3 is privacy consent. Each click handler swaps the image
     * first and then flips the flag, so the two stay in step.
     */
    private boolean isBox1Selected = false;
    private boolean isBox2Selected = false;
    private boolean isBox3Selected = false;

    EditText txtCodiceFiscale;
    EditText txtCodiceFiscalePagatore;

    protected RicaricaAbbonamentoStepsActivity mActivity;
    RicaricaAbbonamento mRicarica;

    View mView;

    /**
     * Stores the interface both in the static field and in the base class through
     * setFragmentInterface.
     */
    public static RicaricaStep4ServiziFragment newInstance(RicaricaAbbonamentoInterface ricAbbonamentoInterface) {
        RicaricaStep4ServiziFragment f = new RicaricaStep4ServiziFragment();
        ricInt = ricAbbonamentoInterface;
        f.setFragmentInterface(ricAbbonamentoInterface);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mActivity is set only when the host is the steps activity; with any other host
        // onViewCreated returns early and no view or listener is set up.
        if (context instanceof RicaricaAbbonamentoStepsActivity) {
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
        return inflater.inflate(R.layout.fragment_ricarica_step4_servizi, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without the host activity there is no RicaricaAbbonamento to edit, so the fragment stays
        // inert.
        if (mActivity == null) {
            return;
        }

        mView = view;

        findViews();
        setListener();

        // Must run before initFragment, which reads mRicarica.
        mRicarica = mActivity.getRicaricaAbbonamento();

        // Pan mode moves the window so the focused fiscal code field stays visible above the
        // keyboard, instead of resizing the layout.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);


        initFragment();


        Log.d("BASE_URL_BONUS", "url_base: " + getCheckBonusTrasportiBaseUrl());
    }

    private void initFragment(){

        // all'inizio sono tutti deselezionati
        isBox1Selected = false;
        isBox2Selected = false;

        // The label offers to stop or to start receiving information, depending on the flag the
        // server already holds for this subscriber.
        if(mRicarica.isRicezioneInformazioniFromServer()){
            txtRiceviInfo.setText(getString(R.string.ricarica_step_4_servizi_non_ricevere_info));
        }else{
            txtRiceviInfo.setText(getString(R.string.ricarica_step_4_servizi_ricevi_info));
        }

        isBox3Selected = false;
        // The consent popup is hidden by making it transparent and not clickable, rather than
        // removing it from the layout; checkData and closePopup toggle the same three properties.
        constraintLayoutPopup.setAlpha(0.0f);
        constraintLayoutPopup.setClickable(false);
        txtPopupDescription.setClickable(false);



        // The same file and key are written when the step completes.
        SharedPreferences preferences = mActivity.getSharedPreferences(getString(R.string.RICARICA_ABBONAMENTI_SETTINGS), Context.MODE_PRIVATE);
        // An empty string is the default when nothing has been saved yet, and in that case the
        // field is not filled.
        String cf = preferences.getString(getString(R.string.RICARICA_ABBONAMENTI_SHARED_CF), "");
        if(cf!= "") {
            txtCodiceFiscale.setText(cf);
        }
    }

    private void fillCFForTest(){
        txtCodiceFiscale.setText("TSTCFS90A01H000X");
    }

    private void findViews(){
        btnIndietro = mView.findViewById(R.id.btnBack);
        txtButtonIndietro = mView.findViewById(R.id.txtBack);
        btnProcedi = mView.findViewById(R.id.btnProcedi);
        txtButtonProcedi = mView.findViewById(R.id.txtProcedi);
        imgBox1Promemoria = mView.findViewById(R.id.imgBox1);
        imgBox2Promozioni = mView.findViewById(R.id.imgBox2);
        imgBoxPrivacy = mView.findViewById(R.id.imgBox3);
        txtRiceviInfo = mView.findViewById(R.id.txtRiceviInfo);
        constraintLayoutPopup = mView.findViewById(R.id.constraintLayoutPopup);
        imgClosepopup = mView.findViewById(R.id.imgClosePopup);
        btnPopupOk = mView.findViewById(R.id.btnPopupOk);
        txtPopupDescription = mView.findViewById(R.id.txtPopupDescription);
        txtPrivacy = mView.findViewById(R.id.txtPrivacy);
        txtCodiceFiscale = mView.findViewById(R.id.txtEditCodiceFiscale);
        txtCodiceFiscalePagatore = mView.findViewById(R.id.txtEditCodiceFiscalePagatore);
    }

    private void setListener(){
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
                switchFragment();
            }
        });

        txtButtonProcedi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFragment();
            }
        });

        imgBoxPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the consent box toggles it like the other two, but tapping either
                // privacy text forces it on through openPdfPrivacy.
                if(isBox3Selected){
                    imgBoxPrivacy.setImageResource(R.drawable.box_check_bianco);
                }
                else{
                    imgBoxPrivacy.setImageResource(R.drawable.box_checked);
                }
                isBox3Selected = !isBox3Selected;
            }
        });

        imgBox1Promemoria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isBox1Selected){
                    imgBox1Promemoria.setImageResource(R.drawable.box_check_bianco);
                }
                else{
                    imgBox1Promemoria.setImageResource(R.drawable.box_checked);
                }
                 isBox1Selected = !isBox1Selected;
            }
        });

        imgBox2Promozioni.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isBox2Selected){
                    imgBox2Promozioni.setImageResource(R.drawable.box_check_bianco);
                }
                else{
                    imgBox2Promozioni.setImageResource(R.drawable.box_checked);
                }
                isBox2Selected = !isBox2Selected;
            }
        });

        imgClosepopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopup();
            }
        });

        btnPopupOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopup();
            }
        });

        txtPopupDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPdfPrivacy();
            }
        });

       txtPrivacy.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               openPdfPrivacy();
           }
       } );


    }

    private void openPdfPrivacy() {
        // Consent is marked as given before the document is opened, and it stays marked even if no
        // app can open the link.
        imgBoxPrivacy.setImageResource(R.drawable.box_checked);
        isBox3Selected = true;
        // ACTION_VIEW on the URL string lets the system choose a handler;
        // ActivityNotFoundException is thrown when none is installed.
        Intent pdfIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_pdf_privacy)));
        try {
            startActivity(pdfIntent);
        } catch (ActivityNotFoundException e) {
            // Nessun lettore PDF installato
            showSnackbar();
        }
    }

    private void showSnackbar() {
        if (mActivity == null) {
            return;
        }

        // Anchored to txtPrivacy, unlike showSnack, which attaches to the activity's coordinator
        // layout.
        Snackbar coordinatorSnackbar = Snackbar.make(txtPrivacy, getString(R.string.no_pdr_reader), Snackbar.LENGTH_LONG);
        coordinatorSnackbar.getView().setBackgroundColor(ContextCompat.getColor(mActivity, R.color.dark_background));

        TextView textView = coordinatorSnackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTypeface(ResourcesCompat.getFont(mActivity, R.font.lato_regular));
        coordinatorSnackbar.show();
    }


    private boolean checkCodiceFiscale(String cf) {
        // Checks only the shape of the code, 16 characters in total: 6 letters, 2 digits, a
        // letter, 2 digits, a letter, 3 digits, a letter. Lowercase letters are accepted. The
        // check is case-insensitive in intent but does not verify the final control character.
        Pattern regexPattern = Pattern.compile("^[a-zA-Z]{6}[0-9]{2}[a-zA-Z][0-9]{2}[a-zA-Z][0-9]{3}[a-zA-Z]$");
        Matcher regMatcher   = regexPattern.matcher(cf);
        return regMatcher.matches();
    }
    private boolean checkData(){

        // The checks stop at the first failure, in this order: privacy consent (shows the popup),
        // subscriber code present, subscriber code format, and payer code format only when a payer
        // code was typed.
        if(!isBox3Selected){
            constraintLayoutPopup.setAlpha(1.0f);
            constraintLayoutPopup.setClickable(true);
            txtPopupDescription.setClickable(true);
            return false;
        }
        else{

            if(txtCodiceFiscale.getText().toString().equals("")){
                showSnack(getString(R.string.codice_fiscale_abbonato_obbligatorio));
                return false;
            }

            if (!checkCodiceFiscale(txtCodiceFiscale.getText().toString()))
            {
                showSnack(getString(R.string.codice_fiscale_errato_abbonato));
                return false;
            }

            if(!txtCodiceFiscalePagatore.getText().toString().equals("")) {
                if (!checkCodiceFiscale(txtCodiceFiscalePagatore.getText().toString())) {
                    showSnack(getString(R.string.codice_fiscale_errato_pagatore));
                    return false;
                }
            }

        }

        return true;
    }

    public static boolean isValid(String cf, String nome, String cognome, long dataNascitaMilliseconds) {

        // Eleven characters is the minimum, because the name part uses characters 0 to 5 and the
        // date part uses characters 6 to 10; the remaining characters are not checked here.
        if (cf == null || cf.length() < 11 || nome == null || cognome == null || dataNascitaMilliseconds <= 0) {
            return false;
        }

        // All three inputs are uppercased, because the consonant and vowel tables below contain
        // only uppercase letters.
        cf = cf.toUpperCase();
        nome = nome.toUpperCase();
        cognome = cognome.toUpperCase();




        String nomecognomeCF = cf.substring(0, 6);

        // controllo nome/cognome solo se entrambi hanno almeno 3 lettere
        if (cognome.length() >= 3 && nome.length() >= 3) {
            // The check counts characters, not letters, so a short name or surname skips the
            // comparison entirely. For example, surname ROSSI and name MARIO must give RSSMRA.
            final String nomecognomeCheck = calcolaNomeCognome(nome, cognome);
            if (!nomecognomeCF.equals(nomecognomeCheck)) {
                return false;
            }
        }


        final String dataNascitaCF = cf.substring(6, 11);
        final Calendar calDataNascita = calcolaDataNascita(dataNascitaCF);
        final Calendar calDataNascitaCheck = convertiMillisecondiInCalendar(dataNascitaMilliseconds);
        // A date part that cannot be parsed yields null, and the code is then rejected.
        if (calDataNascita == null || !isSameDate(calDataNascita, calDataNascitaCheck)) {
            return false;
        }

        return true;
    }


    private static String calcolaNomeCognome(String nome, String cognome) {

        // The surname gives up to three consonants, padded with its vowels and then X. For
        // example, ROSSI gives RSS, and RE gives R, then E, then X, which makes REX.
        String cf6 = estraiConsonanti(cognome);

        if (cf6.length() >= 3) {
            cf6 = cf6.substring(0, 3);
        } else {
            cf6 += estraiVocali(cognome) + "XXX";
            cf6 = cf6.substring(0, 3);
        }

        String consonanti = estraiConsonanti(nome);
        // A name with more than three consonants skips the second one. For example, GIANCARLO has
        // the consonants GNCRL, and taking the 1st, 3rd and 4th gives GCR. With fewer than three
        // consonants, vowels and X fill the gap: MARIO gives MRA.
        if (consonanti.length() > 3) {
            cf6 += consonanti.charAt(0) + "" +consonanti.charAt(2) + "" + consonanti.charAt(3);
        } else  if (consonanti.length() == 3) {
            cf6 += consonanti.substring(0, 3);
        } else {
            cf6 += (consonanti+estraiVocali(nome)+"XXX").substring(0, 3);
        }

        return  cf6;
    }
    private static String estraiConsonanti(String testo) {
        final String CONSONANTI_UPPERCASE = "BCDFGHJKLMNPQRSTVWXYZ";

        StringBuilder conso = new StringBuilder();
        // Any character that is not an uppercase consonant is dropped, including spaces,
        // apostrophes and accented letters.
        for (char c: testo.toCharArray()) {
            if (CONSONANTI_UPPERCASE.indexOf(c) != -1) {
                conso.append(c);
            }
        }
        return conso.toString();
    }
    private static String estraiVocali(String testo) {
        final String VOCALI_UPPERCASE = "AEIOU";

        StringBuilder vocali = new StringBuilder();
        for (char c: testo.toCharArray()) {
            if (VOCALI_UPPERCASE.indexOf(c) != -1) {
                vocali.append(c);
            }
        }
        return vocali.toString();
    }

    private static Calendar calcolaDataNascita(String dataNascitaCF) {

        try {
            // Two-digit years below 23 are read as 2000s and the rest as 1900s. For example, "05"
            // becomes 2005 and "90" becomes 1990.
            final int SOGLIA_ANNO_2000 = 23;

            final String MESI_UPPERCASE = "ABCDEHLMPRST";

            int anno = Integer.parseInt(dataNascitaCF.substring(0, 2));
            // The position of the letter in this 12-letter table is used directly as the
            // zero-based Calendar month, so 'A' gives 0, which is January.
            int mese = MESI_UPPERCASE.indexOf(dataNascitaCF.charAt(2));
            int giorno = Integer.parseInt(dataNascitaCF.substring(3, 5));


            // Values above 40 are lowered by 40, so that both the plain day and the day plus 40
            // used in fiscal codes map to the same date. For example, "45" becomes day 5.
            if (giorno > 40) {
                giorno = giorno - 40;
            }

            if (anno < SOGLIA_ANNO_2000) {
                anno = 2000 + anno;
            } else {
                anno = 1900 + anno;
            }

            GregorianCalendar cal = new GregorianCalendar();
            // Only year, month and day are set; the time fields keep the current time, which is
            // harmless because isSameDate ignores them.
            cal.set(anno, mese, giorno);

            return cal;

        } catch (NumberFormatException | StringIndexOutOfBoundsException nfe) {
            return null;
        }
    }

    private static Calendar convertiMillisecondiInCalendar(long dataNascitaMilliseconds){
        Calendar calendar = new GregorianCalendar();
        // Both calendars use the device's default zone, so the stored milliseconds are turned into
        // a local calendar day before the comparison.
        calendar.setTimeZone(TimeZone.getDefault());
        calendar.setTimeInMillis(dataNascitaMilliseconds);
        return calendar;
    }

    private static boolean isSameDate(Calendar cal1, Calendar cal2) {
        // The comparison ignores time of day. Each field is read in the zone of its own calendar.
        return (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)) &&
                (cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)) &&
                (cal1.get(Calendar.DATE) == cal2.get(Calendar.DATE));
    }

    private void showSnack(String text) {

        if (mActivity == null) {
            return;
        }

        // Needs a view with id snackBarCoordinatorLayout in the host activity's layout.
        Snackbar coordinatorSnackbar = Snackbar.make((CoordinatorLayout) this.mActivity.findViewById(R.id.snackBarCoordinatorLayout), text, Snackbar.LENGTH_LONG);
        coordinatorSnackbar.getView().setBackgroundColor(ContextCompat.getColor(this.mActivity, R.color.snackbar_background));

        TextView textView = coordinatorSnackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setTypeface(ResourcesCompat.getFont(this.mActivity, R.font.lato_regular));
        coordinatorSnackbar.show();
    }



    private void closePopup(){
        constraintLayoutPopup.setAlpha(0.0f);
        constraintLayoutPopup.setClickable(false);
        txtPopupDescription.setClickable(false);
    }

    private void switchFragmentBack(){
        // Going back does not save anything typed on this step.
        ricInt.goToPrevStep();
        return;
    }

    private void updateRicaricaAbbonamento() {

        // The birth date is stored as a string of epoch milliseconds and is parsed before the
        // check. If the code matches the name, surname and birth date, the data is saved straight
        // away; otherwise the same save only happens if the user confirms in the dialog.
        if (isValid(txtCodiceFiscale.getText().toString(), mRicarica.getNomeCompleto(), mRicarica.getCognome(), Long.parseLong(mRicarica.getDataNascita()))) {
            mRicarica.setPromemoriaScadenza(isBox1Selected);
            mRicarica.setRicezioneInformazioni(isBox2Selected);
            mRicarica.setCodiceFiscale(txtCodiceFiscale.getText().toString());
            mRicarica.setCodiceFiscalePagatore(txtCodiceFiscalePagatore.getText().toString());

            SharedPreferences preferences = mActivity.getSharedPreferences(getString(R.string.RICARICA_ABBONAMENTI_SETTINGS), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // Saving the code here is what lets initFragment pre-fill it on the next visit.
            editor.putString(getString(R.string.RICARICA_ABBONAMENTI_SHARED_CF), txtCodiceFiscale.getText().toString());
            editor.apply();


            ricInt.goToNextStep(mRicarica);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style.MyAlertDialogStyle);

            builder.setTitle(getString(R.string.ricarica_step_4_servizi_alert_cf_title));


            builder.setMessage(getString(R.string.ricarica_step_4_servizi_alert_cf_message));
            // Not cancelable, so the dialog can only be closed with one of its two buttons.
            builder.setCancelable(false);

            builder.setNegativeButton(getString(R.string.ricarica_step_4_servizi_alert_cf_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // Proceeding despite the mismatch saves exactly the same fields and preference as the
            // valid path before moving to the next step.
            builder.setPositiveButton(getString(R.string.ricarica_step_4_servizi_alert_cf_proceed), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    mRicarica.setPromemoriaScadenza(isBox1Selected);
                    mRicarica.setRicezioneInformazioni(isBox2Selected);
                    mRicarica.setCodiceFiscale(txtCodiceFiscale.getText().toString());
                    mRicarica.setCodiceFiscalePagatore(txtCodiceFiscalePagatore.getText().toString());

                    SharedPreferences preferences = mActivity.getSharedPreferences(getString(R.string.RICARICA_ABBONAMENTI_SETTINGS), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString(getString(R.string.RICARICA_ABBONAMENTI_SHARED_CF), txtCodiceFiscale.getText().toString());
                    editor.apply();

                    ricInt.goToNextStep(mRicarica);
                }
            });

            AlertDialog dialog = builder.create();
            // The button, message and title views exist only after show(), so the styling below
            // must come after this call.
            dialog.show();

            // Trova i TextView dei bottoni, del messaggio e del titolo
            TextView positiveButtonView = dialog.findViewById(android.R.id.button1);
            TextView negativeButtonView = dialog.findViewById(android.R.id.button2);
            TextView messageTextView = dialog.findViewById(android.R.id.message); // messaggio
            // The title view has no public id constant, so its id is looked up by name at runtime.
            int titleId = dialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
            TextView titleTextView = dialog.findViewById(titleId); // title



            // load the custom font
            Typeface typeface = ResourcesCompat.getFont(requireContext(), R.font.lato_regular);
            messageTextView.setTextColor(getResources().getColor(R.color.darkest));
            titleTextView.setTextColor(getResources().getColor(R.color.darkest));
            positiveButtonView.setTextColor(getResources().getColor(R.color.darkest));
            negativeButtonView.setTextColor(getResources().getColor(R.color.seta_red));
            messageTextView.setTypeface(typeface);
            titleTextView.setTypeface(typeface);
            positiveButtonView.setTypeface(typeface);
            negativeButtonView.setTypeface(typeface);
        }

    }

    private void switchFragment(){

        // closePopup runs whether updateRicaricaAbbonamento moved on or opened the confirmation
        // dialog, so the consent popup is hidden in both cases.
        if(checkData()){
            updateRicaricaAbbonamento();
            closePopup();

            return;
        }

    }



}
