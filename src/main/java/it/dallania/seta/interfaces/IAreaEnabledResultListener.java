/*
 * Web-service result callback whose parsed details are a single Area.
 */
package it.dallania.seta.interfaces;

import it.dallania.seta.model.Area;

public interface IAreaEnabledResultListener extends IWebServiceResultListener<Area> {
}
