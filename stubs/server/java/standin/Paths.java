package standin;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every URL path the stand-in serves, in one place. The values mirror the app's ws_* strings in
 * src/main/res/values/strings.xml (endpoint root + service template); keep them in step.
 */
final class Paths {
    private Paths() {
    }

    static final int PORT = 18765;
    /** What the app's strings call the host; absolute URLs in replies start with it. */
    static final String BASE = "http://localhost:" + PORT;

    // Roots (ws_app_seta_endpoint, ws_seta_endpoint, ws_app_seta_user_endpoint, ricarica/bonus bases, directions, bus page)
    static final String APP = "/app/";
    static final String WEB = "/web/";
    static final String USER = "/user";
    static final String RICARICA = "/ricarica/";
    static final String RICARICA_PC = "/ricarica_pc/";
    static final String BONUS = "/bonus/";
    static final String BONUS_PC = "/bonus_pc/";
    static final String DIRECTIONS = "/directions/json";
    static final String WHERE_IS_THE_BUS = "/whereisthebus/";

    /** ws_app_seta_header_key_device_id */
    static final String HEADER_DEVICE_ID = "X-Device-Id";
    /** Query name in webviewParameter_id_dispositivo ("?id_dispositivo=") that WebViewActivity appends. */
    static final String WEBVIEW_DEVICE_PARAM = "id_dispositivo";

    // App API (after APP)
    static final String DEVICE_ID = APP + "dispositivo";
    static final String STRUCTURE = APP + "struttura/%s";
    static final String LEGEND_REAL_TIME = APP + "legenda/temporeale";
    static final String LEGEND_FULL_TIME = APP + "legenda/programmati";

    // Served by the stand-in itself: pages for webview sections, icons (PNG)
    static final String PAGES = "/pages/%s";
    static final String ICONS = "/icons/%s.png";

    private static final Pattern PLACEHOLDER = Pattern.compile("%(\\d+\\$)?s");

    /**
     * Regex for the path part of a template: each %s / %n$s becomes a group matching one path
     * segment, the rest is literal. A template whose %s sits in the query must be routed on its
     * path part and read the value from the query.
     */
    static String pattern(String template) {
        int q = template.indexOf('?');
        String path = q < 0 ? template : template.substring(0, q);
        StringBuilder sb = new StringBuilder();
        Matcher m = PLACEHOLDER.matcher(path);
        int last = 0;
        while (m.find()) {
            sb.append(Pattern.quote(path.substring(last, m.start()))).append("([^/]*)");
            last = m.end();
        }
        if (last < path.length())
            sb.append(Pattern.quote(path.substring(last)));
        return sb.toString();
    }
}
