package it.dallania.seta.webservices.app;

import android.content.Context;

import it.dallania.seta.R;
import it.dallania.seta.interfaces.INotificationCounterResultListener;
import it.dallania.seta.model.Device;
import it.dallania.seta.model.Notification;
import it.dallania.seta.model.NotificationType;

/**
 * Webservice che espone i metodi per recuperare il numero di notifiche.
 */
public class AppDallaNia_NotificationCount extends AppDallaNiaServiceBase {

    public AppDallaNia_NotificationCount(Context context) {
        super(context);
    }

    @Override
    protected String readServiceStr(Context context) {
        return context.getString(R.string.ws_app_seta_counter);
    }

    /**
     * Recupera il conto delle notifiche ancora da leggere.
     * @param sourceDevice Dispositivo chiamante
     * @param context contesto chiamante, non usato nella richiesta
     * @param sourceNotificationType tipo di notifica, non usato nella richiesta
     * @param receiveListener Riferimento che riceverà il risultato della chiamata
     */
    public void get(Device sourceDevice, Context context, NotificationType sourceNotificationType, INotificationCounterResultListener receiveListener){
        // Only the device headers shape the request. The reply is parsed as a Notification.
        call(buildGetRequest(getDefaultHeaders(sourceDevice)), new CallbackAppSetaBase<>(receiveListener, Notification.class));
    }

    /**
     * This service opts in to client reuse.
     */
    @Override
    protected boolean reuseClient() {
        return true;
    }


}
