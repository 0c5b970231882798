/*
 * Fetches the real-time timings for one stop, parsed into LinesTimings. get stores the stop, then
 * builds a GET request with the device's default headers. replaceUrlParams puts the stop's palina
 * into the fixed template below.
 */
package it.dallania.seta.webservices.app;

import android.content.Context;

import it.dallania.seta.interfaces.ILinesTimingsResultListener;
import it.dallania.seta.model.Area;
import it.dallania.seta.model.Areas;
import it.dallania.seta.model.Device;
import it.dallania.seta.model.LinesTimings;
import it.dallania.seta.model.Stop;

import java.util.Map;

import okhttp3.Request;

public class AppDallaNia_TimeTable extends AppDallaNiaServiceBase {


    private Stop lastStop;
    private Areas lastArea;

    public AppDallaNia_TimeTable(Context context) {
        super(context);
    }

    @Override
    protected String readServiceStr(Context context) {
        // The template is kept in code rather than in resources; its single %s takes the palina.
        return "orari/temporeale/fermata/%s";
    }

    public void get(Device device, Area area, Stop stop, ILinesTimingsResultListener listener){

        Map<String, String> headerParms = getDefaultHeaders(device);

        // Unlike the near-stops services, a null area leaves the previous lastArea in place.
        if(area != null){
            lastArea = area.getBacino();
        }

        lastStop = stop;

        Request request = buildGetRequest(headerParms);
        call(request, new CallbackAppSetaBase<>(listener, LinesTimings.class));
    }



    @Override
    protected String replaceUrlParams(String urlTemplate) {
        // A missing stop is replaced by an empty Stop, and that Stop's palina is formatted into
        // the path.
        if(lastStop == null){
            lastStop = new Stop();
        }
        return String.format(urlTemplate,
                lastStop.getPalina());
    }

    @Override
    protected boolean reuseClient() {
        return true;
    }


}
