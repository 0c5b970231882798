/*
 * OkHttp callback shared by the app services. It turns each reply into exactly one call of the
 * listener's onResult, posted to the Android main thread. A 2xx reply whose body parses into the
 * requested class is a success. A network IOException, a non-2xx status, or a body that parses to
 * null is a failure, each with its own exception. failure and success are public static so other
 * code can deliver results the same way.
 */
package it.dallania.seta.webservices.app;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import it.dallania.seta.Const;
import it.dallania.seta.exceptions.FailedResponseException;
import it.dallania.seta.exceptions.RemoteDeviceIdNotFoundException;
import it.dallania.seta.exceptions.UnreadableResultException;
import it.dallania.seta.helpers.JsonSerializationHelper;
import it.dallania.seta.interfaces.ISerializer;
import it.dallania.seta.interfaces.IWebServiceResultListener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class CallbackAppSetaBase<T> implements Callback {

    /**
     * Bound to the main looper, so listener code runs on the UI thread whichever OkHttp thread
     * delivered the reply.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static void runOnUiThread(Runnable r) {
        if (r == null)
            return;

        mainHandler.post(r);
    }

    private IWebServiceResultListener<T> listener;
    private Class<T> deserializationClass;
    public CallbackAppSetaBase(IWebServiceResultListener<T> listener, Class<T> deserializationClass){
        this.listener = listener;
        this.deserializationClass = deserializationClass;
    }

    @Override
    public void onFailure(final Call call, final IOException e) {
        // No response exists in this case, so the listener receives null for it.
        failure(listener, e, null);
    }

    @Override
    public void onResponse(final Call call, final Response response) throws IOException {

        if (response.isSuccessful()) {
            // string() reads the whole body into memory, and it can be consumed only once per
            // response.
            T obj = deSerialize(response.body().string(), deserializationClass);

            // A body the serializer cannot map yields null and is reported as
            // UnreadableResultException.
            if (obj != null) {
                Log.d("CALLBACK_APP_SETA_BASE", "response is successfully with code: " + response.code() + " on call: " + call.request().url().toString());
                success(listener, obj, response);
            } else {
                Log.d("CALLBACK_APP_SETA_BASE", "response is successfully but obj is null with code: " + response.code() + " on call: " + call.request().url().toString());
                failure(listener, new UnreadableResultException(), response);
            }
        } else {
            Log.d("CALLBACK_APP_SETA_BASE", "response is not successfully with code: " + response.code() + " on call: " + call.request().url().toString());
            failure(listener, getExceptionByResponse(response), response);
        }
    }


    /**
     * The listener is not null-checked; a null listener fails later, inside the posted task.
     */
    public static <E> void failure(final IWebServiceResultListener<E> listener, final Exception e, final Response response){
        runOnUiThread(() -> {
            listener.onResult(false, e , null, response);
        });
    }

    public static <E> void success(final IWebServiceResultListener<E> listener, final E result, final Response response){
        runOnUiThread(() -> {
            listener.onResult(true, null, result, response);
        });
    }



    protected Exception getExceptionByResponse(Response response){
        // With no response the status is -1, which ends in FailedResponseException(-1). Only the
        // device-id-missing code gets its own exception type.
        int statusCode = response == null ? -1 : response.code();

        switch (statusCode){
            case Const.RESPONSE_CODE_DEVID_MISSING:
                return new RemoteDeviceIdNotFoundException(statusCode);
        }

        return new FailedResponseException(statusCode);
    }



    /**
     * Template methods
     */
    protected T deSerialize(final String str, Class<T> deserializationClass) {
        if(str != null){
            Log.d("MODIFICA_TARIFFE", "" + str);
        }
        // Parsing goes through the shared JSON serializer singleton, with the target class given
        // at construction.
        return getSerializer().deSerialize(str, deserializationClass);
    }

    private ISerializer getSerializer() {
        return JsonSerializationHelper.instance();
    }
}
