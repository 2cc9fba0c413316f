/*
 * Builds the XML request body that carries a device's current settings and its buffered GPS
 * samples. The constructors only fill fields. toXmlString then writes a Geotracker root with one
 * element per field in a fixed order, followed by a GPSLogs element holding the gLogItem element
 * of each GLogItem in the list. It serialises the whole document to a string without an XML
 * declaration.
 */
package com.mirotia.Helpers;

import com.generic.Globals;

import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class GetPlayFilenameXML {
  /**
   * The request time; it is printed in its own zone without an offset.
   */
  private DateTime CurrentTimestamp;
  private String DeviceID;
  private String ConnectionID;
  private String LastFilePlayed;
  private String MileRange;
  private String TimeOutMinutes1;
  private String TimeOutMinutes2;
  private String Roadways;
  private String States;
  /**
   * Sent as "1" or "0" rather than true or false.
   */
  private boolean DirectionalCalc;
  private String AdvisoryTypes;
  private String xtraParam;  
  /**
   * Position samples are embedded in list order under GPSLogs; an empty list still produces an
   * empty GPSLogs element.
   */
  private ArrayList<GLogItem> logs;
  
  /**
   * The defaults give every text element an empty value, set DirectionalCalc to false, start with
   * no samples, and set the timestamp to the current time in UTC.
   */
  public GetPlayFilenameXML()
  {
    // current time in UTC    
    CurrentTimestamp = DateTime.now(DateTimeZone.UTC);
    
    DeviceID = "";
    ConnectionID = "";
    LastFilePlayed = "";
    MileRange = "";
    TimeOutMinutes1 = "";
    TimeOutMinutes2 = "";
    Roadways = "";
    States = "";
    DirectionalCalc = false;
    AdvisoryTypes = "";
    xtraParam = "";
    logs = new ArrayList<GLogItem>();
  }
  
  /**
   * The logs list is stored as given, not copied, so later changes to it appear in the next
   * toXmlString call.
   */
  public GetPlayFilenameXML(DateTime CurrentTimestamp,
      String DeviceID,
      String ConnectionID,
      String LastFilePlayed,
      String MileRange,
      String TimeOutMinutes1,
      String TimeOutMinutes2,
      String Roadways,
      String States,
      boolean DirectionalCalc,
      String AdvisoryTypes, 
      String xtraParam, 
      ArrayList<GLogItem> logs) {
    this.CurrentTimestamp = CurrentTimestamp;
    this.DeviceID = DeviceID;
    this.ConnectionID = ConnectionID;
    this.LastFilePlayed = LastFilePlayed;
    this.MileRange = MileRange;
    this.TimeOutMinutes1 = TimeOutMinutes1;
    this.TimeOutMinutes2 = TimeOutMinutes2;
    this.Roadways = Roadways;
    this.States = States;
    this.DirectionalCalc = DirectionalCalc;
    this.AdvisoryTypes = AdvisoryTypes;
    this.xtraParam = xtraParam;
    this.logs = logs;
  }
 
  /**
   * Only parser-configuration and transformer exceptions are caught, and they return an empty
   * string; other runtime exceptions reach the caller. On success the XML is also logged under the
   * BATCH tag.
   */
  public String toXmlString()
  {
    try{
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      DocumentBuilder docBuilder = dbf.newDocumentBuilder();
      
      Document doc = docBuilder.newDocument();
      Element rootElement = doc.createElement("Geotracker");
      doc.appendChild(rootElement);
      
      // The pattern gives month/day/year and 24-hour time, so five past two in the afternoon
      // prints as 14:05:00.
      String Ctimestamp = DateTimeFormat.forPattern("MM/dd/yyyy HH:mm:ss").print(CurrentTimestamp);
      
      // create the subtree for each      
      Element CurrentTimestamp = doc.createElement("CurrentTimestamp");
      CurrentTimestamp.appendChild(doc.createTextNode(Ctimestamp));
      rootElement.appendChild(CurrentTimestamp);
     
      Element DeviceID = doc.createElement("DeviceID");
      DeviceID.appendChild(doc.createTextNode(this.DeviceID));
      rootElement.appendChild(DeviceID);
      
      Element ConnectionID = doc.createElement("ConnectionID");
      ConnectionID.appendChild(doc.createTextNode(this.ConnectionID));
      rootElement.appendChild(ConnectionID);
      
      Element LastFilePlayed = doc.createElement("LastFilePlayed");
      LastFilePlayed.appendChild(doc.createTextNode(this.LastFilePlayed));
      rootElement.appendChild(LastFilePlayed);
      
      Element MileRange = doc.createElement("MileRange");
      MileRange.appendChild(doc.createTextNode(this.MileRange));
      rootElement.appendChild(MileRange);
     
      Element TimeOutMinutes1 = doc.createElement("TimeOutMinutes1");
      TimeOutMinutes1.appendChild(doc.createTextNode(this.TimeOutMinutes1 ));
      rootElement.appendChild(TimeOutMinutes1);
      
      Element TimeOutMinutes2 = doc.createElement("TimeOutMinutes2");
      TimeOutMinutes2.appendChild(doc.createTextNode(this.TimeOutMinutes2));
      rootElement.appendChild(TimeOutMinutes2);
      
      Element Roadways = doc.createElement("Roadways");
      Roadways.appendChild(doc.createTextNode(this.Roadways));
      rootElement.appendChild(Roadways);
      
      Element States = doc.createElement("States");
      States.appendChild(doc.createTextNode(this.States));
      rootElement.appendChild(States);
     
      Element DirectionalCalc = doc.createElement("DirectionalCalc");
      DirectionalCalc.appendChild(doc.createTextNode(this.DirectionalCalc ? "1" : "0"));
      rootElement.appendChild(DirectionalCalc);
      
      Element AdvisoryTypes = doc.createElement("AdvisoryTypes");
      AdvisoryTypes.appendChild(doc.createTextNode(this.AdvisoryTypes));
      rootElement.appendChild(AdvisoryTypes);
      
      Element xtraParam = doc.createElement("xtraParam");
      xtraParam.appendChild(doc.createTextNode(this.xtraParam));
      rootElement.appendChild(xtraParam);
      
      // GPSLogs is built first and attached to the root only after the loop, so it follows
      // xtraParam in the output.
      Element GPSLogs = doc.createElement("GPSLogs");
            
      for(int i=0; i<this.logs.size(); i++)
      {
        // Each item builds its own separate document, and only that document's root element,
        // gLogItem, is taken from it.
        GLogItem gli = logs.get(i); 

        // nodes belong to their owner document, so the item's node has to be
        // adopted by this document before it can be appended here
        Node gliElm = doc.adoptNode(gli.toXmlDocument().getFirstChild());                  
        
        GPSLogs.appendChild(gliElm);
      }
      
      rootElement.appendChild(GPSLogs);
      
      DOMSource domSource = new DOMSource(doc); // Document to wrap
      StringWriter writer = new StringWriter();
      StreamResult result = new StreamResult(writer);
      TransformerFactory tf = TransformerFactory.newInstance();
      Transformer transformer = tf.newTransformer();
      
      // Uses the same output options as GLogItem.toXmlString, so the embedded samples look the
      // same in both strings.
      transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      transformer.transform(domSource, result);
      
      StringBuffer xmlsb = writer.getBuffer();
      
      Globals.logIt("BATCH", "XML GPS PFNXML: " + xmlsb.toString());

      return xmlsb.toString();
    }
    catch(ParserConfigurationException pce){
      pce.printStackTrace();
    }catch(TransformerException tfe){
      tfe.printStackTrace();
    }
    
    return "";
  }

}
