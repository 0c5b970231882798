/*
 * Web-service result callback delivering a NotificationAreaGroup as its parsed details.
 */
package it.dallania.seta.interfaces;

import it.dallania.seta.model.NotificationAreaGroup;

public interface IRemoteSettingsNotificationAreaGroupReceiveListener  extends IWebServiceResultListener<NotificationAreaGroup>{

}
