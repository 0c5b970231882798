/*
 * Fetches the scheduled timetable of a stop for a date and time window. get stores the stop, date
 * and times in fields, then builds a GET whose path template replaceUrlParams fills from those
 * fields.
 */
package it.dallania.seta.webservices.app;

import android.content.Context;

import it.dallania.seta.interfaces.ILinesTableResultListener;
import it.dallania.seta.model.Device;
import it.dallania.seta.model.LinesTable;
import it.dallania.seta.model.Stop;

import java.util.Map;

/**
 * Recupera la tabella orari programmati di una fermata in una data e fascia oraria
 */
public class AppDallaNia_LinesTable extends AppDallaNiaServiceBase {

    /**
     * These four fields hold only the arguments of the latest get, so each call overwrites the URL
     * values of the one before.
     */
    String date;
    String startTime;
    String endTime;
    Stop stop;
    public AppDallaNia_LinesTable(Context context) {
        super(context);
    }

    @Override
    protected String readServiceStr(Context context) {
        return "orari/programmati/fermata/%s/%s/%s/%s";
    }

    @Override
    protected String replaceUrlParams(String defaultUrl) {
        String palina = (stop != null) ? stop.getPalina() : null;
        // All four values must be non-null, filling palina, date, start and end in that order; if
        // any is missing, the template goes to the base class's replacement unformatted.
        if(palina != null && date != null && startTime!= null && endTime!= null){
            return String.format(defaultUrl,palina,date,startTime,endTime);
        }
        return super.replaceUrlParams(defaultUrl);
    }

    public void get(Device sourceDevice, Stop stop, String date, String startTime, String endTime, ILinesTableResultListener listener) {
        Map<String, String> headers = getDefaultHeaders(sourceDevice);
        this.stop = stop;
        this.date = date;
        this.startTime = startTime;
        this.endTime = endTime;
        call(buildGetRequest(headers), new CallbackAppSetaBase<>(listener, LinesTable.class));
    }

    @Override
    protected boolean reuseClient() {
        return true;
    }
  
}
