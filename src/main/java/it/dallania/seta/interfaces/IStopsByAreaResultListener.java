/*
 * Web-service result callback delivering Stops, one of several Stops-typed listeners.
 */
package it.dallania.seta.interfaces;

import it.dallania.seta.model.Stops;

public interface IStopsByAreaResultListener extends IWebServiceResultListener<Stops> {
}
