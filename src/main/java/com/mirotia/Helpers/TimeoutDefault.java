/*
 * Holds one wait-time option as three strings, a value, display text and a selected flag, so it
 * can be passed through a Parcel. It matches SlowdownDefault field for field. writeToParcel writes
 * value, text and selected in that order, and the Parcel constructor called from CREATOR reads
 * them back in that order.
 */
package com.mirotia.Helpers;

import android.os.Parcel;
import android.os.Parcelable;

public class TimeoutDefault implements Parcelable {

	/**
	 * These fields are package-private, so code in the same package may set them directly. The
	 * no-argument constructor leaves them null, and a null written with writeString comes back as
	 * null from readString.
	 */
	String GetWaitTimeDefaultsXMLDoc_op_value, GetWaitTimeDefaultsXMLDoc_op_text, GetWaitTimeDefaultsXMLDoc_op_selected;


	public TimeoutDefault()
	{
	}

	public TimeoutDefault(Parcel in)
	{
		this.GetWaitTimeDefaultsXMLDoc_op_value = in.readString();
		this.GetWaitTimeDefaultsXMLDoc_op_text = in.readString();
		this.GetWaitTimeDefaultsXMLDoc_op_selected = in.readString();
	}

	/**
	 * Android calls createFromParcel to rebuild one object and newArray when it unparcels a typed
	 * array of them.
	 */
	public static final Parcelable.Creator<TimeoutDefault> CREATOR = new Parcelable.Creator<TimeoutDefault>() {
		public TimeoutDefault createFromParcel(Parcel in) {
			return new TimeoutDefault(in);
		}

		public TimeoutDefault[] newArray(int size) {
			return new TimeoutDefault[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeString(GetWaitTimeDefaultsXMLDoc_op_value);
		dest.writeString(GetWaitTimeDefaultsXMLDoc_op_text);
		dest.writeString(GetWaitTimeDefaultsXMLDoc_op_selected);
	}

	public String getGetWaitTimeDefaultsXMLDoc_op_value() {
		return GetWaitTimeDefaultsXMLDoc_op_value;
	}

	public void setGetWaitTimeDefaultsXMLDoc_op_value(String getWaitTimeDefaultsXMLDoc_op_value) {
		this.GetWaitTimeDefaultsXMLDoc_op_value = getWaitTimeDefaultsXMLDoc_op_value;
	}

	public String getGetWaitTimeDefaultsXMLDoc_op_text() {
		return GetWaitTimeDefaultsXMLDoc_op_text;
	}

	public void setGetWaitTimeDefaultsXMLDoc_op_text(String getWaitTimeDefaultsXMLDoc_op_text) {
		this.GetWaitTimeDefaultsXMLDoc_op_text = getWaitTimeDefaultsXMLDoc_op_text;
	}

	public String getGetWaitTimeDefaultsXMLDoc_op_selected() {
		return GetWaitTimeDefaultsXMLDoc_op_selected;
	}

	public void setGetWaitTimeDefaultsXMLDoc_op_selected(String getWaitTimeDefaultsXMLDoc_op_selected) {
		this.GetWaitTimeDefaultsXMLDoc_op_selected = getWaitTimeDefaultsXMLDoc_op_selected;
	}

}
