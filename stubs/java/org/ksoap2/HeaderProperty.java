// Stand-in for ksoap2-android's org.ksoap2.HeaderProperty, written for this project; only the members the app uses.
package org.ksoap2;

/**
 * One HTTP header, sent with a call or read from its reply.
 */
public class HeaderProperty
{
    private String key;
    private String value;

    public HeaderProperty(String key, String value)
    {
        this.key = key;
        this.value = value;
    }

    public String getKey()
    {
        return key;
    }

    public String getValue()
    {
        return value;
    }
}
