/*
 * Part of the stand-in server (StandInServer), which stands in for the company's web services:
 * which of its handlers answers a request.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Route table: method + path regex -> handler. Handler families add their routes with
 * {@link #add} (device id checked) or {@link #addOpen} (no device check).
 */
final class Router {

    interface Handler {
        Reply handle(Req req) throws Exception;
    }

    static final class Route {
        final String method;
        final Pattern path;
        final Handler handler;
        final boolean checkDevice;

        Route(String method, String path, Handler handler, boolean checkDevice) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.handler = handler;
            this.checkDevice = checkDevice;
        }
    }

    private final List<Route> routes = new ArrayList<>();

    /** pathRegex: a regex on the raw path, e.g. from {@link Paths#pattern}. */
    void add(String method, String pathRegex, Handler handler) {
        routes.add(new Route(method, pathRegex, handler, true));
    }

    /** Same as add, but the route is served even to an unknown device id. */
    void addOpen(String method, String pathRegex, Handler handler) {
        routes.add(new Route(method, pathRegex, handler, false));
    }

    /** The matching route with its path groups filled into req; null if none; 405 is signalled by req.wrongMethod. */
    Route find(Req req) {
        for (Route r : routes) {
            Matcher m = r.path.matcher(req.rawPath);
            if (!m.matches())
                continue;
            if (!r.method.equals(req.method)) {
                req.wrongMethod = true;
                continue;
            }
            req.groups.clear();
            for (int i = 1; i <= m.groupCount(); i++)
                req.groups.add(decode(m.group(i), false));
            return r;
        }
        return null;
    }

    static String decode(String s, boolean form) {
        if (s == null)
            return null;
        return URLDecoder.decode(form ? s : s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    /** One request as the handlers see it. */
    static final class Req {
        final String method;
        final String rawPath;
        final Map<String, String> query = new LinkedHashMap<>();
        final Headers headers;
        final String body;
        final List<String> groups = new ArrayList<>();
        boolean wrongMethod;

        Req(String method, String rawPath, String rawQuery, Headers headers, String body) {
            this.method = method;
            this.rawPath = rawPath;
            this.headers = headers;
            this.body = body;
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    if (pair.isEmpty())
                        continue;
                    int eq = pair.indexOf('=');
                    String k = decode(eq < 0 ? pair : pair.substring(0, eq), true);
                    query.putIfAbsent(k, eq < 0 ? "" : decode(pair.substring(eq + 1), true));
                }
            }
        }

        /** Path group i (from 1), decoded. */
        String group(int i) {
            return groups.get(i - 1);
        }

        String header(String name) {
            return headers.getFirst(name);
        }

        /** The device-id header value, or null when the request does not carry it. */
        String deviceId() {
            return header(Paths.HEADER_DEVICE_ID);
        }

        /** Body as a JSON object; an empty body gives an empty object. */
        JsonObject json() {
            if (body == null || body.isBlank())
                return new JsonObject();
            JsonElement e = JsonParser.parseString(body);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }
    }

    /** A reply: status, content type, bytes. */
    static final class Reply {
        static final String JSON = "application/json; charset=UTF-8";
        static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(Object o) {
            return json(200, o);
        }

        static Reply json(int status, Object o) {
            String s = o instanceof JsonElement ? GSON.toJson((JsonElement) o) : GSON.toJson(o);
            return new Reply(status, JSON, s.getBytes(StandardCharsets.UTF_8));
        }

        /** The app's error body: {"errore":{"messaggio":"…"}}. */
        static Reply error(int status, String message) {
            return json(status, Collections.singletonMap("errore", Collections.singletonMap("messaggio", message)));
        }

        static Reply html(String html) {
            return new Reply(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }
}
