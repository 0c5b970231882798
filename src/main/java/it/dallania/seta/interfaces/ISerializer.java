/*
 * Converts Serializable objects to strings and strings back to typed objects.
 */
package it.dallania.seta.interfaces;

import java.io.Serializable;

public interface ISerializer {
        <T extends Object> T deSerialize(String data, Class<T> type);
        String serialize(Serializable object);

}
