/*
 * Gson model for a legend whose "legenda" array parses into RealTimeLegendItem entries.
 */
package it.dallania.seta.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class RealTimeLegend implements Serializable {

    @SerializedName("legenda")
    ArrayList<RealTimeLegendItem> legendItemArrayList;

    /**
     * No setter exists; returns null when "legenda" was missing.
     */
    public ArrayList<RealTimeLegendItem> getLegendItemArrayList() {
        return legendItemArrayList;
    }
}
