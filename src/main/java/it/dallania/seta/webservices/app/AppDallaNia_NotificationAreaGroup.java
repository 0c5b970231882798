package it.dallania.seta.webservices.app;

import android.content.Context;

import it.dallania.seta.R;
import it.dallania.seta.interfaces.IRemoteSettingsNotificationAreaGroupReceiveListener;
import it.dallania.seta.model.Areas;
import it.dallania.seta.model.Device;
import it.dallania.seta.model.NotificationAreaForPostAndDelete;
import it.dallania.seta.model.NotificationAreaGroup;
import it.dallania.seta.model.NotificationLineForPostAndDelete;

import java.util.Map;

/**
 * Webservice che espone i metodi per il recupero, il salvataggio e la cancellazione delle fermate in
 * una lista di notifiche di gruppi per area.
 */
public class AppDallaNia_NotificationAreaGroup extends AppDallaNiaServiceBase {

    /**
     * Every public method sets this from its Areas argument before building the request.
     */
    private String urlParamArea;

    public AppDallaNia_NotificationAreaGroup(Context context) {
        super(context);
    }

    @Override
    protected String readServiceStr(Context context) {
        return context.getString(R.string.ws_app_seta_lines_favorites);
    }

    @Override
    protected String replaceUrlParams(String defaultUrl) {
        // One placeholder is filled with the area string from the latest call.
        return String.format(defaultUrl, urlParamArea);
    }

    /**
     * Recupera le fermate preferite per un dato dispositivo
     * @param sourceDevice Dispositivo chiamante
     * @param areas Area di zona nella quale cercare le fermate
     * @param receiveListener Riferimento che riceverà il risultato della chiamata
     */
    public void get(Device sourceDevice, Areas areas, IRemoteSettingsNotificationAreaGroupReceiveListener receiveListener){
        Map<String, String> headers = getDefaultHeaders(sourceDevice);
        // The areas argument must not be null.
        setUrlParam(areas);
        call(buildGetRequest(headers), new CallbackAppSetaBase<>(receiveListener, NotificationAreaGroup.class));
    }

    /**
     * Salva nel sistema remoto la fermata come fermata preferita
     * @param sourceDevice Dispositivo chiamante
     * @param areas Richiesta della nuova lista dei preferiti in una o più aree
     * @param newFavoriteLine fermata da aggiungere come preferita
     * @param receiveListener Riferimento che riceverà il risultato della chiamata
     */
    public void post(Device sourceDevice, Areas areas, NotificationLineForPostAndDelete newFavoriteLine, IRemoteSettingsNotificationAreaGroupReceiveListener receiveListener){
        // This overload sends a single line as the body. The reply is the whole
        // NotificationAreaGroup, the same type that get returns.
        Map<String, String> headers = getDefaultHeaders(sourceDevice);
        setUrlParam(areas);
        call(buildPostRequest(headers, newFavoriteLine), new CallbackAppSetaBase<>(receiveListener, NotificationAreaGroup.class));
    }

    /**
     * This overload sends a whole area as the body instead of a line. The URL and the reply type
     * are the same as the line overload.
     */
    public void post(Device sourceDevice, Areas areas, NotificationAreaForPostAndDelete newFavoriteArea, IRemoteSettingsNotificationAreaGroupReceiveListener receiveListener){
        Map<String, String> headers = getDefaultHeaders(sourceDevice);
        setUrlParam(areas);
        call(buildPostRequest(headers, newFavoriteArea), new CallbackAppSetaBase<>(receiveListener, NotificationAreaGroup.class));
    }

    /**
     * Cancella dal sistema remoto la fermata come preferita
     * @param sourceDevice Dispositivo chiamante
     * @param areas Richiesta della nuova lista dei preferiti in una o più aree
     * @param deleteFavoriteLine fermata da cancellare come preferita
     * @param receiveListener Riferimento che riceverà il risultato della chiamata
     */
    public void delete(Device sourceDevice, Areas areas, NotificationLineForPostAndDelete deleteFavoriteLine, IRemoteSettingsNotificationAreaGroupReceiveListener receiveListener){
        // Delete mirrors post: the line is sent as the body and the full group comes back.
        Map<String, String> headers = getDefaultHeaders(sourceDevice);
        setUrlParam(areas);
        call(buildDeleteRequest(headers, deleteFavoriteLine), new CallbackAppSetaBase<>(receiveListener, NotificationAreaGroup.class));
    }

    /**
     * This area overload of delete mirrors the area overload of post.
     */
    public void delete(Device sourceDevice, Areas areas, NotificationAreaForPostAndDelete deleteFavoriteArea, IRemoteSettingsNotificationAreaGroupReceiveListener receiveListener){
        Map<String, String> headers = getDefaultHeaders(sourceDevice);
        setUrlParam(areas);
        call(buildDeleteRequest(headers, deleteFavoriteArea), new CallbackAppSetaBase<>(receiveListener, NotificationAreaGroup.class));
    }

    private void setUrlParam(Areas areas){
        // A null areas argument throws NullPointerException here, before any request is built.
        urlParamArea = areas.toString();
    }

    @Override
    protected boolean reuseClient() {
        return false;
    }

}
