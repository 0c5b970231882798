/*
 * Singleton that turns Serializable objects into JSON and back with one lazily created Gson
 * instance. Gson is built on the first serialize or deSerialize call. A malformed string makes
 * deSerialize print the stack trace and return null rather than throw.
 */
package it.dallania.seta.helpers;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import it.dallania.seta.interfaces.ISerializer;

import java.io.Serializable;

public class JsonSerializationHelper implements ISerializer {
    private static JsonSerializationHelper instance;
    private Gson serializer;

    private JsonSerializationHelper() {
    }

    /**
     * synchronized so that two threads making the first call still get the same instance.
     */
    public static synchronized JsonSerializationHelper instance() {
        if (instance == null) {
            instance = new JsonSerializationHelper();
        }
        return instance;
    }

    @Override
    public String serialize(Serializable object) {
        initSerializer();
        return serializer.toJson(object);
    }

    @Override
    public <T> T deSerialize(String str, Class<T> replyClass) {
        T object = null;

        initSerializer();
        try {
            if ("[]".equals(str)) { // un array vuoto viene letto come oggetto vuoto
                str = "{}";
            }

            object = serializer.fromJson(str, replyClass);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        return object;
    }

    /**
     * Creates the Gson only once; later calls reuse it.
     */
    private void initSerializer() {
        if (serializer == null) {
            serializer = new Gson();
        }
    }
}
