/*
 * Asks the service for the app structure and sends the date-time of the structure the device
 * already holds. get saves that date-time, or "0" when there is no device, then builds a GET
 * request and parses the reply into Structure. replaceUrlParams puts the saved value into the
 * template's single placeholder.
 */
package it.dallania.seta.webservices.app;

import android.content.Context;
import android.text.TextUtils;

import it.dallania.seta.R;
import it.dallania.seta.interfaces.IStructureResultListener;
import it.dallania.seta.model.Device;
import it.dallania.seta.model.Structure;

import java.util.Map;

import okhttp3.Request;

public class AppDallaNia_Structure extends AppDallaNiaServiceBase {

    public AppDallaNia_Structure(Context context) {
        super(context);
    }

    @Override
    protected String readServiceStr(Context context) {
        return context.getString(R.string.ws_app_seta_structure);
    }


    /**
     * Value sent whenever no date-time is known.
     */
    private String emptyDateTime(){
        return "0";
    }
    
    /**
     * Package-private; holds the value from the most recent get for the URL step.
     */
    String lastDatetime;
    public void get(Device device, IStructureResultListener listener){
        Map<String, String> headerParms = getDefaultHeaders(device);

        if(device != null){
            lastDatetime = device.getLastStructureDateTime();
        }else{
            lastDatetime = emptyDateTime();
        }

        Request request = buildGetRequest(headerParms);
        call(request, new CallbackAppSetaBase<>(listener, Structure.class));
    }

    @Override
    protected String replaceUrlParams(String urlTemplate) {
        // A null or empty date-time from the device is also replaced with "0", so the placeholder
        // is never filled with an empty value.
        if(TextUtils.isEmpty(lastDatetime)){
            return String.format(urlTemplate, emptyDateTime());
        }else{
            return String.format(urlTemplate, lastDatetime);
        }
    }

    @Override
    protected boolean reuseClient() {
        return true;
    }


}
