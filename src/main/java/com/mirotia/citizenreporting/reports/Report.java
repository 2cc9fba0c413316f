/*
 * Holds the report categories in three parallel static views: ITEMS, ITEM_ARRAY of title/subtitle
 * maps, and ITEM_MAP keyed by name. restoreDefaults rebuilds all three from the categories in
 * cd.resp, so cd must be set before it is called.
 */
package com.mirotia.citizenreporting.reports;

import android.util.Log;

import com.mirotia.citizenreporting.network.ConnectionDefaults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Report 
{
	
	
	public static class ReportItem
	{
		public ReportItem(String name, String type)
		{
			this.reportName = name;
			this.reportType = type;
		}
		
		int reportId;
		public String reportName;
		public String reportType;
		
		@Override
		public String toString()
		{
			return reportName;
		}
	}
	
	
	public static List<ReportItem> ITEMS = new ArrayList<ReportItem>();
	public static List<Map<String, String>> ITEM_ARRAY = new ArrayList<Map<String, String>>();
	public static Map<String, ReportItem> ITEM_MAP = new HashMap<String, ReportItem>();
	public static ConnectionDefaults cd;
	
	/**
	 * cd has no initializer, so it is still null when this runs at class load and only the warning
	 * is printed; the lists stay empty until restoreDefaults is called after cd is set.
	 */
	static
	{
		if(cd == null)
		{
			Log.d("RESTORE", "null connectionDefaults");
			System.err.println("You should set ConnectionDefaults property before using Reports, or else you will get nothing.");
		}
		else
		{
			restoreDefaults();
		}
	}
	
	public static void replaceItemAtPos(int pos, String newText)
	{
		// pos indexes ITEM_ARRAY, whose order matches ITEMS.
		ITEM_ARRAY.get(pos).put("subtitle", newText);
	}
	
	public static void restoreDefaults()
	{
		Log.d("RESTORE", "JUST RAN");
		ITEM_ARRAY.clear();
		ITEMS.clear();
		ITEM_MAP.clear();
		
		int i = 0;
		// Reads keys CitRepCategory0, CitRepCategory1 and so on until the first missing one, so
		// with keys 0, 1 and 3 only the first two are added.
		while(cd.resp.getMultiLoadDynamic().get("CitRepCategory" + String.valueOf(i)) != null)
		{
			addItem(new ReportItem(cd.resp.getMultiLoadDynamicFriendlyNames().get("CitRepCategory" + String.valueOf(i)), "CitRepCategory" + String.valueOf(i)));
			i++;
		}
		
	}
	
	
	private static void addItem(ReportItem reportItem)
	{
		Log.d("ADD NAME", "OF " + reportItem.reportName);
		ITEMS.add(reportItem);
		Map<String, String> m = new HashMap<String, String>();
		m.put("title", reportItem.reportName);
		m.put("subtitle", "");
		ITEM_ARRAY.add(m);
		// Items with the same name stay separate in both lists, but the later one replaces the
		// earlier in ITEM_MAP.
		ITEM_MAP.put(reportItem.reportName, reportItem);
	}
}
