/*
 * Holds one radius option as three strings and lets it cross Android component boundaries as a
 * Parcelable. writeToParcel and the Parcel constructor handle the fields in the same order: value,
 * text, selected.
 */
package com.mirotia.Helpers;

import android.os.Parcel;
import android.os.Parcelable;

public class RadiusDefault implements Parcelable {

	/**
	 * The fields have no initializer, so they are null until set or read from a Parcel. The
	 * selected flag is a string, not a boolean.
	 */
	String GetRadiusDefaultsXMLDoc_op_value;
	String GetRadiusDefaultsXMLDoc_op_text;
	String GetRadiusDefaultsXMLDoc_op_selected;
	
	public static final Creator<RadiusDefault> CREATOR = new Creator<RadiusDefault>() {
		
		@Override
		public RadiusDefault createFromParcel(Parcel in) {
			return new RadiusDefault(in);
		}
		
		@Override
		public RadiusDefault[] newArray(int size) {
			return new RadiusDefault[size];
		}
	};
	
	public RadiusDefault(){}
	
	/**
	 * Must read in the order writeToParcel writes, since a Parcel stores values by position.
	 */
	public RadiusDefault(Parcel in){
		this.GetRadiusDefaultsXMLDoc_op_value = in.readString();
		this.GetRadiusDefaultsXMLDoc_op_text = in.readString();
		this.GetRadiusDefaultsXMLDoc_op_selected = in.readString();
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The flags argument is ignored. A null field is written as null and read back as null.
		dest.writeString(GetRadiusDefaultsXMLDoc_op_value);
		dest.writeString(GetRadiusDefaultsXMLDoc_op_text);
		dest.writeString(GetRadiusDefaultsXMLDoc_op_selected);
	}
	
	public String getGetRadiusDefaultsXMLDoc_op_value() {
		return GetRadiusDefaultsXMLDoc_op_value;
	}
	public void setGetRadiusDefaultsXMLDoc_op_value(String getRadiusDefaultsXMLDoc_op_value) {
		GetRadiusDefaultsXMLDoc_op_value = getRadiusDefaultsXMLDoc_op_value;
	}
	public String getGetRadiusDefaultsXMLDoc_op_text() {
		return GetRadiusDefaultsXMLDoc_op_text;
	}
	public void setGetRadiusDefaultsXMLDoc_op_text(String getRadiusDefaultsXMLDoc_op_text) {
		GetRadiusDefaultsXMLDoc_op_text = getRadiusDefaultsXMLDoc_op_text;
	}
	public String getGetRadiusDefaultsXMLDoc_op_selected() {
		return GetRadiusDefaultsXMLDoc_op_selected;
	}
	public void setGetRadiusDefaultsXMLDoc_op_selected(String getRadiusDefaultsXMLDoc_op_selected) {
		GetRadiusDefaultsXMLDoc_op_selected = getRadiusDefaultsXMLDoc_op_selected;
	}
}
