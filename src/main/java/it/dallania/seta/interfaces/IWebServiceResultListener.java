/*
 * Generic callback carrying a success flag, an exception, the parsed details and the raw OkHttp
 * Response.
 */
package it.dallania.seta.interfaces;

import okhttp3.Response;

public interface IWebServiceResultListener<T> {
    void onResult(boolean success, Exception exception, T details, Response response);
}
