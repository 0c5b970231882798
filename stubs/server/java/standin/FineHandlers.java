/*
 * Part of the stand-in server (StandInServer): stands in for the company's fine payment service
 * (ws_paga_sanzioni_base_url) and for the outside billing service it hands payments to.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import standin.Router.Reply;
import standin.Router.Req;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fine payment service (ws_paga_sanzioni_base_url): the fine search, the start of a payment, the
 * outcome post; and the billing stand-in the payments go to.
 * <p>
 * Rules: a fine is found by its number and the day it was written (in Italy), and, when a birth
 * date is sent, the offender's birth date. Amounts are euros; Saldo = sanzione + biglietto + spese
 * minus what the outcomes posted with Esito "1" paid (Pagato, cents). A payment starts only for
 * the Saldo in cents. Dates travel as "/Date(ms+hhmm)/".
 */
final class FineHandlers {
    private FineHandlers() {
    }

    static final int FOUND = 100;
    static final int NOT_FOUND = 101;
    static final int REFUSED = 102;
    private static final ZoneId ITALY = ZoneId.of("Europe/Rome");
    private static final Pattern DOTNET_DATE = Pattern.compile("/Date\\((-?\\d+)([+-]\\d{4})?\\)/");

    static void routes(Router r, StandInServer s) {
        r.addOpen("POST", Paths.pattern(Paths.FINE_SEARCH), req -> search(s, req));
        r.addOpen("POST", Paths.pattern(Paths.FINE_START_PAYMENT), req -> startPayment(s, req));
        r.addOpen("POST", Paths.pattern(Paths.FINE_OUTCOME), req -> outcome(s, req));
        r.addOpen("GET", Paths.pattern(Paths.FINE_BILLING_PAGE), req -> billingPage(s, req));
    }

    /** CercaVerbale: {Numero, DataVerbale, DataNascita?} -> CercaVerbaleResponse. */
    static Reply search(StandInServer s, Req req) {
        JsonObject q = req.json();
        DataSet.Fine f = byNumber(s, text(q, "Numero"));
        LocalDate day = day(text(q, "DataVerbale"));
        String birth = text(q, "DataNascita");
        JsonObject out = new JsonObject();
        if (f == null || day == null || !day.equals(issued(f).toLocalDate())
                || (birth != null && !LocalDate.parse(f.sanzionato.data_nascita).equals(day(birth)))) {
            out.addProperty("Result", NOT_FOUND);
            out.addProperty("Msg", "Verbale non trovato");
            return Reply.json(out);
        }
        JsonObject importi = new JsonObject();
        importi.addProperty("Sanzione", f.sanzione);
        importi.addProperty("SanzioneRicalcolo", f.sanzione);
        importi.addProperty("Biglietto", f.biglietto);
        importi.addProperty("BigliettoRicalcolo", f.biglietto);
        importi.addProperty("Spese", f.spese);
        importi.addProperty("SpeseRicalcolo", f.spese);
        importi.addProperty("Saldo", saldoCents(s, f) / 100.0);

        JsonObject verbale = new JsonObject();
        verbale.addProperty("IdVerbale", f.id);
        verbale.addProperty("Numero", f.numero);
        verbale.addProperty("Serie", f.serie);
        verbale.addProperty("DataVerbale", dotNet(issued(f)));
        verbale.addProperty("CodiceInfrazione", f.codice_infrazione);
        verbale.addProperty("DescrizioneInfrazione", f.descrizione);

        JsonObject sanzionato = new JsonObject();
        sanzionato.addProperty("Nome", f.sanzionato.nome);
        sanzionato.addProperty("Cognome", f.sanzionato.cognome);
        sanzionato.addProperty("CodiceFiscale", f.sanzionato.codice_fiscale);
        sanzionato.addProperty("DataNascita", dotNet(LocalDate.parse(f.sanzionato.data_nascita).atStartOfDay(ITALY)));

        out.addProperty("Result", FOUND);
        out.addProperty("Msg", "Verbale trovato");
        out.add("Importi", importi);
        out.add("Verbale", verbale);
        out.add("Sanzionato", sanzionato);
        return Reply.json(out);
    }

    /**
     * AvviaPagamento: {IdVerbale, Numero, Pagato, TrackId, Serie, DataVerbale} -> {"Url": the billing
     * page}; the fine must be known and Pagato its Saldo in cents, else {"errors":{"reason":…}}.
     */
    static Reply startPayment(StandInServer s, Req req) {
        JsonObject p = req.json();
        DataSet.Fine f = byId(s, text(p, "IdVerbale"));
        if (f == null || !String.valueOf(f.numero).equals(text(p, "Numero")))
            return refusal(404, "Verbale non trovato");
        long due = saldoCents(s, f);
        if (!String.valueOf(due).equals(text(p, "Pagato")))
            return refusal(400, String.format("L'importo da pagare è di %d,%02d €", due / 100, due % 100));
        String trackId = text(p, "TrackId");
        if (trackId == null || trackId.isEmpty())
            return refusal(400, "TrackId mancante");
        s.state.finePayments.put(trackId, p);
        return Reply.json(Collections.singletonMap("Url", Paths.BASE + String.format(Paths.FINE_BILLING_PAGE, trackId)));
    }

    /** The billing stand-in's page for a started payment: it answers unpaid and leads to the KO return address. */
    static Reply billingPage(StandInServer s, Req req) {
        String trackId = req.group(1);
        JsonObject p = s.state.finePayments.get(trackId);
        if (p == null)
            return Reply.error(404, "Pagamento non trovato");
        String back = Paths.BASE + Paths.FINE_BILLING_RETURN_KO + "?TrackId=" + trackId;
        long cents = Long.parseLong(text(p, "Pagato"));
        String html = "<!DOCTYPE html><html lang=\"it\"><head><meta charset=\"utf-8\">"
                + "<meta http-equiv=\"refresh\" content=\"0; url=" + back + "\"><title>Pagamento</title></head><body>"
                + "<h1>Verbale n. " + text(p, "Numero") + "</h1>"
                + String.format("<p>Importo: %d,%02d €</p>", cents / 100, cents % 100)
                + "<p>Pagamento non eseguito</p>"
                + "<p><a href=\"" + back + "\">Torna all'app</a></p></body></html>";
        return Reply.html(html);
    }

    /** PagaVerbale: the outcome of a started payment; kept, Esito "1" counts as paid. */
    static Reply outcome(StandInServer s, Req req) {
        JsonObject o = req.json();
        JsonObject out = new JsonObject();
        JsonObject started = s.state.finePayments.get(String.valueOf(text(o, "TrackId")));
        if (started == null || !same(started, o, "IdVerbale") || !same(started, o, "Numero") || !same(started, o, "Pagato")) {
            out.addProperty("Result", REFUSED);
            out.addProperty("Msg", "Pagamento non avviato");
            return Reply.json(out);
        }
        s.state.fineOutcomes.add(o);
        out.addProperty("Result", FOUND);
        out.addProperty("Msg", "Esito registrato");
        return Reply.json(out);
    }

    // ---- rules ----

    /** When the fine was written (data set: local time in Italy). */
    static ZonedDateTime issued(DataSet.Fine f) {
        return LocalDateTime.parse(f.data).atZone(ITALY);
    }

    /** What is left to pay, in cents. */
    static long saldoCents(StandInServer s, DataSet.Fine f) {
        long due = Math.round(f.sanzione * 100) + Math.round(f.biglietto * 100) + Math.round(f.spese * 100);
        for (JsonObject o : s.state.fineOutcomes)
            if ("1".equals(text(o, "Esito")) && String.valueOf(f.id).equals(text(o, "IdVerbale")))
                due -= Long.parseLong(text(o, "Pagato"));
        return Math.max(due, 0);
    }

    static DataSet.Fine byNumber(StandInServer s, String numero) {
        if (numero == null || !numero.matches("[0-9]{1,18}"))
            return null;
        for (DataSet.Fine f : s.data.fines.verbali)
            if (f.numero == Long.parseLong(numero))
                return f;
        return null;
    }

    static DataSet.Fine byId(StandInServer s, String id) {
        for (DataSet.Fine f : s.data.fines.verbali)
            if (String.valueOf(f.id).equals(id))
                return f;
        return null;
    }

    /** The day in Italy of a "/Date(ms+hhmm)/" value; null if absent or malformed. */
    static LocalDate day(String dotNet) {
        Matcher m = dotNet == null ? null : DOTNET_DATE.matcher(dotNet);
        if (m == null || !m.matches())
            return null;
        return Instant.ofEpochMilli(Long.parseLong(m.group(1))).atZone(ITALY).toLocalDate();
    }

    static String dotNet(ZonedDateTime t) {
        return "/Date(" + t.toInstant().toEpochMilli() + t.getOffset().getId().replace(":", "").replace("Z", "+0000") + ")/";
    }

    static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean same(JsonObject a, JsonObject b, String key) {
        return String.valueOf(text(a, key)).equals(String.valueOf(text(b, key)));
    }

    /** Errors of this service: {"errors":{"reason":"…"}}. */
    private static Reply refusal(int status, String reason) {
        return Reply.json(status, Collections.singletonMap("errors", Collections.singletonMap("reason", reason)));
    }
}
