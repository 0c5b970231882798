/*
 * Enumerates the three areas, each with a label string resource and a map center; Gson reads them
 * from the codes MO, RE and PC. getUiStrings lists the labels in declaration order, optionally
 * after a blank entry. indexOf maps a selection to its ordinal.
 */
package it.dallania.seta.model;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import it.dallania.seta.Const;
import it.dallania.seta.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public enum Areas implements Serializable {
    @SerializedName("MO")
    MO(R.string.area_modena, Const.MO_LATLNG),
    @SerializedName("RE")
    RE(R.string.area_reggio_emilia, Const.RE_LATLNG),
    @SerializedName("PC")
    PC(R.string.area_piacenza, Const.PC_LATLNG);

    private int strId;
    private LatLng center;

    Areas(int id, LatLng center) {
        this.strId = id;
        this.center = center;
    }

    public String toUiString(Context context) {
        return strId == 0 ? "" : context.getString(strId);
    }

    public LatLng  getMapCenter() {return this.center;}

    public static List<String> getUiStrings(Context context, boolean addEmpty) {
        List<String> res = new ArrayList<>();

        if (addEmpty) {
              res.add("");
        }

        for (Areas e : Areas.values()) {
            res.add(e.toUiString(context));
        }

        return res;
    }

    /**
     * Null gives -1 and RE gives 1, which matches the getUiStrings list only when that list was
     * built with addEmpty false.
     */
    public static int indexOf(Areas selectedArea) {
        return selectedArea == null ? -1 : selectedArea.ordinal();
    }
}
