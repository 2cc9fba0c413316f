package com.mirotia.GeoTalkCommon;

import android.app.Application;

import com.generic.CustomInit;

/**
 * The application: configures the globals before the first screen reads them.
 */
public class AppLoad extends Application {

	private String connId = "";

	@Override
	public void onCreate() {
		super.onCreate();
		// convertSettings reads the preference names that initGlobals sets, so this order.
		CustomInit.initGlobals(this);
		CustomInit.convertSettings(this);
	}

	/** The service's current connection id, kept for crash reports. */
	public void setConnId(String connId) {
		this.connId = connId;
	}

	public String getConnId() {
		return connId;
	}
}
