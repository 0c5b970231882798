/*
 * Web-service result callback delivering Stops preferences as its parsed details.
 */
package it.dallania.seta.interfaces;

import it.dallania.seta.model.Stops;

public interface IStopsPreferencesResultListener extends IWebServiceResultListener<Stops> {
}
