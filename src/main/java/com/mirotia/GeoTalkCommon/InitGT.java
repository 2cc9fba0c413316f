/*
 * Runs one named network or storage command on a background thread, chosen by the first argument
 * to execute, and hands back a command-specific result object. Most commands build a Hashtable of
 * named parameters from static state in Globals, send it through SOAPFcts.sendSOAPRequest, and
 * read the reply by splitting its text on item markers and filling helper objects with
 * KSoapParser.parseClass. Results are returned and also written back into Globals: connection
 * info, option lists, the local-sound set, the GPS log queue and the bitmap cache. Later commands
 * read what earlier ones stored. getPlayFileName needs CURRENT_CONN_INFO and CONNECTION_ID, which
 * getConnectionIDxml sets.
 */
package com.mirotia.GeoTalkCommon;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.generic.AndroidItems;
import com.generic.Globals;
import com.google.api.client.util.Key;
import com.mirotia.Helpers.AdvisoryType;
import com.mirotia.Helpers.ConnectionInfo;
import com.mirotia.Helpers.DirectionsRouteGSVC;
import com.mirotia.Helpers.EmerNumObj;
import com.mirotia.Helpers.GLogItem;
import com.mirotia.Helpers.GetPlayFilenameXML;
import com.mirotia.Helpers.Inrix;
import com.mirotia.Helpers.LocalSound;
import com.mirotia.Helpers.MapAdvisory;
import com.mirotia.Helpers.MapIntermediate;
import com.mirotia.Helpers.MapLayerLoad;
import com.mirotia.Helpers.MarkerDetailsLoad;
import com.mirotia.Helpers.PlayFileInfo;
import com.mirotia.Helpers.RadiusDefault;
import com.mirotia.Helpers.SlowdownDefault;
import com.mirotia.Helpers.StateItem;
import com.mirotia.Helpers.TimeoutDefault;
import com.mirotia.Helpers.WhereAmIUpdate;
import com.mirotia.citizenreporting.network.soap.KSoapParser;
import com.mirotia.citizenreporting.network.soap.SOAPFcts;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Seconds;
import org.joda.time.format.DateTimeFormat;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;

/**
 * Parameters arrive as Object varargs with the command name first, progress is published as String
 * pairs or triples, and the result type varies by command. An AsyncTask instance runs once, so
 * fields such as pfn, connInfo and mapAdvs describe a single execution.
 */
public class InitGT extends AsyncTask<Object, String, Object> {
	/**
	 * Given at construction and used for shared preferences, resource strings and the sounds
	 * download directory.
	 */
	private Context 					context;
	private ProgressDialog				progressDialog;
	/**
	 * Filled by getPlayFileName and returned as its result.
	 */
	private PlayFileInfo				pfn;
	/**
	 * Reused for each emergency-number item while parsing, then reset to null once the connection
	 * command finishes.
	 */
	private EmerNumObj					enItem;
	/**
	 * Holds the last row parsed by getConnectionIDxml, which is also what that command returns.
	 */
	private ConnectionInfo				connInfo;
	/**
	 * Built by getMapAdvisories and stays reachable on the task after being returned.
	 */
	public  ArrayList<MapAdvisory>		mapAdvs;
	public Context getContext() {
		return context;
	}

	/**
	 * Takes an Object and casts it to Context, so any non-Context argument fails here with
	 * ClassCastException.
	 */
	public InitGT( Object c ){
		context = (Context) c;
	}

    public static class DirectionsResult {
        @Key("routes")
        public List<Route> routes;
    }

    public static class Route {
        @Key("overview_polyline")
        public OverviewPolyLine overviewPolyLine;
    }

    public static class OverviewPolyLine {
        @Key("points")
        public String points;
    }

    
	//Initialize Progress Dialog
	@Override
	protected void onPreExecute(){
		// onPreExecute runs on the UI thread, where the dialog has to be constructed.
		progressDialog = new ProgressDialog(context);
	    super.onPreExecute();
	}

	/**
	 * Sounds accepted from the most recent reply that contained at least one sticky-prompt item; a
	 * reply without any leaves the previous list in place.
	 */
	public ArrayList<LocalSound> pfnLS;
	
	/**
	 * Merges sticky-prompt entries from a play-file reply into Globals.LOCAL_SOUNDS. A sound
	 * already known by event ID keeps its stored playback and download fields, and the server
	 * distance is carried over from the new reply.
	 */
	protected void loadLocalSoundsFromPFN( String xmlStr ){
		// Returns before touching pfnLS or Globals.LOCAL_SOUNDS, so a reply without items changes
		// nothing.
		if(xmlStr.indexOf("StickyPrompts_item")==-1) return;
		// Element 0 is the text before the first marker, which is why the loop starts at 1; a
		// reply with two items splits into three pieces and parses pieces 1 and 2.
		String[] lsStr = xmlStr.split("StickyPrompts_item\\=anyType\\{");
		pfnLS = new ArrayList<LocalSound>();
		// Keeps the server's distance per event ID, because the distance on the new object is
		// overwritten with the stored one further down and restored from here. ConcurrentHashMap
		// rejects null keys and values, so an accepted item with a null ID or distance ends the
		// method with an exception.
		ConcurrentHashMap<String,String> hashDist = new ConcurrentHashMap<String,String>();
		Globals.logIt("LSRESP","LOOP BEGIN WITH " + xmlStr);
		for(int i=1;i<lsStr.length;i++){
			Globals.logIt("LSRESP","LOOP ATTEMPT");
			LocalSound ls = new LocalSound();
			
			// A parse failure is only logged; the partly filled object is then kept or dropped by
			// the null checks below.
			try{
		        KSoapParser.parseClass( lsStr[i], ls );
			}catch(Exception e){
				Globals.logIt("ERROR LOCALSOUNDPARSE",e.getMessage().toString());
			}
			
			Globals.logIt("LSRESP","LOOP PARSED");
			if(ls.getEvtLatitude()!=null && ls.getEvtLongitude()!=null && ls.getUrlPath()!=null){
				Globals.logIt("LSRESP","MAINS LOOK OK " + ls.getEvtLongitude());
				// BigDecimal.compareTo ignores scale, so "0", "0.0" and "0.000" all count as zero
				// and are rejected, as is an empty URL. A non-numeric coordinate throws
				// NumberFormatException out of this method.
				if(new BigDecimal(ls.getEvtLatitude()).compareTo(new BigDecimal(0))!=0 && new BigDecimal(ls.getEvtLongitude()).compareTo(new BigDecimal(0))!=0 && !ls.getUrlPath().equalsIgnoreCase("")){
					pfnLS.add(ls);
					hashDist.put(ls.getEvtID(), ls.getEvtDistance());
					Globals.logIt("LSRESP","1 FOR " + ls.getEvtID() + " WE SAVED " + hashDist.get(ls.getEvtID()));
					Globals.logIt("LSRESP","2 FOR " + ls.getEvtID() + " WE SAVED " + ls.getEvtDistance());
					Globals.logIt("LSRESP","VALID LS " + ls.getUrlPath() + " AND " + ls.getEvtLatitude());
				}
			}else{
				Globals.logIt("LSRESP","DIDNT HAPPEN");
			}
		}
		
		// Created on first use so the merge below always has a set to work on.
		if(Globals.LOCAL_SOUNDS==null){
			Globals.LOCAL_SOUNDS = new TreeSet<LocalSound>();
		}
		
		if(Globals.LOCAL_SOUNDS!=null){
			try{
				ConcurrentHashMap<String,LocalSound> tmpLsHash = new ConcurrentHashMap<String,LocalSound>();
				
				// First pass over the stored set: indexes each sound by event ID and stops at the
				// first repeated ID. tmpLsHash keeps only the entries read before that stop, and
				// it still supplies old distances and copied fields below even after the set is
				// reset.
				Iterator<LocalSound> itr = Globals.LOCAL_SOUNDS.iterator();
				boolean cleared = false;
				
				//CLEAR BROKEN ONES
				ArrayList<String> 	dupe 	= new ArrayList<String>();
				while (itr.hasNext()){
					LocalSound temp = itr.next();
				    
					//IF BROKEN, SCRAP EVERYTHING FROM THESE AND REBUILD
					tmpLsHash.put(temp.getEvtID(), temp);
					if(dupe.contains(temp.getEvtID())){
						cleared = true;
						break;
					}else{
						dupe.add(temp.getEvtID());
					}
				}
				
				// A repeated ID discards the whole stored set and persists the empty set before
				// the new items are added.
				if(cleared==true){
					Globals.logIt("LOCALSOUNDS","CLEARED BECAUSE OF DUPES");
					Globals.LOCAL_SOUNDS = new TreeSet<LocalSound>();
					Globals.saveLocalSoundsToLocal( context );
				}
				
				for(int i=0;i<pfnLS.size();i++){


					Globals.logIt("LSRESP","CHECK IF CONTAINS " + pfnLS.get(i).getUrlPath() + " " +pfnLS.get(i).getEvtID() + " WITH HASH " + String.valueOf(pfnLS.get(i).hashCode()) + " DST  " + pfnLS.get(i).getEvtDistance());
					
					// When a stored sound shares this event ID, its distance is written onto the
					// new object before the set lookup; the server distance goes back on from
					// hashDist only after the stored entry is found and removed.
					LocalSound tmpLS = tmpLsHash.get(pfnLS.get(i).getEvtID());
					
					if(tmpLS!=null){
						Globals.logIt("LSRESP","HAD DIST FOR " + pfnLS.get(i).getEvtID() + " WE SEE OLD DIST " + tmpLsHash.get(pfnLS.get(i).getEvtID()).getEvtDistance());
						Globals.logIt("LSRESP","HAD DIST FOR " + pfnLS.get(i).getEvtID() + " WE SEE NEW DIST " + hashDist.get(pfnLS.get(i).getEvtID()));
						
						//SET NEW DIST TO OLD DIST
						String tmpDist = tmpLsHash.get(pfnLS.get(i).getEvtID()).getEvtDistance();
						pfnLS.get(i).setEvtDistance(tmpDist);
						
						Globals.logIt("LSRESP","DIST IS NOW " + pfnLS.get(i).getEvtDistance());
					}else{
						Globals.logIt("LSRESP","HAD NO OLD DIST FOR " + pfnLS.get(i).getEvtID() + " SO IT IS " + pfnLS.get(i).getEvtDistance());
					}


					// TreeSet.contains and remove locate elements through the set's ordering, not
					// equals, so a match depends on how LocalSound compares.
					if(Globals.LOCAL_SOUNDS.contains( pfnLS.get(i) ) ){

						Globals.logIt("LSRESP","DID CONTAIN " + pfnLS.get(i).getEvtID());
						
						//CLEAN OLD
						Globals.LOCAL_SOUNDS.remove(pfnLS.get(i));

						// Restores the distance the server sent in this reply, then copyKeyFields
						// brings over the stored fields from the old entry.
						pfnLS.get(i).setEvtDistance( hashDist.get(pfnLS.get(i).getEvtID()) );
						//COPY OLD PLAYBACK STATS INTO NEW LS

						Globals.logIt("LSRESP","BEFORE UPDATE "  + pfnLS.get(i).getLastPlayed() + " LOCALFILEPATH IS " + pfnLS.get(i).getLocalFilePath() + " AND " + (pfnLS.get(i).isDownloaded() ? "IS" : "ISNT") + " DOWNL");
						pfnLS.get(i).copyKeyFields( tmpLsHash.get(pfnLS.get(i).getEvtID()));
						Globals.logIt("LSRESP","AFTER UPDATE "  + pfnLS.get(i).getLastPlayed() + " LOCALFILEPATH IS " + pfnLS.get(i).getLocalFilePath() + " AND " + (pfnLS.get(i).isDownloaded() ? "IS" : "ISNT") + " DOWNL");
					}else{
						Globals.logIt("LSRESP","DIDNT CONTAIN " + pfnLS.get(i).getEvtID() + " DST  " + pfnLS.get(i).getEvtDistance());
					}
					//ADD
					Globals.LOCAL_SOUNDS.add( pfnLS.get(i) );
				}
			}catch(Exception e){
				Globals.logIt("LSRESP","EXC WAS " + e.getMessage());
				e.printStackTrace();
			}
			
			// Runs after the merge whether or not it completed.
			Globals.checkAndMarkForDownloadedLSSet(context); 
			Globals.cleanupDownloadedSoundsRecur( Globals.getSoundsDownloadDir( context ));
		}
	}
	
	
	/**
	 * Dispatches on params[0], compared case-insensitively. The remaining elements are command-specific
	 * arguments. A command that is unknown, or whose guard fails (getConnectionIDxml without force
	 * or MASTER_SWITCH 1, getPlayFileName without MASTER_SWITCH 1), falls through and returns 1.
	 */
	@Override
	protected Object doInBackground(Object... params) {
		boolean isForced = false;
		
		// "|FORCE|" may appear anywhere in the command. It is stripped in place in the caller's
		// array. Only getConnectionIDxml reads isForced.
		int forcePos = params[0].toString().indexOf("|FORCE|");
		if( forcePos>-1 ){
			params[0] = params[0].toString().replace("|FORCE|", "");
			isForced = true;
		}	

		if( params[0].toString().equalsIgnoreCase("dirCalc") ) return null; // disabled 
		
		// Returns the LocalSound on success. On any failure it records the attempt time, saves the
		// sound and returns null.
		if( params[0].toString().equalsIgnoreCase("fileDownload") ){
		    try {
		    	Log.e("LOCALSOUND INITGT","ATTEMPT LOCALFILE DOWNLOAD");
		    	// params[1] must be a LocalSound, and it is also used in the catch.
		    	LocalSound ls = (LocalSound) params[1];
		    	Log.e("LOCALSOUND INITGT","ATTEMPT LOCALFILE DOWNLOAD FOR " + ls.getUrlPath());
		    	File downloadDir = Globals.getSoundsDownloadDir( context );
		    	// The canonical check rejects names that resolve outside the download folder, such
		    	// as "../x.mp3". Appending the separator also rejects a sibling folder whose path
		    	// merely starts the same, such as one named "sounds2" beside "sounds".
		    	File urlFile     = new File(downloadDir, ls.getFileName());
		    	if( !urlFile.getCanonicalPath().startsWith( downloadDir.getCanonicalPath() + File.separator ) ){
		    		throw new IOException("Invalid sound file name: " + ls.getFileName());
		    	}
				    
		    	// A malformed URL throws MalformedURLException, which the catch below handles like
		    	// any other download failure.
		    	URL url = new URL( ls.getUrlPath() );
				    
				//Open a connection to that URL. 
				 	// Both streams are closed when the block ends, also when the read or write fails.
				 	try (InputStream input = new BufferedInputStream(url.openStream());
				 	     OutputStream output = new FileOutputStream( urlFile )) {

			     // Only count bytes are written per pass because the last read usually fills part
			     // of the 1024-byte buffer.
			     byte data[] = new byte[1024];
			     int count;
			     while ((count = input.read(data)) != -1) {
			         // writing data to file
			         output.write(data, 0, count);
			     }
			     //flushing output
			     output.flush();
			    
				 	}
			     
			     // The local path is set only after the whole copy succeeded, so a failed download
			     // never records a path.
			     ls.setLocalFilePath( urlFile.getAbsolutePath() );
			     Globals.checkAndMarkForDownloadedLS(ls, context);
			     Log.e("LOCALSOUND INITGT","RETURN SOUND FOUND");
			     return ls;
		   } catch (Exception e) {
		    	// The catch reads params[1] again because ls from the try block is out of scope
		    	// here.
		    	LocalSound ls = (LocalSound) params[1];
		        ls.setLastDLAttempt(new DateTime());
		        Log.e("INITGT","ERROR DOWNLOADING" + e.getMessage());
		        //SAVE
		    	Globals.modifyLocalSound(ls, context);
		        e.printStackTrace();
		   }
		   return null;
		}
		
		if( params[0].toString().equalsIgnoreCase("sendComments") ){
			// Returns 1 when the server replies with a positive report ID and -1 for an empty or
			// non-positive reply; for example "42" gives 1 and "0" gives -1. A non-numeric reply
			// throws NumberFormatException. Hashtable.put rejects null, so CONNECTION_ID must
			// already be set.
			Hashtable<String,String> functionParams = new Hashtable<String,String>();
			// The device ID is replaced with "" because Hashtable rejects null values. params[3] is
			// guarded the same way. params[1], params[2] and params[4] must be non-null.
			functionParams.put("DeviceID",(Globals.getDeviceID(context)==null ? "" : Globals.getDeviceID(context)));
			functionParams.put("ConnectionID",Globals.CONNECTION_ID);
			functionParams.put("strName",params[1].toString());
			functionParams.put("strEmail",params[2].toString());
			functionParams.put("strIType",params[3]==null ? "" : params[3].toString());
			functionParams.put("strText",params[4].toString());

			Object response = SOAPFcts.sendSOAPRequest( Globals.soapSendCustomerReport, functionParams, SoapEnvelope.VER11,true);
			
			Globals.logIt("COMMENTS RES IS:", response.toString());
			if(response.toString().equalsIgnoreCase("")){
				return -1;
			}else{
				int tmpRid 		= Integer.valueOf(response.toString());
				return tmpRid>0 ? 1 : -1;
			}
		}
		
		if( params[0].toString().equalsIgnoreCase("getDirectionsRoute") ){
			// Each row is parsed into a fresh object assigned to rg, so only the last row is
			// returned. Piece 0, the text before the first marker, is parsed as well; a reply with
			// two rows yields three pieces and returns the second row.
			Hashtable<String,String> functionParams = new Hashtable<String,String>();
			functionParams.put("origin",params[1].toString());
			functionParams.put("destination",params[2].toString());

			Globals.logIt("GDR","SEND REQ " + params[1].toString() + " TO " + params[2].toString());

			Object response = SOAPFcts.sendSOAPRequest( Globals.soapGetDirectionsRoute, functionParams, SoapEnvelope.VER11,true);
			DirectionsRouteGSVC rg = null;
			if(response instanceof SoapObject){
				String tmpRes 		= ((SoapObject) response).getProperty(0).toString();
				
				Globals.logIt("GDR","SOAP RESULT IS:" + tmpRes);

				if(tmpRes.indexOf("ErrorMessage=")>-1){
					// Publishes "-1" with the server message. onProgressUpdate in this class only
					// calls super, so the message reaches the user only through a subclass.
					publishProgress( "-1", "An error occurred: " + KSoapParser.pullTagFromSoapEnv( tmpRes , "ErrorMessage") );
					return null;
				}
		
		        String[] pr = tmpRes.split("row\\=anyType\\{");
		        for(int i = 0 ;i<pr.length;i++){
			        rg = new DirectionsRouteGSVC();
		        
		        	try{
		        		KSoapParser.parseClass( pr[i], rg );
		        	}catch(IllegalAccessException e){
		        		Globals.logIt("ERROR101",e.getMessage().toString());
		        	}
		        }
			}

			// Route endpoints are stored only for an ok status with a non-empty polyline. An empty
			// origin is stored as "-1". A failed request leaves rg null, which is returned.
			if(rg != null && !rg.getG_polyline_enc().equalsIgnoreCase("") && rg.getG_status().equalsIgnoreCase("ok")){
				Globals.GMAP_ROUTE_BEGIN 	= params[1].toString().equalsIgnoreCase("") ? "-1" : params[1].toString();
				Globals.GMAP_ROUTE_END 		= params[2].toString();
			}
			return rg;
		}
		
		
		if( params[0].toString().equalsIgnoreCase("waiUpdate") ){
			
			// Returns the last parsed row, or null when the reply is not a SoapObject or carries
			// an ErrorMessage.
			SharedPreferences settings = context.getSharedPreferences( Globals.PREFS_NAME, Context.MODE_PRIVATE);
			//Store function parameters and set function
			Hashtable<String,String> functionParams = new Hashtable<String,String>();
			functionParams.put("ConnectionID",Globals.CONNECTION_ID);
			functionParams.put("Latitude",String.valueOf(Globals.LAST_LAT));
			functionParams.put("Longitude",String.valueOf(Globals.LAST_LNG));
			functionParams.put("Accuracy",String.valueOf(Globals.LAST_ACCURACY));
			functionParams.put("Altitude",String.valueOf(Globals.LAST_ALTITUDE));
			functionParams.put("Heading",String.valueOf(Globals.LAST_HEADING));
			// With the speed preference off, -999f is sent, which String.valueOf turns into
			// "-999.0".
			functionParams.put("Speed",String.valueOf( settings.getBoolean( Globals.PREF_LBL_SPEED_RPT, true ) ? Globals.LAST_SPEED : -999f));
			functionParams.put("gpsDate",String.valueOf(Globals.LAST_GPS_DATE));

			
			Object response = SOAPFcts.sendSOAPRequest( Globals.soapWhereAmIFunction, functionParams, SoapEnvelope.VER11,true);
			WhereAmIUpdate wau = null;
			if(response instanceof SoapObject){
				String tmpRes = ((SoapObject) response).getProperty(0).toString();
				
				Globals.logIt("WHEREAMI","SOAP RESULT IS:" + tmpRes);

				if(tmpRes.indexOf("ErrorMessage=")>-1){
					publishProgress( "-1", "An error occurred: " + KSoapParser.pullTagFromSoapEnv( tmpRes , "ErrorMessage") );
					return null;
				}
		
		        String[] pr = tmpRes.split("row\\=anyType\\{");
		        for(int i = 0;i<pr.length;i++){
			        wau = new WhereAmIUpdate();
		        
		        	
		        	try{
		        		KSoapParser.parseClass( pr[i], wau );
		        	}catch(IllegalAccessException e){
		        		Globals.logIt("ERROR101",e.getMessage().toString());
		        	}
		        }
			}
			return wau;

		}
		
		if( params[0].toString().equalsIgnoreCase("initInrixData")){
			Globals.logIt("INRIX LOAD", "BEGIN");

			// params[1] is used only to read the resource strings. The field context is what gets
			// passed on, and this local shadows it.
			Context context = (Context) params[1];
			// The field context is what is passed as the first argument; the local one only
			// supplies the app id and hash token strings.
			Boolean codeSet = Inrix.setInrixSecurityCode(this.context, context.getString(AndroidItems.getInrixAppId()), context.getString(AndroidItems.getInrixHashToken()));
			return codeSet ? 1 : null;
		}
		
		// Returns the new device ID string, or null when the server returns an empty reply.
		if( params[0].toString().equalsIgnoreCase("createDeviceId")){

			Hashtable<String,String> functionParams = new Hashtable<String,String>();
			functionParams.put("AppID",Globals.APPLICATION_ID);
			Object response = SOAPFcts.sendSOAPRequest( Globals.soapCreateDeviceId, functionParams, SoapEnvelope.VER11,true);

			Globals.logIt("CREATE DEVICE ID","RES: " + response.toString());
			return (! response.toString().equalsIgnoreCase("") ? response.toString() : null);
		}
		
		//clearDeviceData
		if( params[0].toString().equalsIgnoreCase("clearDeviceData")){
			//Store function parameters and set function
			Hashtable<String,String> functionParams = new Hashtable<String,String>();
			// Sends Globals.DEBUG_DEVICE_ID rather than the value from getDeviceID, and returns
			// the reply text or null when empty.
			functionParams.put("DeviceID",Globals.DEBUG_DEVICE_ID);
			Object response = SOAPFcts.sendSOAPRequest( Globals.soapClearDeviceData, functionParams, SoapEnvelope.VER11,true);

			return (! response.toString().equalsIgnoreCase("") ? response.toString() : null);
		}
		
		//CHECK GTVARS FIRST
		if( params[0].toString().equalsIgnoreCase("getConnectionIDxml") && (isForced || Globals.MASTER_SWITCH==1)){

			// One reply carries several sections, and each section below splits the same tmpRes on
			// its own item marker. The command returns the last parsed ConnectionInfo, or null on
			// a non-SoapObject reply or an ErrorMessage.
			Hashtable<String,String> functionParams = new Hashtable<String,String>();
			Globals.logIt("APP ID SENDING:", Globals.APPLICATION_ID);
			functionParams.put("ApplicationID",Globals.APPLICATION_ID);
			Object response = SOAPFcts.sendSOAPRequest( Globals.soapGetConnIDXmlFunction, functionParams, SoapEnvelope.VER11,true);
			if(response instanceof SoapObject){
				String tmpRes 		= ((SoapObject) response).getProperty(0).toString();
				if(tmpRes.indexOf("ErrorMessage=")>-1){
					publishProgress( "-1", "An error occurred: " + KSoapParser.pullTagFromSoapEnv( tmpRes , "ErrorMessage") );
					return null;
				}
		
		        String[] pr = tmpRes.split("row\\=anyType\\{");
		        for(int i = 0;i<pr.length;i++){
		        	// Every row, including piece 0, overwrites CURRENT_CONN_INFO and
		        	// CONNECTION_ID, so the last row parsed wins.
		        	connInfo = new ConnectionInfo();
		        
		        	
		        	try{
		        		KSoapParser.parseClass( pr[i], connInfo );
		            	Globals.CURRENT_CONN_INFO = connInfo;
		            	Globals.CONNECTION_ID = Globals.CURRENT_CONN_INFO.getConnectionID();
		            	Globals.logIt("CONN ID FCT", Globals.CURRENT_CONN_INFO.getFunction_getPlayFileName());
		        	}catch(IllegalAccessException e){
		        		Globals.logIt("ERROR101",e.getMessage().toString());
		        	}
		        }
		        
		        // An empty value keeps the current global. The interval and minimum time arrive in
		        // seconds and are stored in milliseconds, so "30" becomes 30000. Assignments run
		        // in order, and a value that fails to parse silently skips every later assignment
		        // in this block while keeping the earlier ones.
		        try{
			        //top level defaults
			        Globals.GPS_RPT_FREQ = connInfo.getCfg_sleepTimeoutSeconds().equalsIgnoreCase("") ? Globals.GPS_RPT_FREQ : Integer.parseInt(connInfo.getCfg_sleepTimeoutSeconds());
			        Globals.GPS_MONITOR_MAX_MIN = connInfo.getCfg_maxIdleTimeoutMinutes().equalsIgnoreCase("") ? Globals.GPS_MONITOR_MAX_MIN : Integer.parseInt(connInfo.getCfg_maxIdleTimeoutMinutes());
			        Globals.GPS_MONITOR_RESET = connInfo.getCfg_maxHardResetMinutes().equalsIgnoreCase("") ? Globals.GPS_MONITOR_RESET : Integer.parseInt(connInfo.getCfg_maxHardResetMinutes());
			        Globals.GPS_MONITOR_INTERVAL = connInfo.getCfg_monitorCheckTimeoutSeconds().equalsIgnoreCase("") ? Globals.GPS_MONITOR_INTERVAL : Integer.parseInt(connInfo.getCfg_monitorCheckTimeoutSeconds())*1000;
			        Globals.GPS_REPORT_MIN_DIST = connInfo.getCfg_minGpsDistanceMovedMeters().equalsIgnoreCase("") ? Globals.GPS_REPORT_MIN_DIST : Integer.parseInt(connInfo.getCfg_minGpsDistanceMovedMeters());
			        Globals.GPS_REPORT_MIN_TIME = connInfo.getCfg_minGpsTimeMovedSeconds().equalsIgnoreCase("") ? Globals.GPS_REPORT_MIN_TIME : Integer.parseInt(connInfo.getCfg_minGpsTimeMovedSeconds())*1000;
		        }catch(Exception e){
		        }
		        
		        //STATE LIST
		        ArrayList<StateItem> alStates = new ArrayList<StateItem>();
		        // States with a missing or empty abbreviation are dropped, which also discards the
		        // piece before the first marker.
		        pr = tmpRes.split("GetStateDefaultsXMLDoc_item\\=anyType\\{");
		        for(int i = 0;i<pr.length;i++){
		        	StateItem si = new StateItem();
		        
		        	try{
		        		KSoapParser.parseClass( pr[i], si );
		        		Globals.logIt("STATE SEEN", "IS:" + si.getGetStateDefaultsXMLDoc_abbr());
		        		if(si.getGetStateDefaultsXMLDoc_abbr() != null && !si.getGetStateDefaultsXMLDoc_abbr().equalsIgnoreCase("")){
		        			alStates.add( si );
		        		}
		        	}catch(IllegalAccessException e){
		        		Globals.logIt("ERROR101STATES",e.getMessage().toString());
		        	}
		        }
		        // Copies the list into a typed StateItem array of the same length.
		        Globals.STATES_LIST = Arrays.asList(alStates.toArray()).toArray(new StateItem[alStates.toArray().length]);
		        Globals.logIt("STATES", "GTLENGTH IS " +  String.valueOf(Globals.STATES_LIST.length) );
		        
		        
		        //SLOWDOWN PCT
		        if( tmpRes.indexOf("GetSlowdownDefaultsXMLDoc_item") > -1 ){
			        ArrayList<String> alSlowdowns 			= new ArrayList<String>();
			        Hashtable<String, String> sdtextItems 	= new Hashtable<String, String>();
			        pr = tmpRes.split("GetSlowdownDefaultsXMLDoc_item\\=anyType\\{");
			        for(int i = 0;i<pr.length;i++){
			        	SlowdownDefault sd = new SlowdownDefault();
			        
			        	try{
	
			        		KSoapParser.parseClass( pr[i], sd );
			        		Globals.logIt("SD SEEN", "IS:" + sd.getGetSlowdownDefaultsXMLDoc_op_value());
			        		if(sd.getGetSlowdownDefaultsXMLDoc_op_value() != null && sd.getGetSlowdownDefaultsXMLDoc_op_text() != null && !sd.getGetSlowdownDefaultsXMLDoc_op_value().equalsIgnoreCase("")){
			        			alSlowdowns.add( sd.getGetSlowdownDefaultsXMLDoc_op_text() );
			        			// The list keeps every text, but the Hashtable keeps only the last
			        			// value for a repeated text. If several items are marked selected,
			        			// the last one becomes the default.
			        			sdtextItems.put(sd.getGetSlowdownDefaultsXMLDoc_op_text(), sd.getGetSlowdownDefaultsXMLDoc_op_value());

			        			if(sd.getGetSlowdownDefaultsXMLDoc_op_selected().equalsIgnoreCase("1")){
			        				Globals.logIt("SAW SLOWDOWN DEFAULT", "AS: " + sd.getGetSlowdownDefaultsXMLDoc_op_value());
			        				Globals.SLOWDOWN_PCT_DEFAULT = sd.getGetSlowdownDefaultsXMLDoc_op_value();
			        			}
			        		}
			        	}catch(IllegalAccessException e){
			        		Globals.logIt("ERROR101SLOWDOWN",e.getMessage().toString());
			        	}
			        }
			        Globals.SLOWDOWN_PCT_LIST = Arrays.asList(alSlowdowns.toArray()).toArray(new String[alSlowdowns.toArray().length]);
			        Globals.SLOWDOWN_PCT_MAPPING = sdtextItems;
		        }else{
		        	//USE THE LOCAL RESOURCE ONES
		        	String[] tmpSlowdownsText 	= context.getResources().getStringArray(AndroidItems.getSlowdownsTextArray());
		        	String[] tmpSlowdownsValues = context.getResources().getStringArray(AndroidItems.getSlowdownsValuesArray());
		        	Hashtable<String,String> tmpHash = new Hashtable<String,String>();
		        	// Pairs texts with values by index, so the values array must be at least as
		        	// long as the texts array or this throws ArrayIndexOutOfBoundsException.
		        	for(int i = 0;i<tmpSlowdownsText.length;i++){
		        		tmpHash.put(tmpSlowdownsText[i], tmpSlowdownsValues[i]);
		        	}
		        	Globals.SLOWDOWN_PCT_LIST = tmpSlowdownsText;
		        	Globals.SLOWDOWN_PCT_MAPPING = tmpHash;
		        }
		        
		        //RADIUS DEFAULT
		        ArrayList<String> alRadius 				= new ArrayList<String>();
		        Hashtable<String, String> rditextItems 	= new Hashtable<String, String>();
		        pr = tmpRes.split("GetRadiusDefaultsXMLDoc_item\\=anyType\\{");
		        for(int i = 0;i<pr.length;i++){
		        	RadiusDefault rd = new RadiusDefault();
		        
		        	try{

		        		KSoapParser.parseClass( pr[i], rd );
		        		Globals.logIt("RADIUS SEEN", "IS:" + rd.getGetRadiusDefaultsXMLDoc_op_value());
		        		if(rd.getGetRadiusDefaultsXMLDoc_op_value() != null && rd.getGetRadiusDefaultsXMLDoc_op_text() != null && !rd.getGetRadiusDefaultsXMLDoc_op_value().equalsIgnoreCase("")){
		        			alRadius.add( rd.getGetRadiusDefaultsXMLDoc_op_text() );
		        			rditextItems.put(rd.getGetRadiusDefaultsXMLDoc_op_text(), rd.getGetRadiusDefaultsXMLDoc_op_value());

		        			if(rd.getGetRadiusDefaultsXMLDoc_op_selected().equalsIgnoreCase("1")){
		        				Globals.logIt("SAW RADIUS DEFAULT", "AS: " + rd.getGetRadiusDefaultsXMLDoc_op_value());
		        				Globals.RADIUS_DEFAULT = rd.getGetRadiusDefaultsXMLDoc_op_value();
		        			}
		        		}
		        	}catch(IllegalAccessException e){
		        		Globals.logIt("ERROR101RADII",e.getMessage().toString());
		        	}
		        }
		        Globals.RADIUS_LIST = Arrays.asList(alRadius.toArray()).toArray(new String[alRadius.toArray().length]);
		        Globals.RADIUS_MAPPING = rditextItems;
		        
		        //TIMEOUT DEFAULT
		        ArrayList<String> alTimeout 			= new ArrayList<String>();
		        Hashtable<String, String> tmtextItems 	= new Hashtable<String, String>();
		        pr = tmpRes.split("GetWaitTimeDefaultsXMLDoc_item\\=anyType\\{");
		        for(int i = 0;i<pr.length;i++){
		        	TimeoutDefault tm = new TimeoutDefault();
		        
		        	try{

		        		KSoapParser.parseClass( pr[i], tm );
		        		Globals.logIt("TIMEOUT SEEN", "IS:" + tm.getGetWaitTimeDefaultsXMLDoc_op_value());
		        		if(tm.getGetWaitTimeDefaultsXMLDoc_op_value() != null && tm.getGetWaitTimeDefaultsXMLDoc_op_text() != null && !tm.getGetWaitTimeDefaultsXMLDoc_op_value().equalsIgnoreCase("")){
		        			alTimeout.add( tm.getGetWaitTimeDefaultsXMLDoc_op_text() );
		        			tmtextItems.put(tm.getGetWaitTimeDefaultsXMLDoc_op_text(), tm.getGetWaitTimeDefaultsXMLDoc_op_value());

		        			if(tm.getGetWaitTimeDefaultsXMLDoc_op_selected().equalsIgnoreCase("1")){
		        				Globals.logIt("SAW TIMEOUT DEFAULT", "AS: " + tm.getGetWaitTimeDefaultsXMLDoc_op_value());
		        				Globals.TIMEOUT_DEFAULT = tm.getGetWaitTimeDefaultsXMLDoc_op_value();
		        			}
		        		}
		        	}catch(IllegalAccessException e){
		        		Globals.logIt("ERROR101TIMEOUT",e.getMessage().toString());
		        	}
		        }
		        Globals.TIMEOUT_LIST = Arrays.asList(alTimeout.toArray()).toArray(new String[alTimeout.toArray().length]);
		        Globals.TIMEOUT_MAPPING = tmtextItems;
		        
		        //EMERG NUM
		        ArrayList<EmerNumObj> alPhones 			= new ArrayList<EmerNumObj>();
		        pr = tmpRes.split("GetEmergencyListXMLDoc_item\\=anyType\\{");
		        String phoneListPref = "";
		        for(int i = 0;i<pr.length;i++){
		        	enItem = new EmerNumObj();
		        
		        	try{
		        		KSoapParser.parseClass( pr[i], enItem );
		        		if(enItem.getGetEmergencyListXMLDoc_op_value() != null && enItem.getGetEmergencyListXMLDoc_op_text() != null){
		        			//STORE THE VALUE URL-ENCODED
		        			enItem.setGetEmergencyListXMLDoc_op_value( Uri.encode( enItem.GetEmergencyListXMLDoc_op_value ) );
		        			alPhones.add( enItem );
			        		phoneListPref = (phoneListPref.equalsIgnoreCase("") ? enItem.GetEmergencyListXMLDoc_op_type + "|" + enItem.GetEmergencyListXMLDoc_op_text + "|" + enItem.GetEmergencyListXMLDoc_op_value : phoneListPref + "::" + enItem.GetEmergencyListXMLDoc_op_type + "|" + enItem.GetEmergencyListXMLDoc_op_text + "|" + enItem.GetEmergencyListXMLDoc_op_value);
		        		}
		        	}catch(IllegalAccessException e){
		        		Globals.logIt("ERROR101EMERNUM",e.getMessage().toString());
		        	}
		        }
		        
		        // With no valid items, the previous PHONE_LIST and the saved preference are left
		        // as they were.
		        if(alPhones.size()>0){
			        Globals.PHONE_LIST = Arrays.asList(alPhones.toArray()).toArray(new EmerNumObj[alPhones.toArray().length]);
		        	
			        try{
			        	SharedPreferences settings 		= context.getSharedPreferences( Globals.PREFS_NAME, Context.MODE_PRIVATE);
			           	SharedPreferences.Editor editor = settings.edit();
			        	
			        	// commit writes synchronously, which is acceptable on this background
			        	// thread.
			        	editor.putString( Globals.PREF_LBL_PHONE_LIST , phoneListPref);
			        	
				        // Commit the edits!
				        editor.commit();
			        }catch(Exception e){

		        	}
		        }
		        
		        // Advisory types are kept whenever their text is non-null, even if empty.
		        ArrayList<AdvisoryType> atEntries	= new ArrayList<AdvisoryType>();
		        pr = tmpRes.split("GetStateOptionsXMLDoc_item\\=anyType\\{");
		        for(int i = 0;i<pr.length;i++){
		        	AdvisoryType advt = new AdvisoryType();
		        
		        	try{
		        		KSoapParser.parseClass( pr[i], advt );
				        if(advt.getGetStateOptionsXMLDoc_op_text() != null){
				        	atEntries.add(advt);
				        }
		        	}catch(IllegalAccessException e){
		        		Log.d("ERROR101ADVTYPES",e.getMessage().toString());
		        	}
		        }
		        Globals.ADV_TYPES = Arrays.asList(atEntries.toArray()).toArray(new AdvisoryType[atEntries.toArray().length]);
		        
			}else{
				return null;
			}
			
			// The last item is already held in PHONE_LIST, so clearing the field drops no data.
			enItem = null;
			
			return connInfo;

		}
		
		if(
				params[0].toString().equalsIgnoreCase("getPlayFileName") && Globals.MASTER_SWITCH==1
				){
			
			// Progress "0" carries a title and a message for the request phase.
			publishProgress( "0", "Getting Next Advisory", "Requesting Advisory Info..." );
			
			int batchMode = 0;
			
			//XML FUNCTION MEANS BATCHED GPS LOGS
			if(Globals.CURRENT_CONN_INFO!=null){
				// Batched mode is chosen when the configured function name contains "XML". It
				// stays 0 when no connection info is loaded.
				batchMode = Globals.soapGetPFNFunction.indexOf("XML")>-1 ? 1 : 0;
			}
			
			pfn 							= new PlayFileInfo();
			Hashtable<String,String> ws 	= new Hashtable<String,String>();
	    	SharedPreferences settings 		= context.getSharedPreferences( Globals.PREFS_NAME, Context.MODE_PRIVATE);
	    	
	    	// Snapshot of the queued GPS rows taken before the shared list is cleared, so they can
	    	// be queued again if the server reports GpsPassed "0".
	    	ArrayList<GLogItem> currGpsRec = new ArrayList<GLogItem>();
	    	if(Globals.gpsRecordObjs!=null) currGpsRec.addAll( Globals.gpsRecordObjs );
	    	
	    	String extraParam = "N/A";
	    	//TACK ON DEVICE INFO
	    	try{
	    		// Produces "phoneWidth::W|phoneHeight::H|osVersion::V|screenDensity::D" from the
	    		// stored screen values and the OS release string.
	    		extraParam = "phoneWidth::" + Globals.PHONE_WIDTH + "|phoneHeight::" + Globals.PHONE_HEIGHT + "|osVersion::" + Build.VERSION.RELEASE + "|screenDensity::" + Globals.PHONE_DENSITY;
	    	}catch(Exception e){
	    		
	    	}

	           	
            if(batchMode==1){
            	GetPlayFilenameXML gp = new GetPlayFilenameXML(new DateTime(DateTimeZone.UTC), Globals.getDeviceID( context ),Globals.CONNECTION_ID,Globals.lastFilesPlayedToXmlString(), String.valueOf(Globals.INT_MILE_RANGE), String.valueOf(Globals.ADV_TIMEOUT), String.valueOf(Globals.APA_TIMEOUT), "", Globals.STATE_PREF, settings.getBoolean( Globals.PREF_LBL_ALL_DIR, false ), Globals.ADV_TYPES_PREF, extraParam ,Globals.gpsRecordObjs);
            	
            	// Age of the newest queued row in seconds. A row logged at 12:00:00 and checked at
            	// 12:02:00 gives 120, which passes the 119 limit below.
            	int secAgo = 0;
            	if(Globals.gpsRecordObjs.size()>0){
	            	DateTime now  = new DateTime(new Date());
	            	DateTime last = Globals.gpsRecordObjs.get( Globals.gpsRecordObjs.size()-1 ).getTimestamp();
	            	Seconds seconds = Seconds.secondsBetween(last, now);
					secAgo = seconds.getSeconds();
            	}

        		//If no rows at all, add one from last loc
            	//If last row is stale( >=2 mins )
            	//Before the first fix there is no last loc, so none is added
				if((Globals.gpsRecordObjs.size()==0 || secAgo>119) && Globals.LAST_GPS_REALTIME_DATE != null){

            		Globals.logIt("BATCH","SAW NO ROWS OR LAST ROW IS OLD, ADD ONE"); 
            		
            		// The parsed realtime date must match "MM/dd/yyyy HH:mm:ss", or DateTime.parse
            		// throws IllegalArgumentException out of doInBackground. The snapshot taken
            		// above does not contain this added row.
            		GLogItem lItem = new GLogItem(new DateTime(DateTimeZone.UTC), String.valueOf(Globals.LAST_LAT),String.valueOf(Globals.LAST_LNG),String.valueOf(Globals.LAST_ACCURACY), String.valueOf(Globals.LAST_ALTITUDE), String.valueOf(-1), String.valueOf(Globals.LAST_HEADING), String.valueOf(Globals.LAST_SPEED), DateTime.parse( Globals.LAST_GPS_REALTIME_DATE , DateTimeFormat.forPattern("MM/dd/yyyy HH:mm:ss")) );
            		Globals.gpsRecordObjs.add(  lItem);
	            }

            	// The XML is read after the stale-position row may have been appended. The shared
            	// queue is then emptied before the request is sent.
            	ws.put("ConnectionGpsLogXMLString",gp.toXmlString());           	
            	//CLEAR EXISTING
            	Globals.gpsRecordObjs.clear();
            }else{
	        	// Any exception here, such as a null value rejected by Hashtable, skips the
	        	// remaining puts, and the request still goes out with the keys added so far.
	        	try{
				//Store function parameters and set function
				ws.put("ConnectionID",Globals.CONNECTION_ID);
				ws.put("DeviceID",Globals.getDeviceID( context ));
				ws.put("Latitude",Globals.LAST_LAT.toString());
				ws.put("Longitude",Globals.LAST_LNG.toString());
				ws.put("Accuracy",String.valueOf(Globals.LAST_ACCURACY));
				ws.put("Altitude",String.valueOf(Globals.LAST_ALTITUDE));
				ws.put("Heading",String.valueOf(Globals.LAST_HEADING));
				ws.put("Speed",String.valueOf( settings.getBoolean( Globals.PREF_LBL_SPEED_RPT, true ) ? Globals.LAST_SPEED : -999f));
				ws.put("gpsDate",String.valueOf(Globals.LAST_GPS_DATE));


				ws.put("lastFilePlayed",Globals.lastFilesPlayedToXmlString());
				Globals.logIt("PLAYEDFILES", Globals.lastFilesPlayedToXmlString());
				ws.put("MileRange",String.valueOf(Globals.INT_MILE_RANGE));
				ws.put("NonIntMileRange",String.valueOf(Globals.NON_INT_MILE_RANGE));
				Globals.logIt("RADIUS BEING SENT:", String.valueOf(Globals.INT_MILE_RANGE) + " " + String.valueOf(Globals.NON_INT_MILE_RANGE));
				ws.put("TimeOutMinutes1",String.valueOf(Globals.ADV_TIMEOUT));
				ws.put("TimeOutMinutes2",String.valueOf(Globals.APA_TIMEOUT));	
				Globals.logIt("ADV TIMEOUT BEING SENT:", String.valueOf(Globals.ADV_TIMEOUT));
				Globals.logIt("APA TIMEOUT BEING SENT:", String.valueOf(Globals.APA_TIMEOUT));
				ws.put("Roadways","");
				ws.put("AdvisoryTypes",Globals.ADV_TYPES_PREF);
				Globals.logIt("ADV TYPES", "ARE:" + Globals.ADV_TYPES_PREF);
				
				ws.put("DeviceType",String.valueOf(Globals.DEVICE_TYPE));
				ws.put("SlowdownThreshold",String.valueOf(Globals.SLOWDOWN_PCT));
				ws.put("usrLanguage","");
				ws.put("States",Globals.STATE_PREF);
				Globals.logIt("STATES LISTING:", String.valueOf(Globals.STATE_PREF));
				ws.put("DirectionalCalc",settings.getBoolean( Globals.PREF_LBL_ALL_DIR, false ) ? "1" : "0");
				Globals.logIt("SENDIN", "DIR CALC:" + (settings.getBoolean( Globals.PREF_LBL_ALL_DIR, false ) ? "1" : "0") );
				try{
					ws.put("xtraParam",extraParam);
				}catch(Exception e){
					ws.put("xtraParam","N/A");
				}
				Globals.logIt("PHONE", "WIDTH:" + Globals.PHONE_WIDTH);
				Globals.logIt("NEW LOC REPORTED", "NEW LOCATION:" + Globals.LAST_LAT + " : " + Globals.LAST_LNG);
				
	        	}catch(Exception e){

	        	}
            }
			
			// Batch mode already requires CURRENT_CONN_INFO, so this return only affects the
			// single-fix path.
			if( Globals.CURRENT_CONN_INFO == null) return null;
			
		    Object response = SOAPFcts.sendSOAPRequest( Globals.soapGetPFNFunction, ws, SoapEnvelope.VER11,true);
		    
		    if(response instanceof SoapObject){
			
				String tmpRes = ((SoapObject) response).getProperty(0).toString();
				
				// Unlike the other commands, an ErrorMessage here returns null without publishing
				// progress.
				if(tmpRes.indexOf("ErrorMessage=")>-1){
					return null;
				}else{
			        try{
			        	if(Globals.CURRENT_RESP==null) Globals.CURRENT_RESP = new PlayFileInfo();
			        	// The whole reply is parsed into one PlayFileInfo instead of being split
			        	// into rows.
			        	KSoapParser.parseClass( tmpRes, pfn );
			        	Globals.logIt("GET URL FROM", "STR: " + response.toString());
			        	Globals.logIt("PULLED URL AS", "VAL: " + Globals.CURRENT_RESP.getAdImgClickUrl());
			        	Globals.logIt("DETOUR", "POINTS: " +  pfn.getEvtDetourPoints());

			        	// The played-files list is reset only when parsing does not throw
			        	// IllegalAccessException.
			        	Globals.LAST_FILE_PLAYED_LIST = "";
					}catch(IllegalAccessException e){
						Globals.logIt("ERROR in GPFN:",e.getMessage());
					}
			        
			        //DO LOCAL SOUNDS
			        try{
			        	// Local sounds come from the same reply text. A failure there is logged
			        	// and does not change what this command returns.
			        	this.loadLocalSoundsFromPFN( tmpRes );
			        }catch(Exception e){
			        	Globals.logIt("ERROR in GPFN GLS:",e.getMessage());
			        }
	
	            	// When the server reports GpsPassed "0", the snapshot is queued again. In
	            	// every batched case the queue is then saved to local storage.
	            	if(batchMode==1){
	            		Globals.logIt("BATCH","USE BATCHES");
	            		//CHECK FIRST IF WAS SENT OK
	            		if(pfn!=null){
	            			
	            			Globals.logIt("BATCH","RESP NOT NULL"); 
	            			
	            			//If didn't pass(GpsPassed=0), re-add list
	            			if(pfn.getGpsPassed()!=null){

		            			Globals.logIt("BATCH","CHECK PFN PASSED OUTPUT"); 
		            			if(pfn.getGpsPassed().equalsIgnoreCase("0")){
		            				
		            				Globals.logIt("BATCH","GPSPASSED WAS 0"); 
		            				Globals.gpsRecordObjs.addAll( currGpsRec );
		            			}else{
		            				Globals.logIt("BATCH","GPSPASSED WAS 1"); 
		            			}
	            			}else{
	            				Globals.logIt("BATCH","GPS LOGGED IS NULL"); 
	            			}
	            		}
	            		Globals.saveGPSLogsToLocal(context);
	            	}
					return pfn;
	            }
			}else{
				return null;
			}
		}
		
		if(params[0].toString().equalsIgnoreCase("tryConnection")){
			// Returns "1" at once when online. Otherwise it sleeps 15000 ms before returning "0",
			// so a caller that loops on this command retries at most every 15 seconds.
			if (Globals.isOnline(context)) {
				return "1";
			}else{
			    try{
			    	Thread.sleep(15000);
			    }catch(InterruptedException e){
			    	Log.e("ERROR THREAD",e.getMessage());
			    }
			    
				return "0";
			}
		}	
		
		
		if(params[0].toString().equalsIgnoreCase("loadMapLayer")){
			// Returns an Object array of MapIntermediate results. In the JSON branch the cast
			// fails with ClassCastException if the class name yields another type, and any
			// exception returns null.
			try{
				Globals.logIt("MAP LAYER", "LOAD");
				MapLayerLoad mll = (MapLayerLoad) params[1];
				Object [] mi;
				
				if(!mll.isJSON()){
					mi = new MapIntermediate( mll ).getMapAdvisoryList();
				}else{
					mi = (MapIntermediate[])mll.getJsonDataObjArray( mll.getClassName() );
				}
				
				return mi;
			}catch(Exception e){
				e.printStackTrace();
				return null;
			}
		}
		if(params[0].toString().equalsIgnoreCase("loadTextListing")){
			// Runs the same loading path as loadMapLayer and differs only in its log tag.
			try{
				Globals.logIt("TEXT LISTING", "LOAD");
				MapLayerLoad mll = (MapLayerLoad) params[1];
				Object [] mi;
				
				if(!mll.isJSON()){
					mi = new MapIntermediate( mll ).getMapAdvisoryList();
				}else{
					mi = (MapIntermediate[])mll.getJsonDataObjArray( mll.getClassName() );
				}
				
				return mi;
			}catch(Exception e){
				e.printStackTrace();
				return null;
			}
		}
		
		//mapMarkerDataLoad
		if(params[0].toString().equalsIgnoreCase("mapMarkerDataLoad")){
			// Returns the marker details string from the loader in params[1], or null on any
			// exception.
			try{
				Globals.logIt("MAP MARKER DETAIL", "LOAD");
				MarkerDetailsLoad mdl = (MarkerDetailsLoad) params[1];
				return mdl.getMarkerDetailsString();
			}catch(Exception e){
				e.printStackTrace();
				return null;
			}
		}
		
		if(params[0].toString().equalsIgnoreCase("getAdImg")){
			try{
				if(Globals.bitmapCache == null) Globals.bitmapCache = new ConcurrentHashMap<>();
				// params[2] is optional and defaults to 1. 0 skips the cache read and the write. 1
				// reads and writes the cache. Any other number reads on a hit but does not store
				// on a miss. A non-numeric value ends in the catch and returns null.
				int cacheMode = params.length>=3 ? Integer.valueOf(params[2].toString()) : 1;
				
				Globals.logIt("LOAD IMAGE DB1", "URL: " + params[1].toString() );
				if(params[1].toString().indexOf("inrix")>-1) Globals.INRIX_MOBILE_SPEED_LAYER_DEBUG_URL = params[1].toString();
				//IF IN HASH AND DONT WANT TO FORCE IT, RETURN FROM HASH. OTHER WISE FALLTHRU
				if(Globals.bitmapCache.get(params[1])!=null && cacheMode!=0){
					Globals.logIt("CACHE BITMAP", "HIT");
					return Globals.bitmapCache.get(params[1]);
				}else{
					Globals.logIt("CACHE BITMAP", "MISS OR FORCED: " +  String.valueOf(cacheMode) + " SO LOAD " + params[1].toString() );
					Bitmap bm = loadBitmap( params[1].toString() );
					//IS OK AND NOT FORCED, CACHE
					if(params[1]!=null && bm!=null && cacheMode==1){
						Globals.logIt("CACHE IMAGE", "URL: " + params[1].toString()  );
						Globals.bitmapCache.put(params[1].toString(), bm);
					}
					
					return bm;
				}
			}catch(Exception e){
				e.printStackTrace();
				return null;
			}
		}
		
		// ConnectionID falls back to an empty string when it cannot be added. In the second block
		// any failure leaves the remaining keys absent, and the request is sent anyway.
		if(params[0].toString().equalsIgnoreCase("getMapAdvisories")){
			Hashtable<String,String> ws = new Hashtable<String,String>();
			
			try{
				//Store function parameters and set function
				ws.put("ConnectionID",Globals.CONNECTION_ID);
			}catch(Exception e){
				try{
					ws.put("ConnectionID", "");
				}catch(Exception e1){
					
				}
			}
			try{
				//Store function parameters and set function
				ws.put("Latitude",Globals.LAST_LAT.toString());
				ws.put("Longitude",Globals.LAST_LNG.toString());
				ws.put("states", Globals.STATE_PREF );
				ws.put("AdvisoryTypes", Globals.ADV_TYPES_PREF );
				ws.put("Accuracy",String.valueOf(Globals.LAST_ACCURACY));
				ws.put("range",String.valueOf(Globals.INT_MILE_RANGE));
				Globals.logIt("SENDIG FOR MAP", (Globals.LAST_LAT.toString() + ", " + Globals.LAST_LNG.toString() + " " + Globals.INT_MILE_RANGE));
			}catch(Exception e){
			}

			Object response = SOAPFcts.sendSOAPRequest( Globals.soapGetGetMapAdvFunction, ws, SoapEnvelope.VER11,true);
			if(response instanceof SoapObject){
				String tmpRes 		= ((SoapObject) response).getProperty(0).toString();
				
				if(tmpRes.indexOf("ErrorMessage=")>-1){
					publishProgress( "-1", "An error occurred: " + KSoapParser.pullTagFromSoapEnv( tmpRes , "ErrorMessage") );
					return null;
				}else{
					// Returns the advisories that have a description and both coordinates. A row
					// whose "lat,lng" text was already seen has 0.01 added to its longitude until
					// the pair is new, so two rows at "40.0,-75.0" end up about 0.01 apart. The
					// keys are compared as text, so "40" and "40.0" count as different places.
					String[] rows = tmpRes.split("row\\=anyType\\{");
			        //CHECK FOR DUPE LOCS
			        mapAdvs = new ArrayList<MapAdvisory>();
			        ArrayList<String> seenLocs = new ArrayList<String>();
			        for(int i = 0;i<rows.length;i++){
			        	MapAdvisory adv = new MapAdvisory();
			        
		        		try{
		        			KSoapParser.parseClass( rows[i], adv );
				        }catch(IllegalAccessException e){
		        			Globals.logIt("ERROR101",e.getMessage().toString());
		        		}

		        		if(adv.getDesc()!=null && adv.getLat()!=null && adv.getLng()!=null){
				        	//Check if it contains it && increment
		        			if( seenLocs.contains( adv.getLat() + "," + adv.getLng() ) ){
				        		while(seenLocs.contains( adv.getLat() + "," + adv.getLng() )){
				        			Double newLon = Double.valueOf( Double.parseDouble(adv.getLng()) + 0.01);
				        			adv.setLng( newLon.toString() );
				        		}	
				        	}
			        		
		        			mapAdvs.add( adv );
	    					seenLocs.add( adv.getLat() + "," + adv.getLng() );
		        		}
			        }
			        
					// mapAdvs is also kept on the task after it is returned.
					return mapAdvs;
				}
			}else{
				return null;
			}
		}
		// Any unknown command, or one whose guard failed, ends here and returns Integer 1.
		return 1;
	}
	
	//acquire the actual image from the internet and return a bitmap
    public Bitmap loadBitmap(String url) {
        Bitmap bitmap = null;
        InputStream in = null;           
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoInput(true);
            // A fixed Referer header goes with every image request.
            connection.setRequestProperty("Referer", "http://app.example");
            connection.connect();
            in = connection.getInputStream();
            // BitmapFactory.decodeStream returns null rather than throwing when the bytes are not
            // a decodable image.
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
        	Log.e("IMG LOAD ERROR", "Could not load Bitmap from: " + url);
        	e.printStackTrace();
        } finally {
        	// Closing the stream releases the connection.
        	try { if (in != null) in.close(); } catch (IOException e) { }
        }
        return bitmap;
    }

    
	/**
	 * Runs on the UI thread with the values passed to publishProgress and only delegates to super.
	 */
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
	
	/**
	 * Runs on the UI thread with whatever doInBackground returned.
	 */
	@Override
	protected void onPostExecute(Object result){
		super.onPostExecute(result);
		progressDialog.isShowing();
	}
}
