/*
 * Web-service result callback delivering a FavoriteArea, the same signature as
 * IAreaPreferenceResultListener.
 */
package it.dallania.seta.interfaces;

import it.dallania.seta.model.FavoriteArea;

public interface IRemoteSettingsFavoriteAreaUpdateReceiveListener extends IWebServiceResultListener<FavoriteArea> {
}
