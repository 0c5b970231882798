/*
 * Gson model for one line inside a NotificationArea, carrying an id, name, description and
 * favourite flag, plus a second id read under a different key.
 */
package it.dallania.seta.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NotificationLine implements Serializable {

    /** get notificationsLines **/
    @SerializedName("id")
    private int notificationLineId;

    /**
     * Line label as sent; it is not parsed or checked here.
     */
    @SerializedName("linea")
    private String lineName;

    @SerializedName("descrizione")
    private String lineDescription;

    @SerializedName("preferita")
    private boolean isFavoriteNotificationLine;

    /** post and delete of notification line(s) **/
    @SerializedName("id_linea")
    private int notificationLineIdPostAndDeleteCall;


    /**
     * Value of the "id" key; this is the id NotificationLineForPostAndDelete sends as "id_linea".
     */
    public int getNotificationLineId() {
        return notificationLineId;
    }

    public void setNotificationLineId(int notificationLineId) {
        this.notificationLineId = notificationLineId;
    }

    public String getLineName() {
        return lineName;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    public String getLineDescription() {
        return lineDescription;
    }

    public void setLineDescription(String lineDescription) {
        this.lineDescription = lineDescription;
    }

    /**
     * False when "preferita" is absent from the parsed JSON.
     */
    public boolean isFavoriteNotificationLine() {
        return isFavoriteNotificationLine;
    }

    public void setFavoriteNotificationLine(boolean favoriteNotificationLine) {
        isFavoriteNotificationLine = favoriteNotificationLine;
    }

    /**
     * Filled only when the parsed JSON has an "id_linea" key; the class has no setter for it, so
     * otherwise it stays 0.
     */
    public int getNotificationLineIdPostAndDeleteCall() {
        return notificationLineIdPostAndDeleteCall;
    }
}
