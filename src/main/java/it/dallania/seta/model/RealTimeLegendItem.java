/*
 * One legend entry, pairing an icon URL read from "simbolo" with its "label" text.
 */
package it.dallania.seta.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RealTimeLegendItem implements Serializable {

    @SerializedName("simbolo")
    String iconUrl;

    @SerializedName("label")
    String labelTitle;

    /**
     * Both fields are read-only, since the class has only getters.
     */
    public String getLabelTitle() {
        return labelTitle;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
