/*
 * Web-service result callback delivering a PricingResponse as its parsed details.
 */
package it.dallania.seta.interfaces;

import it.dallania.seta.model.PricingResponse;

public interface IPricingResultListener extends IWebServiceResultListener<PricingResponse> {
}
