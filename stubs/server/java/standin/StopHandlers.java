/*
 * Part of the stand-in server (StandInServer): stands in for the company's stops and timetables
 * services (stops, real-time and scheduled departures, "where is the bus").
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import standin.Router.Reply;
import standin.Router.Req;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stops and their timetables: stops near a point (ws_app_seta_bus_stops_near, and near a stop:
 * ws_app_seta_bus_stops_near_by_palina), in a rectangle (ws_app_seta_stops_near_rectangle), of an
 * area (ws_app_seta_bus_stops_area); the next departures of a stop, real time
 * (ws_app_seta_real_time_lista_orari) and in the map popup (…_fumetto); the scheduled departures of
 * a stop for a date and a time window (AppDallaNia_LinesTable); the "where is the bus" page.
 * <p>
 * Departures follow the timetable rule of {@link DataSet}; a trip ending at the stop departs from
 * nowhere, so it is not among the next departures (the scheduled table lists it, as terminus).
 * Real time: a trip that has left its first stop is located (disponibile, with its bus number and
 * the minutes to the stop); the others show their planned time only. Times are local times of this
 * JVM's default zone, the clock the device reads.
 */
final class StopHandlers {
    private StopHandlers() {
    }

    /** Stops near a point: the nearest ones, at most this many, within this distance. */
    static final int NEAR_MAX = 10;
    static final double NEAR_KM = 3;
    /** Next departures: in the stop's list, in the map popup. */
    static final int LIST_MAX = 10;
    static final int POPUP_MAX = 3;

    /** Symbols of the two legends (app.json, legende) that the rows carry. */
    private static final String ICON_LOCATED = "legenda_temporeale_009640";
    private static final String ICON_PLANNED = "legenda_programmato_7A7A7A";
    private static final String ICON_TERMINUS = "legenda_capolinea_7A7A7A";

    private static final DateTimeFormatter H_MM = DateTimeFormatter.ofPattern("H:mm");
    private static final DateTimeFormatter HH_MM = DateTimeFormatter.ofPattern("HH:mm");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final DateTimeFormatter BUS_START = DateTimeFormatter.ofPattern("yyyyMMddHHmm");

    static void routes(Router r, StandInServer s) {
        r.add("GET", Paths.pattern(Paths.STOPS_NEAR), req -> near(s, req));
        r.add("GET", Paths.pattern(Paths.STOPS_RECTANGLE), req -> rectangle(s, req));
        r.add("GET", Paths.pattern(Paths.STOPS_AREA), req -> byArea(s, req));
        r.add("GET", Paths.pattern(Paths.REAL_TIME_LIST), req -> realTime(s, req, req.query.get("palina"), LIST_MAX));
        r.add("GET", Paths.pattern(Paths.REAL_TIME_POPUP), req -> realTime(s, req, req.group(1), POPUP_MAX));
        r.add("GET", Paths.pattern(Paths.FULL_TIMETABLE), req -> timetable(s, req));
        r.addOpen("GET", Paths.pattern(Paths.BUS_PAGE), req -> busPage(s, req));
    }

    // ---- stops ----

    /** A stop as the app's Stop reads it, with its map icon and kind (urban if an urban line stops there). */
    static JsonObject stopJson(StandInServer s, DataSet.StopData st, String device) {
        JsonObject o = SettingsHandlers.stopJson(st, device != null && s.state.favouriteStopsOf(device).contains(st.palina));
        String tipo = "extraurbano";
        for (DataSet.LineData l : s.data.network.linee)
            for (DataSet.Passage p : l.percorso)
                if (p.palina.equals(st.palina) && l.tipo.equals("urbano"))
                    tipo = "urbano";
        o.addProperty("tipologia", tipo);
        for (DataSet.LineGroup g : s.data.network.gruppi_linee)
            if (g.tipo.equals(tipo))
                o.addProperty("icona", DataSet.url(String.format(Paths.ICONS, "fermata_" + tipo + "_" + g.colore)));
        return o;
    }

    private static Reply stops(StandInServer s, Req req, List<DataSet.StopData> list) {
        JsonArray fermate = new JsonArray();
        for (DataSet.StopData st : list)
            fermate.add(stopJson(s, st, req.deviceId()));
        JsonObject out = new JsonObject();
        out.add("fermate", fermate);
        return Reply.json(out);
    }

    private static boolean inArea(DataSet.StopData st, String area) {
        return area == null || area.isEmpty() || st.bacino.equalsIgnoreCase(area);
    }

    /** The nearest stops (of the area, if given; without the stop of ?palina=) within NEAR_KM, nearest first. */
    static Reply near(StandInServer s, Req req) {
        double lat, lon;
        try {
            lat = Double.parseDouble(req.group(1));
            lon = Double.parseDouble(req.group(2));
        } catch (NumberFormatException e) {
            return Reply.error(400, "Coordinate non valide");
        }
        String area = req.query.get(Paths.AREA_QUERY_KEY);
        String palina = req.query.get("palina");
        List<DataSet.StopData> list = new ArrayList<>();
        for (DataSet.StopData st : s.data.network.fermate)
            if (inArea(st, area) && !st.palina.equals(palina) && FareHandlers.km(lat, lon, st.lat, st.lon) <= NEAR_KM)
                list.add(st);
        list.sort(Comparator.comparingDouble(st -> FareHandlers.km(lat, lon, st.lat, st.lon)));
        return stops(s, req, list.subList(0, Math.min(NEAR_MAX, list.size())));
    }

    /** The stops inside the rectangle of the south-west and north-east corners. */
    static Reply rectangle(StandInServer s, Req req) {
        double swLat, swLon, neLat, neLon;
        try {
            swLat = Double.parseDouble(req.group(1));
            swLon = Double.parseDouble(req.group(2));
            neLat = Double.parseDouble(req.group(3));
            neLon = Double.parseDouble(req.group(4));
        } catch (NumberFormatException e) {
            return Reply.error(400, "Rettangolo non valido");
        }
        List<DataSet.StopData> list = new ArrayList<>();
        for (DataSet.StopData st : s.data.network.fermate)
            if (st.lat >= swLat && st.lat <= neLat && st.lon >= swLon && st.lon <= neLon)
                list.add(st);
        return stops(s, req, list);
    }

    static Reply byArea(StandInServer s, Req req) {
        DataSet.Area area = s.data.area(req.group(1));
        if (area == null)
            return Reply.error(404, "Bacino sconosciuto");
        List<DataSet.StopData> list = new ArrayList<>();
        for (DataSet.StopData st : s.data.network.fermate)
            if (inArea(st, area.bacino))
                list.add(st);
        return stops(s, req, list);
    }

    // ---- departures ----

    /** One way along a line: its stops and the minutes from the first one. */
    static final class Run {
        final DataSet.LineData line;
        final boolean back;
        final List<DataSet.StopData> stops = new ArrayList<>();
        final List<Integer> min = new ArrayList<>();

        Run(DataSet data, DataSet.LineData line, boolean back) {
            this.line = line;
            this.back = back;
            List<DataSet.Passage> p = new ArrayList<>(line.percorso);
            int last = p.get(p.size() - 1).min;
            if (back)
                java.util.Collections.reverse(p);
            for (DataSet.Passage x : p) {
                stops.add(data.stop(x.palina));
                min.add(back ? last - x.min : x.min);
            }
        }

        DataSet.StopData terminus() {
            return stops.get(stops.size() - 1);
        }

        static List<Run> all(DataSet data) {
            List<Run> runs = new ArrayList<>();
            for (DataSet.LineData l : data.network.linee) {
                runs.add(new Run(data, l, false));
                if (l.ritorno)
                    runs.add(new Run(data, l, true));
            }
            return runs;
        }
    }

    /** A trip of a run (leaving its first stop at start) passing stop index i at time. */
    static final class Passage {
        final Run run;
        final int i;
        final LocalDateTime start, time;

        Passage(Run run, int i, LocalDateTime start) {
            this.run = run;
            this.i = i;
            this.start = start;
            this.time = start.plusMinutes(run.min.get(i));
        }

        boolean endsHere() {
            return i == run.stops.size() - 1;
        }

        String busNumber() {
            return run.line.id + "-" + (run.back ? "R" : "A") + "-" + start.format(BUS_START);
        }
    }

    /** Passages at the stop of the trips that start on the given days (within the days with a timetable), by time. */
    static List<Passage> passages(StandInServer s, String palina, LocalDate from, LocalDate to) {
        LocalDate today = LocalDate.now(ZoneId.systemDefault());
        LocalDate lastDay = today.plusDays(s.data.network.giorni_disponibili - 1);
        List<Passage> out = new ArrayList<>();
        for (Run run : Run.all(s.data)) {
            for (int i = 0; i < run.stops.size(); i++) {
                if (!run.stops.get(i).palina.equals(palina))
                    continue;
                for (LocalDate day = from; !day.isAfter(to); day = day.plusDays(1)) {
                    if (day.isBefore(today) || day.isAfter(lastDay))
                        continue;
                    LocalDateTime last = day.atTime(LocalTime.parse(run.line.alle));
                    for (LocalDateTime t = day.atTime(LocalTime.parse(run.line.dalle)); !t.isAfter(last); t = t.plusMinutes(run.line.ogni))
                        out.add(new Passage(run, i, t));
                }
            }
        }
        out.sort(Comparator.comparing((Passage p) -> p.time).thenComparing(p -> p.run.line.linea));
        return out;
    }

    private static String icon(String name) {
        return DataSet.url(String.format(Paths.ICONS, name));
    }

    /** The next max departures of the stop from now (today's, then the next days'), with the stop's info. */
    static Reply realTime(StandInServer s, Req req, String palina, int max) {
        DataSet.StopData st = palina == null ? null : s.data.stop(palina);
        if (st == null)
            return Reply.error(404, "Fermata non trovata");
        LocalDateTime now = LocalDateTime.now(ZoneId.systemDefault()).truncatedTo(ChronoUnit.MINUTES);
        JsonArray orari = new JsonArray();
        for (Passage p : passages(s, palina, now.toLocalDate().minusDays(1), now.toLocalDate().plusDays(1))) {
            if (orari.size() == max)
                break;
            if (p.endsHere() || p.time.isBefore(now))
                continue;
            boolean located = !p.start.isAfter(now);
            JsonObject o = new JsonObject();
            o.addProperty("n_linea", p.run.line.linea);
            o.addProperty("pianificato", p.time.format(H_MM));
            o.addProperty("temporeale", located ? p.time.format(H_MM) : "");
            o.addProperty("destinazione", p.run.terminus().nome);
            o.addProperty("icona_pallino_linea", icon(ICON_LOCATED));
            o.addProperty("icona_non_disponibile", icon(ICON_PLANNED));
            o.addProperty("min_all_arrivo_val", located ? String.valueOf(ChronoUnit.MINUTES.between(now, p.time)) : "");
            o.addProperty("colore", p.run.line.colore);
            o.addProperty("disponibile", located);
            o.addProperty("num_bus", located ? p.busNumber() : "");
            orari.add(o);
        }
        JsonObject info = new JsonObject();
        info.addProperty("nome", st.nome);
        info.addProperty("palina", st.palina);
        info.addProperty("bacino", st.bacino);
        info.addProperty("ultima_data_disponibile",
                LocalDate.now(ZoneId.systemDefault()).plusDays(s.data.network.giorni_disponibili - 1).toString());
        JsonObject out = new JsonObject();
        out.add("orari", orari);
        out.add("info_fermata", info);
        return Reply.json(out);
    }

    /**
     * Departures of the stop on the date from the start time to the end time, both included; an
     * end before the start runs past midnight into the next day. Days without a timetable give none.
     */
    static Reply timetable(StandInServer s, Req req) {
        DataSet.StopData st = s.data.stop(req.group(1));
        if (st == null)
            return Reply.error(404, "Fermata non trovata");
        LocalDateTime from, to;
        try {
            LocalDate date = LocalDate.parse(req.group(2), DAY);
            LocalTime start = LocalTime.parse(req.group(3), DateTimeFormatter.ofPattern("HHmm"));
            LocalTime end = LocalTime.parse(req.group(4), DateTimeFormatter.ofPattern("HHmm"));
            from = date.atTime(start);
            to = (end.isBefore(start) ? date.plusDays(1) : date).atTime(end);
        } catch (DateTimeParseException e) {
            return Reply.error(400, "Data o orario non validi");
        }
        JsonArray orari = new JsonArray();
        for (Passage p : passages(s, st.palina, from.toLocalDate().minusDays(1), to.toLocalDate())) {
            if (p.time.isBefore(from) || p.time.isAfter(to))
                continue;
            String tipo = p.run.line.tipo;
            String colour = "";
            for (DataSet.LineGroup g : s.data.network.gruppi_linee)
                if (g.tipo.equals(tipo))
                    colour = g.colore;
            JsonObject o = new JsonObject();
            o.addProperty("linea", String.valueOf(p.run.line.id));
            o.addProperty("linea_custom", p.run.line.linea);
            o.addProperty("ora_inizio", p.time.format(HH_MM));
            o.addProperty("ora_fine", p.start.plusMinutes(p.run.min.get(p.run.stops.size() - 1)).format(HH_MM));
            o.addProperty("nodo_fine", p.run.terminus().palina);
            o.addProperty("icona", icon(p.endsHere() ? ICON_TERMINUS : "legenda_" + tipo + "_" + colour));
            o.addProperty("destinazione", p.run.terminus().nome);
            orari.add(o);
        }
        JsonObject out = new JsonObject();
        out.add("orari", orari);
        return Reply.json(out);
    }

    /** Where the bus of a located trip is now: the last stop it passed and the next one. */
    static Reply busPage(StandInServer s, Req req) {
        String[] part = req.group(1).split("-");
        Run run = null;
        LocalDateTime start = null;
        if (part.length == 3) {
            for (Run r : Run.all(s.data))
                if (String.valueOf(r.line.id).equals(part[0]) && (r.back ? "R" : "A").equals(part[1]))
                    run = r;
            try {
                start = LocalDateTime.parse(part[2], BUS_START);
            } catch (DateTimeParseException e) {
                run = null;
            }
        }
        if (run == null)
            return Reply.error(404, "Bus non trovato");
        long minutes = ChronoUnit.MINUTES.between(start, LocalDateTime.now(ZoneId.systemDefault()));
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Dove si trova il bus</title></head><body>");
        html.append("<h1>Linea ").append(run.line.linea).append(" → ").append(run.terminus().nome).append("</h1>");
        int passed = -1;
        for (int i = 0; i < run.stops.size(); i++)
            if (run.min.get(i) <= minutes)
                passed = i;
        if (passed < 0)
            html.append("<p>Il bus non è ancora partito da ").append(run.stops.get(0).nome).append(".</p>");
        else if (passed == run.stops.size() - 1)
            html.append("<p>Il bus è arrivato al capolinea ").append(run.terminus().nome).append(".</p>");
        else
            html.append("<p>Ultima fermata: ").append(run.stops.get(passed).nome).append(" (")
                    .append(start.plusMinutes(run.min.get(passed)).format(H_MM)).append(")</p><p>Prossima fermata: ")
                    .append(run.stops.get(passed + 1).nome).append(" (")
                    .append(start.plusMinutes(run.min.get(passed + 1)).format(H_MM)).append(")</p>");
        return Reply.html(html.append("</body></html>").toString());
    }
}
