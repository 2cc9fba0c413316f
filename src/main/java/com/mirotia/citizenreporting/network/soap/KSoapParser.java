/*
 * Fills a target object's declared fields with String values taken from a SOAP response, either by
 * scanning the response's text form for "name=value;" pairs or by looking up same-named properties
 * on a ksoap2 SoapObject. Both parsers store an empty string where the value is empty or matches
 * emptyElementText. pullTagFromSoapEnv extracts one such value by tag name.
 */
package com.mirotia.citizenreporting.network.soap;

import android.util.Log;

import java.lang.reflect.Field;

import org.ksoap2.serialization.SoapObject;

public class KSoapParser
{

	/**
	 * Value that both parsers treat as empty, compared ignoring case.
	 */
	private static String emptyElementText = "anytype{}";
	
	/**
	 * Copies into each declared field of target whose name appears as "name=" in envelopeText the
	 * text up to the next ';'. Only the first occurrence is read, and every matched field receives
	 * a String. For example "city=Oslo;" stores "Oslo" in city.
	 */
	public static void parseClass(String envelopeText, Object target) throws IllegalAccessException
	{
		Class<?> clazz = target.getClass();
		Field[] fields = clazz.getDeclaredFields();
		
		for(int i = 0; i < fields.length; i++)
		{
			fields[i].setAccessible(true);
			Log.d("FIELD", "IS " + fields[i].getName());
			String tagText = fields[i].getName() + "=";
			
			if(envelopeText.contains(tagText))
			{
				// The value ends at the first ';' after the tag; if none follows, indexOf gives -1
				// and substring throws StringIndexOutOfBoundsException.
				String tagDetails = envelopeText.substring(envelopeText.indexOf(tagText) + tagText.length(), envelopeText.indexOf(";", envelopeText.indexOf(tagText)));
				
				
				if(tagDetails.length() == 0 || tagDetails.equalsIgnoreCase(emptyElementText))
				{
					fields[i].set(target, "");
				}
				else
				{
					fields[i].set(target, tagDetails);
					Log.d("FIELD VALUE", "IS " + tagDetails);
				}
			}
		}
	}
	
	/**
	 * Works like parseClass but reads each field's value from the SoapObject property with the
	 * field's exact name, using its toString; fields with no such property are left unchanged, and
	 * setting a non-String field throws IllegalArgumentException.
	 */
	public static void parseClassNew(SoapObject so, Object target) throws IllegalAccessException
	{
		Class<?> clazz = target.getClass();
		Log.d("PARSER CLASS", "IS " + clazz.toString());
		Field[] fields = clazz.getDeclaredFields();
		
		for(int i = 0; i < fields.length; i++)
		{
			fields[i].setAccessible(true);
			Log.d("PARSER FIELD", "IS " + fields[i].getName());
			String fieldName = fields[i].getName();
			
			if(so.hasProperty(fieldName))
			{
				Log.d("PARSER FIELD", "HAS " + fields[i].getName());
				String tagDetails = so.getProperty(fieldName).toString();
				
				if(tagDetails.length() == 0 || tagDetails.equalsIgnoreCase(emptyElementText))
				{
					fields[i].set(target, "");
				}
				else
				{
					fields[i].set(target, tagDetails);
					Log.d("FIELD VALUE", "IS " + tagDetails);
				}
			}
		}
	}
	
	/**
	 * Appends '=' when it is missing, so tag "city" and tag "city=" both return "Oslo" from
	 * "city=Oslo;"; the tag and a following ';' must be present, as no check is made.
	 */
	public static String pullTagFromSoapEnv(String input, String tag)
	{
		if(!tag.endsWith("="))
		{
			tag += "=";
		}
		
		return input.substring(input.indexOf(tag) + tag.length(), input.indexOf(";", input.indexOf(tag)));
	}
}
