/*
 * Web-service result callback delivering nearby Stops as its parsed details.
 */
package it.dallania.seta.interfaces;

import it.dallania.seta.model.Stops;

public interface IStopsNearResultListener extends IWebServiceResultListener<Stops> {
}
