/*
 * Web-service result callback delivering a LinesTable as its parsed details.
 */
package it.dallania.seta.interfaces;

import it.dallania.seta.model.LinesTable;

public interface ILinesTableResultListener extends IWebServiceResultListener<LinesTable> {
}
