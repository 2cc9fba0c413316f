/*
 * Holds one toll-calculation result as eight strings (interchange SNUMs, class, axle, toll text
 * and totals, distance) and lets it travel inside an Android Parcel. writeToParcel writes the
 * fields in a fixed order and the Parcel constructor reads them back in that same order, so the
 * two must always change together. CREATOR is the static hook Android uses to rebuild instances
 * and arrays when unparcelling.
 */
package com.mirotia.tollcalc;

import android.os.Parcel;
import android.os.Parcelable;

public class TollCalculationResult implements Parcelable 
{
	/**
	 * Every field is a String, including the dec ones, so any number stays as text and nothing is
	 * parsed here.
	 */
	String StartInterchangeSNUM;
	String EndInterchangeSNUM;
	String ClassNum;
	String AxelNum;
	String strToll;
	String strTollTxt;
	String decTollTotal;
	String decDistance;
	
	public TollCalculationResult() 
	{
		super();
	}
	
	//CONSTRUCTOR FOR PARCEL
	public TollCalculationResult(Parcel parcel) 
	{
		// The read order must match writeToParcel exactly: adding or moving a field on only one
		// side shifts every later value into the wrong field.
		StartInterchangeSNUM = parcel.readString();
		EndInterchangeSNUM = parcel.readString();
		ClassNum = parcel.readString();
		AxelNum = parcel.readString();
		strToll = parcel.readString();
		strTollTxt = parcel.readString();
		decTollTotal = parcel.readString();
		decDistance = parcel.readString();
	}
	
	public String getStartInterchangeSNUM() {
		return StartInterchangeSNUM;
	}
	public void setStartInterchangeSNUM(String startInterchangeSNUM) {
		StartInterchangeSNUM = startInterchangeSNUM;
	}
	public String getEndInterchangeSNUM() {
		return EndInterchangeSNUM;
	}
	public void setEndInterchangeSNUM(String endInterchangeSNUM) {
		EndInterchangeSNUM = endInterchangeSNUM;
	}
	public String getClassNum() {
		return ClassNum;
	}
	public void setClassNum(String classNum) {
		ClassNum = classNum;
	}
	public String getAxelNum() {
		return AxelNum;
	}
	public void setAxelNum(String axelNum) {
		AxelNum = axelNum;
	}
	public String getStrToll() {
		return strToll;
	}
	public void setStrToll(String strToll) {
		this.strToll = strToll;
	}
	public String getStrTollTxt() {
		return strTollTxt;
	}
	public void setStrTollTxt(String strTollTxt) {
		this.strTollTxt = strTollTxt;
	}
	public String getDecTollTotal() {
		return decTollTotal;
	}
	public void setDecTollTotal(String decTollTotal) {
		this.decTollTotal = decTollTotal;
	}
	public String getDecDistance() {
		return decDistance;
	}
	public void setDecDistance(String decDistance) {
		this.decDistance = decDistance;
	}
	
	
	@Override
	public int describeContents() 
	{
		// Zero declares that no special objects, such as file descriptors, are written into the
		// parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeString(StartInterchangeSNUM);
		dest.writeString(EndInterchangeSNUM);
		dest.writeString(ClassNum);
		dest.writeString(AxelNum);
		dest.writeString(strToll);
		dest.writeString(strTollTxt);
		dest.writeString(decTollTotal);
		dest.writeString(decDistance);
	}
	
	/**
	 * Android finds this by reflection, so it must stay public, static, final and named CREATOR.
	 */
	public static final Parcelable.Creator<TollCalculationResult> CREATOR = new Parcelable.Creator<TollCalculationResult>() {
		 
        public TollCalculationResult createFromParcel(Parcel parcel) {
            return new TollCalculationResult(parcel);
        }
 
        @Override
        public TollCalculationResult[] newArray(int size) {
            // Returns an array of the requested size whose slots are all null.
            return new TollCalculationResult[size];
        }
 
    };	
}
