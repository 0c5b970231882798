package standin;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory state changed by requests, per device (and later per user). Kept across
 * {@link StandInServer#stop()}/start(), cleared by {@link #reset()}.
 */
final class State {
    /** Registered devices: id -> the Device JSON last posted for it. */
    final Map<String, JsonObject> devices = new ConcurrentHashMap<>();
    /** Per device: page items already seen, as "page:itemId". */
    final Map<String, Set<String>> seen = new ConcurrentHashMap<>();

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
    }
}
