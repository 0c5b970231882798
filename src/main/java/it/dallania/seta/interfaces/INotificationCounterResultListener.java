/*
 * Web-service result callback delivering a Notification as its parsed details.
 */
package it.dallania.seta.interfaces;

import it.dallania.seta.model.Notification;

public interface INotificationCounterResultListener extends IWebServiceResultListener<Notification> {
}
