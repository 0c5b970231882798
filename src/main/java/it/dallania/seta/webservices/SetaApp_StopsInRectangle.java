/*
 * Asks the server for stops inside a map rectangle given by its north-east and south-west corners.
 * get stores the corners in fields before building the GET request, because completeUrl calls
 * replaceUrlParams, which formats them into the service string. It then queues the request on the
 * shared client and the reply, read as Stops, reaches the listener through CallbackAppSetaBase.
 */
package it.dallania.seta.webservices;

import android.content.Context;

import it.dallania.seta.R;
import it.dallania.seta.interfaces.IStopsNearResultListener;
import it.dallania.seta.model.Coordinates;
import it.dallania.seta.model.Device;
import it.dallania.seta.model.Stops;
import it.dallania.seta.webservices.app.AppDallaNiaServiceBase;
import it.dallania.seta.webservices.app.CallbackAppSetaBase;

import java.util.Map;

import okhttp3.Request;

public class SetaApp_StopsInRectangle extends AppDallaNiaServiceBase {
    String key_nelat, key_nelng, key_swlat, key_swlng;

    public SetaApp_StopsInRectangle(Context context) {
        super(context);
        key_nelat = context.getString(R.string.ws_web_seta_resales_key_nelat);
        key_nelng = context.getString(R.string.ws_web_seta_resales_key_nelng);
        key_swlat = context.getString(R.string.ws_web_seta_resales_key_swlat);
        key_swlng = context.getString(R.string.ws_web_seta_resales_key_swlng);
    }


    protected String readServiceStr(Context context) {
        return context.getString(R.string.ws_app_seta_stops_near_rectangle);
    }

    /**
     * Uses the single static client kept by the base class instead of building one per request.
     */
    @Override
    protected boolean reuseClient() {
        return true;
    }

    // WARNING: request resulted from this function will be asynchronous!
    public void get(Device aDevice, Coordinates neBoundary, Coordinates swBoundary, IStopsNearResultListener callbackInitiator) {
        Map<String, String> headers = getDefaultHeaders(aDevice);
        // Must happen before buildGetRequest, or replaceUrlParams reads the corners of the
        // previous call or null on the first one.
        lastNe = neBoundary;
        lastSw = swBoundary;
        Request request = this.buildGetRequest(headers);
        this.call(request, new CallbackAppSetaBase<Stops>(callbackInitiator, Stops.class));
    }

    Coordinates lastNe;
    Coordinates lastSw;

    protected String replaceUrlParams(String sourceUrl)
    {
        // The service string needs four format placeholders taking SW latitude, SW longitude, NE
        // latitude and NE longitude in that order.
        return String.format(sourceUrl, lastSw.getLatitude(), lastSw.getLongitude(),
                lastNe.getLatitude(), lastNe.getLongitude());
    }

}
