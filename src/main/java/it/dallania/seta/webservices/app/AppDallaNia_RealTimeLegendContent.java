/*
 * Fetches the real-time legend for the app with a GET that carries only the default device headers
 * and parses the reply as RealTimeLegend; it reads a different service resource from the
 * full-timetable legend but shares its model and listener type.
 */
package it.dallania.seta.webservices.app;

import android.content.Context;

import it.dallania.seta.R;
import it.dallania.seta.interfaces.IRealTimeLegendContentListener;
import it.dallania.seta.model.Device;
import it.dallania.seta.model.RealTimeLegend;

/**
 * Recupera il contenuto della legenda delle corse del real time per l'app
 */
public class AppDallaNia_RealTimeLegendContent extends AppDallaNiaServiceBase {
    public AppDallaNia_RealTimeLegendContent(Context context) {
        super(context);
    }

    @Override
    protected String readServiceStr(Context context) {
        return context.getString(R.string.ws_app_seta_real_time_legend_fermata_content);
    }

    /**
     * Only the device varies between calls, through the header map.
     */
    public void get(Device sourceDevice, IRealTimeLegendContentListener iRealTimeLegendContentListener) {
        call(buildGetRequest(getDefaultHeaders(sourceDevice)),
                new CallbackAppSetaBase<>(iRealTimeLegendContentListener, RealTimeLegend.class));
    }

    @Override
    protected boolean reuseClient() {
        return false;
    }

}
