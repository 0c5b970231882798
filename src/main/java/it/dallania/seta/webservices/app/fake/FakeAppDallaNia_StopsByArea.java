/*
 * Answers the stops-by-area request with the same three stops whatever Area is passed, delivered
 * through CallbackAppSetaBase.success inside the inherited delay helper.
 */
package it.dallania.seta.webservices.app.fake;

import android.content.Context;

import it.dallania.seta.interfaces.IStopsByAreaResultListener;
import it.dallania.seta.model.Area;
import it.dallania.seta.model.Areas;
import it.dallania.seta.model.Device;
import it.dallania.seta.model.Stop;
import it.dallania.seta.model.Stops;
import it.dallania.seta.webservices.app.AppDallaNia_StopsByArea;
import it.dallania.seta.webservices.app.CallbackAppSetaBase;

import java.util.ArrayList;

public class FakeAppDallaNia_StopsByArea extends AppDallaNia_StopsByArea {

    public FakeAppDallaNia_StopsByArea(Context ctx) {
        super(ctx);
    }

    @Override
    public void get(Device device, final Area bacino, final IStopsByAreaResultListener lst) {
        delay(() -> CallbackAppSetaBase.success(lst, fakeStops(bacino), null));
    }

    /**
     * bacino is not read. Stops 1, 2 and 3 sit at the map centers of MO, RE and PC, so the list
     * spans three basins even when only one is asked for.
     */
    private Stops fakeStops(Area bacino) {

        Stops stops = new Stops();
        stops.setFermate(new ArrayList<Stop>() {{
            add(Stop.makeNew(1, "Una fermata", Areas.MO.getMapCenter()));
            add(Stop.makeNew(2, "Due fermate", Areas.RE.getMapCenter()));
            add(Stop.makeNew(3, "Due fermate", Areas.PC.getMapCenter()));
        }});
        return stops;
    }
}
