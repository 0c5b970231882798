/*
 * Stand-in for ksoap2-android's PropertyInfo (ksoap2 is not served by any registry reachable here).
 * Only the fields and constant that model/SOAPCustomerId sets: type, name, namespace, STRING_CLASS.
 */
package org.ksoap2.serialization;

public class PropertyInfo {

    public static final Class STRING_CLASS = String.class;

    public String name;
    public String namespace;
    public Object type;
}
