/*
 * Assembles notification preferences for a basin as two line groups, one typed URBAN and one
 * EXTRA, attached to a LinesPreferences. Only basin MO gets lines. Both groups are created and
 * attached on every call, so the result never holds a null group.
 */
package it.dallania.seta.webservices.app.fake;

import android.content.Context;

import it.dallania.seta.model.Areas;
import it.dallania.seta.model.Line;
import it.dallania.seta.model.LineTypes;
import it.dallania.seta.model.LinesGroup;
import it.dallania.seta.model.LinesPreferences;
import it.dallania.seta.webservices.app.AppDallaNia_NotificationAreaGroup;

import java.util.ArrayList;

public class FakeAppDallaNia_NotificationAreaGroup extends AppDallaNia_NotificationAreaGroup {

    public FakeAppDallaNia_NotificationAreaGroup(Context context) {
        super(context);
    }

    private LinesPreferences fakePref(final Areas bacino) {

        LinesPreferences pref = new LinesPreferences();
        final LinesGroup urbano = new LinesGroup();
        final LinesGroup extraUrbano = new LinesGroup();
        urbano.setTipo(LineTypes.URBAN);
        extraUrbano.setTipo(LineTypes.EXTRA);

        // Areas.MO.equals(bacino) is false for null, so a null basin behaves like any non-MO
        // basin: both groups come back with only their type set, and setLinee and setTutto are
        // never called on them.
        if (Areas.MO.equals(bacino)) {

            urbano.setTutto(true);
            urbano.setLinee(new ArrayList<Line>() {{
                add(Line.makeNew(LineTypes.URBAN, "1", "Villaggio Z . Polo Leonardo - Modena Est - Marinuzzi", true, bacino));
                add(Line.makeNew(LineTypes.URBAN, "2", "S. Cataldo - Gottardi - S.Damaso - S.Donnino", true, bacino));
                add(Line.makeNew(LineTypes.URBAN, "3", "Portorico - S.Caterina - Mattarella - Vaciglio", true, bacino));
            }});
            // Urban has tutto set and three lines, while extra has it cleared and passes true to
            // makeNew only for 400 and 430, so the two groups show both states.
            extraUrbano.setTutto(false);
            extraUrbano.setLinee(new ArrayList<Line>() {{
                add(Line.makeNew(LineTypes.EXTRA, "400", "Villaggio Z . Polo Leonardo - Modena Est - Marinuzzi", true, bacino));
                add(Line.makeNew(LineTypes.EXTRA, "410", "S. Cataldo - Gottardi - S.Damaso - S.Donnino", false, bacino));
                add(Line.makeNew(LineTypes.EXTRA, "420", "Portorico - S.Caterina - Mattarella - Vaciglio", false, bacino));
                add(Line.makeNew(LineTypes.EXTRA, "430", "Mirandola - Cavezzo - Carpi", true, bacino));
            }});
        }

        pref.setUrbano(urbano);
        pref.setExtraUrbano(extraUrbano);
        return pref;
    }

}
