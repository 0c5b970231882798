/*
 * Part of the stand-in server (StandInServer): stands in for the company's user API (tokens,
 * password reset, the user, the ticket check) and for the outside identity provider's sign-in page.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import standin.Router.Reply;
import standin.Router.Req;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Collections;
import java.util.Locale;

/**
 * The user API under ws_app_seta_user_endpoint: OAuth tokens (password and refresh grants), the
 * identity-provider sign-in stand-in, password reset, the user itself, the ticket check. Errors
 * carry the app's GenericErrorModel body {"message":"…"}.
 * <p>
 * Tokens: random strings; an access token lives {@link State#accessTokenLifetimeMs}, a refresh token
 * {@link #REFRESH_TOKEN_LIFETIME_MS} and serves once (a refresh issues a new pair).
 */
final class UserHandlers {
    private UserHandlers() {
    }

    static final long ACCESS_TOKEN_LIFETIME_MS = 60 * 60 * 1000L;
    static final long REFRESH_TOKEN_LIFETIME_MS = 30 * 24 * 60 * 60 * 1000L;

    private static final SecureRandom RANDOM = new SecureRandom();

    static void routes(Router r, StandInServer s) {
        seed(s);
        r.addOpen("POST", Paths.pattern(Paths.OAUTH_TOKEN), req -> token(s, req));
        r.addOpen("GET", Paths.pattern(Paths.USER_ME), req -> getUser(s, req));
        r.addOpen("PUT", Paths.pattern(Paths.USER_ME), req -> putUser(s, req));
        r.addOpen("DELETE", Paths.pattern(Paths.USER_ME), req -> deleteUser(s, req));
        r.addOpen("POST", Paths.pattern(Paths.PASSWORD_FORGOT), req -> forgotPassword(s, req));
        r.addOpen("GET", Paths.pattern(Paths.SPID_PAGE), req -> spidPage(s));
        r.addOpen("POST", Paths.pattern(Paths.SPID_LOGIN), req -> spidLogin(s, req));
        r.addOpen("POST", Paths.pattern(Paths.SPID_SIGNUP), req -> spidSignup(s, req));
        r.addOpen("POST", Paths.pattern(Paths.TICKET_CHECK), req -> checkTicket(s, req));
    }

    /** Fills the user store from users.json (at start and after a reset). */
    static void seed(StandInServer s) {
        for (DataSet.User u : s.data.users.utenti) {
            DataSet.User copy = new DataSet.User();
            copy.id = u.id;
            copy.email = u.email;
            copy.password = u.password;
            copy.nome = u.nome;
            copy.cognome = u.cognome;
            copy.codice_fiscale = u.codice_fiscale;
            s.state.users.put(key(u.email), copy);
        }
    }

    // ---- for every Bearer endpoint ----

    /**
     * E-mail of the user whose valid, unexpired access token the request carries as
     * "Authorization: Bearer …"; null otherwise (the caller answers {@link #unauthenticated()}).
     */
    static String userOf(StandInServer s, Req req) {
        String auth = req.header("Authorization");
        if (auth == null || !auth.startsWith("Bearer "))
            return null;
        State.Token t = s.state.accessTokens.get(auth.substring("Bearer ".length()).trim());
        if (t == null || t.expires <= System.currentTimeMillis() || !s.state.users.containsKey(key(t.email)))
            return null;
        return t.email;
    }

    /** 401: missing, unknown or expired access token. */
    static Reply unauthenticated() {
        return message(401, "Unauthenticated.");
    }

    /** An error in the app's GenericErrorModel form. */
    static Reply message(int status, String message) {
        return Reply.json(status, Collections.singletonMap("message", message));
    }

    static String key(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    // ---- tokens ----

    /** POST /oauth/token: grant_type password (username, password) or refresh_token. */
    static Reply token(StandInServer s, Req req) {
        JsonObject body = req.json();
        String grant = str(body, "grant_type");
        if ("password".equals(grant)) {
            DataSet.User u = s.state.users.get(key(str(body, "username")));
            if (u == null || u.password == null || !u.password.equals(str(body, "password")))
                return message(400, "Le credenziali inserite non sono corrette.");
            return Reply.json(issue(s, u.email));
        }
        if ("refresh_token".equals(grant)) {
            String refresh = str(body, "refresh_token");
            State.Token t = refresh == null ? null : s.state.refreshTokens.remove(refresh);
            if (t == null || t.expires <= System.currentTimeMillis() || !s.state.users.containsKey(key(t.email)))
                return message(401, "Il refresh token non è valido.");
            return Reply.json(issue(s, t.email));
        }
        return message(400, "Tipo di autorizzazione non supportato.");
    }

    /** A new access and refresh token for the user, as the token endpoint answers. */
    static JsonObject issue(StandInServer s, String email) {
        long now = System.currentTimeMillis();
        long lifetime = s.state.accessTokenLifetimeMs;
        String access = randomToken();
        String refresh = randomToken();
        s.state.accessTokens.put(access, new State.Token(email, now + lifetime));
        s.state.refreshTokens.put(refresh, new State.Token(email, now + REFRESH_TOKEN_LIFETIME_MS));
        JsonObject out = new JsonObject();
        out.addProperty("token_type", "Bearer");
        out.addProperty("expires_in", lifetime / 1000);
        out.addProperty("access_token", access);
        out.addProperty("refresh_token", refresh);
        return out;
    }

    private static String randomToken() {
        byte[] b = new byte[32];
        RANDOM.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    /** Drops every token of the user (account deleted). */
    static void revokeAll(StandInServer s, String email) {
        s.state.accessTokens.values().removeIf(t -> key(t.email).equals(key(email)));
        s.state.refreshTokens.values().removeIf(t -> key(t.email).equals(key(email)));
    }

    // ---- the user ----

    static Reply getUser(StandInServer s, Req req) {
        String email = userOf(s, req);
        if (email == null)
            return unauthenticated();
        return Reply.json(data(userJson(s, s.state.users.get(key(email)))));
    }

    /** PUT /v1/user {nome, cognome}: both required. */
    static Reply putUser(StandInServer s, Req req) {
        String email = userOf(s, req);
        if (email == null)
            return unauthenticated();
        JsonObject body = req.json();
        String nome = str(body, "nome");
        String cognome = str(body, "cognome");
        if (nome == null || nome.isBlank() || cognome == null || cognome.isBlank())
            return message(422, "Nome e cognome sono obbligatori.");
        DataSet.User u = s.state.users.get(key(email));
        u.nome = nome.trim();
        u.cognome = cognome.trim();
        return Reply.json(data(userJson(s, u)));
    }

    /** DELETE /v1/user: the account and its tokens are gone. */
    static Reply deleteUser(StandInServer s, Req req) {
        String email = userOf(s, req);
        if (email == null)
            return unauthenticated();
        s.state.users.remove(key(email));
        revokeAll(s, email);
        return message(200, "Account eliminato.");
    }

    static JsonObject userJson(StandInServer s, DataSet.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("email", u.email);
        o.addProperty("nome", u.nome);
        o.addProperty("cognome", u.cognome);
        o.addProperty("carrello", cartCount(s, u.email));
        return o;
    }

    /** Items in the user's cart (the shop keeps the carts). */
    static int cartCount(StandInServer s, String email) {
        return ShopHandlers.cartCount(s, email);
    }

    private static JsonObject data(JsonObject o) {
        JsonObject out = new JsonObject();
        out.add("data", o);
        return out;
    }

    // ---- password reset ----

    /** POST /v1/password/forgot {email}: a known address is sent the reset link. */
    static Reply forgotPassword(StandInServer s, Req req) {
        String email = str(req.json(), "email");
        DataSet.User u = s.state.users.get(key(email));
        if (u == null)
            return message(404, "Nessun utente registrato con questo indirizzo e-mail.");
        s.state.passwordResets.add(u.email);
        return message(200, "Ti abbiamo inviato per e-mail il link per reimpostare la password.");
    }

    // ---- identity provider stand-in ----

    /**
     * The sign-in page: one link per identity, each to the callback with a fresh payload that stands
     * for that identity's assertion.
     */
    static Reply spidPage(StandInServer s) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html lang=\"it\"><head><meta charset=\"utf-8\">"
                + "<title>Accedi con la tua identità digitale</title></head><body><h1>Scegli la tua identità</h1><ul>");
        for (DataSet.Identity id : s.data.users.identita_spid) {
            String payload = randomToken();
            s.state.spidPayloads.put(payload, id);
            html.append("<li><a href=\"").append(Paths.BASE).append(Paths.SPID_CALLBACK).append("?payload=").append(payload)
                    .append("\">").append(esc(id.nome + " " + id.cognome)).append(" (").append(id.codice_fiscale).append(")</a></li>");
        }
        return Reply.html(html.append("</ul></body></html>").toString());
    }

    /** POST /v1/spid/login {payload}: tokens of the user with that fiscal code; 404 = not registered yet. */
    static Reply spidLogin(StandInServer s, Req req) {
        DataSet.Identity id = s.state.spidPayloads.get(String.valueOf(str(req.json(), "payload")));
        if (id == null)
            return message(401, "Accesso non valido, riprova.");
        DataSet.User u = byFiscalCode(s, id.codice_fiscale);
        if (u == null)
            return message(404, "Utente non registrato.");
        return Reply.json(issue(s, u.email));
    }

    /** POST /v1/spid/signup {payload, privacy_policy, data_processing}: both consents are required. */
    static Reply spidSignup(StandInServer s, Req req) {
        JsonObject body = req.json();
        DataSet.Identity id = s.state.spidPayloads.get(String.valueOf(str(body, "payload")));
        if (id == null)
            return message(401, "Accesso non valido, riprova.");
        if (!flag(body, "privacy_policy") || !flag(body, "data_processing"))
            return message(422, "Per registrarti devi accettare l'informativa privacy e il trattamento dei dati.");
        if (byFiscalCode(s, id.codice_fiscale) != null || s.state.users.containsKey(key(id.email)))
            return message(409, "Utente già registrato.");
        DataSet.User u = new DataSet.User();
        synchronized (s.state.users) {
            int max = 0;
            for (DataSet.User other : s.state.users.values())
                max = Math.max(max, other.id);
            u.id = max + 1;
            u.email = id.email;
            u.nome = id.nome;
            u.cognome = id.cognome;
            u.codice_fiscale = id.codice_fiscale;
            s.state.users.put(key(u.email), u);
        }
        return Reply.json(issue(s, u.email));
    }

    private static DataSet.User byFiscalCode(StandInServer s, String cf) {
        for (DataSet.User u : s.state.users.values())
            if (cf != null && cf.equalsIgnoreCase(u.codice_fiscale))
                return u;
        return null;
    }

    // ---- ticket check (no Authorization) ----

    /**
     * POST /v1/ticket/check {serial_number} or {card_data: Base64 of the scanned QR code, which holds
     * the serial}. Always 200: errorCode OK with the ticket's info, or INVALID_ARGUMENT for a serial
     * or code no ticket has. A sold ticket is valid from its sale for its minutes: ACTIVE, then
     * EXPIRED; the serial of a cancelled purchase is DELETED.
     */
    static Reply checkTicket(StandInServer s, Req req) {
        JsonObject body = req.json();
        String serial = str(body, "serial_number");
        String card = str(body, "card_data");
        if (card != null) {
            try {
                serial = new String(Base64.getDecoder().decode(card), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                serial = null;
            }
        }
        JsonObject info = serial == null ? null : ticketInfo(s, serial);
        JsonObject out = new JsonObject();
        if (info == null) {
            out.addProperty("errorCode", "INVALID_ARGUMENT");
            out.addProperty("message", "Titolo di viaggio non trovato");
            return Reply.json(out);
        }
        JsonArray list = new JsonArray();
        list.add(info);
        out.addProperty("errorCode", "OK");
        out.addProperty("message", "OK");
        out.add("info", list);
        return Reply.json(out);
    }

    private static JsonObject ticketInfo(StandInServer s, String serial) {
        JsonObject t = s.state.tickets.get(serial);
        if (t != null) {
            OffsetDateTime sale = shopTime(str(t, "data_ora_acquisto"));
            OffsetDateTime end = shopTime(str(t, "scadenza"));
            JsonObject info = new JsonObject();
            info.addProperty("fareDescription", str(t, "titolo_titolo_viaggio"));
            info.addProperty("serialNumber", serial);
            info.addProperty("saleDT", iso(sale));
            info.addProperty("status", OffsetDateTime.now().isBefore(end) ? "ACTIVE" : "EXPIRED");
            info.addProperty("validityStartDT", iso(sale));
            info.addProperty("validityEndDT", iso(end));
            info.addProperty("endValidityDateTime", iso(end));
            return info;
        }
        for (DataSet.Purchase p : s.data.users.acquisti) {
            if (ShopHandlers.paid(p))
                continue;
            for (DataSet.PurchaseRow r : p.righe) {
                if (!serial.equals(r.serial_number))
                    continue;
                OffsetDateTime sale = shopTime(ShopHandlers.date(ShopHandlers.boughtAt(s, p)));
                JsonObject info = new JsonObject();
                info.addProperty("fareDescription", ShopHandlers.sellable(s, r.tariffa).title());
                info.addProperty("serialNumber", serial);
                info.addProperty("saleDT", iso(sale));
                info.addProperty("status", "DELETED");
                return info;
            }
        }
        return null;
    }

    private static String iso(OffsetDateTime t) {
        return t.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
    }

    /** The shop's "yyyy-MM-dd HH:mm:ss" (Italian time) as ISO-8601 with its offset. */
    private static OffsetDateTime shopTime(String shopDate) {
        return LocalDateTime.parse(shopDate, ShopHandlers.DATE_TIME).atZone(ShopHandlers.ITALY).toOffsetDateTime();
    }

    // ---- JSON helpers ----

    static String str(JsonObject o, String name) {
        return o.has(name) && o.get(name).isJsonPrimitive() ? o.get(name).getAsString() : null;
    }

    private static boolean flag(JsonObject o, String name) {
        return o.has(name) && o.get(name).isJsonPrimitive() && o.get(name).getAsBoolean();
    }

    private static String esc(String t) {
        return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
