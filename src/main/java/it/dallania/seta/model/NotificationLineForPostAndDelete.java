/*
 * Request body carrying one line's id under the key "id_linea", copied from the line's "id" field.
 */
package it.dallania.seta.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NotificationLineForPostAndDelete implements Serializable {

        @SerializedName("id_linea")
        private int lineId;

        /**
         * A null argument throws NullPointerException; only getNotificationLineId is read.
         */
        public NotificationLineForPostAndDelete(NotificationLine notificationLine) {
                this.lineId = notificationLine.getNotificationLineId();
        }
}
