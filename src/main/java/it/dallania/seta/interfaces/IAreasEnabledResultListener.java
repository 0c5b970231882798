/*
 * Web-service result callback delivering AreasEnabled flags as its parsed details.
 */
package it.dallania.seta.interfaces;

import it.dallania.seta.model.AreasEnabled;

public interface IAreasEnabledResultListener extends IWebServiceResultListener<AreasEnabled> {
}
