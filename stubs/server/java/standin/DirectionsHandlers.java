/*
 * Part of the stand-in server (StandInServer): stands in for the Google Directions service, an
 * outside service that can't be reached from here.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import standin.Router.Reply;
import standin.Router.Req;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Google Directions service (base_url_google_maps_api_directions), which cannot be
 * reached from here: a transit route computed over the data set's stops and lines, in the shape of
 * a Directions reply. A route is a walk to a stop, one ride, a walk to the destination; it is the
 * one that arrives first after the departure time. Without one, status ZERO_RESULTS and no routes.
 * Times are local times of this JVM's default zone, as the app builds the departure time.
 */
final class DirectionsHandlers {
    private DirectionsHandlers() {
    }

    /** Farthest walk to or from a stop, metres (straight line). */
    static final double MAX_WALK_M = 1000;
    static final double WALK_M_PER_MIN = 80;

    private static final DateTimeFormatter HH_MM = DateTimeFormatter.ofPattern("HH:mm");

    static void routes(Router r, StandInServer s) {
        // Every query parameter but origin, destination and departure_time is ignored: key, mode,
        // alternatives, language and arrival_time change nothing here, though the real service
        // honours them, so the reply is always a transit route.
        r.addOpen("GET", Paths.pattern(Paths.DIRECTIONS), req -> directions(s, req));
    }

    /** One way along a line: its stops and the minutes from the first one. */
    private static final class Run {
        final DataSet.LineData line;
        final List<DataSet.StopData> stops = new ArrayList<>();
        final List<Integer> min = new ArrayList<>();

        Run(DataSet data, DataSet.LineData line, boolean back) {
            this.line = line;
            List<DataSet.Passage> p = new ArrayList<>(line.percorso);
            int last = p.get(p.size() - 1).min;
            if (back)
                Collections.reverse(p);
            for (DataSet.Passage x : p) {
                stops.add(data.stop(x.palina));
                min.add(back ? last - x.min : x.min);
            }
        }
    }

    /** The best trip found: ride on run from stop i to stop j, leaving the first stop at start. */
    private static final class Trip {
        Run run;
        int i, j;
        LocalDateTime start, arrive;
        double walk1, walk2;
    }

    static Reply directions(StandInServer s, Req req) {
        // Only a literal "lat,lng" is understood. A place name, which the real service would
        // geocode, gets INVALID_REQUEST when it has no comma and throws NumberFormatException when
        // it has one.
        double[] from = latLng(req.query.get("origin"));
        double[] to = latLng(req.query.get("destination"));
        if (from == null || to == null) {
            JsonObject out = new JsonObject();
            out.addProperty("status", "INVALID_REQUEST");
            out.addProperty("error_message", "origin e destination sono obbligatori");
            out.add("routes", new JsonArray());
            return Reply.json(out);
        }
        ZoneId zone = ZoneId.systemDefault();
        String time = req.query.get("departure_time");
        // Only epoch seconds are parsed: the real service's "now" throws NumberFormatException
        // here, while an absent or empty value means now.
        LocalDateTime departure = time == null || time.isEmpty() ? LocalDateTime.now(zone)
                : LocalDateTime.ofInstant(Instant.ofEpochSecond(Long.parseLong(time)), zone);

        Trip best = null;
        for (DataSet.LineData line : s.data.network.linee) {
            for (int back = 0; back < (line.ritorno ? 2 : 1); back++) {
                Run run = new Run(s.data, line, back == 1);
                for (int i = 0; i < run.stops.size() - 1; i++) {
                    DataSet.StopData a = run.stops.get(i);
                    double walk1 = FareHandlers.km(from[0], from[1], a.lat, a.lon) * 1000;
                    if (walk1 > MAX_WALK_M)
                        continue;
                    LocalDateTime ready = departure.plusMinutes(walkMinutes(walk1));
                    LocalDateTime start = firstTrip(s.data, line, run.min.get(i), ready);
                    if (start == null)
                        continue;
                    for (int j = i + 1; j < run.stops.size(); j++) {
                        DataSet.StopData b = run.stops.get(j);
                        double walk2 = FareHandlers.km(b.lat, b.lon, to[0], to[1]) * 1000;
                        if (walk2 > MAX_WALK_M)
                            continue;
                        LocalDateTime arrive = start.plusMinutes(run.min.get(j) + walkMinutes(walk2));
                        if (best == null || arrive.isBefore(best.arrive)
                                || arrive.equals(best.arrive) && walk1 + walk2 < best.walk1 + best.walk2) {
                            best = new Trip();
                            best.run = run;
                            best.i = i;
                            best.j = j;
                            best.start = start;
                            best.arrive = arrive;
                            best.walk1 = walk1;
                            best.walk2 = walk2;
                        }
                    }
                }
            }
        }

        JsonObject out = new JsonObject();
        JsonArray routes = new JsonArray();
        if (best != null)
            routes.add(route(s, best, from, to, zone));
        out.addProperty("status", best != null ? "OK" : "ZERO_RESULTS");
        out.add("routes", routes);
        return Reply.json(out);
    }

    /**
     * Start (at the line's first stop) of the first trip that passes the stop offset minutes after
     * starting, at or after ready; searched on ready's day and the next, among the days with a
     * timetable (today and the following giorni_disponibili - 1). Null if none.
     */
    private static LocalDateTime firstTrip(DataSet data, DataSet.LineData line, int offset, LocalDateTime ready) {
        LocalDate today = LocalDate.now(ZoneId.systemDefault());
        LocalTime first = LocalTime.parse(line.dalle), last = LocalTime.parse(line.alle);
        for (LocalDate day = ready.toLocalDate(); !day.isAfter(ready.toLocalDate().plusDays(1)); day = day.plusDays(1)) {
            if (day.isBefore(today) || !day.isBefore(today.plusDays(data.network.giorni_disponibili)))
                continue;
            for (LocalDateTime t = day.atTime(first); !t.isAfter(day.atTime(last)); t = t.plusMinutes(line.ogni))
                if (!t.plusMinutes(offset).isBefore(ready))
                    return t;
        }
        return null;
    }

    private static long walkMinutes(double metres) {
        return (long) Math.ceil(metres / WALK_M_PER_MIN);
    }

    private static JsonObject route(StandInServer s, Trip t, double[] from, double[] to, ZoneId zone) {
        DataSet.StopData a = t.run.stops.get(t.i), b = t.run.stops.get(t.j);
        LocalDateTime board = t.start.plusMinutes(t.run.min.get(t.i));
        LocalDateTime alight = t.start.plusMinutes(t.run.min.get(t.j));
        LocalDateTime leave = board.minusMinutes(walkMinutes(t.walk1));
        String startAddress = address(from), endAddress = address(to);

        List<double[]> ride = new ArrayList<>();
        double rideM = 0;
        for (int k = t.i; k <= t.j; k++) {
            DataSet.StopData x = t.run.stops.get(k);
            if (k > t.i)
                rideM += FareHandlers.km(ride.get(ride.size() - 1)[0], ride.get(ride.size() - 1)[1], x.lat, x.lon) * 1000;
            ride.add(new double[]{x.lat, x.lon});
        }

        JsonArray steps = new JsonArray();
        steps.add(walk("Cammina fino a " + name(s, a), from, new double[]{a.lat, a.lon}, t.walk1));

        // Instructions are plain Italian text, without the HTML markup of the real service,
        // whatever language was asked for.
        JsonObject transit = step("TRANSIT", "Autobus verso " + name(s, t.run.stops.get(t.run.stops.size() - 1)),
                rideM, java.time.Duration.between(board, alight).getSeconds(), ride);
        JsonObject details = new JsonObject();
        details.add("departure_stop", stop(s, a));
        details.add("arrival_stop", stop(s, b));
        details.add("departure_time", time(board, zone));
        details.add("arrival_time", time(alight, zone));
        details.addProperty("headsign", name(s, t.run.stops.get(t.run.stops.size() - 1)));
        details.addProperty("num_stops", t.j - t.i);
        JsonObject line = new JsonObject();
        line.addProperty("name", t.run.line.descrizione);
        line.addProperty("short_name", t.run.line.linea);
        line.addProperty("color", "#" + t.run.line.colore);
        line.addProperty("text_color", "#ffffff");
        JsonObject vehicle = new JsonObject();
        vehicle.addProperty("name", "Autobus");
        vehicle.addProperty("type", "BUS");
        line.add("vehicle", vehicle);
        details.add("line", line);
        transit.add("transit_details", details);
        steps.add(transit);

        steps.add(walk("Cammina fino a " + endAddress, new double[]{b.lat, b.lon}, to, t.walk2));

        List<double[]> all = new ArrayList<>();
        all.add(from);
        all.addAll(ride);
        all.add(to);

        JsonObject leg = new JsonObject();
        leg.addProperty("start_address", startAddress);
        leg.addProperty("end_address", endAddress);
        leg.add("start_location", location(from));
        leg.add("end_location", location(to));
        leg.add("departure_time", time(leave, zone));
        leg.add("arrival_time", time(t.arrive, zone));
        leg.add("distance", distance(t.walk1 + rideM + t.walk2));
        leg.add("duration", duration(java.time.Duration.between(leave, t.arrive).getSeconds()));
        leg.add("steps", steps);
        JsonArray legs = new JsonArray();
        legs.add(leg);

        double n = -90, e = -180, so = 90, w = 180;
        for (double[] p : all) {
            n = Math.max(n, p[0]);
            so = Math.min(so, p[0]);
            e = Math.max(e, p[1]);
            w = Math.min(w, p[1]);
        }
        JsonObject bounds = new JsonObject();
        bounds.add("northeast", location(new double[]{n, e}));
        bounds.add("southwest", location(new double[]{so, w}));

        JsonObject route = new JsonObject();
        route.addProperty("summary", "");
        route.add("bounds", bounds);
        route.add("legs", legs);
        JsonObject overview = new JsonObject();
        // The polylines join the endpoints and stops with straight lines, where the real service
        // follows the streets and the bus path.
        overview.addProperty("points", encode(all));
        route.add("overview_polyline", overview);
        route.add("warnings", new JsonArray());
        route.add("waypoint_order", new JsonArray());
        return route;
    }

    private static JsonObject walk(String text, double[] a, double[] b, double metres) {
        List<double[]> path = new ArrayList<>();
        path.add(a);
        path.add(b);
        return step("WALKING", text, metres, walkMinutes(metres) * 60, path);
    }

    private static JsonObject step(String mode, String text, double metres, long seconds, List<double[]> path) {
        JsonObject o = new JsonObject();
        o.addProperty("travel_mode", mode);
        o.addProperty("html_instructions", text);
        o.add("distance", distance(metres));
        o.add("duration", duration(seconds));
        o.add("start_location", location(path.get(0)));
        o.add("end_location", location(path.get(path.size() - 1)));
        JsonObject poly = new JsonObject();
        poly.addProperty("points", encode(path));
        o.add("polyline", poly);
        return o;
    }

    private static JsonObject stop(StandInServer s, DataSet.StopData x) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name(s, x));
        o.add("location", location(new double[]{x.lat, x.lon}));
        return o;
    }

    /** The stop's name, with its town when that is not the area's main town. */
    private static String name(StandInServer s, DataSet.StopData x) {
        DataSet.Area area = s.data.area(x.bacino);
        return area != null && area.nome.equals(x.comune) ? x.nome : x.nome + ", " + x.comune;
    }

    /** The stand-in knows no street addresses: a point is named by its coordinates. */
    private static String address(double[] p) {
        return String.format(java.util.Locale.ROOT, "%.5f, %.5f", p[0], p[1]);
    }

    private static JsonObject location(double[] p) {
        JsonObject o = new JsonObject();
        o.addProperty("lat", p[0]);
        o.addProperty("lng", p[1]);
        return o;
    }

    private static JsonObject time(LocalDateTime t, ZoneId zone) {
        JsonObject o = new JsonObject();
        o.addProperty("text", t.format(HH_MM));
        o.addProperty("value", t.atZone(zone).toEpochSecond());
        o.addProperty("time_zone", zone.getId());
        return o;
    }

    private static JsonObject distance(double metres) {
        long m = Math.round(metres);
        JsonObject o = new JsonObject();
        o.addProperty("text", m < 1000 ? m + " m" : String.format(java.util.Locale.ITALY, "%.1f km", m / 1000.0));
        o.addProperty("value", m);
        return o;
    }

    private static JsonObject duration(long seconds) {
        long min = (seconds + 59) / 60;
        JsonObject o = new JsonObject();
        o.addProperty("text", min < 60 ? min + " min" : min / 60 + " h " + min % 60 + " min");
        o.addProperty("value", seconds);
        return o;
    }

    /** "lat,lng" as the app sends origin and destination; null if absent. */
    private static double[] latLng(String value) {
        if (value == null || value.indexOf(',') < 0)
            return null;
        String[] p = value.split(",");
        return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
    }

    /** Google's encoded polyline format (1e5 precision). */
    static String encode(List<double[]> points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            encodeValue(lat - lastLat, sb);
            encodeValue(lng - lastLng, sb);
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    private static void encodeValue(long v, StringBuilder sb) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }
}
