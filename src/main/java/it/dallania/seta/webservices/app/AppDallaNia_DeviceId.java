package it.dallania.seta.webservices.app;

import android.content.Context;

import it.dallania.seta.R;
import it.dallania.seta.interfaces.IDeviceIdResultListener;
import it.dallania.seta.model.Device;

/**
 * Webservice che espone i metodi per inviare i dati del dispositivo e recuperare l'id dello stesso.
 */
public class AppDallaNia_DeviceId extends AppDallaNiaServiceBase {

    public AppDallaNia_DeviceId(Context context) {
        super(context);
    }

    @Override
    protected String readServiceStr(Context context) {
        return context.getString(R.string.ws_app_seta_device_id);
    }

    /**
     * Recupera un id univoco per il dispositivo che ha richiesto la chiamata
     * @param sourceDevice Dispositivo chiamante
     * @param receiveListener Riferimento che riceverà il risultato della chiamata
     */
    public void post(Device sourceDevice, IDeviceIdResultListener receiveListener){
        // The device supplies both the headers and the request body, and the reply is parsed back
        // into a Device.
        call(buildPostRequest(getDefaultHeaders(sourceDevice), sourceDevice),
                new CallbackAppSetaBase<>(receiveListener, Device.class));
    }
    /**
     * This service opts in to client reuse.
     */
    @Override
    protected boolean reuseClient() {
        return true;
    }


}
