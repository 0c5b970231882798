/*
 * Fetches ticket prices between two points in an area. get records the area and both coordinates
 * in fields, then builds a GET whose URL template replaceUrlParams fills from them in a fixed
 * order.
 */
package it.dallania.seta.webservices.app;

import android.content.Context;

import it.dallania.seta.R;
import it.dallania.seta.interfaces.IPricingResultListener;
import it.dallania.seta.model.Areas;
import it.dallania.seta.model.Coordinates;
import it.dallania.seta.model.Device;
import it.dallania.seta.model.PricingResponse;

import java.util.Map;

/**
 * Recupera il prezzo dei biglietti
 */
public class AppDallaNia_Pricing extends AppDallaNiaServiceBase {

    /**
     * Hold the arguments of the most recent get only; a later call replaces all three.
     */
    Coordinates lastFrom, lastTo;
    Areas lastArea;
    public AppDallaNia_Pricing(Context context) {
        super(context);
    }

    @Override
    protected String readServiceStr(Context context) {
        return context.getString(R.string.ws_app_seta_pricing);
    }

    public void get(Device sourceDevice, Areas area, Coordinates from, Coordinates to, IPricingResultListener receiverResult) {
        Map<String, String> headers = getDefaultHeaders(sourceDevice);
        lastFrom = from;
        lastTo = to;
        lastArea = area;
        call(buildGetRequest(headers), new CallbackAppSetaBase<>(receiverResult, PricingResponse.class));
    }

    @Override
    protected String replaceUrlParams(String defaultUrl) {
        // ordine dei parametri: area, nome partenza, nome arrivo, lat/lng partenza, lat/lng arrivo
        String fLat =  lastFrom.getLatitude();
        String fLng = lastFrom.getLongitude();
        String fName =  lastFrom.getDescription();
        String tLat =  lastTo.getLatitude();
        String tLng = lastTo.getLongitude();
        String tName =  lastTo.getDescription();
        // The template takes seven placeholders: for area Z, a departure "Centro" at 44.6/10.9 and
        // an arrival "Stazione", the arguments are Z, Centro, Stazione, 44.6, 10.9, then the
        // arrival latitude and longitude.
        return String.format(defaultUrl, lastArea.toString(),fName,tName,fLat,fLng,tLat,tLng);
    }

    @Override
    protected boolean reuseClient() {
        return true;
    }


}
