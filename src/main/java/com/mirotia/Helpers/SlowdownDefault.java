/*
 * Holds one option as three strings, a value, display text and a selected flag, and moves it
 * between Android components through a Parcel. writeToParcel writes the three strings in a fixed
 * order, and the Parcel constructor reads them back in that same order when CREATOR rebuilds the
 * object.
 */
package com.mirotia.Helpers;

import android.os.Parcel;
import android.os.Parcelable;

public class SlowdownDefault implements Parcelable {

	/**
	 * These fields have no access modifier, so code in the same package can read or set them
	 * without the accessors. The no-argument constructor leaves all three null.
	 */
	String GetSlowdownDefaultsXMLDoc_op_value, GetSlowdownDefaultsXMLDoc_op_text, GetSlowdownDefaultsXMLDoc_op_selected;


	public SlowdownDefault()
	{
	}

	public SlowdownDefault(Parcel in)
	{
		// The reads must follow the order in writeToParcel exactly; if two were swapped, the text
		// would silently land in the value field.
		this.GetSlowdownDefaultsXMLDoc_op_value = in.readString();
		this.GetSlowdownDefaultsXMLDoc_op_text = in.readString();
		this.GetSlowdownDefaultsXMLDoc_op_selected = in.readString();
	}

	public static final Parcelable.Creator<SlowdownDefault> CREATOR = new Parcelable.Creator<SlowdownDefault>() {
		public SlowdownDefault createFromParcel(Parcel in) {
			return new SlowdownDefault(in);
		}

		public SlowdownDefault[] newArray(int size) {
			return new SlowdownDefault[size];
		}
	};

	/**
	 * Returning zero declares that the contents hold no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeString(GetSlowdownDefaultsXMLDoc_op_value);
		dest.writeString(GetSlowdownDefaultsXMLDoc_op_text);
		dest.writeString(GetSlowdownDefaultsXMLDoc_op_selected);
	}

	public String getGetSlowdownDefaultsXMLDoc_op_value() {
		return GetSlowdownDefaultsXMLDoc_op_value;
	}

	public void setGetSlowdownDefaultsXMLDoc_op_value(
			String getSlowdownDefaultsXMLDoc_op_value) {
		GetSlowdownDefaultsXMLDoc_op_value = getSlowdownDefaultsXMLDoc_op_value;
	}

	public String getGetSlowdownDefaultsXMLDoc_op_text() {
		return GetSlowdownDefaultsXMLDoc_op_text;
	}

	public void setGetSlowdownDefaultsXMLDoc_op_text(
			String getSlowdownDefaultsXMLDoc_op_text) {
		GetSlowdownDefaultsXMLDoc_op_text = getSlowdownDefaultsXMLDoc_op_text;
	}

	public String getGetSlowdownDefaultsXMLDoc_op_selected() {
		return GetSlowdownDefaultsXMLDoc_op_selected;
	}

	public void setGetSlowdownDefaultsXMLDoc_op_selected(
			String getSlowdownDefaultsXMLDoc_op_selected) {
		GetSlowdownDefaultsXMLDoc_op_selected = getSlowdownDefaultsXMLDoc_op_selected;
	}

	


}
