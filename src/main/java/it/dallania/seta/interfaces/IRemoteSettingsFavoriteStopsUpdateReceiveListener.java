/*
 * Web-service result callback delivering Stops as its parsed details.
 */
package it.dallania.seta.interfaces;

import it.dallania.seta.model.Stops;

public interface IRemoteSettingsFavoriteStopsUpdateReceiveListener  extends IWebServiceResultListener<Stops> {
}
