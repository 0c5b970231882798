/*
 * Web-service result callback delivering a RealTimeStop as its parsed details.
 */
package it.dallania.seta.interfaces;

import it.dallania.seta.model.RealTimeStop;

public interface IRealTimeLinesContentListener extends IWebServiceResultListener<RealTimeStop>{

}
