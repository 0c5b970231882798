/*
 * Web-service result callback delivering LinesTimings as its parsed details.
 */
package it.dallania.seta.interfaces;

import it.dallania.seta.model.LinesTimings;

public interface ILinesTimingsResultListener extends IWebServiceResultListener<LinesTimings> {
}
