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
	
	/**
	 * The request content comes from Detail's shared values and GenFct.currentReport.
	 */
	public FeedbackReport(Context context, Detail report)
	{
		super(context);
		this.cmd = AsyncCall.NETWORK_CALLS.CMD_ISSUE_REPORT;
		this.fctName = "logCustomerReport";
	}

	@Override
	public Hashtable<String, Object> packageObj(Context context) {
		Hashtable<String,Object> b = super.packageObj(context);
		
		try {
			// Picked values are sent twice: as one JSON string under "pickedValues" and as
			// separate keys below.
			JSONObject jsonObj = new JSONObject(Detail.getValues());
			
			b.put("pickedValues", jsonObj.toString());
			
		} catch (Exception e) {
			//pickedValues is left out if the values can't be serialized
		}
		
		//Now, add all other values. Note that duplicate values will be overwritten!
		for (Map.Entry<String, String> entry : Detail.getValues().entrySet()) {
			b.put(entry.getKey(), entry.getValue());
		}

		// These fixed keys are put after the picked values, so a picked value with the same key,
		// such as "DeviceID", is replaced.
		SharedPreferences locPrefs = context.getSharedPreferences(GenFct.PREFS_LOC, Context.MODE_PRIVATE);
		b.put("DeviceID", locPrefs.getString(GenFct.PREFS_ID, ""));
		b.put("strName", locPrefs.getString(GenFct.PREFS_NAME, ""));
		b.put("strEmail", locPrefs.getString(GenFct.PREFS_EMAIL, ""));
		b.put("strIType", "");
		b.put("strText", GenFct.currentReport.comments);
		b.put("Latitude", String.valueOf(GenFct.currentReport.lat));
		b.put("Longitude", String.valueOf(GenFct.currentReport.lon));
		
		// Empty strings when there is no location, so both keys are always present.
		if (GenFct.lastLoc != null) {
			b.put("ReportLatitude", String.valueOf(GenFct.lastLoc.getLatitude()));
			b.put("ReportLongitude", String.valueOf(GenFct.lastLoc.getLongitude()));
		} else {
			b.put("ReportLatitude", "");
			b.put("ReportLongitude", "");
		}
		
		System.out.println(b);
		return b;
	}
}
