/*
 * Stand-in for ksoap2-android's KvmSerializable (ksoap2 is not served by any registry reachable here).
 * Only the four methods that model/SOAPCustomerId implements.
 */
package org.ksoap2.serialization;

import java.util.Hashtable;

public interface KvmSerializable {

    Object getProperty(int index);

    int getPropertyCount();

    void setProperty(int index, Object value);

    void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);
}
