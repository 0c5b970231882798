package it.dallania.seta.webservices.app;

import android.content.Context;

import it.dallania.seta.R;
import it.dallania.seta.interfaces.IRemoteSettingsFavoriteStopsUpdateReceiveListener;
import it.dallania.seta.model.Areas;
import it.dallania.seta.model.Device;
import it.dallania.seta.model.Stop;
import it.dallania.seta.model.Stops;

import java.util.HashMap;
import java.util.Map;

/**
 * Webservice che espone i metodi per il recupero, il salvataggio e la cancellazione delle fermate preferite.
 */
public class AppDallaNia_FavoriteStops extends AppDallaNiaServiceBase {

    /**
     * This is the area value for the optional URL parameter of the next request. It is never null,
     * only empty.
     */
    private String lastArea;
    private String urlOptArea;
    public AppDallaNia_FavoriteStops(Context context) {
        super(context);
        // With a null context urlOptArea stays null, and that null becomes the key in
        // getOptionalUrlParms.
        if(context == null)
            return;
        urlOptArea = context.getString(R.string.ws_app_seta_url_opt_key_area);
    }

    @Override
    protected String readServiceStr(Context context) {
        return context.getString(R.string.ws_app_seta_bus_stops_favorites);
    }

    /**
     * Recupera le fermate preferite per un dato dispositivo
     * @param sourceDevice Dispositivo chiamante
     * @param area Area di zona nella quale cercare le fermate
     * @param receiveListener Riferimento che riceverà il risultato della chiamata
     */
    public void get(Device sourceDevice, Areas area, IRemoteSettingsFavoriteStopsUpdateReceiveListener receiveListener){
        Map<String, String> headers = getDefaultHeaders(sourceDevice);
        // This is set before the request is built so getOptionalUrlParms sees it. A null area
        // becomes "", not "null".
        lastArea = (area == null) ? "" : area.toString();
        call(buildGetRequest(headers), new CallbackAppSetaBase<>(receiveListener, Stops.class));
    }

    /**
     * Salva nel sistema remoto la fermata come fermata preferita
     * @param sourceDevice Dispositivo chiamante
     * @param stop fermata da aggiungere come preferita
     * @param receiveListener Riferimento che riceverà il risultato della chiamata
     */
    public void post(Device sourceDevice, Stop stop, IRemoteSettingsFavoriteStopsUpdateReceiveListener receiveListener){
        Map<String, String> headers = getDefaultHeaders(sourceDevice);
        // Post and delete clear the area so that a value left by an earlier get is not sent again.
        lastArea = "";
        call(buildPostRequest(headers, stop), new CallbackAppSetaBase<>(receiveListener, Stops.class));
    }

    /**
     * Cancella dal sistema remoto la fermata come preferita
     * @param sourceDevice Dispositivo chiamante
     * @param stop fermata da cancellare
     * @param receiveListener Riferimento che riceverà il risultato della chiamata
     */
    public void delete(Device sourceDevice, Stop stop, IRemoteSettingsFavoriteStopsUpdateReceiveListener receiveListener){
        Map<String, String> headers = getDefaultHeaders(sourceDevice);
        lastArea = "";
        call(buildDeleteRequest(headers, stop), new CallbackAppSetaBase<>(receiveListener, Stops.class));
    }

    @Override
    protected Map<String,String> getOptionalUrlParms() {
        // The map always holds exactly one entry, even when the area is empty.
        return new HashMap<String,String>() {{
            put(urlOptArea, lastArea);
        }};
    }
    @Override
    protected boolean reuseClient() {
        return false;
    }

}
