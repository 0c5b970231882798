/*
 * Part of the stand-in server (StandInServer): stands in for the company's e-commerce API (sellable
 * tariffs, cart, purchases and their tickets).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import standin.Router.Reply;
import standin.Router.Req;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The shop under ws_app_seta_user_endpoint, for the user of the Bearer token
 * ({@link UserHandlers#userOf}; 401 without one): sellable tariffs for a route or all of them, the
 * cart, the purchases and their rows (the tickets, with a QR image). Errors in the app's
 * GenericErrorModel form.
 * <p>
 * Sellable tariff: one fare of an area for a number of zones crossed; id = fare id + zones (1101 =
 * fare 1100 for one zone), price and minutes from the fare's costi/minuti. For a route the zones
 * come from the coordinates as for pricing ({@link FareHandlers#zone}).
 * <p>
 * Nothing in the app pays the cart, so the purchases are the data set's (users.json acquisti),
 * dated back from {@link State#purchasesDatedAt}. A row of a paid purchase is a ticket, valid from
 * the purchase for its tariff's minutes (scadenza); the active ones are those not yet expired.
 * Lists are newest first, {@value #PER_PAGE} a page, with meta {current_page, last_page, per_page,
 * total}.
 */
final class ShopHandlers {
    private ShopHandlers() {
    }

    static final int PER_PAGE = 5;
    static final ZoneId ITALY = ZoneId.of("Europe/Rome");
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String ACTIVE = "Attivo", EXPIRED = "Scaduto";

    static void routes(Router r, StandInServer s) {
        seed(s);
        r.addOpen("POST", Paths.pattern(Paths.TARIFFS_SELLABLE), req -> sellables(s, req));
        r.addOpen("GET", Paths.pattern(Paths.CART), req -> cart(s, req));
        r.addOpen("POST", Paths.pattern(Paths.CART), req -> changeCart(s, req, true));
        r.addOpen("DELETE", Paths.pattern(Paths.CART), req -> changeCart(s, req, false));
        r.addOpen("GET", Paths.pattern(Paths.PURCHASES), req -> purchases(s, req));
        r.addOpen("GET", Paths.pattern(Paths.PURCHASE_ROWS_ACTIVE), req -> activeRows(s, req));
        r.addOpen("GET", Paths.pattern(Paths.PURCHASE_ROW), req -> row(s, req));
        r.addOpen("GET", Paths.pattern(Paths.PURCHASE), req -> purchase(s, req));
    }

    /** Dates the data set's purchases from now and puts their tickets in the sold tickets (at start and after a reset). */
    static void seed(StandInServer s) {
        s.state.purchasesDatedAt = System.currentTimeMillis();
        for (DataSet.Purchase p : s.data.users.acquisti)
            if (paid(p))
                for (DataSet.PurchaseRow r : p.righe)
                    s.state.tickets.put(r.serial_number, ticket(s, p, r));
    }

    // ---- sellable tariffs ----

    /** One fare of an area for a number of zones crossed. */
    static final class Sellable {
        final DataSet.Area area;
        final DataSet.Fare fare;
        final int zones;

        Sellable(DataSet.Area area, DataSet.Fare fare, int zones) {
            this.area = area;
            this.fare = fare;
            this.zones = zones;
        }

        int id() {
            return fare.id + zones;
        }

        String cost() {
            return fare.costi.get(zones - 1);
        }

        int minutes() {
            return fare.minuti.get(zones - 1);
        }

        String title() {
            return fare.titolo + " - " + area.nome;
        }
    }

    static Sellable sellable(StandInServer s, int id) {
        for (DataSet.Area a : s.data.network.aree)
            for (DataSet.Fare f : a.tariffe)
                if (id - f.id >= 1 && id - f.id <= f.costi.size())
                    return new Sellable(a, f, id - f.id);
        return null;
    }

    static JsonObject tariff(Sellable t, int position) {
        JsonObject o = new JsonObject();
        o.addProperty("id", t.id());
        o.addProperty("titolo_ecommerce", t.title());
        o.addProperty("sottotitolo_ecommerce", String.format(t.fare.sottotitolo, t.minutes()));
        o.addProperty("costo", t.cost());
        o.addProperty("colonna", t.zones);
        o.addProperty("posizione", position);
        o.addProperty("minuti_validita", t.minutes());
        o.addProperty("n_zone_attraversate", t.zones);
        return o;
    }

    /**
     * POST /v1/tariffs/sellables/complete. An empty body: every sellable tariff of every area. A
     * route {bacino, lat/lng_partenza, lat/lng_arrivo, partenza, arrivo}: the zone of each end, and the
     * area's fares for the zones crossed; an end outside the zones gives no tariffs and the
     * out-of-network message.
     */
    static Reply sellables(StandInServer s, Req req) {
        if (UserHandlers.userOf(s, req) == null)
            return UserHandlers.unauthenticated();
        JsonObject out = new JsonObject();
        JsonArray tariffe = new JsonArray();
        if (req.body == null || req.body.isBlank()) {
            for (DataSet.Area a : s.data.network.aree)
                for (DataSet.Fare f : a.tariffe)
                    for (int z = 1; z <= f.costi.size(); z++)
                        tariffe.add(tariff(new Sellable(a, f, z), tariffe.size()));
            out.add("tariffe", tariffe);
            return Reply.json(out);
        }
        JsonObject body = req.json();
        DataSet.Area area = s.data.area(UserHandlers.str(body, "bacino"));
        if (area == null)
            return UserHandlers.message(422, "Bacino non valido.");
        Double latFrom = number(body, "lat_partenza"), lngFrom = number(body, "lng_partenza");
        Double latTo = number(body, "lat_arrivo"), lngTo = number(body, "lng_arrivo");
        if (latFrom == null || lngFrom == null || latTo == null || lngTo == null)
            return UserHandlers.message(422, "Indica la partenza e l'arrivo.");
        DataSet.Zone from = FareHandlers.zone(area, latFrom, lngFrom);
        DataSet.Zone to = FareHandlers.zone(area, latTo, lngTo);
        out.add("partenza", place(from, UserHandlers.str(body, "partenza")));
        out.add("arrivo", place(to, UserHandlers.str(body, "arrivo")));
        if (from != null && to != null) {
            int crossed = Math.abs(from.numero - to.numero) + 1;
            for (DataSet.Fare f : area.tariffe)
                if (crossed <= f.costi.size())
                    tariffe.add(tariff(new Sellable(area, f, crossed), tariffe.size()));
            out.addProperty("messaggio_zone", crossed == 1 ? "1 zona attraversata" : crossed + " zone attraversate");
        } else {
            out.addProperty("messaggio_zone", s.data.network.fuori_rete.messaggio + " " + s.data.network.fuori_rete.email);
        }
        out.add("tariffe", tariffe);
        out.addProperty("note", area.note_tariffe);
        return Reply.json(out);
    }

    private static JsonObject place(DataSet.Zone zone, String address) {
        JsonObject o = new JsonObject();
        o.addProperty("zona", zone == null ? "-" : String.valueOf(zone.numero));
        o.addProperty("zona_nome", zone == null ? "fuori rete" : zone.nome);
        o.addProperty("indirizzo", address == null ? "" : address);
        return o;
    }

    private static Double number(JsonObject o, String name) {
        String v = UserHandlers.str(o, name);
        try {
            return v == null ? null : Double.valueOf(v.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---- cart ----

    static Map<Integer, Integer> cartOf(StandInServer s, String email) {
        return s.state.carts.computeIfAbsent(UserHandlers.key(email), k -> new LinkedHashMap<>());
    }

    /** Tickets in the user's cart (the sum of the quantities). */
    static int cartCount(StandInServer s, String email) {
        Map<Integer, Integer> c = cartOf(s, email);
        synchronized (c) {
            int n = 0;
            for (int q : c.values())
                n += q;
            return n;
        }
    }

    /** GET /v2/cart: CartResponseModel, a row per tariff with its quantity; meta.count as {@link #cartCount}. */
    static Reply cart(StandInServer s, Req req) {
        String email = UserHandlers.userOf(s, req);
        if (email == null)
            return UserHandlers.unauthenticated();
        Map<Integer, Integer> c = cartOf(s, email);
        JsonArray data = new JsonArray();
        synchronized (c) {
            for (Map.Entry<Integer, Integer> e : c.entrySet()) {
                Sellable t = sellable(s, e.getKey());
                JsonObject item = new JsonObject();
                item.addProperty("id_titolo_viaggio", t.id());
                item.addProperty("quantita", e.getValue());
                item.addProperty("n_zone_attraversate", t.zones);
                item.addProperty("prezzo", t.cost());
                item.addProperty("minuti_validita", t.minutes());
                item.addProperty("descrizione", t.title());
                data.add(item);
            }
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("count", cartCount(s, email));
        JsonObject out = new JsonObject();
        out.add("data", data);
        out.add("meta", meta);
        return Reply.json(out);
    }

    /**
     * POST /v2/cart {tariffs:[{id, amount}]} adds the amounts of sellable tariffs; DELETE with the same
     * body takes them away (a row that reaches 0 leaves the cart). All or nothing; replies
     * AddToCartResponseModel {carrello: tickets now in the cart}.
     */
    static Reply changeCart(StandInServer s, Req req, boolean add) {
        String email = UserHandlers.userOf(s, req);
        if (email == null)
            return UserHandlers.unauthenticated();
        JsonObject body = req.json();
        JsonArray items = body.has("tariffs") && body.get("tariffs").isJsonArray() ? body.getAsJsonArray("tariffs") : new JsonArray();
        if (items.size() == 0)
            return UserHandlers.message(422, "Nessun biglietto indicato.");
        Map<Integer, Integer> change = new LinkedHashMap<>();
        for (JsonElement e : items) {
            JsonObject item = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            Double id = number(item, "id"), amount = number(item, "amount");
            if (id == null || amount == null || amount < 1)
                return UserHandlers.message(422, "Quantità non valida.");
            if (sellable(s, id.intValue()) == null)
                return UserHandlers.message(422, "Biglietto non in vendita.");
            change.merge(id.intValue(), amount.intValue(), Integer::sum);
        }
        Map<Integer, Integer> c = cartOf(s, email);
        synchronized (c) {
            if (!add)
                for (int id : change.keySet())
                    if (!c.containsKey(id))
                        return UserHandlers.message(404, "Biglietto non presente nel carrello.");
            for (Map.Entry<Integer, Integer> e : change.entrySet()) {
                int q = c.getOrDefault(e.getKey(), 0) + (add ? e.getValue() : -e.getValue());
                if (q > 0)
                    c.put(e.getKey(), q);
                else
                    c.remove(e.getKey());
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("carrello", cartCount(s, email));
        return Reply.json(out);
    }

    // ---- purchases and tickets ----

    static boolean paid(DataSet.Purchase p) {
        return p.codice_pagamento != null && !p.codice_pagamento.isEmpty();
    }

    static long boughtAt(StandInServer s, DataSet.Purchase p) {
        return s.state.purchasesDatedAt - p.minuti_fa * 60_000L;
    }

    static String date(long epochMs) {
        return DATE_TIME.format(Instant.ofEpochMilli(epochMs).atZone(ITALY));
    }

    /** A sold ticket as kept in {@link State#tickets}. */
    static JsonObject ticket(StandInServer s, DataSet.Purchase p, DataSet.PurchaseRow r) {
        Sellable t = sellable(s, r.tariffa);
        long bought = boughtAt(s, p);
        JsonObject o = new JsonObject();
        o.addProperty("id", r.id);
        o.addProperty("utente", p.utente);
        o.addProperty("titolo_titolo_viaggio", t.title());
        o.addProperty("n_zone_attraversate", t.zones);
        o.addProperty("minuti_validita", t.minutes());
        o.addProperty("serial_number", r.serial_number);
        o.addProperty("codice_pagamento", p.codice_pagamento);
        o.addProperty("data_ora_acquisto", date(bought));
        o.addProperty("scadenza", date(bought + t.minutes() * 60_000L));
        return o;
    }

    static boolean expired(StandInServer s, DataSet.Purchase p, DataSet.PurchaseRow r) {
        return boughtAt(s, p) + sellable(s, r.tariffa).minutes() * 60_000L <= System.currentTimeMillis();
    }

    static String rowState(StandInServer s, DataSet.Purchase p, DataSet.PurchaseRow r) {
        return !paid(p) ? p.stato : expired(s, p, r) ? EXPIRED : ACTIVE;
    }

    /** The user's purchases, newest first. */
    static List<DataSet.Purchase> purchasesOf(StandInServer s, String email) {
        List<DataSet.Purchase> out = new ArrayList<>();
        for (DataSet.Purchase p : s.data.users.acquisti)
            if (UserHandlers.key(p.utente).equals(UserHandlers.key(email)))
                out.add(p);
        out.sort(Comparator.comparingInt(p -> p.minuti_fa));
        return out;
    }

    static String amount(StandInServer s, DataSet.Purchase p) {
        BigDecimal sum = BigDecimal.ZERO;
        for (DataSet.PurchaseRow r : p.righe)
            sum = sum.add(new BigDecimal(sellable(s, r.tariffa).cost()));
        return sum.setScale(2).toPlainString();
    }

    /** GET /v1/purchases?page=N: PurchasedResponseModel. */
    static Reply purchases(StandInServer s, Req req) {
        String email = UserHandlers.userOf(s, req);
        if (email == null)
            return UserHandlers.unauthenticated();
        List<JsonObject> all = new ArrayList<>();
        for (DataSet.Purchase p : purchasesOf(s, email)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", p.id);
            o.addProperty("data_ora_acquisto", date(boughtAt(s, p)));
            o.addProperty("codice_pagamento", p.codice_pagamento);
            o.addProperty("importo", amount(s, p));
            o.addProperty("stato", p.stato);
            all.add(o);
        }
        return Reply.json(page(all, req));
    }

    /** GET /v1/purchases/{id}: PurchaseDetailResponseModel; 404 for a purchase that is not the user's. */
    static Reply purchase(StandInServer s, Req req) {
        String email = UserHandlers.userOf(s, req);
        if (email == null)
            return UserHandlers.unauthenticated();
        for (DataSet.Purchase p : purchasesOf(s, email)) {
            if (!String.valueOf(p.id).equals(req.group(1)))
                continue;
            DataSet.User u = s.state.users.get(UserHandlers.key(email));
            JsonObject o = new JsonObject();
            o.addProperty("nome", u.nome);
            o.addProperty("cognome", u.cognome);
            o.addProperty("email", u.email);
            o.addProperty("stato", p.stato);
            o.addProperty("importo", amount(s, p));
            o.addProperty("codice_pagamento", p.codice_pagamento);
            o.addProperty("data_ora_pagamento", paid(p) ? date(boughtAt(s, p)) : null);
            o.addProperty("data_ora_acquisto", date(boughtAt(s, p)));
            JsonArray righe = new JsonArray();
            for (DataSet.PurchaseRow r : p.righe) {
                JsonObject row = new JsonObject();
                row.addProperty("titolo", sellable(s, r.tariffa).title());
                row.addProperty("stato", rowState(s, p, r));
                row.addProperty("serial_number", r.serial_number);
                righe.add(row);
            }
            o.add("righe", righe);
            JsonObject out = new JsonObject();
            out.add("data", o);
            return Reply.json(out);
        }
        return UserHandlers.message(404, "Acquisto non trovato.");
    }

    /** GET /v1/purchases/rows/active?page=N: MyTicketsResponseModel, the user's tickets not yet expired. */
    static Reply activeRows(StandInServer s, Req req) {
        String email = UserHandlers.userOf(s, req);
        if (email == null)
            return UserHandlers.unauthenticated();
        List<JsonObject> all = new ArrayList<>();
        for (DataSet.Purchase p : purchasesOf(s, email))
            if (paid(p))
                for (DataSet.PurchaseRow r : p.righe)
                    if (!expired(s, p, r)) {
                        JsonObject o = s.state.tickets.get(r.serial_number).deepCopy();
                        o.remove("utente");
                        o.addProperty("stato", ACTIVE);
                        all.add(o);
                    }
        return Reply.json(page(all, req));
    }

    /** GET /v1/purchases/rows/{id}: MyTicketDetailResponseModel with the QR image; 404 for a row that is not the user's ticket. */
    static Reply row(StandInServer s, Req req) throws Exception {
        String email = UserHandlers.userOf(s, req);
        if (email == null)
            return UserHandlers.unauthenticated();
        for (DataSet.Purchase p : purchasesOf(s, email)) {
            if (!paid(p))
                continue;
            for (DataSet.PurchaseRow r : p.righe) {
                if (!String.valueOf(r.id).equals(req.group(1)))
                    continue;
                DataSet.User u = s.state.users.get(UserHandlers.key(email));
                JsonObject o = s.state.tickets.get(r.serial_number).deepCopy();
                o.remove("utente");
                o.addProperty("stato", rowState(s, p, r));
                o.addProperty("nominativo", u.nome + " " + u.cognome);
                o.addProperty("qrcode", qrCode(r.serial_number));
                JsonObject out = new JsonObject();
                out.add("data", o);
                return Reply.json(out);
            }
        }
        return UserHandlers.message(404, "Biglietto non trovato.");
    }

    /** A PNG of the QR code of the text, as a data URL. */
    static String qrCode(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
        for (int y = 0; y < m.getHeight(); y++)
            for (int x = 0; x < m.getWidth(); x++)
                img.setRGB(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return "data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray());
    }

    /** Page ?page=N (1 when absent or not a number) of the list, with meta. */
    static JsonObject page(List<JsonObject> all, Req req) {
        int page;
        try {
            page = Math.max(1, Integer.parseInt(req.query.getOrDefault("page", "1")));
        } catch (NumberFormatException e) {
            page = 1;
        }
        int last = Math.max(1, (all.size() + PER_PAGE - 1) / PER_PAGE);
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * PER_PAGE; i < Math.min(all.size(), page * PER_PAGE); i++)
            data.add(all.get(i));
        JsonObject meta = new JsonObject();
        meta.addProperty("current_page", page);
        meta.addProperty("last_page", last);
        meta.addProperty("per_page", PER_PAGE);
        meta.addProperty("total", all.size());
        JsonObject out = new JsonObject();
        out.add("data", data);
        out.add("meta", meta);
        return out;
    }
}
