/*
 * Runs one SOAP service call off the UI thread. A SvcCall subclass supplies the function name,
 * namespace and parameters. On a structured reply, its response object is filled from the nested
 * result and from the numbered dynamic categories. The updated call is then saved to the
 * connection-defaults file and handed back as the task result. Any other reply is returned
 * unchanged. A reply carrying ErrorMessage yields null.
 */
package com.mirotia.citizenreporting.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.mirotia.citizenreporting.GenFct;
import com.mirotia.citizenreporting.network.soap.KSoapParser;
import com.mirotia.citizenreporting.network.soap.SOAPFcts;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class AsyncCall extends AsyncTask<Object, String, Object> {

	private Context context;

	private ProgressDialog progressDialog;
	
	private ConnectionDefaults connDef;
	
	public enum NETWORK_CALLS {
		CMD_INITIALIZE,
		CMD_ISSUE_REPORT,
		CMD_APP_FEEDBACK,
		CMD_ISSUE_IMG
	}
	
	/**
	 * The argument must be a Context, or the cast throws ClassCastException.
	 */
	public AsyncCall(Object context) {
		this.context = (Context) context;
	}

	@Override
	protected void onPreExecute() {
		// The dialog is created but not shown here, so onPostExecute dismisses it only when it is
		// showing.
		this.progressDialog = new ProgressDialog(this.context);
		
		super.onPreExecute();
	}
	
	/**
	 * Appends one line to log.file in the app's files directory and creates the file first if
	 * needed; any IOException is printed and swallowed, so logging never stops the call.
	 */
	public void appendLog(String text) {
	    File logFile = new File(this.context.getFilesDir(), "log.file");
	    if (!logFile.exists()) {
	        try {
	            logFile.createNewFile();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	    try {
	        // BufferedWriter for performance, true to set append to file flag
	        BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true)); 
	        buf.append(text);
	        buf.newLine();
	        buf.close();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	}

	@Override
	protected Object doInBackground(Object... params) {
		Object result = null;
		
		// Only params[0] is read, and it must be a SvcCall.
		SvcCall wsEntry = (SvcCall) params[0];
		
		Log.d("SVC CALL", "VALS:" + wsEntry.packageObj(context).toString());
		
		appendLog("VALS:" + wsEntry.packageObj(context).toString());
		
		// packageObj builds a new table on each call, so the one that gets dateSent is the one sent.
		Hashtable<String, Object> request = wsEntry.packageObj(context);
		// Local time, formatted with US-locale digits on a 24-hour clock.
		request.put("dateSent", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
		
		result = SOAPFcts.sendSOAPRequest(wsEntry.getFctName(), request, SoapEnvelope.VER11, true, "", wsEntry.getSVC_XMLNS(), "");
		
		SoapObject rawResp;
		
		Log.d("CID P", wsEntry.getFctName() + " --- " + wsEntry.packageObj(context) + " --- " + wsEntry.getSVC_XMLNS());
		
		if (result instanceof SoapObject) {
			// The useful payload is the first child of the returned body.
			rawResp = (SoapObject) ((SoapObject) result).getProperty(0);
			// An error reply holds plain values, so it is told apart before any nested read.
			if (rawResp.hasProperty("ErrorMessage")) {
				Log.d("ERROR", "IS: " + rawResp.getProperty("ErrorMessage").toString());
				return null;
			}
			Log.d("RAWRESULT", rawResp.getProperty(0).toString());
			Log.d("RAWRESULT", ((SoapObject) rawResp.getProperty(0)).getProperty(0).toString());
			
			try {
				// Fills wsEntry.resp from the grandchild object; an access failure is only logged,
				// so parsing continues with the dynamic categories.
				KSoapParser.parseClassNew((SoapObject)(((SoapObject)rawResp.getProperty(0)).getProperty(0)), wsEntry.resp);
			} catch (IllegalAccessException e) {
				Log.d("ERROR101", e.getMessage().toString());
			}
			
			//Parse the dynamic types, numbered from 0 until the first missing one.
			int i = 0;
			// With ConnectionDefaults the prefix is CitRepCategory, so the first name tried is
			// CitRepCategory0.
			String propName = wsEntry.resp.multiLoadDynamicPrefix + String.valueOf(i);

			Log.d("DYNAMIC RES B4 PARSE", "VAL:" + propName);

			// Stops at the first missing index: if CitRepCategory0 and CitRepCategory2 exist but
			// CitRepCategory1 does not, index 2 is never read.
			while (rawResp.hasProperty(propName)) {
				Log.d("DYNAMIC RES TO PARSE", "VAL:" + propName);
				if (rawResp.hasProperty(propName)) {
					SoapObject multiLoadObj = (SoapObject)rawResp.getProperty(propName);
					
					Log.d("DYNAMIC INITLOADNEW", "VAL:" + multiLoadObj.toString());

					// An existing category map is kept, so a repeated call adds to it and
					// overwrites keys that are already present.
					if (wsEntry.resp.multiLoadDynamic.get(propName) == null) {
						wsEntry.resp.multiLoadDynamic.put(propName, new ConcurrentHashMap<String,String>());
					}
					
					Log.d("RAWRESULT", multiLoadObj.getAttribute("displayName").toString());
					wsEntry.resp.multiLoadDynamicFriendlyNames.put(propName, multiLoadObj.getAttribute("displayName").toString());
					
					for (int j = 0; j < multiLoadObj.getPropertyCount(); j++) {
						PropertyInfo pinfo = new PropertyInfo();
						multiLoadObj.getPropertyInfo(j, pinfo);
						
						Log.d("PROP", pinfo.name + " : " + multiLoadObj.getProperty(j).toString());
						// For CitRepCategory0, each child named CitRepCategory0_item, matched
						// without regard to case, adds one pair: key from CitRepCategory0_op_text,
						// value from CitRepCategory0_op_value. A repeated text overwrites the
						// earlier value.
						if (pinfo.name.equalsIgnoreCase(propName + wsEntry.resp.suffixItem)) {
							SoapObject CitRepCat_item = (SoapObject)multiLoadObj.getProperty(j);
							Log.d("BASEVAL", "PUT:" + CitRepCat_item.getProperty(propName + wsEntry.resp.suffixKey).toString());
							wsEntry.resp.multiLoadDynamic.get(propName).put(CitRepCat_item.getProperty(propName + wsEntry.resp.suffixKey).toString(), CitRepCat_item.getProperty(propName + wsEntry.resp.suffixValue).toString());
						}
					}
				}
				i ++;
				propName = wsEntry.resp.multiLoadDynamicPrefix + String.valueOf(i);
			}
			
			// Saved for every structured reply; SvcCall(Context) later reads this file back as
			// ConnectionDefaults to get the connection id.
			GenFct.saveObjectToFile(this.context, wsEntry, GenFct.CONN_DEFAULTS_FILE);

			// Logging only; nothing here changes the maps.
			for (Map.Entry<String,ConcurrentHashMap<String, String>> category : wsEntry.resp.multiLoadDynamic.entrySet()) {
				ConcurrentHashMap<String,String> choices = category.getValue();
				
				Log.d("DYNAMIC VAL OUTER IS ", "VAL:" + category.getKey());
						
				for (Map.Entry<String, String> entry : choices.entrySet()) {
				    Log.d("DYNAMIC VAL KV IS", "VAL:" + entry.getKey() + " AND " + entry.getValue());
				}
			}
			result = wsEntry; //We return the latest wsEntry to make use of the updated values.
			
		} else {
			// Any non-SoapObject result, such as a fault, is returned unchanged to the caller.
			Log.d("CID", " NOT FOUND");
			Log.d("RESULTED IN ", result.toString());
		}
		
		return result;
	}

	/**
	 * Blocks the calling thread while it buffers the whole body and decodes it. Any exception
	 * returns null, and BitmapFactory also returns null for data it cannot decode.
	 */
	public Bitmap loadBitmap(String url) {
	    try {
			   HttpGet httpRequest = null;

			   httpRequest = new HttpGet(url);
			   
				httpRequest.addHeader ("REFERER", "http://images.example");
			   
			   HttpClient httpclient = new DefaultHttpClient();
			   HttpResponse response = httpclient.execute(httpRequest);
			   
			   HttpEntity entity = response.getEntity();
			   BufferedHttpEntity b_entity = new BufferedHttpEntity(entity);
			   InputStream input = b_entity.getContent();
			
			   Bitmap bitmap = BitmapFactory.decodeStream(input);
			
			   return bitmap;
	   } catch (Exception e) {
	       Log.e("IMG LOAD ERROR", "Could not load Bitmap from: " + url);
	       e.printStackTrace();
	       return null;
	   }
	}
	
	protected void onProgressUpdate(String... progress) {
		super.onProgressUpdate(progress);

	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);

		// Dismissed only when showing.
		if (this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
		}
	}
}
