/*
 * Requests the stops near a coordinate, like the plain near-stops service, but against a template
 * with a third placeholder for the palina. get stores the coordinates, the palina and the area's
 * bacino in fields. It then builds a GET request with default headers and parses the reply into
 * Stops. The overrides read the fields to fill the template and to add the optional area
 * parameter.
 */
package it.dallania.seta.webservices.app;

import android.content.Context;

import it.dallania.seta.R;
import it.dallania.seta.interfaces.IStopsNearResultListener;
import it.dallania.seta.model.Area;
import it.dallania.seta.model.Areas;
import it.dallania.seta.model.Coordinates;
import it.dallania.seta.model.Device;
import it.dallania.seta.model.Stops;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

public class AppDallaNia_StopsNearCoordByPalina extends AppDallaNiaServiceBase {


    private String optAreaKey;
    private Coordinates lastLocation;
    private Areas lastArea;
    /**
     * Palina from the last get; it is not checked, so a null palina is formatted as the text null.
     */
    private String mPalina;
    public AppDallaNia_StopsNearCoordByPalina(Context context) {
        super(context);
        optAreaKey = context.getString(R.string.ws_app_seta_url_opt_key_area);
    }

    @Override
    protected String readServiceStr(Context context) {
        return context.getString(R.string.ws_app_seta_bus_stops_near_by_palina);
    }

    public void get(Device device, Area area, Coordinates coordinates, String palina, IStopsNearResultListener listener){
        Map<String, String> headerParms = getDefaultHeaders(device);

        lastLocation = coordinates;
        mPalina = palina;

        // Clearing the field on null keeps an earlier call's area out of this request.
        if(area != null){
            lastArea = area.getBacino();
        }else {
            lastArea = null;
        }

        Request request = buildGetRequest(headerParms);
        call(request, new CallbackAppSetaBase<>(listener, Stops.class));
    }



    @Override
    protected String replaceUrlParams(String urlTemplate) {
        if(lastLocation == null){
            lastLocation = new Coordinates();
        }
        // The third argument goes in whole, query marker included; for example, palina 123 becomes
        // ?palina=123 at the template's third placeholder.
        return String.format(urlTemplate,
                lastLocation.getLatitude(),
                lastLocation.getLongitude(),
                "?palina=" + mPalina);
    }

    @Override
    protected Map<String, String> getOptionalUrlParms(){
        return new HashMap<String,String>(){{
            if(lastArea != null){
                put(optAreaKey, lastArea.name());
            }
        }};
    }



    @Override
    protected boolean reuseClient() {
        return true;
    }


}
