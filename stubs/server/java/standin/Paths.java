/*
 * Part of the stand-in server (StandInServer): the URL paths of the company's web services that it
 * stands in for.
 */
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

    // Settings (after APP): favourite area and stops per device, notifications per area and line
    static final String FAVOURITE_AREA = APP + "preferiti/bacino";
    static final String FAVOURITE_STOPS = APP + "preferiti/fermate";
    /** ws_app_seta_url_opt_key_area: the optional area query key of FAVOURITE_STOPS. */
    static final String AREA_QUERY_KEY = "bacino";
    static final String NOTIFICATION_AREAS = APP + "notifiche/bacini";
    static final String NOTIFICATION_LINES = APP + "notifiche/linee/%s";
    /** Area, departure name, arrival name, departure lat, lng, arrival lat, lng (AppDallaNia_Pricing's order). */
    static final String PRICING = APP + "tariffe/%1$s/%2$s/%3$s/%4$s/%5$s/%6$s/%7$s";

    // Stops and timetables (after APP): stops near a point (a stop: + "?palina=" query), in a
    // rectangle (sw lat, sw lng, ne lat, ne lng), of an area; real-time departures of a stop (list:
    // palina in the query; map popup: in the path); scheduled departures of a stop for a date
    // (yyyyMMdd) and a window (HHmm, HHmm)
    static final String STOPS_NEAR = APP + "fermate/vicine/%1$s/%2$s";
    static final String STOPS_RECTANGLE = APP + "fermate/rettangolo/%1$s/%2$s/%3$s/%4$s";
    static final String STOPS_AREA = APP + "fermate/bacino/%s";
    static final String REAL_TIME_LIST = APP + "orari/temporeale/lista?palina=%s";
    static final String REAL_TIME_POPUP = APP + "orari/temporeale/fumetto/%s";
    static final String FULL_TIMETABLE = APP + "orari/programmati/fermata/%s/%s/%s/%s";
    /** baseUrlEWhereIsTheBus + a bus number: the page showing where that bus is. */
    static final String BUS_PAGE = WHERE_IS_THE_BUS + "%s";

    // Web services (after WEB): points of sale inside the bounds given in the query
    static final String RESALES = WEB + "rivendite";
    static final String TICKET_OFFICES = WEB + "biglietterie";
    static final String ATMS = WEB + "bancomat";
    /** Query keys of the bounds (ws_web_seta_resales_key_*). */
    static final String KEY_NE_LAT = "nelat", KEY_NE_LNG = "nelng", KEY_SW_LAT = "swlat", KEY_SW_LNG = "swlng";

    // User API (after USER; the paths the activities append to ws_app_seta_user_endpoint)
    static final String OAUTH_TOKEN = USER + "/oauth/token";
    static final String USER_ME = USER + "/v1/user";
    static final String PASSWORD_FORGOT = USER + "/v1/password/forgot";
    static final String SPID_LOGIN = USER + "/v1/spid/login";
    static final String SPID_SIGNUP = USER + "/v1/spid/signup";
    static final String TICKET_CHECK = USER + "/v1/ticket/check";
    /** Identity-provider stand-in: the sign-in page LoginActivity opens, and the callback it waits for. */
    static final String SPID_PAGE = USER + "/spid/login";
    static final String SPID_CALLBACK = USER + "/spid/callback";

    // Fine payment service (ws_paga_sanzioni_base_url + the methods the app appends) and the
    // billing stand-in it hands payments to: its page, and the return address the page leads to
    static final String FINES = "/sanzioni/";
    static final String FINE_SEARCH = FINES + "json/CercaVerbale";
    static final String FINE_START_PAYMENT = FINES + "json/AvviaPagamento";
    static final String FINE_OUTCOME = FINES + "json/PagaVerbale";
    static final String FINE_BILLING_PAGE = FINES + "pagamento/%s";
    static final String FINE_BILLING_RETURN_KO = FINES + "ritorno/setapagasanzioniko.it";

    // Shop (user API, Bearer): sellable tariffs, cart, purchases and their rows (tickets)
    static final String TARIFFS_SELLABLE = USER + "/v1/tariffs/sellables/complete";
    static final String CART = USER + "/v2/cart";
    static final String PURCHASES = USER + "/v1/purchases";
    static final String PURCHASE = USER + "/v1/purchases/%s";
    static final String PURCHASE_ROWS_ACTIVE = USER + "/v1/purchases/rows/active";
    static final String PURCHASE_ROW = USER + "/v1/purchases/rows/%s";

    // Top-up service: the methods the app appends to RICARICA or RICARICA_PC (verifica_carta_method,
    // seleziona_tipo_method, verifica_coupon_method, get_canali_pagamento_method,
    // acquista_ricarica_method), the channel images (paths relative to the base), and the billing
    // stand-in's payment page
    static final String TOPUP_CARD = "verificaCarta";
    static final String TOPUP_CONTRACTS = "selezionaTipo";
    static final String TOPUP_COUPON = "verificaCoupon";
    static final String TOPUP_CHANNELS = "getCanaliPagamento";
    static final String TOPUP_PURCHASE = "acquistaRicarica";
    static final String TOPUP_CHANNEL_IMAGE = "img/%s.png";
    static final String TOPUP_BILLING_PAGE = "/pagamento/ricarica/%s";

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
