/*
 * Turns a Directions reply into a CustomRoute: a list of point paths, one per route, plus display
 * instructions. parse walks routes, then legs, then steps, appending each step's decoded polyline
 * to the route's path. It falls back to the overview polyline when no step has points. For the
 * first route only, it also collects instruction entries, and stepInstruction formats each step as
 * HTML from its text, transit details, distance and duration. decodePoly reads the polyline's
 * alternating latitude and longitude deltas through nextValue, which advances a shared index.
 */
package it.dallania.seta.helpers;

import it.dallania.seta.model.CustomRoute;
import it.dallania.seta.model.RouteInstruction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads a Google Directions API reply. Every route becomes the list of the points of its steps'
 * encoded polylines (the overview polyline when the steps have none). The first route also gives
 * the instructions: per leg the start address ("dot"), each step ("walking" or "bus"), then the
 * end address ("dot").
 */
public class DirectionsParser {

    /**
     * Tags for RouteInstruction: TYPE_DOT marks a leg's start or end address, the others mark a
     * step.
     */
    public static final String TYPE_DOT = "dot";
    public static final String TYPE_WALKING = "walking";
    public static final String TYPE_BUS = "bus";

    /**
     * Throws JSONException when the reply has no "routes" array. A reply without routes (e.g.
     * status ZERO_RESULTS) gives empty lists.
     */
    public CustomRoute parse(JSONObject jObject) throws JSONException {
        // One list per route, in reply order. Each point is a map with "lat" and "lon" strings.
        List<List<HashMap<String, String>>> routes = new ArrayList<>();
        ArrayList<RouteInstruction> instructions = new ArrayList<>();

        JSONArray jRoutes = jObject.getJSONArray("routes");
        for (int i = 0; i < jRoutes.length(); i++) {
            JSONObject jRoute = jRoutes.getJSONObject(i);
            List<HashMap<String, String>> path = new ArrayList<>();

            // optJSONArray gives null for a missing key, and the loop conditions then skip the
            // level.
            JSONArray jLegs = jRoute.optJSONArray("legs");
            for (int j = 0; jLegs != null && j < jLegs.length(); j++) {
                JSONObject jLeg = jLegs.getJSONObject(j);

                // Only the first route feeds the instructions, so alternative routes never mix
                // their steps into the list.
                if (i == 0 && jLeg.has("start_address"))
                    instructions.add(new RouteInstruction(jLeg.optString("start_address"), TYPE_DOT));

                JSONArray jSteps = jLeg.optJSONArray("steps");
                for (int k = 0; jSteps != null && k < jSteps.length(); k++) {
                    JSONObject jStep = jSteps.getJSONObject(k);

                    JSONObject jPolyline = jStep.optJSONObject("polyline");
                    // Steps are appended in order, so the path follows the route from start to
                    // end.
                    if (jPolyline != null)
                        path.addAll(decodePoly(jPolyline.optString("points")));

                    if (i == 0)
                        instructions.add(stepInstruction(jStep));
                }

                if (i == 0 && jLeg.has("end_address"))
                    instructions.add(new RouteInstruction(jLeg.optString("end_address"), TYPE_DOT));
            }

            // The overview is decoded only when no step gave any point.
            if (path.isEmpty()) {
                JSONObject jOverview = jRoute.optJSONObject("overview_polyline");
                if (jOverview != null)
                    path.addAll(decodePoly(jOverview.optString("points")));
            }

            // Added even when empty, so index i of the result matches route i of the reply.
            routes.add(path);
        }

        return new CustomRoute(routes, instructions);
    }

    private RouteInstruction stepInstruction(JSONObject jStep) {
        // The HTML text is kept as it is; each extra part is added after a "<br/>".
        StringBuilder text = new StringBuilder(jStep.optString("html_instructions"));
        // Every mode other than TRANSIT, including a missing one, is tagged as walking.
        String type = "TRANSIT".equals(jStep.optString("travel_mode")) ? TYPE_BUS : TYPE_WALKING;

        JSONObject jTransit = jStep.optJSONObject("transit_details");
        if (jTransit != null) {
            JSONObject jLine = jTransit.optJSONObject("line");
            // short_name is preferred, then name. When neither exists optString gives "", and no
            // line row is added.
            String lineName = jLine != null ? jLine.optString("short_name", jLine.optString("name")) : "";
            if (!lineName.isEmpty())
                text.append("<br/>Linea <b>").append(lineName).append("</b>");
            appendStop(text, "Sali a", jTransit.optJSONObject("departure_stop"), jTransit.optJSONObject("departure_time"));
            appendStop(text, "Scendi a", jTransit.optJSONObject("arrival_stop"), jTransit.optJSONObject("arrival_time"));
            // optInt gives 0 for a missing value, so no stop count is written.
            int numStops = jTransit.optInt("num_stops");
            if (numStops > 0)
                text.append("<br/>").append(numStops).append(numStops == 1 ? " fermata" : " fermate");
        }

        String distance = textOf(jStep.optJSONObject("distance"));
        String duration = textOf(jStep.optJSONObject("duration"));
        // Distance "300 m" and duration "4 min" give "<br/>300 m, 4 min". Duration alone gives
        // "<br/>4 min" with no comma.
        if (!distance.isEmpty() || !duration.isEmpty()) {
            text.append("<br/>").append(distance);
            if (!distance.isEmpty() && !duration.isEmpty()) text.append(", ");
            text.append(duration);
        }

        return new RouteInstruction(text.toString(), type);
    }

    private void appendStop(StringBuilder text, String label, JSONObject jStop, JSONObject jTime) {
        if (jStop == null) return;
        // E.g. "<br/>Sali a: Centrale (10:15)". The time is left out when it has no text.
        text.append("<br/>").append(label).append(": ").append(jStop.optString("name"));
        String time = textOf(jTime);
        if (!time.isEmpty()) text.append(" (").append(time).append(")");
    }

    private String textOf(JSONObject jValue) {
        // A missing object reads as "", which the callers treat as absent.
        return jValue != null ? jValue.optString("text") : "";
    }

    /**
     * Decodes an encoded polyline (Google's algorithm, 1e5 precision) into "lat"/"lon" points.
     */
    private List<HashMap<String, String>> decodePoly(String encoded) {
        List<HashMap<String, String>> poly = new ArrayList<>();
        // A one-element array lets nextValue move the read position shared with this loop.
        int[] index = {0};
        int lat = 0, lng = 0;

        while (index[0] < encoded.length()) {
            lat += nextValue(encoded, index);
            // A latitude without a following longitude is dropped, not emitted as a half point.
            if (index[0] >= encoded.length()) break;
            lng += nextValue(encoded, index);

            HashMap<String, String> point = new HashMap<>();
            // The deltas add up to whole units of 1e-5 degrees, e.g. 3850000 becomes "38.5".
            point.put("lat", Double.toString(lat / 1E5));
            point.put("lon", Double.toString(lng / 1E5));
            poly.add(point);
        }

        return poly;
    }

    /**
     * Reads one signed delta starting at index[0], and moves index[0] past it.
     */
    private int nextValue(String encoded, int[] index) {
        int b, shift = 0, result = 0;
        do {
            // Each character minus 63 gives six bits. The low five are data, least significant
            // group first, and 0x20 means another group follows.
            b = encoded.charAt(index[0]++) - 63;
            result |= (b & 0x1f) << shift;
            shift += 5;
        } while (b >= 0x20 && index[0] < encoded.length());
        // The low bit carries the sign: result 4 gives 2, and result 3 gives ~1, which is -2.
        return (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
    }
}
