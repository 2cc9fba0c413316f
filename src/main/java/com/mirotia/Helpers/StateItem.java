/*
 * Holds four strings for one state entry, an app id, an abbreviation, a selected flag and display
 * text, and passes them between Android components through a Parcel. writeToParcel writes the four
 * fields in declaration order. The Parcel constructor, called through CREATOR, reads them back in
 * that same order.
 */
package com.mirotia.Helpers;

import android.os.Parcel;
import android.os.Parcelable;

public class StateItem implements Parcelable {

	private String GetStateDefaultsXMLDoc_appid, GetStateDefaultsXMLDoc_abbr, GetStateDefaultsXMLDoc_op_selected, GetStateDefaultsXMLDoc_op_text;
	
	/**
	 * Starting every field as an empty string means the getters return "" rather than null until a
	 * setter runs. An object rebuilt from a Parcel can still hold null if null was written.
	 */
	public StateItem()
	{
		GetStateDefaultsXMLDoc_appid = "";
		GetStateDefaultsXMLDoc_abbr = "";
		GetStateDefaultsXMLDoc_op_selected = "";
		GetStateDefaultsXMLDoc_op_text = "";
			
	}
	

	public StateItem(Parcel in)
	{
		// These four reads must stay in the same order as the writes in writeToParcel. A new field
		// has to go at the same position in both places.
		this.GetStateDefaultsXMLDoc_appid = in.readString();
		this.GetStateDefaultsXMLDoc_abbr = in.readString();
		this.GetStateDefaultsXMLDoc_op_selected = in.readString();
		this.GetStateDefaultsXMLDoc_op_text = in.readString();
	}

	public static final Parcelable.Creator<StateItem> CREATOR = new Parcelable.Creator<StateItem>() {
		public StateItem createFromParcel(Parcel in) {
			return new StateItem(in);
		}

		public StateItem[] newArray(int size) {
			return new StateItem[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}


	/**
	 * The flags argument is ignored, so every write is the same whatever flags are passed.
	 */
	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeString(GetStateDefaultsXMLDoc_appid);
		dest.writeString(GetStateDefaultsXMLDoc_abbr);
		dest.writeString(GetStateDefaultsXMLDoc_op_selected);
		dest.writeString(GetStateDefaultsXMLDoc_op_text);
	}

	public String getGetStateDefaultsXMLDoc_appid() {
		return GetStateDefaultsXMLDoc_appid;
	}


	public void setGetStateDefaultsXMLDoc_appid(String getStateDefaultsXMLDoc_appid) {
		this.GetStateDefaultsXMLDoc_appid = getStateDefaultsXMLDoc_appid;
	}


	public String getGetStateDefaultsXMLDoc_abbr() {
		return GetStateDefaultsXMLDoc_abbr;
	}


	public void setGetStateDefaultsXMLDoc_abbr(String getStateDefaultsXMLDoc_abbr) {
		this.GetStateDefaultsXMLDoc_abbr = getStateDefaultsXMLDoc_abbr;
	}


	public String getGetStateDefaultsXMLDoc_op_selected() {
		return GetStateDefaultsXMLDoc_op_selected;
	}


	public void setGetStateDefaultsXMLDoc_op_selected(
			String getStateDefaultsXMLDoc_op_selected) {
		this.GetStateDefaultsXMLDoc_op_selected = getStateDefaultsXMLDoc_op_selected;
	}


	public String getGetStateDefaultsXMLDoc_op_text() {
		return GetStateDefaultsXMLDoc_op_text;
	}


	public void setGetStateDefaultsXMLDoc_op_text(
			String getStateDefaultsXMLDoc_op_text) {
		this.GetStateDefaultsXMLDoc_op_text = getStateDefaultsXMLDoc_op_text;
	}

	


}
