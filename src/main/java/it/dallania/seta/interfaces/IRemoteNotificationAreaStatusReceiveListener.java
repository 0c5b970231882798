/*
 * Web-service result callback delivering a NotificationAreaStatus as its parsed details.
 */
package it.dallania.seta.interfaces;

import it.dallania.seta.model.NotificationAreaStatus;

public interface IRemoteNotificationAreaStatusReceiveListener extends IWebServiceResultListener<NotificationAreaStatus> {
}
