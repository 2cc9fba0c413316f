/*
 * Shared base for parsed service responses. It holds the category maps that AsyncCall fills, along
 * with the suffixes and prefix it uses to build child names.
 */
package com.mirotia.citizenreporting.network;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;

public class GenericResp implements Serializable {
	private static final long serialVersionUID = 3822303383743742246L;
	
	ConcurrentHashMap<String, ConcurrentHashMap<String, String>> multiLoad;
	/**
	 * Maps each category name, such as CitRepCategory0, to its choices, keyed by option text with
	 * the option value as the entry.
	 */
	ConcurrentHashMap<String, ConcurrentHashMap<String, String>> multiLoadDynamic; //We put our values here
	/**
	 * Maps each category name to the displayName attribute of its reply element.
	 */
	ConcurrentHashMap<String, String> multiLoadDynamicFriendlyNames;

	/**
	 * With prefix CitRepCategory and index 0, AsyncCall looks up CitRepCategory0_item,
	 * CitRepCategory0_op_text and CitRepCategory0_op_value.
	 */
	String suffixItem = "_item";
	String suffixKey = "_op_text";
	String suffixValue = "_op_value";

	/**
	 * Empty here; ConnectionDefaultsResp sets it to CitRepCategory.
	 */
	String multiLoadDynamicPrefix = "";
	
	public ConcurrentHashMap<String, ConcurrentHashMap<String,String>> getMultiLoad()
	{
		return this.multiLoad;
	}
	
	public ConcurrentHashMap<String, ConcurrentHashMap<String,String>> getMultiLoadDynamic()
	{
		return this.multiLoadDynamic;
	}
	
	public ConcurrentHashMap<String,String> getMultiLoadDynamicFriendlyNames()
	{
		return this.multiLoadDynamicFriendlyNames;
	}

}
