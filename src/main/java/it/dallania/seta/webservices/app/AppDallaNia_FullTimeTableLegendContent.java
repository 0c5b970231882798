/*
 * Fetches a stop's full-timetable legend with a GET carrying only the default device headers, and
 * parses the reply as RealTimeLegend, the same model and listener type the real-time legend uses.
 */
package it.dallania.seta.webservices.app;

import android.content.Context;

import it.dallania.seta.R;
import it.dallania.seta.interfaces.IRealTimeLegendContentListener;
import it.dallania.seta.model.Device;
import it.dallania.seta.model.RealTimeLegend;

/**
 * Recupera il contenuto della legenda dell'orario completo di una fermata
 */
public class AppDallaNia_FullTimeTableLegendContent extends AppDallaNiaServiceBase {
    public AppDallaNia_FullTimeTableLegendContent(Context context) {
        super(context);
    }

    @Override
    protected String readServiceStr(Context context) {
        return context.getString(R.string.ws_app_seta_full_time_legend_content);
    }

    /**
     * With a null device getDefaultHeaders returns an empty map, so the request then carries no
     * headers at all.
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
