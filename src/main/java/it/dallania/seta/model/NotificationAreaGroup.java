/*
 * Top-level Gson model whose "gruppi_linee" array parses into NotificationArea objects, each
 * holding its own nested lines.
 */
package it.dallania.seta.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class NotificationAreaGroup implements Serializable {

    /**
     * Stays null if the key is absent.
     */
    @SerializedName("gruppi_linee")
    private List<NotificationArea> notificationAreaList;

    public List<NotificationArea> getNotificationAreaList() {
        return notificationAreaList;
    }

    public void setNotificationAreaList(List<NotificationArea> notificationAreaList) {
        this.notificationAreaList = notificationAreaList;
    }
}
