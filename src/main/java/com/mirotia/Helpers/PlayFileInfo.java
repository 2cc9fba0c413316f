/*
 * Carries a set of string values between Android components by implementing Parcelable:
 * writeToParcel flattens 23 fields into a Parcel, and the Parcel constructor, reached through
 * CREATOR, rebuilds them. The two methods must write and read the fields in exactly the same
 * order, because a Parcel holds values by position, not by name. Outside parcelling, the class is
 * a plain holder. Each getter or setter reads or assigns one field, and none of them parse or
 * check the value.
 */
package com.mirotia.Helpers;

import android.os.Parcel;
import android.os.Parcelable;

public class PlayFileInfo implements Parcelable {

	/**
	 * Every field starts as an empty string. A field set to null, or read back as null from a
	 * Parcel that held a null, stays null, because no getter substitutes a default.
	 */
	String ConnectionID = "";
	String UrlPath = "";
	String FileName = "";
	String FilePath = "";
	/**
	 * FileType is the only public field. The rest are package-private, so classes in
	 * com.mirotia.Helpers can also assign them directly and bypass the setters.
	 */
	public String FileType = "";
	String AdImgUrl = "";
	/**
	 * The width, height and GPS values are held as strings like every other field, so a caller
	 * that needs a number must parse it itself.
	 */
	String AdImgWidth = "";
	String AdImgHeight = "";
	String AdImgClickUrl = "";
	String Debug = "";
	String appVerNum = "";
	String GPSCalcRoadway = "";
	String GPSCalcRoadwayName = "";
	String GPSCalcMilePost = "";
	String GPSCalcMilePostName = "";
	String GPSCalcDirection = "";
	String GPSCalcDistance = "";
	String GPSCalcHeading = "";
	String GPSCalcSpeedMPH = "";
    String gpsPassed = "";
	String GPSCalcLocationDetails = "";
	String EvtID = "";
	String EvtDetourPoints = "";
	
	/**
	 * Leaves every field at its empty-string default.
	 */
	public PlayFileInfo(){}

    /**
     * Android looks up this public static CREATOR by name to rebuild the object on the receiving
     * side. newArray only allocates an array of null slots of the given size.
     */
    public static final Creator<PlayFileInfo> CREATOR = new Creator<PlayFileInfo>() {

        @Override
        public PlayFileInfo createFromParcel(Parcel in) {

            return new PlayFileInfo(in);
        }

        @Override
        public PlayFileInfo[] newArray(int size) {

            return new PlayFileInfo[size];
        }

    };

	/**
	 * Reads the fields in the order writeToParcel wrote them. Adding a field means adding a read
	 * and a write at the same position in both lists. Otherwise every later field shifts into the
	 * wrong variable; for example, inserting a write after UrlPath alone would put that value into
	 * FileName.
	 */
	public PlayFileInfo(Parcel in){
		ConnectionID = in.readString();
		UrlPath = in.readString();
		FileName = in.readString();
		FilePath = in.readString();
		FileType = in.readString();
		AdImgUrl = in.readString();
		AdImgWidth = in.readString();
		AdImgHeight = in.readString();
		AdImgClickUrl = in.readString();
		Debug = in.readString();
		appVerNum = in.readString();
		GPSCalcRoadway = in.readString();
		GPSCalcRoadwayName = in.readString();
		GPSCalcMilePost = in.readString();
		GPSCalcMilePostName = in.readString();
		GPSCalcDirection = in.readString();
		GPSCalcDistance = in.readString(); 
		GPSCalcHeading = in.readString();
		GPSCalcSpeedMPH = in.readString();
        gpsPassed = in.readString();
        GPSCalcLocationDetails = in.readString();
		EvtID = in.readString();
		EvtDetourPoints = in.readString();
	}
	/**
	 * Returns 0 because only strings are written, with no file descriptors.
	 */
	public int describeContents() {

		return 0;
	}

	/**
	 * The flags argument is ignored. Each field goes out as one string, in the same fixed order
	 * the Parcel constructor reads.
	 */
	public void writeToParcel(Parcel dest, int arg0) {

		dest.writeString(ConnectionID);
		dest.writeString(UrlPath);
		dest.writeString(FileName);
		dest.writeString(FilePath);
		dest.writeString(FileType);
		dest.writeString(AdImgUrl);
		dest.writeString(AdImgWidth);
		dest.writeString(AdImgHeight);
		dest.writeString(AdImgClickUrl);
		dest.writeString(Debug);
		dest.writeString(appVerNum);
		dest.writeString(GPSCalcRoadway);
		dest.writeString(GPSCalcRoadwayName);
		dest.writeString(GPSCalcMilePost);
		dest.writeString(GPSCalcMilePostName);
		dest.writeString(GPSCalcDirection);
		dest.writeString(GPSCalcDistance);
		dest.writeString(GPSCalcHeading);
		dest.writeString(GPSCalcSpeedMPH);
        dest.writeString(gpsPassed);
        dest.writeString(GPSCalcLocationDetails);
		dest.writeString(EvtID);
		dest.writeString(EvtDetourPoints);
	}


    public String getGpsPassed() {
        return gpsPassed;
    }

    /**
     * Like every other setter here, this accepts any string, including null, without checking it.
     */
    public void setGpsPassed(String gpsPassed) {
        this.gpsPassed = gpsPassed;
    }
    public String getConnectionID() {
		return ConnectionID;
	}

	public void setConnectionID(String connectionID) {
		ConnectionID = connectionID;
	}

	public String getUrlPath() {
		return UrlPath;
	}

	public void setUrlPath(String urlPath) {
		UrlPath = urlPath;
	}

	public String getFileName() {
		return FileName;
	}

	public void setFileName(String fileName) {
		FileName = fileName;
	}

	public String getFilePath() {
		return FilePath;
	}

	public void setFilePath(String filePath) {
		FilePath = filePath;
	}

	public String getFileType() {
		return FileType;
	}

	public void setFileType(String fileType) {
		FileType = fileType;
	}

	public String getAdImgUrl() {
		return AdImgUrl;
	}

	public void setAdImgUrl(String adImgUrl) {
		AdImgUrl = adImgUrl;
	}

	public String getAdImgWidth() {
		return AdImgWidth;
	}

	public void setAdImgWidth(String adImgWidth) {
		AdImgWidth = adImgWidth;
	}

	public String getAdImgHeight() {
		return AdImgHeight;
	}

	public void setAdImgHeight(String adImgHeight) {
		AdImgHeight = adImgHeight;
	}

	public String getAdImgClickUrl() {
		return AdImgClickUrl;
	}

	public void setAdImgClickUrl(String adImgClickUrl) {
		AdImgClickUrl = adImgClickUrl;
	}

	public String getDebug() {
		return Debug;
	}

	public void setDebug(String debug) {
		Debug = debug;
	}

	public String getAppVerNum() {
		return appVerNum;
	}

	public void setAppVerNum(String appVerNum) {
		this.appVerNum = appVerNum;
	}

	public String getGPSCalcRoadway() {
		return GPSCalcRoadway;
	}

	public void setGPSCalcRoadway(String gPSCalcRoadway) {
		GPSCalcRoadway = gPSCalcRoadway;
	}

	public String getGPSCalcRoadwayName() {
		return GPSCalcRoadwayName;
	}

	public void setGPSCalcRoadwayName(String gPSCalcRoadwayName) {
		GPSCalcRoadwayName = gPSCalcRoadwayName;
	}

	public String getGPSCalcMilePost() {
		return GPSCalcMilePost;
	}

	public void setGPSCalcMilePost(String gPSCalcMilePost) {
		GPSCalcMilePost = gPSCalcMilePost;
	}

	public String getGPSCalcMilePostName() {
		return GPSCalcMilePostName;
	}

	public void setGPSCalcMilePostName(String gPSCalcMilePostName) {
		GPSCalcMilePostName = gPSCalcMilePostName;
	}

	public String getGPSCalcDirection() {
		return GPSCalcDirection;
	}

	public void setGPSCalcDirection(String gPSCalcDirection) {
		GPSCalcDirection = gPSCalcDirection;
	}

	public String getGPSCalcDistance() {
		return GPSCalcDistance;
	}

	public void setGPSCalcDistance(String gPSCalcDistance) {
		GPSCalcDistance = gPSCalcDistance;
	}

	public String getGPSCalcHeading() {
		return GPSCalcHeading;
	}

	public void setGPSCalcHeading(String gPSCalcHeading) {
		GPSCalcHeading = gPSCalcHeading;
	}
	
	public String getGPSCalcSpeedMPH() {
		return GPSCalcSpeedMPH;
	}

	public void setGPSCalcSpeedMPH(String gPSCalcSpeedMPH) {
		GPSCalcSpeedMPH = gPSCalcSpeedMPH;
	}
	public String getGPSCalcLocationDetails() {
		return GPSCalcLocationDetails;
	}

	public void setGPSCalcLocationDetails(String gPSCalcLocationDetails) {
		GPSCalcLocationDetails = gPSCalcLocationDetails;
	}

	public String getEvtID() {
		return EvtID;
	}

	public void setEvtID(String evtID) {
		EvtID = evtID;
	}

	public String getEvtDetourPoints() {
		return EvtDetourPoints;
	}

	public void setEvtDetourPoints(String evtDetourPoints) {
		EvtDetourPoints = evtDetourPoints;
	}
}
