/*
 * Answers the nearby-stops request with a fixed list of four stops, ignoring the basin and the
 * point given. The list goes to the listener through CallbackAppSetaBase.success inside the
 * inherited delay helper.
 */
package it.dallania.seta.webservices.app.fake;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import it.dallania.seta.interfaces.IStopsNearResultListener;
import it.dallania.seta.model.Area;
import it.dallania.seta.model.Coordinates;
import it.dallania.seta.model.Device;
import it.dallania.seta.model.Stop;
import it.dallania.seta.model.Stops;
import it.dallania.seta.webservices.app.AppDallaNia_StopsNearCoord;
import it.dallania.seta.webservices.app.CallbackAppSetaBase;

import java.util.ArrayList;

public class FakeAppDallaNia_StopsNearCoord extends AppDallaNia_StopsNearCoord {

    public FakeAppDallaNia_StopsNearCoord(Context ctx) {
        super(ctx);
    }

    @Override
    public void get(Device device, final Area basin, final Coordinates point, final IStopsNearResultListener lst) {
        delay(() -> CallbackAppSetaBase.success(lst, fakeStops(), null));
    }

    private Stops fakeStops() {

        // This stop is built and flagged before the list so that the initializer block can add the
        // same instance as the second entry. None of the other three stops is passed to
        // setHighlighted.
        final Stop highlightedStop = Stop.makeNew(2, "Corsini cimitero", new LatLng(44.330587, 10.840121));
        highlightedStop.setHighlighted(true);

        Stops stops = new Stops();
        stops.setFermate(new ArrayList<Stop>() {{
            add(Stop.makeNew(1, "San Pellegrino", new LatLng(44.523581, 11.022143)));
            add(highlightedStop);
            add(Stop.makeNew(3, "22 Aprile BV Manzoni", new LatLng(44.327897, 10.840011)));
            add(Stop.makeNew(4, "Gober", new LatLng(44.330708, 10.834763)));
        }});

        return stops;
    }
}
