/*
 * Sends a SOAP request through ksoap2 and returns the envelope's response, failing over across a
 * list of service URLs. Both public overloads call the private worker. The worker starts at the
 * last server that answered and tries each server at most once, in order and wrapping around. Each
 * attempt gets a 10-second timer that resets the transport. Failover state is copied into locals
 * at the start and written back to either Globals or this class's static fields at the end; errors
 * set webSvcError, and the result stays "" when no attempt succeeds.
 */
package com.mirotia.citizenreporting.network.soap;

import android.util.Log;

import com.generic.Globals;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.HeaderProperty;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class SOAPFcts
{
	/**
	 * Servers tried by the seven-argument overload when its SVC_URL is empty.
	 */
	public static String[] SVC_URL_ARRAY = 
	{
		"http://demo.reports.example/svcTEST/crep.asmx"
	};
	
	/**
	 * Calls the worker with geoTalk false, so failover uses this class's SVC_URL_ARRAY and
	 * SVC_LAST_GOOD_SVR.
	 */
	public static Object sendSOAPRequest(String METHOD_NAME, Hashtable<String, ?> properties, int env_version,
													   boolean isDotnet, String SVC_URL, String NAMESPACE, String SOAPACTION_PREFIX)
	{
		return sendSOAPRequest(METHOD_NAME, properties, env_version, isDotnet, SVC_URL, NAMESPACE, SOAPACTION_PREFIX, false);
	}

	/**
	 * A GeoTalk service call: the same failover over Globals.SVC_URL_ARRAY, with its state in
	 * Globals.SVC_LAST_GOOD_SERVER and Globals.SVC_URL_FAILURES, in the GeoTalk namespace.
	 */
	public static Object sendSOAPRequest(String METHOD_NAME, Hashtable<String, ?> properties, int env_version, boolean isDotnet)
	{
		return sendSOAPRequest(METHOD_NAME, properties, env_version, isDotnet, "", Globals.SVC_XMLNS, "", true);
	}

	private static Object sendSOAPRequest(String METHOD_NAME, Hashtable<String, ?> properties, int env_version,
													   boolean isDotnet, String SVC_URL, String NAMESPACE, String SOAPACTION_PREFIX, boolean geoTalk)
	{
		// The loop below works on these locals, taken from the GeoTalk globals or from this class.
		String[] SVC_URL_ARRAY = geoTalk ? Globals.SVC_URL_ARRAY : SOAPFcts.SVC_URL_ARRAY;
		int SVC_LAST_GOOD_SVR = geoTalk ? Globals.SVC_LAST_GOOD_SERVER : SOAPFcts.SVC_LAST_GOOD_SVR;
		int SVC_URL_FAILURES;
		
		boolean done = false;
		ArrayList<Integer> serverList = new ArrayList<Integer>();
		Object retval = "";
		
		// SVC_URL_FAILURES holds the index of the server to try next; it starts at the last good
		// server, or 0 if that is negative.
		SVC_URL_FAILURES = (SVC_LAST_GOOD_SVR > -1) ? SVC_LAST_GOOD_SVR : 0;
		
		
		// serverList grows by one per attempt. With three servers and last good 2, the order is 2,
		// then 0 after the wrap below, then 1, and the loop ends after the third failure.
		while(done == false && serverList.size() < SVC_URL_ARRAY.length)
		{
			if(SVC_URL_FAILURES > SVC_URL_ARRAY.length - 1)
			{
				SVC_URL_FAILURES = 0;
			}
			
			// Use the given URL if there is one, otherwise the current server from the list.
			String url;
			// A non-empty SVC_URL replaces the list; the catch blocks then break after one failed
			// attempt instead of moving on.
			if(!SVC_URL.equalsIgnoreCase("") && SVC_URL != null)
			{
				url = SVC_URL;
			}
			else
			{
				url = SVC_URL_ARRAY[SVC_URL_FAILURES];
			}
			
			serverList.add(SVC_URL_FAILURES);
			
			
			// Create Transport
			final HttpTransportSE httpTransport = new HttpTransportSE(
					url);
			
			Log.d("TRYING", "URL: " + url);
			httpTransport.debug = true;
			
			// Create and build the SOAP request object
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			Enumeration<String> e = properties.keys();
			
			while(e.hasMoreElements())
			{
				Object key = e.nextElement();
				Object value = properties.get(key);
				request.addProperty(key.toString(), value);
			}
			
			// Create envelope
			final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(env_version);
			
			envelope.dotNet = isDotnet;
			
			// set request to envelope object
			envelope.setOutputSoapObject(request);
			
			Timer t = null;
			TimerTask task;
			
			
			try
			{
				t = new Timer();
				// After 10 seconds this resets the transport, which makes a pending call fail and
				// marks timedOut. Each attempt's end cancels the timer, which ends its thread.
				task = new TimerTask()
				{
					@Override
					public void run() 
					{
						timedOut = true;
						httpTransport.reset();
					}	
				};
				
				
			}
			catch(Exception e2)
			{
				task = null;
			}
			
			try
			{
				t.schedule(task, 10000);
				// With an empty prefix, namespace "urn:a" and method "Get" give "urn:a/Get"; with
				// prefix "urn:b#" the action is "urn:b#Get".
				String SOAP_ACTION = (SOAPACTION_PREFIX.equalsIgnoreCase("")) ? NAMESPACE + "/" + METHOD_NAME : SOAPACTION_PREFIX + METHOD_NAME;
				
				ArrayList<HeaderProperty> httpProperties = new ArrayList<HeaderProperty>();
				
				// Make HTTP call and Get Response
				List resp = httpTransport.call(SOAP_ACTION, envelope, httpProperties);
				
				
				// Cancelling right after the call keeps the pending reset from firing on a
				// finished attempt.
				t.cancel();
				timedOut =  false;
				
				try
				{
					for(int i = 0; i < resp.size(); i++)
					{
						HeaderProperty prop = (HeaderProperty)resp.get(i);
					}
				}
				catch(Exception e3)
				{
					try
					{
						e3.printStackTrace();
						Log.e("EXCEPTION HEADERS:", e3.getMessage());
					}
					catch(Exception ehe)
					{
						Log.e("EXCEPTION:", "LOG ISSUE");
					}
				}
				
				// Get the response
				retval = envelope.getResponse();
				
				done = true;
				// Remembered so the next request starts at this server.
				SVC_LAST_GOOD_SVR = SVC_URL_FAILURES;
				break;
			}
			catch(IOException exception)
			{
				t.cancel();
				webSvcError = true;
				Log.d("SOAPFcts", "SVC ERROR1:" + exception.getMessage());
				
				if(!SVC_URL.equalsIgnoreCase(""))
				{
					break;
				}
				
				// Moves to the next server index; the check at the top of the loop wraps it to 0
				// past the end.
				SVC_URL_FAILURES += 1;
			}
			catch(XmlPullParserException e1)
			{
				t.cancel();
				webSvcError = true;
				Log.d("SOAPFcts", "SVC ERROR2:" + e1.getMessage());
				
				if(!SVC_URL.equalsIgnoreCase(""))
				{
					break;
				}
				
				SVC_URL_FAILURES += 1;
			}
			catch(Exception e4)
			{
				t.cancel();
				webSvcError = true;
				Log.d("SOAPFcts", "SVC ERROR3:" + e4.getMessage());
				
				if(!SVC_URL.equalsIgnoreCase(""))
				{
					break;
				}
				
				SVC_URL_FAILURES += 1;
			}
		}
		
		
		SVC_URL_FAILURES = 0;
		// The failure index is written back only for GeoTalk, and always as 0. Both paths store
		// the last good server, which is unchanged if every attempt failed.
		if(geoTalk)
		{
			Globals.SVC_LAST_GOOD_SERVER = SVC_LAST_GOOD_SVR;
			Globals.SVC_URL_FAILURES = SVC_URL_FAILURES;
		}
		else
		{
			SOAPFcts.SVC_LAST_GOOD_SVR = SVC_LAST_GOOD_SVR;
		}
		
		return retval;
	}
	
	/**
	 * Set to true by any failed attempt; nothing in this class sets it back to false, so callers
	 * must clear it.
	 */
	public static boolean webSvcError = false;
	/**
	 * Set by the timer task when it resets the transport, and cleared after a call returns.
	 */
	public static boolean timedOut = false;
	private static int SVC_URL_FAILURES = 0;
	private static int SVC_LAST_GOOD_SVR = 0;
}
