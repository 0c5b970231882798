/*
 * Holds what every top-up step fragment shares: the callback interface to the host flow, a general
 * base URL and the bonus-check base URL, each set from outside through setters. getResponseError
 * extracts the error reason from a JSON error body.
 */
package it.dallania.seta.fragments;

import androidx.fragment.app.Fragment;

import it.dallania.seta.R;
import it.dallania.seta.model.RicaricaAbbonamento;

import org.json.JSONException;
import org.json.JSONObject;

public class RicaricaStepFragmentBase extends Fragment {

    /**
     * Implemented by the host; steps use it to show or hide a progress dialog and to move forward,
     * back or to payment.
     */
    public interface RicaricaAbbonamentoInterface {
        void showDialog(boolean show);
        void setBacino(String bacino, Fragment fragment);
        void goToNextStep(RicaricaAbbonamento ricarica);
        void goToPayment(String pKey);
        void goToPrevStep();
    }

    RicaricaAbbonamentoInterface mRicaricaInterface;
    String mBaseUrl;
    String mCheckBonusTrasportiBaseUrl;

    public void setFragmentInterface(RicaricaAbbonamentoInterface inter){
        mRicaricaInterface = inter;
    }
    public RicaricaAbbonamentoInterface getFragmentInterface(){
        return mRicaricaInterface;
    }

    public void setBaseUrl(String baseUrl){
        this.mBaseUrl = baseUrl;
    }

    public String getBaseUrl(){
        return this.mBaseUrl;
    }

    public String getCheckBonusTrasportiBaseUrl() {
        return mCheckBonusTrasportiBaseUrl;
    }

    public void setCheckBonusTrasportiBaseUrl(String mCheckBonusTrasportiBaseUrl) {
        this.mCheckBonusTrasportiBaseUrl = mCheckBonusTrasportiBaseUrl;
    }

    /**
     * For a body such as {"errors":{"reason":"Codice scaduto"}} it returns "Codice scaduto"; a
     * body that is not JSON, or that lacks either key, yields the generic error string.
     */
    public String getResponseError(String response){

        try {
            JSONObject jsonResponse = new JSONObject(response);
            JSONObject errors = jsonResponse.getJSONObject("errors");
            return errors.getString("reason");
        } catch (JSONException e) {
            // unexpected response format: fall back to the generic error
            return getString(R.string.generic_error);
        }
    }
}
