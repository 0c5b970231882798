package it.dallania.seta.webservices.app;

import android.content.Context;

import it.dallania.seta.R;
import it.dallania.seta.interfaces.IRemoteSettingsFavoriteAreaUpdateReceiveListener;
import it.dallania.seta.model.Device;
import it.dallania.seta.model.FavoriteArea;

/**
 * Webservice che espone i metodi per il recupero, il salvataggio dell'area di interesse per un utente
 */
public class AppDallaNia_Favorite_Area extends AppDallaNiaServiceBase {

    public AppDallaNia_Favorite_Area(Context context) {
        super(context);
    }

    @Override
    protected String readServiceStr(Context context) {
        return context.getString(R.string.ws_app_seta_favorite_area);
    }


    /**
     * Recupera l'area di interesse di un certo dispositivo
     * @param sourceDevice Dispositivo chiamante
     * @param receiveListener riferimento per ricevere il risultato della chiamata
     */
    public void get(Device sourceDevice,  IRemoteSettingsFavoriteAreaUpdateReceiveListener receiveListener){
        // A GET with headers only; the reply is parsed as FavoriteArea.
        call(buildGetRequest(getDefaultHeaders(sourceDevice)), new CallbackAppSetaBase<>(receiveListener, FavoriteArea.class));
    }

    /**
     * Salva nel sistema remoto l'area di interesse di un certo dispositivo
     * @param sourceDevice dispositivo chiamante
     * @param area area da impostare come di interesse
     * @param receiveListener riferimento per ricevere il risultato della chiamata
     */
    public void post(Device sourceDevice, FavoriteArea area, IRemoteSettingsFavoriteAreaUpdateReceiveListener receiveListener){
        // The area is sent as the body, and the reply is parsed into the same FavoriteArea type
        // that was sent.
        call(buildPostRequest(getDefaultHeaders(sourceDevice), area), new CallbackAppSetaBase<>(receiveListener, FavoriteArea.class));
    }

    @Override
    protected boolean reuseClient() {
        return false;
    }


}
