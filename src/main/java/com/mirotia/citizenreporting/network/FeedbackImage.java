/*
 * Uploads one report image as base64 text: the base parameters are copied into a new table, and
 * reportId and b64ImgData are added to it.
 */
package com.mirotia.citizenreporting.network;

import android.content.Context;

import com.mirotia.citizenreporting.GenFct;

import java.util.Hashtable;
import java.util.Map;

public class FeedbackImage extends SvcCall {

	String b64imgData = "";
	String reportId = "";
	
	public class FeedbackReportResp {

	}
	
	public FeedbackImage(Context context, String b64imgData, String reportId)
	{
		// Loads the saved connection defaults, so the initialization reply must already be on
		// file.
		super(context);
		this.cmd = AsyncCall.NETWORK_CALLS.CMD_ISSUE_IMG;
		this.fctName = "logCustomerReportImage";
		this.b64imgData = b64imgData;
		this.reportId = reportId;
	}

	@Override
	public Hashtable<String, Object> packageObj(Context context) {
		Hashtable<String,Object> baseParams = super.packageObj(context);
		// A copy, so the added keys never touch the table built by the superclass.
		Hashtable<String,Object> params = new Hashtable<String,Object>();
		for (Map.Entry<String, Object> entry : baseParams.entrySet()) {
			params.put(entry.getKey(), entry.getValue());
		}

		context.getSharedPreferences(GenFct.PREFS_LOC, Context.MODE_PRIVATE);
		params.put("reportId", this.reportId);
		params.put("b64ImgData", this.b64imgData.toString());
		
		return params;
	}
}
