/*
 * Builds Bundles of string-keyed extras for starting app screens, and reads them back on the
 * receiving side. Every make*Bundle that takes a Section starts from makeDefaultBundle, so a null
 * Section yields a null bundle with no other data added. The analyzeSourceIntent* methods read the
 * current activity's extras through activity(), which casts mContext to SetaActivityBase, so they
 * need such an activity as context. The result bundles carry a serialized Coordinates or Stop plus
 * "extra_result_index", which the analyzeIntentResult* methods read from the Intent sent back.
 */
package it.dallania.seta.helpers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import it.dallania.seta.base_classes.SetaActivityBase;
import it.dallania.seta.model.Area;
import it.dallania.seta.model.Areas;
import it.dallania.seta.model.Coordinates;
import it.dallania.seta.model.Section;
import it.dallania.seta.model.Stop;

public class IntentHelper {
    /**
     * Stored as given and cast to SetaActivityBase on each use by activity().
     */
    protected Context mContext;

    protected IntentHelper(Context context) {
        this.mContext = context;
    }

    protected SetaActivityBase activity() {
        // A non-null context that is not a SetaActivityBase makes this cast throw
        // ClassCastException.
        return mContext == null ? null : (SetaActivityBase)mContext;
    }

    /**
     * Returning null here for a null section makes every builder based on it return null, so
     * makeStopBundle(null, stop), for example, carries no stop data at all.
     */
    public Bundle makeDefaultBundle(Section section) {
        Bundle bundle;
        if (section == null) {
            bundle = null;
        } else  {
            bundle = new Bundle();
            bundle.putInt("extra_section_id", section.getId());
        }

        return bundle;
    }

    public Bundle makeStopBundle(Section section, Stop stop){
        Bundle bundle = makeDefaultBundle(section);
        // Written under the same keys that analyzeSourceIntentStop reads back.
        if (stop!=null && bundle!=null){
            bundle.putInt("extra_stop_id", stop.getId());
            bundle.putString("extra_stop_name", stop.getNome());
            bundle.putString("extra_stop_palina", stop.getPalina());
            bundle.putBoolean("extra_stop_favorite", stop.isPreferito());
        }

        return bundle;
    }

    public Bundle makeLocationBundle(Section section, Coordinates coord) {
        Bundle bundle = makeDefaultBundle(section);

        // Shares the location1 keys with the first point of make2LocationsBundle, so
        // analyzeSourceIntentLocation1 reads either form.
        if (coord!=null && bundle!=null){
            bundle.putString("extra_location1_desc", coord.getDescription());
            bundle.putString("extra_location1_lat", coord.getLatitude());
            bundle.putString("extra_location1_lon", coord.getLongitude());
        }

        return bundle;
    }

    public Bundle makeAreaBundle(Section section, Area area) {
        Bundle bundle = makeDefaultBundle(section);

        // Stores the enum's toString form, which analyzeSourceIntentAreaName returns as a plain
        // String.
        if (area !=null && area.getBacino()!=null && bundle!=null){
            bundle.putString("extra_area_enum", area.getBacino().toString());
        }

        return bundle;
    }

    public Bundle make2LocationsBundle(Section section, Areas area, Coordinates coord1, Coordinates coord2) {
        Bundle bundle = makeDefaultBundle(section);

        // Both points must be present: if either is null neither is written, but the area below is
        // still added.
        if (coord1!=null && coord2!=null && bundle!=null){
            bundle.putString("extra_location1_desc", coord1.getDescription());
            bundle.putString("extra_location1_lat", coord1.getLatitude());
            bundle.putString("extra_location1_lon", coord1.getLongitude());

            bundle.putString("extra_location2_desc", coord2.getDescription());
            bundle.putString("extra_location2_lat", coord2.getLatitude());
            bundle.putString("extra_location2_lon", coord2.getLongitude());
        }

        if (area != null && bundle != null){
            // Uses the Areas value's toString directly, while makeAreaBundle goes through
            // Area.getBacino(); both use the same key.
            bundle.putString("extra_area_enum", area.toString());
        }

        return bundle;
    }

    public Bundle makeForResultBundle(Section section, Integer resultIndex) {
        Bundle bundle = makeDefaultBundle(section);
        if (bundle != null){
            bundle.putBoolean("extra_started_for_result", true);

            // A null resultIndex leaves the key out instead of storing 0.
            if (resultIndex != null) {
                bundle.putInt("extra_result_index", resultIndex);
            }
        }

        return bundle;
    }

    public Bundle makeForStopResultBundle(Section section, Integer resultIndex) {
        // A stop-config bundle is a for-result bundle plus one flag, so
        // analyzeSourceIntentForResult is also true for it.
        Bundle bundle = makeForResultBundle(section, resultIndex);
        if (bundle != null) {
            bundle.putBoolean("extra_started_for_stop_config", true);
        }

        return bundle;
    }

    public Bundle makeResultCoordBundle(Coordinates coord) {
        // coord must be non-null, since getResultIndex is called on it.
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_result_coords", coord);
        // The index travels beside the object, so analyzeIntentResultIndex can read it without
        // deserializing the Coordinates.
        bundle.putInt("extra_result_index", coord.getResultIndex());
        return bundle;
    }

    public Bundle makeResultStopBundle(Stop stop) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_result_stop", stop);
        bundle.putInt("extra_result_index", stop.getResultIndex());
        return bundle;
    }

    /**
     * Rebuilds a Stop from the extras written by makeStopBundle. A missing id becomes 0, a missing
     * favourite flag false.
     */
    public Stop analyzeSourceIntentStop() {
        Integer id = (Integer) activity().getExtra("extra_stop_id");
        String name = (String) activity().getExtra("extra_stop_name");
        String palina = (String) activity().getExtra("extra_stop_palina");
        // Boolean.TRUE.equals gives false for a missing or non-Boolean value without needing a
        // cast.
        boolean preferito = Boolean.TRUE.equals(activity().getExtra("extra_stop_favorite"));

        if (id == null) {id = 0;}

        // name and palina are passed on as read, so they are null when the sender left them out.
        Stop stop = Stop.makeNew(id, name);
        stop.setPalina(palina);
        stop.setPreferito(preferito);
        return stop;
    }

    public int analyzeSourceIntentSectionId() {
        Integer id = (Integer) activity().getExtra("extra_section_id");
        // 0 stands for "no section id passed".
        return id == null ? 0 : id;
    }

    public Coordinates analyzeSourceIntentLocation1() {
        // Always returns a new Coordinates, even when no location extras were passed.
        Coordinates coord = new Coordinates();
        coord.setDescription((String) activity().getExtra("extra_location1_desc"));
        coord.setLatitude((String) activity().getExtra("extra_location1_lat"));
        coord.setLongitude((String) activity().getExtra("extra_location1_lon"));
        return coord;
    }

    public Coordinates analyzeSourceIntentLocation2() {
        Coordinates coord = new Coordinates();
        coord.setDescription((String) activity().getExtra("extra_location2_desc"));
        coord.setLatitude((String) activity().getExtra("extra_location2_lat"));
        coord.setLongitude((String) activity().getExtra("extra_location2_lon"));
        return coord;
    }
    
    public String analyzeSourceIntentAreaName() {
        return (String) activity().getExtra("extra_area_enum");
    }

    public String analyzeSourceIntentWebUrl() {
        // Key written by Navigator.makeWebViewBundle.
        return (String) activity().getExtra("extra_webview_url");
    }

    public boolean analyzeSourceIntentForResult() {
        Boolean res = (Boolean) activity().getExtra("extra_started_for_result");
        // A missing flag counts as not started for a result.
        return res == null ? false : res;
    }

    public boolean analyzeSourceIntentForStopConfig() {
        Boolean res = (Boolean) activity().getExtra("extra_started_for_stop_config");
        return res == null ? false : res;
    }

    public int analyzeIntentResultIndex(Intent data) {
        int res = 0;
        // Returns 0 when the Intent or its extras are null, and Bundle.getInt also gives 0 for a
        // missing key, so 0 cannot be told apart from "no index".
        if (data != null && data.getExtras() != null) {
            res = data.getExtras().getInt("extra_result_index");
        }
        return res;
    }

    public Coordinates analyzeIntentResultCoord(Intent data) {
        // Null when there is no Intent, no extras, or an empty extras bundle.
        return hasNoExtras(data) ? null : (Coordinates) data.getExtras().getSerializable("extra_result_coords");
    }

    public Stop analyzeIntentResultStop(Intent data) {
        return hasNoExtras(data) ? null : (Stop) data.getExtras().getSerializable("extra_result_stop");
    }

    private boolean hasNoExtras(Intent data) {
        // size() <= 0 treats an empty bundle the same as a missing one.
        return data == null || data.getExtras() == null || data.getExtras().size() <= 0;
    }
}
