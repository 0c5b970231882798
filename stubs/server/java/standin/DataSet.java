/*
 * Part of the stand-in server (StandInServer): the data set it answers from (stops, lines,
 * timetables, zones, fares, resellers, users, fines, cards), in place of the company's own data
 * behind its web services.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's data set, read from the class path (stubs/server/data/standin/*.json). Read-only:
 * state that requests change lives in {@link State}.
 * <p>
 * Timetable rule (network.json, linee): a line's trips leave its first stop every {@code ogni}
 * minutes from {@code dalle} to {@code alle} (both HH:mm, inclusive), every day, and reach each
 * stop of {@code percorso} {@code min} minutes after leaving; the destination is the last stop.
 * With {@code ritorno} the same trips also run the other way (first stop = last of percorso,
 * minutes = last min - min, destination = first stop). Timetables exist for
 * {@code giorni_disponibili} days from today.
 * <p>
 * Zones (aree.zone): rings around the area centre, zone n = the first ring whose radius_km
 * contains the point; beyond the last ring the point is out of the network. A trip crosses
 * |zone(a) - zone(b)| + 1 zones. Fares (aree.tariffe): {@code costi}/{@code minuti} indexed by
 * zones crossed - 1, sottotitolo formatted with the minutes.
 */
final class DataSet {

    static final class Area {
        String bacino, nome, note_tariffe;
        double lat, lon;
        List<Zone> zone;
        List<Fare> tariffe;
    }

    static final class Zone {
        int numero;
        String nome;
        double raggio_km;
    }

    static final class Fare {
        int id;
        String titolo, sottotitolo;
        List<Integer> minuti;
        List<String> costi;
    }

    static final class OutOfNetwork {
        String messaggio, email;
    }

    static final class StopData {
        String palina, nome, comune, bacino;
        double lat, lon;
    }

    static final class LineData {
        int id, ogni;
        String bacino, linea, tipo, colore, descrizione, dalle, alle;
        boolean ritorno;
        List<Passage> percorso;
    }

    static final class Passage {
        String palina;
        int min;
    }

    /** Notification group of the lines of one tipo (network.json, gruppi_linee). */
    static final class LineGroup {
        String tipo, titolo, colore;
    }

    /** RESALE / TICKETOFFICE / ATM point; ids are numbered per type (one list each), so types share ids. */
    static final class Place {
        int id;
        String tipo, text, subtitle, comune;
        double lat, lon;
    }

    static final class User {
        int id;
        String email, password, nome, cognome;
        /** Set for users who signed up through the identity provider. */
        String codice_fiscale;
    }

    /** A person the identity-provider stand-in can sign in. */
    static final class Identity {
        String codice_fiscale, nome, cognome, email;
    }

    /** A page listed by a webview section; its items count as unread until the device opens it. */
    static final class Page {
        String titolo, counter;
        List<Item> voci;
    }

    static final class Item {
        int id;
        String data, titolo, testo;
        /** Optional: where the item leads (a document, a store page). */
        String link;
    }

    static final class LegendItem {
        String simbolo, label;
    }

    static final class Network {
        int giorni_disponibili;
        List<Area> aree;
        OutOfNetwork fuori_rete;
        List<LineGroup> gruppi_linee;
        List<StopData> fermate;
        List<LineData> linee;
    }

    static final class Places {
        Map<String, String> icone;
        List<Place> punti;
    }

    /** A fine (sanzioni.json); amounts in euros, data = date and time of the fine in Italy. */
    static final class Fine {
        int id;
        long numero;
        String serie, data, codice_infrazione, descrizione;
        double sanzione, biglietto, spese;
        Offender sanzionato;
    }

    static final class Offender {
        String nome, cognome, codice_fiscale, data_nascita;
    }

    static final class Fines {
        List<Fine> verbali;
    }

    /**
     * A purchase of the data set (users.json, acquisti), made minuti_fa minutes before the shop was
     * seeded (server start or reset). Each row is one ticket of the sellable tariff {@code tariffa}
     * (fare id + zones crossed, see ShopHandlers). Without codice_pagamento it was never paid and
     * its rows are not tickets.
     */
    static final class Purchase {
        int id, minuti_fa;
        String utente, codice_pagamento, stato;
        List<PurchaseRow> righe;
    }

    static final class PurchaseRow {
        int id, tariffa;
        String serial_number;
    }

    static final class Users {
        List<User> utenti;
        List<Purchase> acquisti;
        List<Identity> identita_spid;
    }

    static final class AppContent {
        StructureData struttura;
        Map<String, Page> pagine;
        Map<String, List<LegendItem>> legende;
    }

    static final class StructureData {
        String datetime;
        /** Sections as the app reads them; URLs starting with "/" are made absolute when served. */
        JsonArray sezioni;
    }

    /**
     * Top-up service (ricarica.json). servizi: which areas each base (ricarica, ricarica_pc) serves.
     * A card (tessera) may buy the contracts listed in its contratti, each lasting mesi months from
     * today; prices and coupon values in cents, dates yyyy-MM-dd (a birth date is sent as noon UTC
     * of that day, so it reads as the same day in any time zone of the app).
     */
    static final class Ricarica {
        Map<String, List<String>> servizi;
        List<Contract> contratti;
        List<Card> tessere;
        List<TopUpCoupon> coupon;
        List<Channel> canali;
    }

    static final class Contract {
        long id;
        int tipo, importo, commissione, mesi;
        String bacino, nome, origine, destinazione;
    }

    static final class Card {
        int id;
        String numero, bacino, cognome, nome, nascita, codice_fiscale;
        List<Long> contratti;
    }

    /** A promo code: worth valore cents (at most the price) on contracts of the listed tipi and areas, until scadenza. */
    static final class TopUpCoupon {
        String codice, emesso, scadenza;
        int valore;
        List<Integer> tipi;
        List<String> bacini;
    }

    static final class Channel {
        String nome, classe, immagine;
    }

    final Network network;
    final Places places;
    final Users users;
    final AppContent app;
    final Ricarica ricarica;
    final Fines fines;

    private DataSet() {
        network = read("network.json", Network.class);
        places = read("places.json", Places.class);
        users = read("users.json", Users.class);
        app = read("app.json", AppContent.class);
        ricarica = read("ricarica.json", Ricarica.class);
        fines = read("sanzioni.json", Fines.class);
    }

    static DataSet load() {
        return new DataSet();
    }

    private static <T> T read(String name, Class<T> type) {
        try (InputStream in = DataSet.class.getClassLoader().getResourceAsStream("standin/" + name)) {
            if (in == null)
                throw new IllegalStateException("standin/" + name + " not on the class path");
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return new Gson().fromJson(r, type);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    Area area(String bacino) {
        for (Area a : network.aree)
            if (a.bacino.equalsIgnoreCase(bacino))
                return a;
        return null;
    }

    StopData stop(String palina) {
        for (StopData s : network.fermate)
            if (s.palina.equals(palina))
                return s;
        return null;
    }

    /** Absolute URL for a path the stand-in serves; other values unchanged. */
    static String url(String pathOrUrl) {
        return pathOrUrl != null && pathOrUrl.startsWith("/") ? Paths.BASE + pathOrUrl : pathOrUrl;
    }
}
