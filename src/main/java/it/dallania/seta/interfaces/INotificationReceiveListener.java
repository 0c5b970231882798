/*
 * Callback invoked with each newly received Notification object.
 */
package it.dallania.seta.interfaces;

import it.dallania.seta.model.Notification;

public interface INotificationReceiveListener {
    void onNewNotification(Notification notification);
}
