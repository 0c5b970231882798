/*
 * Extends the favorite-stops service, overriding delete, get and post, and carries a helper that
 * assembles a stop list for a basin. The helper marks one stop as a favorite, so the list mixes
 * favorite and non-favorite entries.
 */
package it.dallania.seta.webservices.app.fake;

import android.content.Context;

import it.dallania.seta.interfaces.IRemoteSettingsFavoriteStopsUpdateReceiveListener;
import it.dallania.seta.model.Area;
import it.dallania.seta.model.Areas;
import it.dallania.seta.model.Device;
import it.dallania.seta.model.Stop;
import it.dallania.seta.model.Stops;
import it.dallania.seta.webservices.app.AppDallaNia_FavoriteStops;

import java.util.ArrayList;

public class FakeAppDallaNia_Favorite_Stops extends AppDallaNia_FavoriteStops {

    public FakeAppDallaNia_Favorite_Stops(Context ctx) {
        super(ctx);
    }

    /**
     * A null basin, an Area with no bacino, or basin MO each yield six stops with ids 1 to 6, of
     * which only id 2 is preferred. Any other basin, such as PC, yields an empty but non-null
     * list.
     */
    private Stops fakeStops(Area basin) {
        final Stop favoriteStop = Stop.makeNew(2, "Fermata B");
        favoriteStop.setPreferito(true);

        Stops stops = new Stops();
        if (basin == null ||
                basin.getBacino() == null ||
                Areas.MO.equals(basin.getBacino()))
            stops.setFermate(new ArrayList<Stop>() {{
                add(Stop.makeNew(1, "Fermata A"));
                add(favoriteStop);
                add(Stop.makeNew(3, "Fermata C"));
                add(Stop.makeNew(4, "Fermata C2"));
                add(Stop.makeNew(5, "Fermata C3"));
                add(Stop.makeNew(6, "Fermata C4"));
            }});
        else
            stops.setFermate(new ArrayList<Stop>());
        return stops;
    }

    @Override
    public void delete(Device device, final Stop stop, final IRemoteSettingsFavoriteStopsUpdateReceiveListener lst) {
    }

    @Override
    public void get(Device device, final Areas bacino, final IRemoteSettingsFavoriteStopsUpdateReceiveListener lst) {
    }

    @Override
    public void post(Device device, final Stop stop, final IRemoteSettingsFavoriteStopsUpdateReceiveListener lst) {
    }
}
