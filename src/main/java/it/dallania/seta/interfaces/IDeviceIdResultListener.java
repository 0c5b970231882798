/*
 * Web-service result callback delivering a Device as its parsed details.
 */
package it.dallania.seta.interfaces;

import it.dallania.seta.model.Device;

public interface IDeviceIdResultListener extends IWebServiceResultListener<Device> {
}
