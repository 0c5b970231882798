/*
 * Web-service result callback delivering a ResaleResponse as its parsed details.
 */
package it.dallania.seta.interfaces;

import it.dallania.seta.model.ResaleResponse;

public interface IResalesNearResultListener extends IWebServiceResultListener<ResaleResponse> {
}
