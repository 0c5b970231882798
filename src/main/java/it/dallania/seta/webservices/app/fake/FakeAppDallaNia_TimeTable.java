/*
 * Answers the timetable request for a stop with three fixed URBAN lines, each carrying a minutes
 * label, wrapped in LinesTimings and delivered through CallbackAppSetaBase.success inside the
 * inherited delay helper.
 */
package it.dallania.seta.webservices.app.fake;

import android.content.Context;

import it.dallania.seta.Const;
import it.dallania.seta.interfaces.ILinesTimingsResultListener;
import it.dallania.seta.model.Area;
import it.dallania.seta.model.Device;
import it.dallania.seta.model.Line;
import it.dallania.seta.model.LineTypes;
import it.dallania.seta.model.LinesTimings;
import it.dallania.seta.model.Stop;
import it.dallania.seta.webservices.app.AppDallaNia_TimeTable;
import it.dallania.seta.webservices.app.CallbackAppSetaBase;

import java.util.ArrayList;

public class FakeAppDallaNia_TimeTable extends AppDallaNia_TimeTable {

    public FakeAppDallaNia_TimeTable(Context ctx) {
        super(ctx);
    }

    @Override
    public void get(Device device, final Area bacino, final Stop fermata, final ILinesTimingsResultListener lst) {
        delay(() -> CallbackAppSetaBase.success(lst, fakeLines(bacino, fermata), null));
    }

    private LinesTimings fakeLines(Area bacino, Stop fermata) {

        LinesTimings lines = new LinesTimings();
        // A null bacino becomes a new Area, and an Area with no basin is given
        // Const.REMOTE_DEF_AREA. That assignment writes into the caller's own Area when one was
        // passed in.
        final Area final_bacino = bacino != null ? bacino : new Area();
        if (final_bacino.getBacino() == null)
            final_bacino.setBacino(Const.REMOTE_DEF_AREA);
        // fermata is dereferenced, so it must be non-null. A preferred stop gives dati_presenti
        // false, and any other stop gives true.
        lines.setDati_presenti(fermata.isPreferito() ? false : true);
        lines.setLinee(new ArrayList<Line>() {{
            Line l1 = Line.makeNew(LineTypes.URBAN, "301", "Via Rossi",false,final_bacino.getBacino());
            l1.setMinuti("10 min");
            Line l2 = Line.makeNew(LineTypes.URBAN, "302", "Via Galilei",false,final_bacino.getBacino());
            l2.setMinuti("12 min");
            // The route numbered 502 has a dash as destination and an asterisk as minutes, unlike
            // the two timed routes.
            Line l3 = Line.makeNew(LineTypes.URBAN, "502", "-",false,final_bacino.getBacino());
            l3.setMinuti("*");
            add(l1);
            add(l2);
            add(l3);
        }});
        return lines;
    }
}
