/*
 * Wraps the app's default SharedPreferences as a singleton. Each instance(context) call with a
 * non-null context reopens the preferences, takes a fresh editor and reloads the token, device id,
 * structure timestamp and serialized structure into fields. The setters update the field and write
 * the key through putString, and the getters read only the field. The app structure is stored as
 * JSON through JsonSerializationHelper and rebuilt on demand, while the launch count and the last
 * review-request time are read straight from preferences to decide when to ask for a review.
 */
package it.dallania.seta.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import it.dallania.seta.Const;
import it.dallania.seta.interfaces.ISerializer;
import it.dallania.seta.model.Structure;

import java.io.Serializable;

public class SettingsManager
{
    private static SettingsManager instance = null;

    private SettingsManager()
    {
    }

    // apertura settings
    private SharedPreferences pref;
    /**
     * Null until a context has been given; every write method returns without effect while it is
     * null.
     */
    private SharedPreferences.Editor edit;


    private String msgToken;
    private String deviceId;
    private String lastStructureDateTime;
    private String structureStr;
    private Structure appStructure;

    /**
     * Missing keys give empty strings, except the structure, which defaults to an empty JSON
     * object so the deserializer always gets JSON text.
     */
    private void loadAll() {

        if (pref == null) return;

        msgToken = pref.getString("messaging_token", "");
        deviceId = pref.getString("device_id", "");
        lastStructureDateTime = pref.getString("last_structure_datetime", "");
        structureStr = pref.getString("app_structure", "{}");
    }

    /**
     * Every call with a non-null context re-reads the stored values over the fields; the setters
     * store both, so nothing set earlier is lost. A null context reuses the preferences already
     * opened.
     */
    public static synchronized SettingsManager instance(Context context)
    {
        if (instance == null) {
            instance = new SettingsManager();
        }

        if(context != null)
            instance.setLocalContext(context);
        return instance;
    }

    private void setLocalContext(Context context) {

        if (context == null) return;

        // apro preferenze
        pref = PreferenceManager.getDefaultSharedPreferences(context);

        if (pref != null) {
            // apro editor
            edit = pref.edit();
        }

        loadAll();
    }

    public String getMsgToken() {
        return msgToken;
    }

    public void setMsgToken(String msgToken) {
        this.msgToken = msgToken;
        putString("messaging_token", msgToken, true);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        putString("device_id", deviceId, true);
    }

    public String getLastStructureDateTime() {
        return lastStructureDateTime;
    }

    public void setLastStructureDateTime(String lastStructureDateTime) {
        this.lastStructureDateTime = lastStructureDateTime;
        putString("last_structure_datetime", lastStructureDateTime, true);
    }

    /**
     * An empty stored value is replaced by an empty JSON object before it reaches the
     * deserializer.
     */
    private String getStructureStr() {
        if(TextUtils.isEmpty(structureStr))
            structureStr = "{}";

        return structureStr;
    }

    private void setStructureStr(String structureStr) {
        this.structureStr = structureStr;
        putString("app_structure", structureStr, true);
    }

    /**
     * Every caller in this class passes true, so each set is applied at once; apply updates the
     * in-memory preferences immediately and writes to disk in the background.
     */
    private void putString(String propertyName, String value, boolean immediateSave)
    {
        if (edit == null)
            return;

        edit.putString(propertyName, value);

        if(immediateSave)
            saveAll();
    }

    private void saveAll()
    {
        if (edit == null) return;

        edit.apply();
    }

    private String serialize(Serializable obj)
    {
        return getSerializer().serialize(obj);
    }

    private <T> T deSerialize(String json, Class<T> type)
    {
        return getSerializer().deSerialize(json, type);
    }

    private ISerializer getSerializer()
    {
        return JsonSerializationHelper.instance();
    }

    public void setStructure(Structure struct)
    {
        appStructure = struct;
        setStructureStr(serialize(appStructure));
    }

    /**
     * The cached structure is returned only when its list is non-empty. An empty or null list is
     * parsed again from the stored string on every call.
     */
    public Structure getStructure()
    {
        if((appStructure != null) && (appStructure.getList() != null) && (appStructure.getList().size() > 0))
            return appStructure;

        appStructure = deSerialize(getStructureStr(), Structure.class);

        return appStructure;
    }

    /**
     * edit is set whenever pref is, by setLocalContext, so the pref check also covers it.
     */
    public void incrementLaunchCount() {
        if (pref == null) return;

        int launchCount = pref.getInt("app_launch_count", 0);
        edit.putInt("app_launch_count", launchCount + 1);
        edit.apply();
    }

    public int getLaunchCount() {
        if (pref == null) return 0;

        return pref.getInt("app_launch_count", 0);
    }

    /**
     * Before any review request, only the launch threshold counts. After one, the count is ignored
     * and only elapsed time matters: with a request at time T, T+119 days gives false and T+120
     * days gives true.
     */
    public boolean shouldRequestReview() {
        if (pref == null) return false;

        int launchCount = getLaunchCount();
        long lastRequestTimestamp = pref.getLong("last_review_request_timestamp", 0);

        Log.d("REVIEW_LAUNCH_COUNT", String.valueOf(launchCount));
        Log.d("REVIEW_LAST_REQUEST", String.valueOf(lastRequestTimestamp));

        long now = System.currentTimeMillis();

        if (lastRequestTimestamp == 0) {
            return launchCount >= Const.REVIEW_LAUNCH_THRESHOLD;
        }

        long oneDayMillis = 24 * 60 * 60 * 1000;
        // oneDayMillis is a long, so 120 days (10,368,000,000 ms) is computed in long arithmetic
        // and does not overflow int.
        long reviewIntervalMillis = 120 * oneDayMillis;

        return (now - lastRequestTimestamp) >= reviewIntervalMillis;
    }

    /**
     * Once this timestamp is stored, shouldRequestReview switches from the launch-count rule to
     * the 120-day rule.
     */
    public void setReviewRequestedNow() {
        if (edit == null) return;

        edit.putLong("last_review_request_timestamp", System.currentTimeMillis());
        edit.apply();
    }
}
