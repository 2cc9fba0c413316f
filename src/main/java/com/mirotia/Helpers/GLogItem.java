/*
 * Represents one GPS position sample, with string-valued readings and two timestamps, and turns it
 * into a small XML fragment. toXmlDocument builds a DOM whose gLogItem root holds one child per
 * field in a fixed order. toXmlString serialises that DOM without an XML declaration, and
 * GetPlayFilenameXML adopts the same root element into its own request document. Instances are
 * Serializable so they can be stored or passed as objects.
 */
package com.mirotia.Helpers;

import com.generic.Globals;

import java.io.Serializable;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GLogItem implements Serializable {

  /**
   * A fixed version id keeps serialized items readable as long as the field layout stays
   * compatible.
   */
  private static final long serialVersionUID = 3821105583743743347L;
  /**
   * The time the item was created or recorded; it is printed without a zone offset in the XML.
   */
  private DateTime Timestamp;
  private String Latitude;
  private String Longitude;
  private String Accuracy;
  private String Altitude;
  private String AltitudeAccuracy;
  private String Heading;
  private String Speed;
  
  /**
   * The time attached to the position fix; unlike Timestamp, it is printed with its zone offset.
   */
  private DateTime gpsDate;
    
  
  /**
   * The default item sets both timestamps to the current time in UTC and every reading to an empty
   * string, so every element gets a text value.
   */
  public GLogItem()
  {
    // current time in UTC    
    Timestamp = DateTime.now(DateTimeZone.UTC);
    
    Latitude = "";
    Longitude = "";
    Accuracy = "";   
    Altitude = "";
    AltitudeAccuracy = "";
    Heading = "";
    Speed = "";
    
    gpsDate = DateTime.now(DateTimeZone.UTC);
  }
    

  /**
   * Stores the given values as they are; the readings stay strings and are written to the XML
   * unchanged.
   */
  public GLogItem(DateTime Timestamp, String Latitude, String Longitude, String Accuracy, String Altitude, String AltitudeAccuracy, String Heading, String Speed, DateTime gPSDate) {
    this.Timestamp = Timestamp;
    this.Latitude = Latitude;
    this.Longitude = Longitude;
    this.Accuracy = Accuracy;   
    this.Altitude = Altitude;
    this.AltitudeAccuracy = AltitudeAccuracy;
    this.Heading = Heading;
    this.Speed = Speed;
    this.gpsDate = gPSDate;
  }
  
  /**
   * Any exception is swallowed and null is returned, so callers that use the result directly must
   * be ready for null.
   */
  public Document toXmlDocument()
  {
    
    try{
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      DocumentBuilder docBuilder = dbf.newDocumentBuilder();
      
      // root element
      Document doc = docBuilder.newDocument();
      Element rootElement = doc.createElement("gLogItem");
      doc.appendChild(rootElement);
      
      // format dates to be sent to server
      String Tstamp = DateTimeFormat.forPattern("MM/dd/yyyy HH:mm:ss").print(this.Timestamp);
      String gpsDate = DateTimeFormat.forPattern("MM/dd/yyyy HH:mm:ss Z").print(this.gpsDate); 
            
      // create the subtree for each                
      Element Timestamp = doc.createElement("Timestamp");
      Timestamp.appendChild(doc.createTextNode(Tstamp));
      rootElement.appendChild(Timestamp);
      
      Element Latitude = doc.createElement("Latitude");
      Latitude.appendChild(doc.createTextNode(this.Latitude));
      rootElement.appendChild(Latitude);
      
      Element Longitude = doc.createElement("Longitude");
      Longitude.appendChild(doc.createTextNode(this.Longitude));
      rootElement.appendChild(Longitude);
      
      Element Accuracy = doc.createElement("Accuracy");
      Accuracy.appendChild(doc.createTextNode(this.Accuracy));
      rootElement.appendChild(Accuracy);
      
      Element Altitude = doc.createElement("Altitude");
      Altitude.appendChild(doc.createTextNode(this.Altitude));
      rootElement.appendChild(Altitude);
      
      Element AltitudeAccuracy = doc.createElement("AltitudeAccuracy");
      AltitudeAccuracy.appendChild(doc.createTextNode(this.AltitudeAccuracy));
      rootElement.appendChild(AltitudeAccuracy);
      
      Element Heading = doc.createElement("Heading");
      Heading.appendChild(doc.createTextNode(this.Heading));
      rootElement.appendChild(Heading);
      
      Element Speed = doc.createElement("Speed");
      Speed.appendChild(doc.createTextNode(this.Speed));
      rootElement.appendChild(Speed);
      
      Element gpsDateElm = doc.createElement("gpsDate");
      gpsDateElm.appendChild(doc.createTextNode(gpsDate));
      rootElement.appendChild(gpsDateElm);
      
      return doc;
      
    }
    catch (Exception e)
    {
    }
        
    return null;
  }
  
  /**
   * Returns an empty string instead of throwing if serialisation fails; on success the XML is also
   * logged under the BATCH tag.
   */
  public String toXmlString()
  {
    try{
      
      Document doc = this.toXmlDocument(); //Document to wrap
      DOMSource domSource = new DOMSource(doc);
      StringWriter writer = new StringWriter();
      StreamResult result = new StreamResult(writer);
      TransformerFactory tf = TransformerFactory.newInstance();
      Transformer transformer = tf.newTransformer();
      

      
      // The XML declaration is left out so the string can be embedded or sent as a bare fragment.
      transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      transformer.transform(domSource, result);
      
      StringBuffer xmlsb = writer.getBuffer();
      
      Globals.logIt("BATCH", "XML GPS LOG ITEM: " + xmlsb.toString());

      return xmlsb.toString();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    
    return "";
  }
  


  public DateTime getTimestamp() {
    return Timestamp;
  }

  public void setTimestamp(DateTime timestamp) {
    Timestamp = timestamp;
  }

  
}
