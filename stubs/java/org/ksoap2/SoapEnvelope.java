// Stand-in for ksoap2-android's org.ksoap2.SoapEnvelope, written for this project; only the members the app uses.
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

/**
 * A SOAP 1.1 envelope: bodyOut is what is sent, bodyIn what the reply's Body held.
 */
public abstract class SoapEnvelope
{
    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public int version;
    public Object bodyOut;
    public Object bodyIn;

    public SoapEnvelope(int version)
    {
        this.version = version;
    }

    /** The whole request document. */
    public abstract String createRequest();

    /** Reads a reply document into bodyIn; a Fault throws SoapFault. */
    public abstract void parse(InputStream in) throws IOException, XmlPullParserException;
}
