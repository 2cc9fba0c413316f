/*
 * Describes the initialization call getConnectionIDxml, made with an empty connection id unless
 * one is given. Its response keeps the ConnectionID and the dynamic option categories. AsyncCall
 * fills it and writes it to the connection-defaults file. Other calls' SvcCall(Context)
 * constructor later reads that file back and casts it to this type.
 */
package com.mirotia.citizenreporting.network;

import android.content.Context;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.concurrent.ConcurrentHashMap;

public class ConnectionDefaults extends SvcCall implements Serializable {
	private static final long serialVersionUID = 3822303383743742217L;
	
	/**
	 * Only this prefix is read by the numbered-category loop in AsyncCall.
	 */
	public static final String MULTILOAD_TYPES = "CitRepCategory"; //Values are declared as CitRepCategory0, CitRepCategory1, etc.
	
	public static final String CONDITION_TYPES = "GetConditionTypesDefaultsXMLDoc";
	public static final String WEATHER_TYPES = "GetWeatherConditionDefaultsXMLDoc";
	public static final String ROAD_COND_TYPES = "GetRoadConditionsDefaultsXMLDoc";
	public static final String TRAFFIC_TYPES = "GetTrafficSpeedDefaultsXMLDoc";
	public static final String VISIB_TYPES = "GetVisibilityDefaultsXMLDoc";
	
	/**
	 * A non-static inner class, so serializing a response also serializes its enclosing
	 * ConnectionDefaults.
	 */
	public class ConnectionDefaultsResp extends GenericResp implements Serializable  {
		private static final long serialVersionUID = 3822303383743742228L;

		String ConnectionID;
		
		public ConnectionDefaultsResp() {
			super();
			// Fresh maps for each response; AsyncCall expects them to be non-null.
			multiLoadDynamic = new ConcurrentHashMap<String,ConcurrentHashMap<String, String>>();
			multiLoadDynamicPrefix = MULTILOAD_TYPES;

			multiLoadDynamicFriendlyNames = new ConcurrentHashMap<String,String>();
		}
		
		public String getConnectionID()
		{
			return this.ConnectionID;
		}
	}
	
	public ConnectionDefaults() {
		// Empty id, because no connection exists before initialization.
		this("");
	}
	
	public ConnectionDefaults(String connectionId) {
		super(connectionId);
		
		this.cmd = AsyncCall.NETWORK_CALLS.CMD_INITIALIZE;
		this.fctName = "getConnectionIDxml";
		this.resp = new ConnectionDefaultsResp();
	}
	
	public Hashtable<String, Object> packageObj(Context context)
	{ 
		return super.packageObj(context);
	}
}
