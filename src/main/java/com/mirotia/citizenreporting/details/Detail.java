/*
 * Keeps one report's comments and coordinates in per-instance strings, while the picked option
 * values live in one static map shared by every Detail, so clear() on any instance also empties
 * the values that FeedbackReport later reads through getValues().
 */
package com.mirotia.citizenreporting.details;

import java.util.concurrent.ConcurrentHashMap;

public class Detail {
	public static final String ROAD_COND_RPT = "strRoadConditionTypeBits";
	public static final String WEATHER_RPT = "strWeatherBits";
	public static final String VISIB_RPT = "strVisibilityBits";
	public static final String TRAFFIC_RPT = "strTrafficBits";
	public static final String CONDITION_RPT = "strConditionTypeBits";
	
	private int id = 0;
	public String comments = "";
	public String lat = "";
	public String lon = "";
	/**
	 * Static, so all reports in the process share this single map of picked values.
	 */
	public static final ConcurrentHashMap<String, String> values = new ConcurrentHashMap<String,String>(); 

	public void clear()
	{
		values.clear();
		this.comments = "";
		this.lat = "";
		this.lon = "";
	}
	public int getId() 
	{
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	public static ConcurrentHashMap<String, String> getValues()
	{
		return values;
	}
}
