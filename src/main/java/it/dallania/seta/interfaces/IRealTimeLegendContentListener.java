/*
 * Web-service result callback delivering a RealTimeLegend as its parsed details.
 */
package it.dallania.seta.interfaces;

import it.dallania.seta.model.RealTimeLegend;

public interface IRealTimeLegendContentListener extends IWebServiceResultListener<RealTimeLegend> {
}
