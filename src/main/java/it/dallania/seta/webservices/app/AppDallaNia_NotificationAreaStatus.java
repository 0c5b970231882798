package it.dallania.seta.webservices.app;

import android.content.Context;

import it.dallania.seta.R;
import it.dallania.seta.interfaces.IRemoteNotificationAreaStatusReceiveListener;
import it.dallania.seta.model.Area;
import it.dallania.seta.model.Device;
import it.dallania.seta.model.NotificationAreaStatus;

/**
 * Webservice che espone i metodi per recuperare, salvare e cancellare le aree attive per i dispositivi.
 */
public class AppDallaNia_NotificationAreaStatus extends AppDallaNiaServiceBase {

    private String urlParamArea;

    public AppDallaNia_NotificationAreaStatus(Context context) {
        super(context);
    }

    @Override
    protected String readServiceStr(Context context) {
        // This reads the same service path resource as AppDallaNia_AreasPref, but replies are
        // parsed as NotificationAreaStatus.
        return context.getString(R.string.ws_app_seta_areas_enabled);
    }

    @Override
    protected String replaceUrlParams(String defaultUrl) {
        return String.format(defaultUrl, urlParamArea);
    }

    /**
     * Interroga il webservice per recuperare lo stato delle notifiche di tutte le aree
     * @param sourceDevice dispositivo chiamante
     * @param receiveListener riferimento per ricevere il risultato della chiamata
     */
    public void get(Device sourceDevice,  IRemoteNotificationAreaStatusReceiveListener receiveListener){
        // A GET with headers only; the reply is the status of all areas.
        call(buildGetRequest(getDefaultHeaders(sourceDevice)),
                new CallbackAppSetaBase<>(receiveListener, NotificationAreaStatus.class));
    }

    /**
     * Interroga il webservice per salvare una zona come area attiva
     * @param sourceDevice dispositivo chiamante
     * @param area area da attivare
     * @param receiveListener riferimento per ricevere il risultato della chiamata
     */
    public void post(Device sourceDevice, Area area, IRemoteNotificationAreaStatusReceiveListener receiveListener){
        // The area goes in the body, and the reply is parsed into the same NotificationAreaStatus
        // type as get.
        call(buildPostRequest(getDefaultHeaders(sourceDevice), area),
                new CallbackAppSetaBase<>(receiveListener, NotificationAreaStatus.class));
    }

    /**
     * Interroga il webservice per cancellare una zona come area attiva
     * @param sourceDevice dispositivo chiamante
     * @param area area da disattivare
     * @param receiveListener riferimento per ricevere il risultato della chiamata
     */
    public void delete(Device sourceDevice, Area area, IRemoteNotificationAreaStatusReceiveListener receiveListener){
        // Delete sends the area as the body, the same as post, and expects the same status type
        // back.
        call(buildDeleteRequest(getDefaultHeaders(sourceDevice), area),
                new CallbackAppSetaBase<>(receiveListener, NotificationAreaStatus.class));
    }


    @Override
    protected boolean reuseClient() {
        return false;
    }


}
