// Stand-in for ksoap2-android's org.ksoap2.transport.HttpTransportSE, written for this project; only the members the app uses.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParserException;

/**
 * POSTs a SOAP 1.1 envelope to one URL over HttpURLConnection and reads the reply into the
 * envelope.
 */
public class HttpTransportSE
{
    public boolean debug;

    private String url;
    private int timeout = 20000;
    private volatile HttpURLConnection connection;

    public HttpTransportSE(String url)
    {
        this.url = url;
    }

    /**
     * Sends envelope.bodyOut with the given request headers (HeaderProperty, may be null) and
     * fills envelope.bodyIn. Returns the reply's headers. A soap:Fault throws SoapFault, another
     * HTTP error IOException, a reply that is not XML XmlPullParserException.
     */
    public List call(String soapAction, SoapEnvelope envelope, List headers) throws IOException, XmlPullParserException
    {
        byte[] body = envelope.createRequest().getBytes("UTF-8");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        connection = conn;
        try {
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            if (headers != null) {
                for (Object h : headers) {
                    conn.setRequestProperty(((HeaderProperty) h).getKey(), ((HeaderProperty) h).getValue());
                }
            }
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream os = conn.getOutputStream();
            os.write(body);
            os.close();

            int status = conn.getResponseCode();
            List<HeaderProperty> replyHeaders = new ArrayList<HeaderProperty>();
            for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
                if (e.getKey() != null) {
                    for (String v : e.getValue()) {
                        replyHeaders.add(new HeaderProperty(e.getKey(), v));
                    }
                }
            }
            if (status >= 400) {
                // a fault in the error body throws SoapFault; anything else is a plain HTTP error
                InputStream es = conn.getErrorStream();
                if (es != null) {
                    try {
                        envelope.parse(es);
                    } catch (XmlPullParserException e) {
                        // not a SOAP reply
                    } finally {
                        es.close();
                    }
                }
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
            InputStream is = conn.getInputStream();
            try {
                envelope.parse(is);
            } finally {
                is.close();
            }
            return replyHeaders;
        } finally {
            conn.disconnect();
            connection = null;
        }
    }

    /** Drops the connection of a call in progress, which makes that call fail. */
    public void reset()
    {
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }
}
