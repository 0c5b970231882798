/*
 * Fetches the lines passing a stop with their times from the fumetto service path. get stores the
 * stop, and replaceUrlParams formats its palina into the template's single placeholder, with no
 * stop-name parameter.
 */
package it.dallania.seta.webservices.app;

import android.content.Context;

import it.dallania.seta.R;
import it.dallania.seta.interfaces.IRealTimeLinesContentListener;
import it.dallania.seta.model.Device;
import it.dallania.seta.model.RealTimeStop;
import it.dallania.seta.model.Stop;

import java.util.Map;

/**
 * Recupera la lista delle linee di passaggio di una fermata, con i relativi orari, in formato fumetto
 */
public class AppDallaNia_RealTimeLinesFumetto extends AppDallaNiaServiceBase {

    /**
     * Holds only the stop of the latest get and is replaced on every call.
     */
    private Stop lastStop;

    public AppDallaNia_RealTimeLinesFumetto(Context context) {
        super(context);
    }

    @Override
    protected String readServiceStr(Context context) {
        return context.getString(R.string.ws_app_seta_real_time_lista_orari_fumetto);
    }

    public void get(Device sourceDevice, Stop stop,  IRealTimeLinesContentListener iRealTimeLinesContentListener) {
        Map<String, String> headers = getDefaultHeaders(sourceDevice);
        lastStop = stop;
        call(buildGetRequest(headers), new CallbackAppSetaBase<>(iRealTimeLinesContentListener, RealTimeStop.class));
    }

    @Override
    protected  String replaceUrlParams(String defaultURl) {
        // A null stop is swapped for a new Stop and kept in the field, so the URL is built from
        // that Stop's palina.
        if(lastStop == null)
            lastStop = new Stop();
        return String.format(defaultURl, lastStop.getPalina());
    }

    @Override
    protected boolean reuseClient() {
        return false;
    }
  
}
