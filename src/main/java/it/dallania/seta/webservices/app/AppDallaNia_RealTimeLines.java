/*
 * Fetches the lines passing a stop with their times. get stores the stop and an optional stop
 * name, and replaceUrlParams puts the palina, plus an encoded nome_palina query pair when a name
 * is given, into the template's single placeholder.
 */
package it.dallania.seta.webservices.app;

import android.content.Context;
import android.util.Log;

import it.dallania.seta.R;
import it.dallania.seta.interfaces.IRealTimeLinesContentListener;
import it.dallania.seta.model.Device;
import it.dallania.seta.model.RealTimeStop;
import it.dallania.seta.model.Stop;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Recupera la lista delle linee di passaggio di una fermata, con i relativi orari
 */
public class AppDallaNia_RealTimeLines extends AppDallaNiaServiceBase {

    private Stop lastStop;
    private String lastNomePalina;
    public AppDallaNia_RealTimeLines(Context context) {
        super(context);
    }

    @Override
    protected String readServiceStr(Context context) {
        return context.getString(R.string.ws_app_seta_real_time_lista_orari);
    }

    public void get(Device sourceDevice, Stop stop, String nomePalina, IRealTimeLinesContentListener iRealTimeLinesContentListener) {
        Map<String, String> headers = getDefaultHeaders(sourceDevice);
        lastStop = stop;
        lastNomePalina = nomePalina;
        call(buildGetRequest(headers), new CallbackAppSetaBase<>(iRealTimeLinesContentListener, RealTimeStop.class));
    }

    @Override
    protected  String replaceUrlParams(String defaultURl) {
        // A null stop becomes a new Stop so getPalina can still run.
        if(lastStop == null)
            lastStop = new Stop();
        String palina = lastStop.getPalina();
        // A name such as "Via Roma" is encoded as Via+Roma, giving palina&nome_palina=Via+Roma; an
        // empty name leaves the palina unchanged.
        if(!lastNomePalina.isEmpty()) {
            try {
                palina += "&nome_palina="+ URLEncoder.encode(lastNomePalina,"UTF-8");
            } catch (UnsupportedEncodingException e) {
               // If UTF-8 encoding is refused, the name is dropped and the bare palina fills the
               // template.
               return String.format(defaultURl, palina);
            }
        }
        Log.d("GET_STOP_INFO", palina);
        return String.format(defaultURl, palina);
    }

    @Override
    protected boolean reuseClient() {
        return false;
    }


}
