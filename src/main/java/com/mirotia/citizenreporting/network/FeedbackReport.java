/*
 * Builds the logCustomerReport request. It starts from the base parameters and adds the shared
 * picked values twice, once as a JSON string and once as separate keys. It then adds contact
 * details from preferences, GenFct.currentReport's text and point, and the device's last known
 * location.
 */
package com.mirotia.citizenreporting.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.mirotia.citizenreporting.GenFct;
import com.mirotia.citizenreporting.details.Detail;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

public class FeedbackReport extends SvcCall {

	public class FeedbackReportResp {

	}
	
	Detail report;
	
	public FeedbackReport(Context context, Detail report)
	{
		// Needs the saved initialization reply for the connection id.
		super(context);
		this.cmd = AsyncCall.NETWORK_CALLS.CMD_ISSUE_REPORT;
		this.fctName = "logCustomerReport";
	}

	@Override
	public Hashtable<String, Object> packageObj(Context context) {
		Hashtable<String,Object> params = super.packageObj(context);
		
		try {
			// Built from the static shared map, so it holds whatever any Detail instance last
			// stored.
			JSONObject jsonObj = new JSONObject(Detail.getValues());
			
			params.put("pickedValues", jsonObj.toString());
			
		} catch (Exception e) {
			//pickedValues is left out if the values can't be serialized
		}
		
		//Now, add all other values. Note that duplicate values will be overwritten!
		for (Map.Entry<String, String> entry : Detail.getValues().entrySet()) {
			params.put(entry.getKey(), entry.getValue());
		}

		// Keys written from here on overwrite any picked value with the same name, for example
		// DeviceID.
		SharedPreferences locPrefs = context.getSharedPreferences(GenFct.PREFS_LOC, Context.MODE_PRIVATE);
		params.put("DeviceID", locPrefs.getString(GenFct.PREFS_ID, ""));
		params.put("strName", locPrefs.getString(GenFct.PREFS_NAME, ""));
		params.put("strEmail", locPrefs.getString(GenFct.PREFS_EMAIL, ""));
		params.put("strIType", "");
		// Text and point come from GenFct.currentReport.
		params.put("strText", GenFct.currentReport.comments);
		params.put("Latitude", String.valueOf(GenFct.currentReport.lat));
		params.put("Longitude", String.valueOf(GenFct.currentReport.lon));
		
		// Latitude and Longitude are the reported point; these two are the device's last fix, sent
		// as empty strings when there is none.
		if (GenFct.lastLoc != null) {
			params.put("ReportLatitude", String.valueOf(GenFct.lastLoc.getLatitude()));
			params.put("ReportLongitude", String.valueOf(GenFct.lastLoc.getLongitude()));
		} else {
			params.put("ReportLatitude", "");
			params.put("ReportLongitude", "");
		}
		
		System.out.println(params);
		return params;
	}
}
