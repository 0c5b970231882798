/*
 * Web-service result callback delivering LinesPreferences as its parsed details.
 */
package it.dallania.seta.interfaces;

import it.dallania.seta.model.LinesPreferences;

public interface ILinesPreferencesResultListener extends IWebServiceResultListener<LinesPreferences> {
}
