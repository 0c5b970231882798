/*
 * Base class for the fine-payment step fragments. It holds the step navigation interface and a
 * base URL, both set from outside, plus helpers the steps share. The helpers convert between
 * dd/MM/yyyy text and the /Date(millis+offset)/ form, pull the reason out of a JSON error reply,
 * and round floats half-up to a given number of decimals.
 */
package it.dallania.seta.fragments;

import androidx.fragment.app.Fragment;

import it.dallania.seta.R;
import it.dallania.seta.model.PagaSanzioni;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PagaSanzioniStepFragmentBase extends Fragment {

    PagaSanzioniInterface mPagaSanzioniInterface;
    String mBaseUrl;

    /**
     * Implemented by the host. Steps call it to move forward or back, to jump to the last step, to
     * start payment with a payload, and to show or hide a progress dialog.
     */
    public interface PagaSanzioniInterface {
        void goToLastStep();
        void goToNextStep(PagaSanzioni pagaSanzioni);
        void goToPrevStep();
        void goToPayment(String payload);
        void goBackToSanzione();
        void showDialog(boolean b);
    }

    public void setFragmentInterface(PagaSanzioniInterface pagaSanzioniInterface) {
        this.mPagaSanzioniInterface = pagaSanzioniInterface;
    }

    public PagaSanzioniInterface getFragmentInterface() {
        return this.mPagaSanzioniInterface;
    }

    public void setBaseUrl(String baseUrl) {
        this.mBaseUrl = baseUrl;
    }

    public String getBaseUrl() {
        return this.mBaseUrl;
    }

    /**
     * Strict parsing throws ParseException for impossible day and month combinations instead of
     * rolling them over. Null or empty input gives an empty string. The millis are midnight in the
     * device's default time zone, while the +0100 suffix is a fixed literal.
     */
    public String convertDateFromStringToStrangeFormat(String date) throws ParseException {
        SimpleDateFormat sdf;
        if (date != null && !(date.equals(""))) {
            sdf = new SimpleDateFormat("dd/MM/yyyy");
            sdf.setLenient(false);
            Date d = sdf.parse(date);
            String dateStringAsMillis = String.valueOf(d.getTime());
            return "/Date(" + dateStringAsMillis + "+0100)/";
        }
        return "";
    }

    public String convertDateFromStrangeFormatToString(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        // Strips the wrapper and everything from the first plus sign, so
        // /Date(1500000000000+0100)/ becomes 1500000000000, which is then formatted in the default
        // time zone. A null date throws NullPointerException, and non-digit text throws
        // NumberFormatException.
        date = date.replace("/Date(", "")
                .replace(")/", "");
        date = date.split("\\+")[0];
        long milliSeconds= Long.valueOf(date);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return sdf.format(calendar.getTime());
    }

    /**
     * Does the same stripping as above but returns the raw millis.
     */
    public long cleanDateForSoapWebService(String date) {
        date = date.replace("/Date(", "")
                .replace(")/", "");
        date = date.split("\\+")[0];
        return Long.valueOf(date);
    }

    /**
     * Expects a body like {"errors":{"reason":"..."}}. Malformed JSON or a missing key falls back
     * to the generic error string.
     */
    public String getResponseError(String resp) {
        try {
            JSONObject jObj = new JSONObject(resp);
            JSONObject errObj = jObj.getJSONObject("errors");
            String errorMessage = errObj.getString("reason");
            return errorMessage;
        }
        catch (JSONException e) {
            return getString(R.string.generic_error);
        }
    }

    public static BigDecimal round(float d, int decimalPlace) {
        // Going through Float.toString rounds the shortest decimal that names the float. So 2.675f
        // gives 2.68, whereas new BigDecimal(2.675f) would hold 2.67499995… and round to 2.67.
        BigDecimal bd = new BigDecimal(Float.toString(d));
        bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
        return bd;
    }
}
