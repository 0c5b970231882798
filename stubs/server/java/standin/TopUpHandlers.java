/*
 * Part of the stand-in server (StandInServer): stands in for the company's season-pass top-up
 * service and for the outside billing service it hands the payment to.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import standin.Router.Reply;
import standin.Router.Req;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.UUID;

/**
 * Season-pass top-up service (ws_ricarica_abbonamenti_base_url and its _pc twin for Piacenza):
 * card check, the contracts a card can buy, coupon check, payment channels and their images, the
 * purchase; and the billing stand-in the purchase hands the payment to.
 * <p>
 * Rules: each base serves the cards of its areas (ricarica.json, servizi). A card is found by its
 * number and its holder's surname (any case). A coupon is worth its valore, at most the price, on
 * contracts of its tipi and areas, from emesso to scadenza. A purchase costs price - coupon, plus
 * the contract's commission when that is above 0; nothing to pay renews at once. Errors answer
 * {"success":false,"errors":{"reason":"<html>"}}.
 */
final class TopUpHandlers {
    private TopUpHandlers() {
    }

    private static final ZoneId ITALY = ZoneId.of("Europe/Rome");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    static void routes(Router r, StandInServer s) {
        for (String base : new String[]{Paths.RICARICA, Paths.RICARICA_PC}) {
            List<String> areas = s.data.ricarica.servizi.get(base.replace("/", ""));
            r.addOpen("GET", Paths.pattern(base + Paths.TOPUP_CARD), req -> card(s, areas, req));
            r.addOpen("GET", Paths.pattern(base + Paths.TOPUP_CONTRACTS), req -> contracts(s, areas, req));
            r.addOpen("GET", Paths.pattern(base + Paths.TOPUP_COUPON), req -> coupon(s, areas, req));
            r.addOpen("GET", Paths.pattern(base + Paths.TOPUP_CHANNELS), req -> channels(s));
            r.addOpen("GET", Paths.pattern(base + Paths.TOPUP_CHANNEL_IMAGE), PageHandlers::icon);
            r.addOpen("GET", Paths.pattern(base + Paths.TOPUP_PURCHASE), req -> purchase(s, base, areas, req));
        }
        r.addOpen("GET", Paths.pattern(Paths.TOPUP_BILLING_PAGE), req -> billingPage(s, req));
    }

    /** A refusal the app shows: success false and the reason (HTML). */
    static Reply refusal(String reason) {
        JsonObject errors = new JsonObject();
        errors.addProperty("reason", reason);
        JsonObject out = new JsonObject();
        out.addProperty("success", false);
        out.add("errors", errors);
        return Reply.json(out);
    }

    static DataSet.Card cardByNumber(StandInServer s, List<String> areas, String number) {
        for (DataSet.Card c : s.data.ricarica.tessere)
            if (areas.contains(c.bacino) && c.numero.equals(number == null ? null : number.trim()))
                return c;
        return null;
    }

    /** The contract with that id if the card may buy it, else null. */
    static DataSet.Contract contractOf(StandInServer s, DataSet.Card card, String id) {
        for (DataSet.Contract k : s.data.ricarica.contratti)
            if (String.valueOf(k.id).equals(id) && card.contratti.contains(k.id))
                return k;
        return null;
    }

    static long noonUtc(String day) {
        return LocalDate.parse(day).atTime(LocalTime.NOON).toInstant(ZoneOffset.UTC).toEpochMilli();
    }

    /** verificaCarta ?carta&cognome -> {success, dataCarta:{result: card id, cliente:{nomeCompleto, dataNascita}}}. */
    static Reply card(StandInServer s, List<String> areas, Req req) {
        DataSet.Card c = cardByNumber(s, areas, req.query.get("carta"));
        String surname = req.query.get("cognome");
        if (c == null || surname == null || !c.cognome.equalsIgnoreCase(surname.trim()))
            return refusal("Tessera non trovata: controlla il <b>numero della tessera</b> e il <b>cognome</b> dell'abbonato.");
        JsonObject cliente = new JsonObject();
        // the holder's given name(s): the app checks the tax code's name letters against it
        cliente.addProperty("nomeCompleto", c.nome);
        cliente.addProperty("dataNascita", noonUtc(c.nascita));
        JsonObject data = new JsonObject();
        data.addProperty("result", c.id);
        data.add("cliente", cliente);
        JsonObject out = new JsonObject();
        out.addProperty("success", true);
        out.add("dataCarta", data);
        return Reply.json(out);
    }

    /** selezionaTipo ?idTessera&numeroTessera -> {result:[Contratto]}; scadenza = end of the last day of the months bought from today. */
    static Reply contracts(StandInServer s, List<String> areas, Req req) {
        DataSet.Card c = cardByNumber(s, areas, req.query.get("numeroTessera"));
        if (c == null || !String.valueOf(c.id).equals(req.query.get("idTessera")))
            return refusal("Tessera non trovata");
        LocalDate today = LocalDate.now(ITALY);
        JsonArray list = new JsonArray();
        for (DataSet.Contract k : s.data.ricarica.contratti) {
            if (!c.contratti.contains(k.id))
                continue;
            JsonObject o = new JsonObject();
            o.addProperty("idContratto", k.id);
            o.addProperty("tipo", k.tipo);
            o.addProperty("nomeContratto", k.nome);
            o.addProperty("importo", k.importo);
            o.addProperty("commissione", k.commissione);
            o.addProperty("origine", k.origine);
            o.addProperty("destinazione", k.destinazione);
            o.addProperty("scadenza", today.plusMonths(k.mesi).minusDays(1).atTime(23, 59).atZone(ITALY).toInstant().toEpochMilli());
            list.add(o);
        }
        JsonObject out = new JsonObject();
        out.add("result", list);
        return Reply.json(out);
    }

    /** The coupon with that code valid for the contract, or the reason it is not (as a String). */
    static Object checkCoupon(StandInServer s, DataSet.Card card, DataSet.Contract k, String code) {
        for (DataSet.TopUpCoupon cp : s.data.ricarica.coupon) {
            if (!cp.codice.equalsIgnoreCase(code.trim()))
                continue;
            LocalDate today = LocalDate.now(ITALY);
            if (today.isBefore(LocalDate.parse(cp.emesso)) || today.isAfter(LocalDate.parse(cp.scadenza)))
                return "Il codice promozionale <b>" + cp.codice + "</b> è scaduto il " + LocalDate.parse(cp.scadenza).format(DAY) + ".";
            if (!cp.tipi.contains(k.tipo) || !cp.bacini.contains(card.bacino))
                return "Il codice promozionale <b>" + cp.codice + "</b> non vale per l'abbonamento scelto.";
            return cp;
        }
        return "Codice promozionale non valido.";
    }

    /** verificaCoupon ?tessera&titolo&importo&tipoTitolo&coupon -> {success, coupon:{coupon, emesso, valore}}. */
    static Reply coupon(StandInServer s, List<String> areas, Req req) {
        DataSet.Card c = cardByNumber(s, areas, req.query.get("tessera"));
        if (c == null)
            return refusal("Tessera non trovata");
        DataSet.Contract k = contractOf(s, c, req.query.get("titolo"));
        if (k == null)
            return refusal("Abbonamento non acquistabile con questa tessera.");
        Object checked = checkCoupon(s, c, k, String.valueOf(req.query.get("coupon")));
        if (checked instanceof String)
            return refusal((String) checked);
        DataSet.TopUpCoupon cp = (DataSet.TopUpCoupon) checked;
        JsonObject coupon = new JsonObject();
        coupon.addProperty("coupon", cp.codice);
        coupon.addProperty("emesso", noonUtc(cp.emesso));
        coupon.addProperty("valore", Math.min(cp.valore, k.importo));
        JsonObject out = new JsonObject();
        out.addProperty("success", true);
        out.add("coupon", coupon);
        return Reply.json(out);
    }

    /** getCanaliPagamento -> {success, canaliPagamento:[{nome, classe, immagine}]}. */
    static Reply channels(StandInServer s) {
        JsonArray list = new JsonArray();
        for (DataSet.Channel ch : s.data.ricarica.canali) {
            JsonObject o = new JsonObject();
            o.addProperty("nome", ch.nome);
            o.addProperty("classe", ch.classe);
            o.addProperty("immagine", ch.immagine);
            list.add(o);
        }
        JsonObject out = new JsonObject();
        out.addProperty("success", true);
        out.add("canaliPagamento", list);
        return Reply.json(out);
    }

    /** acquistaRicarica (the whole order in the query) -> {success, pagamento:{result: the billing page URL}}. */
    static Reply purchase(StandInServer s, String base, List<String> areas, Req req) {
        DataSet.Card c = cardByNumber(s, areas, req.query.get("numeroCarta"));
        if (c == null)
            return refusal("Tessera non trovata");
        DataSet.Contract k = contractOf(s, c, req.query.get("contrattoSelezionato"));
        if (k == null)
            return refusal("Abbonamento non acquistabile con questa tessera.");
        if (!String.valueOf(k.importo).equals(req.query.get("importo")))
            return refusal("L'importo non corrisponde al prezzo dell'abbonamento.");
        DataSet.Channel channel = null;
        for (DataSet.Channel ch : s.data.ricarica.canali)
            if (ch.classe.equals(req.query.get("classePagamento")))
                channel = ch;
        if (channel == null)
            return refusal("Canale di pagamento non disponibile.");
        int discount = 0;
        String code = req.query.get("codiceCoupon");
        if (code != null) {
            Object checked = checkCoupon(s, c, k, code);
            if (checked instanceof String)
                return refusal((String) checked);
            discount = Math.min(((DataSet.TopUpCoupon) checked).valore, k.importo);
        }
        int due = k.importo - discount;
        JsonObject order = new JsonObject();
        order.addProperty("base", base);
        order.addProperty("tessera", c.numero);
        order.addProperty("cognome", c.cognome);
        order.addProperty("email", req.query.get("email"));
        order.addProperty("abbonamento", req.query.get("contratti"));
        order.addProperty("codice_fiscale", req.query.get("codiceFiscale"));
        order.addProperty("codice_fiscale_pagatore", req.query.get("codiceFiscalePagatore"));
        order.addProperty("coupon", code);
        order.addProperty("promemoria", "true".equals(req.query.get("reminderScadenza")));
        order.addProperty("newsletter", "true".equals(req.query.get("newsletter")));
        order.addProperty("canale", channel.nome);
        order.addProperty("importo", k.importo);
        order.addProperty("sconto", discount);
        order.addProperty("totale", due > 0 ? due + k.commissione : 0);
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        s.state.topUpOrders.put(id, order);
        JsonObject pagamento = new JsonObject();
        pagamento.addProperty("result", Paths.BASE + String.format(Paths.TOPUP_BILLING_PAGE, id));
        JsonObject out = new JsonObject();
        out.addProperty("success", true);
        out.add("pagamento", pagamento);
        return Reply.json(out);
    }

    private static String euro(int cents) {
        return String.format("%d,%02d €", cents / 100, cents % 100);
    }

    /**
     * The billing stand-in's page for an order: it never takes money, so an order with something
     * to pay stays unpaid. Its link back leads to the service's base URL, where the app's web view
     * returns home.
     */
    static Reply billingPage(StandInServer s, Req req) {
        JsonObject o = s.state.topUpOrders.get(req.group(1));
        if (o == null)
            return Reply.error(404, "Ordine non trovato");
        int total = o.get("totale").getAsInt();
        String html = "<!DOCTYPE html><html lang=\"it\"><head><meta charset=\"utf-8\"><title>Pagamento ricarica</title></head><body>"
                + "<h1>Ricarica abbonamento</h1>"
                + "<p>Tessera " + o.get("tessera").getAsString() + " - " + o.get("cognome").getAsString().toUpperCase() + "</p>"
                + "<p>" + esc(o.get("abbonamento").getAsString()) + ": " + euro(o.get("importo").getAsInt()) + "</p>"
                + (o.get("sconto").getAsInt() > 0 ? "<p>Sconto: " + euro(o.get("sconto").getAsInt()) + "</p>" : "")
                + "<p>Totale: " + euro(total) + " con " + esc(o.get("canale").getAsString()) + "</p>"
                + "<p>" + (total > 0 ? "Pagamento non eseguito" : "Nessun importo da pagare: abbonamento rinnovato") + "</p>"
                + "<p><a href=\"" + Paths.BASE + o.get("base").getAsString() + "\">Torna all'app</a></p></body></html>";
        return Reply.html(html);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
