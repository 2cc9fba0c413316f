/*
 * Holds one entry of a number list as three strings (a number, its description and a type code)
 * and lets Android pass it between components as a Parcelable. The Parcel constructor and
 * writeToParcel must use the same field order (value, then text, then type), or the fields come
 * back swapped. CREATOR is what the platform calls to rebuild instances from that stream.
 */
package com.mirotia.Helpers;

import android.os.Parcel;
import android.os.Parcelable;

public class EmerNumObj implements Parcelable {
  /**
   * These type values are Strings such as "1", so compare them with equals() rather than ==.
   */
  public static String EMER_NUM_TYPE_EMERGENCY = "1";
  public static String EMER_NUM_TYPE_INFO = "2";
  public static String EMER_NUM_TYPE_EZPASS = "3";
  public static String EMER_NUM_TYPE_OTHER = "4";  
  public String GetEmergencyListXMLDoc_op_value;
  public String GetEmergencyListXMLDoc_op_text;
  public String GetEmergencyListXMLDoc_op_type;
  
  public EmerNumObj(){
	  
  }
       
  /**
   * The argument order differs from the field order: eDesc goes into the text field and eNumber
   * into the value field.
   */
  public EmerNumObj(String eDesc, String eNumber, String eType) {
    this.GetEmergencyListXMLDoc_op_value = eNumber;
    this.GetEmergencyListXMLDoc_op_text = eDesc;
    this.GetEmergencyListXMLDoc_op_type = eType;
  }  
  
  /**
   * Reads in exactly the order writeToParcel writes: value, text, type.
   */
  public EmerNumObj(Parcel in) {
    this.GetEmergencyListXMLDoc_op_value  = in.readString();
    this.GetEmergencyListXMLDoc_op_text  = in.readString();
    this.GetEmergencyListXMLDoc_op_type = in.readString();
  }
	      
  @Override 
  public int describeContents(){ 
      return 0; 
  }	 
	 
  @Override 
  public void writeToParcel(Parcel dest, int flags) { 
      dest.writeString(this.GetEmergencyListXMLDoc_op_value); 
      dest.writeString(this.GetEmergencyListXMLDoc_op_text);
      dest.writeString(this.GetEmergencyListXMLDoc_op_type);    
  } 
	  
  public static final Parcelable.Creator<EmerNumObj> CREATOR =  new Parcelable.Creator<EmerNumObj>() {
    @Override
    public EmerNumObj createFromParcel(Parcel in) {
        return new EmerNumObj(in);
    }
          
    @Override
    public EmerNumObj[] newArray(int size) {
        return new EmerNumObj[size];
    }	  
  };

  public String getGetEmergencyListXMLDoc_op_value() {
    return GetEmergencyListXMLDoc_op_value;
  }

  public void setGetEmergencyListXMLDoc_op_value(
      String getEmergencyListXMLDoc_op_value) {
    GetEmergencyListXMLDoc_op_value = getEmergencyListXMLDoc_op_value;
  }

  public String getGetEmergencyListXMLDoc_op_text() {
    return GetEmergencyListXMLDoc_op_text;
  }

  public void setGetEmergencyListXMLDoc_op_text(
      String getEmergencyListXMLDoc_op_text) {
    GetEmergencyListXMLDoc_op_text = getEmergencyListXMLDoc_op_text;
  }

  public String getGetEmergencyListXMLDoc_op_type() {
    return GetEmergencyListXMLDoc_op_type;
  }

  public void setGetEmergencyListXMLDoc_op_type(
      String getEmergencyListXMLDoc_op_type) {
    GetEmergencyListXMLDoc_op_type = getEmergencyListXMLDoc_op_type;
  
  }  
  
}
