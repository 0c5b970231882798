/*
 * Part of the stand-in server (StandInServer): what the company's web services it stands in for
 * keep between requests, held in memory.
 */
package standin;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * In-memory state changed by requests, per device and per user. Kept across
 * {@link StandInServer#stop()}/start(), cleared by {@link #reset()}.
 */
final class State {
    /** Registered devices: id -> the Device JSON last posted for it. */
    final Map<String, JsonObject> devices = new ConcurrentHashMap<>();
    /** Per device: page items already seen, as "page:itemId". */
    final Map<String, Set<String>> seen = new ConcurrentHashMap<>();

    // ---- user API (UserHandlers) ----

    /** An issued token: whose it is and until when (epoch ms). */
    static final class Token {
        final String email;
        final long expires;

        Token(String email, long expires) {
            this.email = email;
            this.expires = expires;
        }
    }

    /** Registered users by e-mail (lower case); seeded from users.json by UserHandlers.seed. */
    final Map<String, DataSet.User> users = new ConcurrentHashMap<>();
    /** Lifetime of the access tokens issued from now on (a test may shorten it). */
    volatile long accessTokenLifetimeMs = UserHandlers.ACCESS_TOKEN_LIFETIME_MS;
    final Map<String, Token> accessTokens = new ConcurrentHashMap<>();
    final Map<String, Token> refreshTokens = new ConcurrentHashMap<>();
    /** Identity-provider payloads handed out by the sign-in page: payload -> identity. */
    final Map<String, DataSet.Identity> spidPayloads = new ConcurrentHashMap<>();
    /** E-mails a password-reset message was sent to, in order. */
    final List<String> passwordResets = new CopyOnWriteArrayList<>();
    /**
     * Sold tickets by serial number, read by the ticket check; the shop puts each sold ticket row
     * here. Keys read by the check: titolo_titolo_viaggio,
     * data_ora_acquisto, scadenza. The shop's rows
     * (ShopHandlers.seed) also carry id, utente (e-mail), n_zone_attraversate, serial_number,
     * codice_pagamento and scadenza; dates as "yyyy-MM-dd HH:mm:ss", Italian time. A ticket's QR
     * code encodes its serial number.
     */
    final Map<String, JsonObject> tickets = new ConcurrentHashMap<>();

    // ---- shop (ShopHandlers) ----

    /** Per user (e-mail, lower case): the cart, sellable tariff id -> quantity, in the order added. */
    final Map<String, Map<Integer, Integer>> carts = new ConcurrentHashMap<>();
    /** When the data set's purchases were dated (epoch ms): each was made its minuti_fa before. */
    volatile long purchasesDatedAt;

    // ---- fines (FineHandlers) ----

    /** Payments started (AvviaPagamento), by TrackId: the request as posted. */
    final Map<String, JsonObject> finePayments = new ConcurrentHashMap<>();
    /** Outcomes posted (PagaVerbale), in order. */
    final List<JsonObject> fineOutcomes = new CopyOnWriteArrayList<>();

    // ---- settings (SettingsHandlers) ----

    /** Per device: favourite area (bacino); a device that never chose one has the data set's first area. */
    final Map<String, String> favouriteArea = new ConcurrentHashMap<>();
    /** Per device: favourite stops (paline) in the order added; the stop replies mark these "preferito". */
    final Map<String, Set<String>> favouriteStops = new ConcurrentHashMap<>();
    /** Per device: areas whose notifications are off (every area is on until turned off). */
    final Map<String, Set<String>> notificationsOff = new ConcurrentHashMap<>();
    /** Per device: ids of the lines whose notifications are on. */
    final Map<String, Set<Integer>> notificationLines = new ConcurrentHashMap<>();

    Set<String> favouriteStopsOf(String deviceId) {
        return favouriteStops.computeIfAbsent(deviceId, k -> Collections.synchronizedSet(new LinkedHashSet<>()));
    }

    // ---- top-up (TopUpHandlers) ----

    /** Top-up orders by id, as the purchase made them; the billing page shows them. */
    final Map<String, JsonObject> topUpOrders = new ConcurrentHashMap<>();

    boolean isKnownDevice(String id) {
        return id != null && devices.containsKey(id);
    }

    /**
     * Keeps a known id, gives a new one to a device without one (or with an id this server does
     * not know), and stores the device. Returns the device with its id.
     */
    JsonObject register(JsonObject device) {
        String id = device.has("id") && device.get("id").isJsonPrimitive() ? device.get("id").getAsString() : null;
        if (!isKnownDevice(id))
            id = UUID.randomUUID().toString();
        device.addProperty("id", id);
        devices.put(id, device);
        return device;
    }

    void forgetDevice(String id) {
        devices.remove(id);
        seen.remove(id);
    }

    Set<String> seenBy(String deviceId) {
        return seen.computeIfAbsent(deviceId, k -> ConcurrentHashMap.newKeySet());
    }

    void reset() {
        devices.clear();
        seen.clear();
        favouriteArea.clear();
        favouriteStops.clear();
        notificationsOff.clear();
        notificationLines.clear();
        users.clear();
        accessTokens.clear();
        refreshTokens.clear();
        accessTokenLifetimeMs = UserHandlers.ACCESS_TOKEN_LIFETIME_MS;
        spidPayloads.clear();
        passwordResets.clear();
        tickets.clear();
        carts.clear();
        finePayments.clear();
        fineOutcomes.clear();
        topUpOrders.clear();
    }
}
