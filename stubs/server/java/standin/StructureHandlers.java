/*
 * Part of the stand-in server (StandInServer): stands in for the company's app structure service
 * and its legends.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import standin.Router.Reply;
import standin.Router.Req;

import java.util.Map;
import java.util.Set;

/** App structure (ws_app_seta_structure) and the two legends. */
final class StructureHandlers {
    private StructureHandlers() {
    }

    private static final String[] URL_FIELDS = {"icon_home", "icon_menu", "webview_url"};

    static void routes(Router r, StandInServer s) {
        r.add("GET", Paths.pattern(Paths.STRUCTURE), req -> structure(s, req));
        r.add("GET", Paths.pattern(Paths.LEGEND_REAL_TIME), req -> legend(s, "tempo_reale"));
        r.add("GET", Paths.pattern(Paths.LEGEND_FULL_TIME), req -> legend(s, "orario_completo"));
    }

    /** Sections with absolute URLs; pallini = unread items of each counter section's page for this device. */
    static Reply structure(StandInServer s, Req req) {
        DataSet.StructureData st = s.data.app.struttura;
        JsonArray list = new JsonArray();
        JsonArray pallini = new JsonArray();
        for (JsonElement e : st.sezioni) {
            JsonObject sec = e.getAsJsonObject().deepCopy();
            for (String k : URL_FIELDS)
                if (sec.has(k))
                    sec.addProperty(k, DataSet.url(sec.get(k).getAsString()));
            list.add(sec);
            if (sec.has("counter")) {
                JsonObject badge = new JsonObject();
                badge.addProperty("id_sezione", sec.get("id").getAsInt());
                badge.addProperty("num", unread(s, req.deviceId(), sec.get("counter").getAsString()));
                pallini.add(badge);
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("datetime", st.datetime);
        out.addProperty("is_update_needed", !st.datetime.equals(req.group(1)));
        out.add("pallini", pallini);
        out.add("list", list);
        return Reply.json(out);
    }

    static int unread(StandInServer s, String deviceId, String counter) {
        int n = 0;
        for (Map.Entry<String, DataSet.Page> p : s.data.app.pagine.entrySet()) {
            if (!counter.equals(p.getValue().counter))
                continue;
            Set<String> seen = deviceId == null ? Set.of() : s.state.seenBy(deviceId);
            for (DataSet.Item item : p.getValue().voci)
                if (!seen.contains(p.getKey() + ":" + item.id))
                    n++;
        }
        return n;
    }

    static Reply legend(StandInServer s, String name) {
        JsonArray items = new JsonArray();
        for (DataSet.LegendItem li : s.data.app.legende.get(name)) {
            JsonObject o = new JsonObject();
            o.addProperty("simbolo", DataSet.url(li.simbolo));
            o.addProperty("label", li.label);
            items.add(o);
        }
        JsonObject out = new JsonObject();
        out.add("legenda", items);
        return Reply.json(out);
    }
}
