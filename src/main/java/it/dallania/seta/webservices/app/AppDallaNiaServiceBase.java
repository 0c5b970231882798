package it.dallania.seta.webservices.app;

import android.content.Context;

import it.dallania.seta.R;
import it.dallania.seta.model.Device;
import it.dallania.seta.webservices.WebServiceBase;

import java.util.HashMap;
import java.util.Map;

/**
 * Rappresenta la base per la maggior parte dei webservices creati per l'applicazione.
 *
 */
public abstract class AppDallaNiaServiceBase extends WebServiceBase {

    protected String head_device_type;
    protected String head_device_id;
    protected String head_device_scale;
    protected String head_content_type;
    protected String head_content_type_value;
    protected String head_device_model;
    protected String head_app_version;
    /**
     * Inizializza le variabili a partire dalla risorsa di stringhe
     * @param context contesto chiamante
     */
    public AppDallaNiaServiceBase(Context context) {
        // The base constructor runs before the null check, so it still receives a null context;
        // only the header keys below are skipped.
        super(context);
        // With a null context every header key stays null.
        if(context == null)
            return;
        head_device_type        = context.getString(R.string.ws_app_seta_header_key_device_type);
        head_device_id          = context.getString(R.string.ws_app_seta_header_key_device_id);
        head_device_scale       = context.getString(R.string.ws_app_seta_header_key_scale);
        head_content_type       = context.getString(R.string.ws_app_seta_header_key_content_type);
        head_content_type_value = context.getString(R.string.ws_app_seta_header_value_content_type);
        head_device_model        = context.getString(R.string.ws_app_seta_header_key_device_desc);
        head_app_version        = context.getString(R.string.ws_app_seta_header_key_version);
    }
    /**
     * Preleva il valore della stringa a partire da R.string.ws_app_seta_endpoint
     * @param context contesto chiamante
     * @return il valore della stringa
     */
    @Override
    protected String readEnpointStr(Context context) {
        return context.getString(R.string.ws_app_seta_endpoint);
    }

    /**
     * Genera i valori di un header HTTP con i dati presi da {@link Device}
     * @param sourceDevice dispositivo chiamante
     * @return l'header HTTP
     */
    protected Map<String, String> getDefaultHeaders(final Device sourceDevice) {
        // A null device gives an empty map, so the request carries none of the app headers, not
        // even the content type.
        if(sourceDevice == null)
            return new HashMap<>();
        // The anonymous subclass built in an instance method keeps a reference to this service.
        // Its keys are the resource strings read in the constructor.
        return new HashMap<String, String>() {{
            put(head_content_type,head_content_type_value);
            put(head_device_type, sourceDevice.getType());
            put(head_device_id, sourceDevice.getId());
            put(head_device_scale, sourceDevice.getScale());
            put(head_app_version, sourceDevice.getVersion());
            put(head_device_model, sourceDevice.getDescription());
        }};
    }

}
