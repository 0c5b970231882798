/*
 * Answers the area-preference calls with fixed results: each override wraps a
 * CallbackAppSetaBase.success call for the listener in the inherited delay helper. get reports
 * every Areas value as an Area, while post and delete hand back the caller's own Area with its
 * enabled flag set to true or false.
 */
package it.dallania.seta.webservices.app.fake;

import android.content.Context;

import it.dallania.seta.interfaces.IAreaEnabledResultListener;
import it.dallania.seta.interfaces.IAreasEnabledResultListener;
import it.dallania.seta.model.Area;
import it.dallania.seta.model.Areas;
import it.dallania.seta.model.AreasEnabled;
import it.dallania.seta.model.Device;
import it.dallania.seta.webservices.app.AppDallaNia_AreasPref;
import it.dallania.seta.webservices.app.CallbackAppSetaBase;

import java.util.ArrayList;

public class FakeAppDallaNia_AreasPref extends AppDallaNia_AreasPref {

    public FakeAppDallaNia_AreasPref(Context ctx) {
        super(ctx);
    }

    @Override
    public void get(Device device, IAreasEnabledResultListener lst) {
        delay(() -> CallbackAppSetaBase.success(lst, fakeAreas(), null));

    }

    @Override
    public void post(Device device, Area area, IAreaEnabledResultListener lst) {
        delay(() -> CallbackAppSetaBase.success(lst, fakeActive(area), null));

    }

    @Override
    public void delete(Device device, Area area, IAreaEnabledResultListener lst) {
        delay(() -> CallbackAppSetaBase.success(lst, fakeInactive(area), null));
    }

    /**
     * Builds one Area per Areas constant, in declaration order, inside an anonymous ArrayList
     * initializer block.
     */
    private AreasEnabled fakeAreas() {
        AreasEnabled areas = new AreasEnabled();
        areas.setBacini(new ArrayList<Area>() {{
            for (Areas bacino : Areas.values()) {
                Area area = new Area();
                area.setBacino(bacino);
                // Every basin is enabled except PC, so PC is the only disabled entry the listener
                // sees.
                area.setAcceso(!bacino.equals(Areas.PC));
                add(area);
            }
        }});
        return areas;
    }

    /**
     * The argument is changed in place rather than copied, so the caller's Area is switched on
     * too.
     */
    private Area fakeActive(Area area) {
        area.setAcceso(true);
        return area;
    }

    private Area fakeInactive(Area area) {
        area.setAcceso(false);
        return area;
    }
}
