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
	
	/**
	 * super(context) reads the connection ID from the saved defaults, so the initialization result
	 * must have been saved first.
	 */
	public FeedbackImage(Context context, String b64imgData, String reportId)
	{
		super(context);
		this.cmd = AsyncCall.NETWORK_CALLS.CMD_ISSUE_IMG;
		this.fctName = "logCustomerReportImage";
		this.b64imgData = b64imgData;
		this.reportId = reportId;
	}

	@Override
	public Hashtable<String, Object> packageObj(Context context) {
		Hashtable<String,Object> b_sup = super.packageObj(context);
		// Base keys are copied into a new table, and reportId and b64ImgData are then added on
		// top.
		Hashtable<String,Object> b = new Hashtable<String,Object>();
		for (Map.Entry<String, Object> iterator : b_sup.entrySet()) {
			b.put(iterator.getKey(), iterator.getValue());
		}

		context.getSharedPreferences(GenFct.PREFS_LOC, Context.MODE_PRIVATE);
		b.put("reportId", this.reportId);
		b.put("b64ImgData", this.b64imgData.toString());
		
		return b;
	}
}
