/*
 * Carries one location report as eleven strings, a connection id plus heading, roadway, mile post,
 * direction, distance, average speed and location details values, between Android components
 * through a Parcel. Every field starts as an empty string, so a new object parcels without nulls.
 * writeToParcel writes the eleven fields in declaration order, and the Parcel constructor, reached
 * through CREATOR, reads them back in exactly that order. The accessors only get or set single
 * fields, with no parsing or checks.
 */
package com.mirotia.Helpers;

import android.os.Parcel;
import android.os.Parcelable;

public class WhereAmIUpdate implements Parcelable {


	/**
	 * Values that look numeric, such as distance and average speed, stay as text, so any
	 * conversion is left to callers. The fields are package-private, so code in the same package
	 * can set them without the setters.
	 */
	String ConnectionID, GPSCalcHeading, GPSCalcRoadway, GPSCalcRoadwayName, GPSCalcMilePost, GPSCalcMilePostName, GPSCalcDirection, GPSCalcDirectionBound, GPSCalcDistance, GPSCalcAvgSpeedMPH, GPSCalcLocationDetails;

	public WhereAmIUpdate(){
		ConnectionID = "";
		GPSCalcHeading = "";
		GPSCalcRoadway = "";
		GPSCalcRoadwayName = "";
		GPSCalcMilePost = "";
		GPSCalcMilePostName = "";
		GPSCalcDirection = "";
		GPSCalcDirectionBound = "";
		GPSCalcDistance = "";
		GPSCalcAvgSpeedMPH = "";
		GPSCalcLocationDetails = "";
	}


	/**
	 * The eleven reads match the eleven writes in writeToParcel one to one. If GPSCalcRoadway were
	 * dropped from these reads, GPSCalcRoadwayName would receive the roadway value and every later
	 * field would be off by one.
	 */
	public WhereAmIUpdate(Parcel in)
	{
		this.ConnectionID = in.readString();
		this.GPSCalcHeading = in.readString();
		this.GPSCalcRoadway = in.readString();
		this.GPSCalcRoadwayName = in.readString();
		this.GPSCalcMilePost = in.readString();
		this.GPSCalcMilePostName = in.readString();
		this.GPSCalcDirection = in.readString();
		this.GPSCalcDirectionBound = in.readString();
		this.GPSCalcDistance = in.readString();
		this.GPSCalcAvgSpeedMPH = in.readString();
		this.GPSCalcLocationDetails = in.readString();
	}

	/**
	 * The platform locates this creator only through a public static final field named CREATOR.
	 */
	public static final Parcelable.Creator<WhereAmIUpdate> CREATOR = new Parcelable.Creator<WhereAmIUpdate>() {
		public WhereAmIUpdate createFromParcel(Parcel in) {
			return new WhereAmIUpdate(in);
		}

		public WhereAmIUpdate[] newArray(int size) {
			return new WhereAmIUpdate[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}


	/**
	 * The order here defines the parcel layout. It follows the field declarations, not the
	 * accessor order below, where the average-speed accessors sit right after heading.
	 */
	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeString(ConnectionID);
		dest.writeString(GPSCalcHeading);
		dest.writeString(GPSCalcRoadway);
		dest.writeString(GPSCalcRoadwayName);
		dest.writeString(GPSCalcMilePost);
		dest.writeString(GPSCalcMilePostName);
		dest.writeString(GPSCalcDirection);
		dest.writeString(GPSCalcDirectionBound);
		dest.writeString(GPSCalcDistance);
		dest.writeString(GPSCalcAvgSpeedMPH);
		dest.writeString(GPSCalcLocationDetails);
	}

	public String getConnectionID() {
		return ConnectionID;
	}

	public void setConnectionID(String connectionID) {
		this.ConnectionID = connectionID;
	}

	public String getGPSCalcHeading() {
		return GPSCalcHeading;
	}

	public void setGPSCalcHeading(String gPSCalcHeading) {
		this.GPSCalcHeading = gPSCalcHeading;
	}

	public String getGPSCalcAvgSpeedMPH() {
		return GPSCalcAvgSpeedMPH;
	}

	public void setGPSCalcAvgSpeedMPH(String gPSCalcAvgSpeedMPH) {
		this.GPSCalcAvgSpeedMPH = gPSCalcAvgSpeedMPH;
	}


	public String getGPSCalcRoadway() {
		return GPSCalcRoadway;
	}


	public void setGPSCalcRoadway(String gPSCalcRoadway) {
		this.GPSCalcRoadway = gPSCalcRoadway;
	}


	public String getGPSCalcRoadwayName() {
		return GPSCalcRoadwayName;
	}


	public void setGPSCalcRoadwayName(String gPSCalcRoadwayName) {
		this.GPSCalcRoadwayName = gPSCalcRoadwayName;
	}


	public String getGPSCalcMilePost() {
		return GPSCalcMilePost;
	}


	public void setGPSCalcMilePost(String gPSCalcMilePost) {
		this.GPSCalcMilePost = gPSCalcMilePost;
	}


	public String getGPSCalcMilePostName() {
		return GPSCalcMilePostName;
	}


	public void setGPSCalcMilePostName(String gPSCalcMilePostName) {
		this.GPSCalcMilePostName = gPSCalcMilePostName;
	}


	public String getGPSCalcDirection() {
		return GPSCalcDirection;
	}


	public void setGPSCalcDirection(String gPSCalcDirection) {
		this.GPSCalcDirection = gPSCalcDirection;
	}


	public String getGPSCalcDirectionBound() {
		return GPSCalcDirectionBound;
	}


	public void setGPSCalcDirectionBound(String gPSCalcDirectionBound) {
		this.GPSCalcDirectionBound = gPSCalcDirectionBound;
	}


	public String getGPSCalcDistance() {
		return GPSCalcDistance;
	}


	public void setGPSCalcDistance(String gPSCalcDistance) {
		this.GPSCalcDistance = gPSCalcDistance;
	}


	public String getGPSCalcLocationDetails() {
		return GPSCalcLocationDetails;
	}


	public void setGPSCalcLocationDetails(String gPSCalcLocationDetails) {
		this.GPSCalcLocationDetails = gPSCalcLocationDetails;
	}

}
