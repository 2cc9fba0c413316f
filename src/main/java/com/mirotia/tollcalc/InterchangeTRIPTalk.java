/*
 * Carries four String values for an interchange (snum, ID, icType, dbID) and can be passed between
 * Android components as a Parcelable or written with Java serialization. The Parcel constructor
 * and writeToParcel must read and write the fields in the same order. CREATOR is how Android
 * rebuilds instances from a Parcel.
 */
package com.mirotia.tollcalc;

import android.os.Parcel;
import android.os.Parcelable;

import com.mirotia.Helpers.MapIntermediate;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class InterchangeTRIPTalk extends MapIntermediate implements Parcelable, Serializable
{
	/**
	 * Keeps streams written earlier readable after compatible changes; changing it makes
	 * previously serialized instances fail to load.
	 */
	private static final long serialVersionUID = 3889109683243743347L;
	public static final Parcelable.Creator<InterchangeTRIPTalk> CREATOR = new Creator<InterchangeTRIPTalk>()
	{
		
		@Override
		public InterchangeTRIPTalk[] newArray(int size)
		{
			return new InterchangeTRIPTalk[size];
		}
		
		@Override
		public InterchangeTRIPTalk createFromParcel(Parcel parcel)
		{
			return new InterchangeTRIPTalk(parcel);
		}
	};
	
	public InterchangeTRIPTalk()
	{
		
	}
	
	/**
	 * Reads in the order writeToParcel writes: snum, ID, icType, dbID; adding a field means
	 * changing both in step.
	 */
	public InterchangeTRIPTalk(Parcel source)
	{
		this.snum = source.readString();
		this.ID = source.readString();
		this.icType = source.readString();
		this.dbID = source.readString();
	}
	
	// Variables:
		String snum;
		String ID;
		String icType;
		String dbID;
		
		public String getSnum()
		{
			return this.snum;
		}
		
		public void setSnum(String input)
		{
			this.snum = input;
		}
		
		public String getID()
		{
			return this.ID;
		}
		
		public void setID(String input)
		{
			this.ID = input;
		}
		
		public String geticType()
		{
			return this.icType;
		}
		
		public void seticType(String input)
		{
			this.icType = input;
		}
		
		public String getdbID()
		{
			return this.dbID;
		}
		
		public void setdbID(String input)
		{
			this.dbID = input;
		}
		
		@Override
		public int describeContents()
		{
			// 0 means the parcel holds no file descriptors.
			return 0;
		}
		
		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			dest.writeString(snum);
			dest.writeString(ID);
			dest.writeString(icType);
			dest.writeString(dbID);
		}
		
		
		/**
		 * Both hooks only call the default mechanism, so this class's four non-transient fields
		 * are serialized as usual.
		 */
		private void readObject(ObjectInputStream aInputStream) throws ClassNotFoundException, IOException 
		{
			//always perform the default de-serialization first
			aInputStream.defaultReadObject();
		}
		
		private void writeObject(ObjectOutputStream aOutputStream) throws IOException
		{
			//perform the default serialization for all non-transient, non-static fields
			aOutputStream.defaultWriteObject();
		
		}
		
}
