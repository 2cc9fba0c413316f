// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapSerializationEnvelope, written for this project; only the members the app uses.
package org.ksoap2.serialization;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Writes a SoapObject request as a SOAP 1.1 envelope and reads the reply into a tree of
 * SoapObject (elements with children, or empty ones) and SoapPrimitive (text leaves).
 */
public class SoapSerializationEnvelope extends SoapEnvelope
{
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    /** true: the method's children are written in its namespace, as .NET services expect. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version)
    {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject)
    {
        bodyOut = soapObject;
    }

    /**
     * The content of the reply's response element: null when empty, the single child, or a
     * Vector of all children.
     */
    public Object getResponse() throws SoapFault
    {
        SoapObject body = (SoapObject) bodyIn;
        if (body == null || body.getPropertyCount() == 0) {
            return null;
        }
        if (body.getPropertyCount() == 1) {
            return body.getProperty(0);
        }
        Vector<Object> all = new Vector<Object>();
        for (int i = 0; i < body.getPropertyCount(); i++) {
            all.add(body.getProperty(i));
        }
        return all;
    }

    @Override
    public String createRequest()
    {
        SoapObject request = (SoapObject) bodyOut;
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        b.append("<soap:Envelope xmlns:xsi=\"").append(XSI)
                .append("\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"").append(ENV)
                .append("\"><soap:Body>");
        String tag = dotNet ? request.name : "n0:" + request.name;
        b.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(request.namespace)).append("\">");
        for (PropertyInfo info : request.properties) {
            b.append('<').append(info.name).append('>').append(escape(String.valueOf(info.value)))
                    .append("</").append(info.name).append('>');
        }
        b.append("</").append(tag).append("></soap:Body></soap:Envelope>");
        return b.toString();
    }

    private static String escape(String s)
    {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    @Override
    public void parse(InputStream in) throws IOException, XmlPullParserException
    {
        XmlPullParser p = Xml.newPullParser();
        p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        p.setInput(in, null);
        // skip the Envelope and any Header up to the Body
        int type = p.next();
        while (!(type == XmlPullParser.START_TAG && "Body".equals(p.getName()))) {
            if (type == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("no SOAP Body in the reply");
            }
            type = p.next();
        }
        if (p.nextTag() != XmlPullParser.START_TAG) {
            bodyIn = null;
            return;
        }
        if ("Fault".equals(p.getName())) {
            SoapObject fault = (SoapObject) read(p, true);
            throw new SoapFault(text(fault, "faultcode"), text(fault, "faultstring"));
        }
        bodyIn = read(p, true);
    }

    private static String text(SoapObject o, String name)
    {
        return o.hasProperty(name) ? o.getProperty(name).toString() : null;
    }

    /**
     * Reads the element at the parser's START_TAG up to its END_TAG. The top element (the
     * response) keeps its own name; others are named by xsi:type, else "anyType".
     */
    private Object read(XmlPullParser p, boolean top) throws IOException, XmlPullParserException
    {
        String name = top ? p.getName() : "anyType";
        String xsiType = p.getAttributeValue(XSI, "type");
        if (!top && xsiType != null) {
            name = xsiType.substring(xsiType.indexOf(':') + 1);
        }
        SoapObject so = new SoapObject(p.getNamespace(), name);
        for (int i = 0; i < p.getAttributeCount(); i++) {
            so.attributes.put(p.getAttributeName(i), p.getAttributeValue(i));
        }
        StringBuilder text = new StringBuilder();
        int type;
        while ((type = p.next()) != XmlPullParser.END_TAG) {
            if (type == XmlPullParser.START_TAG) {
                String childName = p.getName();
                String childNs = p.getNamespace();
                so.addProperty(childName, read(p, false));
                so.properties.get(so.properties.size() - 1).namespace = childNs;
            } else if (type == XmlPullParser.TEXT) {
                text.append(p.getText());
            } else if (type == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of the reply");
            }
        }
        if (!top && so.getPropertyCount() == 0 && text.length() > 0) {
            return new SoapPrimitive(so.namespace, p.getName(), text.toString());
        }
        return so;
    }
}
