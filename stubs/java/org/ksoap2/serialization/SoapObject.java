// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapObject, written for this project; only the members the app uses.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A request, or an element of a reply: named properties in document order plus the element's
 * attributes. A reply element parsed without an xsi:type is named "anyType", so toString gives
 * "anyType{a=1; child=anyType{b=2; }; empty=anyType{}; }".
 */
public class SoapObject
{
    String namespace;
    String name;
    ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();
    LinkedHashMap<String, Object> attributes = new LinkedHashMap<String, Object>();

    public SoapObject(String namespace, String name)
    {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value)
    {
        PropertyInfo info = new PropertyInfo();
        info.name = name;
        info.value = value;
        properties.add(info);
        return this;
    }

    public Object getProperty(int index)
    {
        return properties.get(index).value;
    }

    /** The first property with this name; a missing one throws, as in ksoap2. */
    public Object getProperty(String name)
    {
        for (PropertyInfo info : properties) {
            if (info.name.equals(name)) {
                return info.value;
            }
        }
        throw new RuntimeException("illegal property: " + name);
    }

    public boolean hasProperty(String name)
    {
        for (PropertyInfo info : properties) {
            if (info.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    public int getPropertyCount()
    {
        return properties.size();
    }

    public void getPropertyInfo(int index, PropertyInfo info)
    {
        PropertyInfo p = properties.get(index);
        info.name = p.name;
        info.namespace = p.namespace;
        info.value = p.value;
    }

    public Object getAttribute(String name)
    {
        if (!attributes.containsKey(name)) {
            throw new RuntimeException("illegal attribute: " + name);
        }
        return attributes.get(name);
    }

    @Override
    public String toString()
    {
        StringBuilder b = new StringBuilder(name).append('{');
        for (PropertyInfo info : properties) {
            b.append(info.name).append('=').append(info.value).append("; ");
        }
        return b.append('}').toString();
    }
}
