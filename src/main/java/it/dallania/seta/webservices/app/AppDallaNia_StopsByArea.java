/*
 * Fetches the stops of an area. get keeps the area's bacino as an Areas value, and
 * replaceUrlParams formats its name() into the service template, falling back to
 * Const.REMOTE_DEF_AREA when none was stored.
 */
package it.dallania.seta.webservices.app;

import android.content.Context;

import it.dallania.seta.Const;
import it.dallania.seta.R;
import it.dallania.seta.interfaces.IStopsByAreaResultListener;
import it.dallania.seta.model.Area;
import it.dallania.seta.model.Areas;
import it.dallania.seta.model.Device;
import it.dallania.seta.model.Stops;

import java.util.Map;

/**
 * Recupera le fermate di un'area nota
 */
public class AppDallaNia_StopsByArea extends AppDallaNiaServiceBase {

    private Areas lastArea;
    public AppDallaNia_StopsByArea(Context context) {
        super(context);
    }

    @Override
    protected String readServiceStr(Context context) {
        return context.getString(R.string.ws_app_seta_bus_stops_area);
    }

    public void get(Device sourceDevice, Area area, IStopsByAreaResultListener receiverResult) {
        Map<String, String> headers = getDefaultHeaders(sourceDevice);
        // Only the bacino is kept, not the Area itself; the URL is built from it alone.
        lastArea = area.getBacino();
        call(buildGetRequest(headers), new CallbackAppSetaBase<>(receiverResult, Stops.class));
    }

    @Override
    protected  String replaceUrlParams(String defaultURl) {
        // A null bacino is replaced by the default area, which stays stored until the next get
        // overwrites it.
        if(lastArea == null)
            lastArea = Const.REMOTE_DEF_AREA;
        return String.format(defaultURl, lastArea.name());
    }

    @Override
    protected boolean reuseClient() {
        return true;
    }


}
