// Stand-in for ksoap2-android's org.ksoap2.serialization.PropertyInfo, written for this project; only the members the app uses.
package org.ksoap2.serialization;

/**
 * Name and value of one property of a SoapObject.
 */
public class PropertyInfo
{
    public String name;
    public String namespace;
    Object value;
}
