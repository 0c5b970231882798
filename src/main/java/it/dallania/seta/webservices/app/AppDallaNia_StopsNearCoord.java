/*
 * Requests the stops near a coordinate. get stores the coordinates and the area's bacino in
 * fields, builds a GET request with the device's default headers, and hands over a callback that
 * parses the body into Stops. The two overrides read those fields: latitude and longitude fill the
 * URL template in that order, and the area becomes an optional query parameter. Each get therefore
 * sets the fields before the request is built.
 */
package it.dallania.seta.webservices.app;

import android.content.Context;

import it.dallania.seta.R;
import it.dallania.seta.interfaces.IStopsNearResultListener;
import it.dallania.seta.model.Area;
import it.dallania.seta.model.Areas;
import it.dallania.seta.model.Coordinates;
import it.dallania.seta.model.Device;
import it.dallania.seta.model.Stops;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

public class AppDallaNia_StopsNearCoord extends AppDallaNiaServiceBase {


    /**
     * Query key for the area parameter, read once from resources in the constructor.
     */
    private String optAreaKey;
    private Coordinates lastLocation;
    private Areas lastArea;

    public AppDallaNia_StopsNearCoord(Context context) {
        super(context);
        optAreaKey = context.getString(R.string.ws_app_seta_url_opt_key_area);
    }

    @Override
    protected String readServiceStr(Context context) {
        return context.getString(R.string.ws_app_seta_bus_stops_near);
    }

    public void get(Device device, Area area, Coordinates coordinates, IStopsNearResultListener listener){
        Map<String, String> headerParms = getDefaultHeaders(device);

        // Kept as given, even null; replaceUrlParams handles the null case.
        lastLocation = coordinates;

        // A null area clears lastArea, so an area from an earlier call on this shared instance is
        // not sent again.
        if(area != null){
            lastArea = area.getBacino();
        }else {
            lastArea = null;
        }

        Request request = buildGetRequest(headerParms);
        call(request, new CallbackAppSetaBase<>(listener, Stops.class));
    }



    @Override
    protected String replaceUrlParams(String urlTemplate) {
        // With no location, a default Coordinates is used, and it stays in the field afterwards.
        if(lastLocation == null){
            lastLocation = new Coordinates();
        }
        return String.format(urlTemplate,
                lastLocation.getLatitude(),
                lastLocation.getLongitude());
    }

    @Override
    protected Map<String, String> getOptionalUrlParms(){
        // Anonymous HashMap with an initializer block: empty when there is no area, otherwise one
        // entry with optAreaKey mapped to lastArea.name().
        return new HashMap<String,String>(){{
            if(lastArea != null){
                put(optAreaKey, lastArea.name());
            }
        }};
    }



    @Override
    protected boolean reuseClient() {
        return true;
    }


}
