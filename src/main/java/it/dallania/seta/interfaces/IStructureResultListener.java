/*
 * Web-service result callback delivering a Structure as its parsed details.
 */
package it.dallania.seta.interfaces;

import it.dallania.seta.model.Structure;

public interface IStructureResultListener extends IWebServiceResultListener<Structure> {
}
