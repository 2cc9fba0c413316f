// Stand-in for ksoap2-android's org.ksoap2.SoapFault, written for this project; only the members the app uses.
package org.ksoap2;

import java.io.IOException;

/**
 * A soap:Fault from the server.
 */
public class SoapFault extends IOException
{
    public String faultcode;
    public String faultstring;

    public SoapFault(String faultcode, String faultstring)
    {
        super(faultcode + ": " + faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }
}
