/*
 * Part of the stand-in server (StandInServer): stands in for the company's pricing service
 * (ws_app_seta_pricing).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import standin.Router.Reply;
import standin.Router.Req;

/** Fares between two points of an area (ws_app_seta_pricing). */
final class FareHandlers {
    private FareHandlers() {
    }

    static void routes(Router r, StandInServer s) {
        r.add("GET", Paths.pattern(Paths.PRICING), req -> pricing(s, req));
    }

    /**
     * Zone of each point over the area's zone map, zones crossed, the area's fares for that many
     * zones and its notes. A point outside every zone gives no fares and the out-of-network message.
     */
    static Reply pricing(StandInServer s, Req req) {
        DataSet.Area area = s.data.area(req.group(1));
        if (area == null)
            return Reply.error(404, "Bacino non servito");
        DataSet.Zone from = zone(area, Double.parseDouble(req.group(4)), Double.parseDouble(req.group(5)));
        DataSet.Zone to = zone(area, Double.parseDouble(req.group(6)), Double.parseDouble(req.group(7)));

        JsonObject info = new JsonObject();
        JsonArray tariffe = new JsonArray();
        if (from != null && to != null) {
            int crossed = Math.abs(from.numero - to.numero) + 1;
            for (DataSet.Fare f : area.tariffe) {
                JsonObject t = new JsonObject();
                t.addProperty("titolo_tariffa", f.titolo);
                t.addProperty("sottotitolo_tariffa", String.format(f.sottotitolo, f.minuti.get(crossed - 1)));
                t.addProperty("costo", "€ " + f.costi.get(crossed - 1).replace('.', ','));
                t.addProperty("posizione", tariffe.size());
                tariffe.add(t);
            }
            info.addProperty("zone_attraversate", crossed == 1 ? "1 zona attraversata" : crossed + " zone attraversate");
            info.addProperty("zona_non_raggiunta_msg", "");
            info.addProperty("zona_non_raggiunta_email", "");
        } else {
            info.addProperty("zone_attraversate", "");
            info.addProperty("zona_non_raggiunta_msg", s.data.network.fuori_rete.messaggio);
            info.addProperty("zona_non_raggiunta_email", s.data.network.fuori_rete.email);
        }
        info.add("tariffe", tariffe);
        info.addProperty("note", area.note_tariffe);
        info.add("partenza", spot(from, req.group(2)));
        info.add("arrivo", spot(to, req.group(3)));

        JsonObject sub = new JsonObject();
        sub.add("information", info);
        JsonObject out = new JsonObject();
        out.add("tariffe", sub);
        return Reply.json(out);
    }

    private static JsonObject spot(DataSet.Zone zone, String address) {
        JsonObject o = new JsonObject();
        o.addProperty("zona", zone == null ? "fuori rete" : String.valueOf(zone.numero));
        o.addProperty("indirizzo", address);
        return o;
    }

    /** The first ring around the area centre that contains the point; null beyond the last one. */
    static DataSet.Zone zone(DataSet.Area area, double lat, double lon) {
        double d = km(area.lat, area.lon, lat, lon);
        for (DataSet.Zone z : area.zone)
            if (d <= z.raggio_km)
                return z;
        return null;
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
