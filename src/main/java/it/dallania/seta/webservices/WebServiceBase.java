/*
 * Common plumbing for the app's HTTP services on OkHttp. Subclasses supply endpoint and service
 * strings, read once from the context. completeUrl joins endpoint, replaceUrlParams(service) and a
 * query string from getOptionalUrlParms. The build methods wrap that URL with headers and, for
 * POST and DELETE, a JSON body from the shared serializer. call queues the request and callWait
 * blocks on it. The client is either one static instance shared by every subclass answering true
 * to reuseClient, or a fresh one per request.
 */
package it.dallania.seta.webservices;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import it.dallania.seta.Const;
import it.dallania.seta.helpers.JsonSerializationHelper;
import it.dallania.seta.interfaces.ISerializer;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class WebServiceBase {
    protected String endpoint;
    protected String service;
    private OkHttpClient client;
    private static OkHttpClient commonClient;
    private Handler delayHandler;

    public WebServiceBase(Context context) {
        // With a null context endpoint and service stay null, and completeUrl then yields no valid
        // URL.
        if (context != null) {
            endpoint = this.readEnpointStr(context);
            service = this.readServiceStr(context);
        }
        initDelayHandler();
    }

    protected void initDelayHandler() {
        // new Handler() needs a Looper on the current thread, so the main thread's Looper is used
        // when it is missing.
        boolean needPrepare = Looper.myLooper() == null;
        delayHandler = needPrepare ? new Handler(Looper.getMainLooper()) : new Handler();
    }

    protected abstract String readServiceStr(Context context);

    protected abstract String readEnpointStr(Context context);

    protected String completeUrl() {
        String serviceC = replaceUrlParams(service);
        String retval = endpoint + serviceC + makeOptionalUrlParms(getOptionalUrlParms());
        // Returns null rather than a malformed URL, and the caller's request builder receives that
        // null.
        if (!URLUtil.isValidUrl(retval)) {
            Log.w("INVALID URL", retval);
            return null;
        }
        return retval;
    }

    protected String makeOptionalUrlParms(Map<String, String> urlParms) {
        // Entries with null or empty values are skipped, and keys and values are appended as
        // given, without encoding. For example {a=1, b=, c=3} gives "?a=1&c=3" in the map's
        // iteration order, and a map holding only empty values gives "".
        if (urlParms != null && urlParms.size() >= 1) {
            StringBuilder opt = new StringBuilder();
            boolean first = true;
            for (Map.Entry<String, String> item : urlParms.entrySet()) {
                if (!android.text.TextUtils.isEmpty(item.getValue())) {
                    if (first) {
                        opt.append("?");
                        first = false;
                    } else {
                        opt.append("&");
                    }
                    opt.append(item.getKey());
                    opt.append("=");
                    opt.append(item.getValue());
                }
            }
            return opt.toString();
        }


        return "";
    }

    protected Map<String, String> getOptionalUrlParms() {
        return null;
    }

    protected String replaceUrlParams(String source) {
        return source;
    }

    protected abstract boolean reuseClient();

    /**
     * Runs initClient on every call, so with reuseClient false each request gets a newly built
     * client.
     */
    protected OkHttpClient getClient() {
        initClient();
        return client;
    }

    private void initClient() {
        if (reuseClient()) {
            initCommonClient();
            client = commonClient;
        } else {
            client = makeNewClient();
        }
    }

    /**
     * The static client is created lazily on the first request from any reusing subclass and kept
     * for the life of the process.
     */
    private void initCommonClient() {
        if (commonClient == null) {
            commonClient = makeNewClient();
        }
    }

    private OkHttpClient makeNewClient() {
        return trustAllSslClient(new OkHttpClient());
    }

    public static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");

    protected RequestBody createBody(Serializable content) {
        String json = this.serialize(content);
        // A null or empty serialization is sent as an empty JSON object.
        String finalJson = (TextUtils.isEmpty(json)) ? "{}" : json;
        return RequestBody.create(JSON, finalJson);
    }


    protected <T extends Serializable> Request buildPostRequest(Map<String, String> headers, T content) {
        RequestBody body = this.createBody(content);
        return buildPostRequest(Headers.of(deNullify(headers)), body);
    }

    /**
     * Drops entries with a null name and turns null values into "", so Headers.of never gets
     * nulls. A null map gives no headers.
     */
    private Map<String, String> deNullify(Map<String, String> map) {
        Map<String, String> retval = new HashMap<>();
        if (map != null) {
            for (Map.Entry<String, String> item : map.entrySet()) {
                if (item.getKey() == null) {
                    continue;
                }
                if (item.getValue() == null) {
                    retval.put(item.getKey(), "");
                } else {
                    retval.put(item.getKey(), item.getValue());
                }
            }
        }
        return retval;
    }

    protected Request buildPostRequest(Headers headers, RequestBody body) {
        Request request = new Request.Builder()
                .url(this.completeUrl())
                .headers(headers)
                .post(body)
                .build();

        return request;
    }

    protected <T extends Serializable> Request buildDeleteRequest(Map<String, String> headers, T content) {
        RequestBody body = this.createBody(content);
        return buildDeleteRequest(Headers.of(deNullify(headers)), body);
    }

    protected Request buildDeleteRequest(Headers headers, RequestBody body) {
        Request request = new Request.Builder()
                .url(this.completeUrl())
                .headers(headers)
                .delete(body)
                .build();

        return request;
    }

    protected Request buildGetRequest(Map<String, String> headers) {
        return buildGetRequest(Headers.of(deNullify(headers)));
    }

    protected Request buildGetRequest(Headers headers) {
        Request request = new Request.Builder()
                .url(this.completeUrl())
                .headers(headers)
                .get()
                .build();
        return request;
    }

    /**
     * enqueue returns at once and the callback runs later on an OkHttp thread; callWait instead
     * blocks the calling thread until the response arrives.
     */
    protected void call(Request request, Callback callback) {
        OkHttpClient client = this.getClient();
        client.newCall(request).enqueue(callback);
    }

    protected Response callWait(Request request) throws IOException
    {
        OkHttpClient client = this.getClient();
        return client.newCall(request).execute();
    }

    private ISerializer getSerializer() {
        return JsonSerializationHelper.instance();
    }

    protected String serialize(Serializable object) {
        return this.getSerializer().serialize(object);
    }

    protected <T> T deSerialize(String jsonString, Class<T> classType) {
        return this.getSerializer().deSerialize(jsonString, classType);
    }

    /**
     * Copies the given client's settings and sets connect, read and write timeouts of 60 seconds
     * each, returning a new client.
     */
    public static OkHttpClient trustAllSslClient(OkHttpClient client) {
        OkHttpClient.Builder builder = client.newBuilder();
        builder.connectTimeout(60000, TimeUnit.MILLISECONDS);
        builder.readTimeout(60000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(60000, TimeUnit.MILLISECONDS);
        OkHttpClient okHttpClient = builder.build();
        return okHttpClient;
    }

    /**
     * Runs the task 500 ms later on the Looper of the thread that built this instance, or on the
     * main thread if that thread had none. Does nothing if there is no handler.
     */
    protected void delay(Runnable runnable) {
        if (delayHandler == null) {
            return;
        }
        delayHandler.postDelayed(runnable, Const.TEST_WS_FAKE_MODE_DELAY);
    }
}
