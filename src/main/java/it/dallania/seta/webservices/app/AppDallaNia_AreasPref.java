package it.dallania.seta.webservices.app;

import android.content.Context;

import it.dallania.seta.R;
import it.dallania.seta.interfaces.IAreaEnabledResultListener;
import it.dallania.seta.interfaces.IAreasEnabledResultListener;
import it.dallania.seta.model.Area;
import it.dallania.seta.model.AreasEnabled;
import it.dallania.seta.model.Device;

/**
 * Webservice che espone i metodi per recuperare, salvare e cancellare le aree attive per i dispositivi.
 */
public class AppDallaNia_AreasPref extends AppDallaNiaServiceBase {

    public AppDallaNia_AreasPref(Context context) {
        super(context);
    }

    @Override
    protected String readServiceStr(Context context) {
        return context.getString(R.string.ws_app_seta_areas_enabled);
    }

    /**
     * Interroga il webservice per recuperare le aree attive
     * @param sourceDevice dispositivo chiamante
     * @param receiveListener riferimento per ricevere il risultato della chiamata
     */
    public void get(Device sourceDevice,  IAreasEnabledResultListener receiveListener){
        // A GET with headers only; the reply is parsed as AreasEnabled.
        call(buildGetRequest(getDefaultHeaders(sourceDevice)),
                new CallbackAppSetaBase<>(receiveListener, AreasEnabled.class));
    }

    /**
     * Interroga il webservice per salvare una zona come area attiva
     * @param sourceDevice dispositivo chiamante
     * @param area area da attivare
     * @param receiveListener riferimento per ricevere il risultato della chiamata
     */
    public void post(Device sourceDevice, Area area, IAreaEnabledResultListener receiveListener){
        // The area is sent as the request body; the reply is parsed as a single Area, not
        // AreasEnabled.
        call(buildPostRequest(getDefaultHeaders(sourceDevice), area),
                new CallbackAppSetaBase<>(receiveListener, Area.class));
    }

    /**
     * Interroga il webservice per cancellare una zona come area attiva
     * @param sourceDevice dispositivo chiamante
     * @param area area da disattivare
     * @param receiveListener riferimento per ricevere il risultato della chiamata
     */
    public void delete(Device sourceDevice, Area area, IAreaEnabledResultListener receiveListener){
        // Delete also sends the area as the body, the same as post, and expects a single Area
        // back.
        call(buildDeleteRequest(getDefaultHeaders(sourceDevice), area),
                new CallbackAppSetaBase<>(receiveListener, Area.class));
    }

    /**
     * This service opts out of client reuse, while the device id, lines table, counter, pricing
     * and stops-by-area services opt in.
     */
    @Override
    protected boolean reuseClient() {
        return false;
    }


}
