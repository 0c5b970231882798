/*
 * Web-service result callback delivering a single Stop as its parsed details.
 */
package it.dallania.seta.interfaces;

import it.dallania.seta.model.Stop;

public interface IStopPreferenceResultListener extends IWebServiceResultListener<Stop> {
}
