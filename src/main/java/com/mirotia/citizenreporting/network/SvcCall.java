/*
 * Base description of one SOAP call: function name, namespace, command, connection id and the
 * response object to fill. Subclasses set cmd and fctName, and extend packageObj with their own
 * keys. AsyncCall reads these getters to send the request.
 */
package com.mirotia.citizenreporting.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.mirotia.citizenreporting.GenFct;

import java.io.Serializable;
import java.util.Hashtable;

public class SvcCall implements Serializable {
	private static final long serialVersionUID = 3822303383743742215L;
	
	public String connectionId;
	
	public String fctName;
	public GenericResp resp;
	
	public AsyncCall.NETWORK_CALLS cmd;
	public String SVC_XMLNS = "geotalker_ilchost_crep";
	public String dateSent;
	
	public SvcCall() {
		this.fctName = "";
	}
	
	/**
	 * Reads the saved ConnectionDefaults to take its connection id; the cast fails if that file
	 * holds another type.
	 */
	protected SvcCall(Context context) {
		ConnectionDefaults cd = (ConnectionDefaults)GenFct.loadSettingsObject(context, GenFct.CONN_DEFAULTS_FILE);
		ConnectionDefaults.ConnectionDefaultsResp res = (ConnectionDefaults.ConnectionDefaultsResp) cd.resp;
		
		this.connectionId = res.getConnectionID();
		this.cmd = null;
		this.fctName = "";
		this.dateSent = "";
	}
	
	/**
	 * Used by ConnectionDefaults before any id is known.
	 */
	protected SvcCall(String connectionId) {
		this.connectionId = connectionId;
		this.cmd = null;
		this.fctName = "";
		this.dateSent = "";
	}
	
	public Hashtable<String, Object> packageObj(Context context) {
		// A new table on every call, so callers can add keys without changing later results.
		Hashtable<String, Object> params = new Hashtable<String,Object>();
		SharedPreferences locPrefs = context.getSharedPreferences(GenFct.PREFS_LOC, Context.MODE_PRIVATE);
		String deviceId = locPrefs.getString(GenFct.PREFS_ID, "");
		
		params.put("ApplicationID", "01");
		params.put("DeviceID", deviceId);
		params.put("ConnectionID", this.connectionId);
		
		return params;
	}
	
	public String getSVC_XMLNS() {
		return this.SVC_XMLNS;
	}
	
	public String getFctName() {
		return this.fctName;
	}
	
	public String getConnectionId() {
		return this.connectionId;
	}
}
