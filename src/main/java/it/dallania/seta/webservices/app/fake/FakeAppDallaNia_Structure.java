/*
 * Builds the screen layout as a Structure of home and menu Sections and returns it through
 * CallbackAppSetaBase.success inside the inherited delay helper. One section is a webview-type
 * news entry with a news counter and its own menu position; the rest come from the Section factory
 * helpers. The structure carries a fixed datetime string and flags an update when the device's
 * stored datetime differs from it.
 */
package it.dallania.seta.webservices.app.fake;

import android.content.Context;

import it.dallania.seta.interfaces.IStructureResultListener;
import it.dallania.seta.model.Device;
import it.dallania.seta.model.Section;
import it.dallania.seta.model.Structure;
import it.dallania.seta.webservices.app.AppDallaNia_Structure;
import it.dallania.seta.webservices.app.CallbackAppSetaBase;

import java.util.ArrayList;

public class FakeAppDallaNia_Structure extends AppDallaNia_Structure {

    public FakeAppDallaNia_Structure(Context context) {
        super(context);
    }

    @Override
    public void get(Device device, final IStructureResultListener lst) {
        delay(() -> CallbackAppSetaBase.success(lst, fakeStructure(device), null));
    }

    private Structure fakeStructure(Device device) {
        final Structure structure = new Structure();
        final Section super_news = Section.makeFakeHomeSection(8, "News");
        super_news.setType(Section.Type.WEBVIEW);
        super_news.setWebview_url("http://www.transit.example/mo/news");
        super_news.setCounter(Section.Counter.NEWS);
        super_news.setPos_menu(8);
        super_news.setShow_menu(true);
        super_news.setTitle_menu("New s");

        final Section features = Section.makeFakeMenuSection(2, "Configura la tua app");
        features.setTitle_page("Configura la tua app");


        // Inside the anonymous ArrayList initializer, get(0) addresses the section added just
        // before it, so that call must stay directly after the first add.
        ArrayList<Section> list = new ArrayList<Section>() {{
            add(Section.makeFakeHomeSection(3, "Orari\nin tempo reale"));
            get(0).setTitle_page("Orari in tempo reale");
            add(Section.makeFakeHomeSection(9, "Terza sez."));
            add(Section.makeFakeHomeSection(10, "Prima sez."));
            add(Section.makeFakeHomeSection(11, "Seconda sez."));
            add(Section.makeFakeHomeSection(12, "Terza sez."));
            add(Section.makeFakeHomeSection(13, "Prima sez."));
            add(Section.makeFakeHomeSection(14, "Seconda sez."));
            add(Section.makeFakeHomeSection(15, "Terza sez."));
            add(super_news);
            add(Section.makeFakeMenuSection(18, "Configura la tua app"));
            add(Section.makeFakeMenuSection(17, "Orari in tempo reale"));
            add(features);
        }};


        // updateNeeded is true for a null device or one whose getLastStructureDateTime differs
        // from the literal set on the next line. Both literals must match for a device that
        // already holds this structure to get false.
        structure.setUpdateNeeded(device == null || !"20180808120008".equals(device.getLastStructureDateTime()));
        structure.setDatetime("20180808120008");
        structure.setList(list);
        return structure;

    }
}
