/*
 * Web-service result callback delivering a single Line as its parsed details.
 */
package it.dallania.seta.interfaces;

import it.dallania.seta.model.Line;

public interface ILinePreferenceResultListener extends IWebServiceResultListener<Line> {
}
