/*
 * Part of the stand-in server (StandInServer): stands in for the company's settings services of a
 * device (favourite area and stops, notifications).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import standin.Router.Reply;
import standin.Router.Req;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Settings of a device: favourite area (ws_app_seta_favorite_area), favourite stops
 * (ws_app_seta_bus_stops_favorites), notifications per area (ws_app_seta_areas_enabled) and per
 * line group and line of an area (ws_app_seta_lines_favorites).
 * <p>
 * Line groups: the area's lines grouped by tipo (network.json, gruppi_linee). A group is
 * "preferita" when all its lines are; turning a group on or off turns all its lines on or off.
 */
final class SettingsHandlers {
    private SettingsHandlers() {
    }

    static void routes(Router r, StandInServer s) {
        r.add("GET", Paths.pattern(Paths.FAVOURITE_AREA), req -> favouriteArea(s, req.deviceId()));
        r.add("POST", Paths.pattern(Paths.FAVOURITE_AREA), req -> setFavouriteArea(s, req));
        r.add("GET", Paths.pattern(Paths.FAVOURITE_STOPS), req -> favouriteStops(s, req.deviceId(), req.query.get(Paths.AREA_QUERY_KEY)));
        r.add("POST", Paths.pattern(Paths.FAVOURITE_STOPS), req -> changeFavouriteStop(s, req, true));
        r.add("DELETE", Paths.pattern(Paths.FAVOURITE_STOPS), req -> changeFavouriteStop(s, req, false));
        r.add("GET", Paths.pattern(Paths.NOTIFICATION_AREAS), req -> notificationAreas(s, req.deviceId()));
        r.add("POST", Paths.pattern(Paths.NOTIFICATION_AREAS), req -> switchNotificationArea(s, req, true));
        r.add("DELETE", Paths.pattern(Paths.NOTIFICATION_AREAS), req -> switchNotificationArea(s, req, false));
        r.add("GET", Paths.pattern(Paths.NOTIFICATION_LINES), req -> lineGroups(s, req));
        r.add("POST", Paths.pattern(Paths.NOTIFICATION_LINES), req -> switchLines(s, req, true));
        r.add("DELETE", Paths.pattern(Paths.NOTIFICATION_LINES), req -> switchLines(s, req, false));
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    // ---- favourite area ----

    static Reply favouriteArea(StandInServer s, String device) {
        String area = s.state.favouriteArea.getOrDefault(device, s.data.network.aree.get(0).bacino);
        JsonObject out = new JsonObject();
        out.addProperty("bacino_preferito", area);
        out.addProperty("bacino", area);
        return Reply.json(out);
    }

    static Reply setFavouriteArea(StandInServer s, Req req) {
        String code = string(req.json(), "bacino_preferito");
        DataSet.Area area = code == null ? null : s.data.area(code);
        if (area == null)
            return Reply.error(400, "Bacino sconosciuto");
        s.state.favouriteArea.put(req.deviceId(), area.bacino);
        return favouriteArea(s, req.deviceId());
    }

    // ---- favourite stops ----

    /** A stop as the app's Stop reads it. */
    static JsonObject stopJson(DataSet.StopData st, boolean favourite) {
        JsonObject o = new JsonObject();
        o.addProperty("nome", st.nome);
        o.addProperty("palina", st.palina);
        o.addProperty("preferito", favourite);
        o.addProperty("lat", st.lat);
        o.addProperty("lon", st.lon);
        o.addProperty("nomeCompleto", st.nome + ", " + st.comune);
        return o;
    }

    /** The device's favourite stops in the order added; with an area, only that area's. */
    static Reply favouriteStops(StandInServer s, String device, String area) {
        JsonArray list = new JsonArray();
        Set<String> favourites = s.state.favouriteStopsOf(device);
        synchronized (favourites) {
            for (String palina : favourites) {
                DataSet.StopData st = s.data.stop(palina);
                if (area == null || area.isEmpty() || st.bacino.equalsIgnoreCase(area))
                    list.add(stopJson(st, true));
            }
        }
        JsonObject out = new JsonObject();
        out.add("fermate", list);
        return Reply.json(out);
    }

    /** Adds or removes the stop the body names (by palina); answers the favourites after it. */
    static Reply changeFavouriteStop(StandInServer s, Req req, boolean add) {
        String palina = string(req.json(), "palina");
        if (palina == null)
            return Reply.error(400, "Fermata mancante");
        if (s.data.stop(palina) == null)
            return Reply.error(404, "Fermata non trovata");
        Set<String> favourites = s.state.favouriteStopsOf(req.deviceId());
        if (add)
            favourites.add(palina);
        else
            favourites.remove(palina);
        return favouriteStops(s, req.deviceId(), null);
    }

    // ---- notifications per area ----

    static Set<String> areasOff(StandInServer s, String device) {
        return s.state.notificationsOff.computeIfAbsent(device, k -> ConcurrentHashMap.newKeySet());
    }

    /** {mo, re, pc}: true where the device gets the area's notifications. */
    static Reply notificationAreas(StandInServer s, String device) {
        Set<String> off = areasOff(s, device);
        JsonObject out = new JsonObject();
        for (DataSet.Area a : s.data.network.aree)
            out.addProperty(a.bacino.toLowerCase(), !off.contains(a.bacino));
        return Reply.json(out);
    }

    /** POST turns the body's area on, DELETE off (its "acceso" is what the app showed before). */
    static Reply switchNotificationArea(StandInServer s, Req req, boolean on) {
        String code = string(req.json(), "bacino");
        DataSet.Area area = code == null ? null : s.data.area(code);
        if (area == null)
            return Reply.error(400, "Bacino sconosciuto");
        if (on)
            areasOff(s, req.deviceId()).remove(area.bacino);
        else
            areasOff(s, req.deviceId()).add(area.bacino);
        return notificationAreas(s, req.deviceId());
    }

    // ---- notifications per line group and line ----

    static Set<Integer> linesOn(StandInServer s, String device) {
        return s.state.notificationLines.computeIfAbsent(device, k -> ConcurrentHashMap.newKeySet());
    }

    static List<DataSet.LineData> lines(StandInServer s, String area, String tipo) {
        List<DataSet.LineData> out = new ArrayList<>();
        for (DataSet.LineData l : s.data.network.linee)
            if (l.bacino.equals(area) && (tipo == null || l.tipo.equals(tipo)))
                out.add(l);
        return out;
    }

    /** {gruppi_linee:[{nome, titolo, colore, icona, icona_linea, preferita, linee:[{id, linea, descrizione, preferita}]}]} */
    static Reply lineGroups(StandInServer s, Req req) {
        DataSet.Area area = s.data.area(req.group(1));
        if (area == null)
            return Reply.error(404, "Bacino sconosciuto");
        Set<Integer> on = linesOn(s, req.deviceId());
        JsonArray groups = new JsonArray();
        for (DataSet.LineGroup g : s.data.network.gruppi_linee) {
            List<DataSet.LineData> lines = lines(s, area.bacino, g.tipo);
            if (lines.isEmpty())
                continue;
            JsonArray linee = new JsonArray();
            boolean all = true;
            for (DataSet.LineData l : lines) {
                JsonObject o = new JsonObject();
                o.addProperty("id", l.id);
                o.addProperty("linea", l.linea);
                o.addProperty("descrizione", l.descrizione);
                o.addProperty("preferita", on.contains(l.id));
                all &= on.contains(l.id);
                linee.add(o);
            }
            JsonObject group = new JsonObject();
            group.addProperty("nome", g.tipo);
            group.addProperty("titolo", g.titolo);
            group.addProperty("colore", g.colore);
            group.addProperty("icona", DataSet.url(String.format(Paths.ICONS, "gruppo_" + g.tipo + "_" + g.colore)));
            group.addProperty("icona_linea", DataSet.url(String.format(Paths.ICONS, "linea_" + g.tipo + "_" + g.colore)));
            group.addProperty("preferita", all);
            group.add("linee", linee);
            groups.add(group);
        }
        JsonObject out = new JsonObject();
        out.add("gruppi_linee", groups);
        return Reply.json(out);
    }

    /** Body {"id_linea": id} switches one line of the area, {"categoria": group} all lines of the group. */
    static Reply switchLines(StandInServer s, Req req, boolean on) {
        DataSet.Area area = s.data.area(req.group(1));
        if (area == null)
            return Reply.error(404, "Bacino sconosciuto");
        JsonObject body = req.json();
        List<DataSet.LineData> chosen = new ArrayList<>();
        if (body.has("id_linea")) {
            for (DataSet.LineData l : lines(s, area.bacino, null))
                if (String.valueOf(l.id).equals(string(body, "id_linea")))
                    chosen.add(l);
            if (chosen.isEmpty())
                return Reply.error(404, "Linea non trovata nel bacino");
        } else if (body.has("categoria")) {
            chosen = lines(s, area.bacino, string(body, "categoria"));
            if (chosen.isEmpty())
                return Reply.error(404, "Gruppo di linee non trovato nel bacino");
        } else {
            return Reply.error(400, "Linea o gruppo mancante");
        }
        Set<Integer> set = linesOn(s, req.deviceId());
        for (DataSet.LineData l : chosen)
            if (on)
                set.add(l.id);
            else
                set.remove(l.id);
        return lineGroups(s, req);
    }
}
