/*
 * Web-service result callback delivering a FavoriteArea as its parsed details.
 */
package it.dallania.seta.interfaces;

import it.dallania.seta.model.FavoriteArea;

public interface IAreaPreferenceResultListener extends IWebServiceResultListener<FavoriteArea> {
}
