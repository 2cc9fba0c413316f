/*
 * Holds one option entry as four strings: text, value, selected and type. It can cross process or
 * activity boundaries in two ways. As a Parcelable, its fields are written and read by hand in a
 * fixed order. As a Serializable, the default Java field-by-field stream format is used. Nothing
 * here parses or checks the strings.
 */
package com.mirotia.Helpers;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class AdvisoryType implements Parcelable, Serializable {

	/**
	 * Java serialization compares this number with the one stored in the stream, so changing it
	 * makes previously serialized instances fail to load with InvalidClassException.
	 */
	private static final long serialVersionUID = 3889109683743743347L;

	/**
	 * These fields have no initializer, so a new instance returns null from every getter until a
	 * setter or the Parcel constructor fills it.
	 */
	String GetStateOptionsXMLDoc_op_text;
	String GetStateOptionsXMLDoc_op_value;
	String GetStateOptionsXMLDoc_op_selected;
	String GetStateOptionsXMLDoc_op_type;

	public String getGetStateOptionsXMLDoc_op_text() {
		return GetStateOptionsXMLDoc_op_text;
	}
	public void setGetStateOptionsXMLDoc_op_text(String getStateOptionsXMLDoc_op_text) {
		GetStateOptionsXMLDoc_op_text = getStateOptionsXMLDoc_op_text;
	}
	public String getGetStateOptionsXMLDoc_op_value() {
		return GetStateOptionsXMLDoc_op_value;
	}
	public void setGetStateOptionsXMLDoc_op_value(String getStateOptionsXMLDoc_op_value) {
		GetStateOptionsXMLDoc_op_value = getStateOptionsXMLDoc_op_value;
	}
	public String getGetStateOptionsXMLDoc_op_selected() {
		return GetStateOptionsXMLDoc_op_selected;
	}
	public void setGetStateOptionsXMLDoc_op_selected(
			String getStateOptionsXMLDoc_op_selected) {
		GetStateOptionsXMLDoc_op_selected = getStateOptionsXMLDoc_op_selected;
	}
	public String getGetStateOptionsXMLDoc_op_type() {
		return GetStateOptionsXMLDoc_op_type;
	}
	public void setGetStateOptionsXMLDoc_op_type(
			String getStateOptionsXMLDoc_op_type) {
		GetStateOptionsXMLDoc_op_type = getStateOptionsXMLDoc_op_type;
	}

	/** Parcelable Methods **/
	public AdvisoryType() {};

	/**
	 * The reads must match the write order in writeToParcel (text, value, selected, type); since
	 * all four are strings, a reordering would not fail but would silently swap values.
	 */
	public AdvisoryType(Parcel in){
		GetStateOptionsXMLDoc_op_text = in.readString();
		GetStateOptionsXMLDoc_op_value = in.readString();
		GetStateOptionsXMLDoc_op_selected = in.readString();
		GetStateOptionsXMLDoc_op_type = in.readString();

	}

	@Override
	public int describeContents() {
		// Zero means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(GetStateOptionsXMLDoc_op_text);
		dest.writeString(GetStateOptionsXMLDoc_op_value);
		dest.writeString(GetStateOptionsXMLDoc_op_selected);
		dest.writeString(GetStateOptionsXMLDoc_op_type);

	}
	/**
	 * Android finds this by the field name CREATOR when unparcelling; newArray is used for typed
	 * arrays of this class.
	 */
	public static final Creator<AdvisoryType> CREATOR = new Creator<AdvisoryType>() {
		public AdvisoryType createFromParcel(Parcel in) {
			return new AdvisoryType(in);
		}

		public AdvisoryType[] newArray(int size) {
			return new AdvisoryType[size];
		}
	};

	private void readObject(ObjectInputStream aInputStream) throws ClassNotFoundException, IOException {
		//always perform the default de-serialization first
		aInputStream.defaultReadObject();
	}

	private void writeObject(ObjectOutputStream aOutputStream) throws IOException {
		//perform the default serialization for all non-transient, non-static fields
		aOutputStream.defaultWriteObject();
	}
}
