/*
 * Builds a one-field request body that carries only an area's name, under the JSON key
 * "categoria".
 */
package it.dallania.seta.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NotificationAreaForPostAndDelete implements Serializable {

    @SerializedName("categoria")
    private String areaName;

    /**
     * The argument must not be null; nothing but its name is read.
     */
    public NotificationAreaForPostAndDelete(NotificationArea notificationArea) {
        this.areaName = notificationArea.getName();
    }
}
