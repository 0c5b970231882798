/*
 * Part of the stand-in server (StandInServer): stands in for the company's resellers, ticket
 * offices and ticket machines services (ws_web_seta_resales, _ticketoffice, _atms).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import standin.Router.Reply;
import standin.Router.Req;

/** Resellers, ticket offices and ticket machines inside a map region (ws_web_seta_resales, _ticketoffice, _atms). */
final class ResaleHandlers {
    private ResaleHandlers() {
    }

    static void routes(Router r, StandInServer s) {
        r.add("GET", Paths.pattern(Paths.RESALES), req -> inBounds(s, req, "RESALE"));
        r.add("GET", Paths.pattern(Paths.TICKET_OFFICES), req -> inBounds(s, req, "TICKETOFFICE"));
        r.add("GET", Paths.pattern(Paths.ATMS), req -> inBounds(s, req, "ATM"));
    }

    /**
     * The points of that type whose position lies between the south-west and north-east corners
     * (edges included). Without all four bounds (the app drops empty values) there is no region:
     * no markers.
     */
    static Reply inBounds(StandInServer s, Req req, String tipo) {
        JsonArray markers = new JsonArray();
        String neLat = req.query.get(Paths.KEY_NE_LAT), neLng = req.query.get(Paths.KEY_NE_LNG);
        String swLat = req.query.get(Paths.KEY_SW_LAT), swLng = req.query.get(Paths.KEY_SW_LNG);
        if (neLat != null && neLng != null && swLat != null && swLng != null) {
            double north = Double.parseDouble(neLat), east = Double.parseDouble(neLng);
            double south = Double.parseDouble(swLat), west = Double.parseDouble(swLng);
            for (DataSet.Place p : s.data.places.punti) {
                if (!p.tipo.equals(tipo) || p.lat < south || p.lat > north || p.lon < west || p.lon > east)
                    continue;
                JsonObject m = new JsonObject();
                m.addProperty("id", p.id);
                m.addProperty("text", p.text);
                m.addProperty("subtitle", p.subtitle);
                m.addProperty("latitude", p.lat);
                m.addProperty("longitude", p.lon);
                m.addProperty("markericon", DataSet.url(s.data.places.icone.get(p.tipo)));
                m.addProperty("comune", p.comune);
                markers.add(m);
            }
        }
        JsonObject out = new JsonObject();
        out.add("markers", markers);
        return Reply.json(out);
    }
}
