package com.mirotia.Helpers;

import com.generic.Globals;

import java.io.Serializable;
import java.math.BigInteger;

import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class LocalSound implements Comparable<LocalSound>, Serializable {
	private static final long serialVersionUID = 3821105583743742647L; 
	
	private String EvtID, FilePath, 
		UrlPath,
		EvtDistance,
		FileName, 
		lastUpdate,
		localFilePath,
		FileExpires, FileUpdated, FileValid;
	private DateTime lastPlayed, lastDLAttempt;
	private boolean downloaded;
	private String GPSCalcDirection, heading, EvtRadius, EvtLimitedRadius, EvtLatitude, EvtLongitude; 
	private Integer timeoutMinutes;
	/**
	 * 
	 * @param EvtID - String 
	 * 			The ID of the event attached to the FileName being recorded
	 * @param lastUpdate - String
	 * 			The last time the Local/Soundplayers listing was updated 
	 * @param lastPlayed - DateTime
	 * 			The last time the file denoted by the File ID was played, based on the local clock
	 * @param FileExpires - String
	 * 			When the file denoted by this file ID expires, therefore should be deleted
	 * @param EvtLatitude - String
	 * 			Latitude of the track that advertised this event.  
	 * @param EvtLongitude - String
	 * 			Longitude of the track that advertised this event.  
	 * @param EvtDistance - String
	 * 			Distance to the event, "-1" when unknown
	 * @param GPSCalcDirection - String
	 * 			Direction the track is heading, based on the last GPS coordinate change  
	 * @param heading - String
	 * 			Direction compass says is currently being pointed towards, as Degrees from north  
	 * @param timeoutMinutes - Integer
	 * 			The number of minutes Soundplayer allows before playing a file of this ID
	 * @param EvtRadius - String
	 * 			file awareness should be started at the given radius from a file's event as dictated by the server side
	 * @param EvtLimitedRadius - String
	 * 			Limited radius around the event
	 * @param localFilePath - String
	 * 			The mp3 filePath of this sound or another
	 * @param FileName - String
	 * 			The FileName used to local the server-side track - also is the name of the mp3
	 * @param UrlPath - String
	 * 			The partial URL that is used for sound metadata lookups on the server
	 * @param fileValid - String
	 * 			The time from which the file is valid
	 */
	public LocalSound(String EvtID, String lastUpdate, DateTime lastPlayed, String FileExpires, String EvtLatitude, String EvtLongitude, String EvtDistance, String GPSCalcDirection, String heading, Integer timeoutMinutes, String EvtRadius, String EvtLimitedRadius, String localFilePath, String FileName, String UrlPath, String fileValid){
		this.EvtID = EvtID;
		this.lastUpdate = lastUpdate;
		this.lastPlayed = lastPlayed;
		this.FileExpires = FileExpires;
		this.EvtLatitude = EvtLatitude;
		this.EvtLongitude = EvtLongitude;
		this.GPSCalcDirection = GPSCalcDirection;
		this.heading = heading;
		this.timeoutMinutes = timeoutMinutes;
		this.EvtRadius = EvtRadius;
		this.EvtLimitedRadius = EvtLimitedRadius;
		this.EvtDistance = EvtDistance;
		this.downloaded = false;
		this.localFilePath = localFilePath;
		this.FileName = FileName;
		this.UrlPath = UrlPath;
		this.FilePath = UrlPath;
		this.lastDLAttempt = null;
		this.FileValid = fileValid;
		this.FileUpdated = "";
	}

	public LocalSound() { 
		this.EvtID = "";
		this.lastUpdate = null;
		this.lastPlayed = null;
		this.FileExpires = "2999-01-01";
		this.EvtLatitude = "";
		this.EvtLongitude = "";
		this.GPSCalcDirection = "";
		this.heading = "-1";
		this.timeoutMinutes = -1;
		this.EvtRadius = "-1";
		this.EvtLimitedRadius = "-1";
		this.EvtDistance = "-1";
		this.downloaded = false;
		this.localFilePath = "";
		this.FileName = "";
		this.UrlPath = "";
		this.FilePath = "";
		this.lastDLAttempt = null;
		this.FileValid = "1/1/1900 12:00:00";
		this.FileUpdated = "";
	} 
	/**
	 * Copy constructor for LocalSound
	 * 
	 * @param lSound -LocalSound - The object that will be copied to the instance being created
	 */
	public LocalSound (LocalSound lSound){
		this.UrlPath = lSound.getUrlPath();
		this.FileName = lSound.getFileName();
		this.lastUpdate = lSound.lastUpdate;
		this.FileUpdated = lSound.FileUpdated;
		this.lastPlayed = lSound.lastPlayed;
		this.FileExpires = lSound.FileExpires;
		this.lastDLAttempt = lSound.getLastDLAttempt();
		if(!this.FileName.equalsIgnoreCase(lSound.getFileName()))
			this.downloaded = false; //if the file names are not the same, as than the SoundPlayer should mark this file not being downloaded, as it would have a new version that it was assigned.
			//therefore set not downloaded;
		else
			this.downloaded = lSound.isDownloaded();
		this.EvtLatitude = lSound.EvtLatitude;
		this.EvtLongitude = lSound.EvtLongitude;
		this.GPSCalcDirection = lSound.GPSCalcDirection;
		this.heading = lSound.heading;
		this.timeoutMinutes = lSound.timeoutMinutes;
		this.EvtRadius = lSound.EvtRadius;
		this.EvtLimitedRadius = lSound.EvtLimitedRadius;
		this.EvtDistance = lSound.EvtDistance;
		this.FilePath = lSound.FilePath;
		this.localFilePath = lSound.localFilePath;
		this.EvtID = lSound.EvtID;
		this.FileValid = lSound.FileValid;
	}
	@Override
	public int hashCode() {
	return new HashCodeBuilder(11,37).
		append(EvtID).
		toHashCode();
	}

	public boolean equals(LocalSound lSound) {
		return this.equals((Object)lSound);
	}

	@Override
	public boolean equals(Object obj) {
		Globals.logIt("LOCALSOUND", "COMPARE OBJS EQUALS");
		if (obj == null)  return false;
		if ( getClass() != obj.getClass() )  return false;
		LocalSound that = (LocalSound) obj;
		if (that.getEvtID().equalsIgnoreCase(this.getEvtID())){
			return true;
		}
		else{
			return false;
		} 
	}
	/**
     * Compares between passed LocalSound and "this" LocalSound sorting in ascending order of distance   
     *  
     * @param s2 
     *          Required. The LocalSound to compare against.
     * 
     * @return   
     * 			1 if this LocalSound sorts after the one passed in,
     * 		   -1 if it sorts before,
     *          0 if both have the same event ID
     *          
     */
    @Override
    public int compareTo(LocalSound s2){ 
    	Globals.logIt("LOCALSOUND", "COMPARE OBJS CTO");
	   if (!s2.getEvtID().equalsIgnoreCase(this.getEvtID())){
		   Globals.logIt("LOCALSOUND", "!= COMPARE OBJS CTO "+s2.getEvtID()+" AND THIS IS "+this.getEvtID());
		   if(!s2.getEvtDistance().equalsIgnoreCase("-1") && this.getEvtDistance().equalsIgnoreCase("-1")){
		   	   return 1; //if the first one is known distance, then the second one must greater when compared against at this point. 
		   }
		   else if(s2.getEvtDistance().equalsIgnoreCase("-1") && !this.getEvtDistance().equalsIgnoreCase("-1")){
		   	   return -1; //if the second one is known distance, then the first one must greater when compared against at this point. 
		   }
		   else if(s2.getEvtDistance().equalsIgnoreCase("-1") && this.getEvtDistance().equalsIgnoreCase("-1")){
			  return new BigInteger(s2.getEvtID()).compareTo(new BigInteger(this.getEvtID()))==1?-1:1; //if neither has a distance, the lower event ID comes first.
		   }
		   else {
			   if(Double.parseDouble(s2.getEvtDistance())<Double.parseDouble(this.getEvtDistance())){
			    	return 1;
			    } else if(Double.parseDouble(s2.getEvtDistance())>Double.parseDouble(this.getEvtDistance())){
			    	return -1;
			    } else {
			    	return new BigInteger(s2.getEvtID()).compareTo(new BigInteger(this.getEvtID()))==1?-1:1; //at the same distance, the lower event ID comes first.
			    }
		   }
	   } else {
		   Globals.logIt("LOCALSOUND", "== COMPARE OBJS CTO "+s2.getEvtID()+" AND THIS IS "+this.getEvtID());
		   return 0;
	   }
    } 

    public String getFileValid() {
		if(FileValid.equalsIgnoreCase("")){
			FileValid = "12/31/2000 11:59:59 PM";
		}

		if(FileValid.indexOf("-")==-1){
			FileValid += " -0000";
		}    	
		return FileValid;
	}

	public void setFileValid(String fileValid) {
		FileValid = fileValid;
	}
	public String getEvtLimitedRadius() {
		if(EvtLimitedRadius.equalsIgnoreCase("")){
			EvtLimitedRadius = "-1";
		}		
		return EvtLimitedRadius;
	}
	public void setEvtLimitedRadius(String evtLimitedRadius) {
		EvtLimitedRadius = evtLimitedRadius;
	}
	public String getEvtLatitude() {
		if(EvtLatitude.equalsIgnoreCase("")){
			EvtLatitude = "0";
		}
		return EvtLatitude;
	}
	public void setEvtLatitude(String evtLatitude) {
		EvtLatitude = evtLatitude;
	}
	public String getEvtLongitude() {
		if(EvtLongitude.equalsIgnoreCase("")){
			EvtLongitude = "0";
		}
		return EvtLongitude;
	}
	public void setEvtLongitude(String evtLongitude) {
		EvtLongitude = evtLongitude;
	}
	public String getGPSCalcDirection() {
		return GPSCalcDirection;
	}
	public void setGPSCalcDirection(String gPSCalcDirection) {
		GPSCalcDirection = gPSCalcDirection;
	}
	public String getHeading() {
		return heading;
	}
	public void setHeading(String heading) {
		this.heading = heading;
	}
	public String getLastUpdate() {
		return lastUpdate;
	}
	public void setLastUpdate(String lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public String getFileUpdated() {

		if(FileUpdated.equalsIgnoreCase("")){
			FileUpdated = "12/31/1900 11:59:59 PM";
		}
		if(FileUpdated.indexOf("-")==-1){
			FileUpdated += " -0000";
		}
		
		return FileUpdated;
	}

	public void setFileUpdated(String fileUpdated) {
		FileUpdated = fileUpdated;
	}
	public String getFileExpires() {
		if(FileExpires.equalsIgnoreCase("")){
			FileExpires = "12/31/2999 11:59:59 PM";
		}
		if(FileExpires.indexOf("-")==-1){
			FileExpires += " -0000";
		}
		return FileExpires;
	}
	public void setFileExpires(String fileExpires) {
		FileExpires = fileExpires;
	}
	public String getEvtID() {
		return EvtID;
	}
	public void setEvtID(String evtID) {
		EvtID = evtID;
	}
	public DateTime getLastDLAttempt() {
		return lastDLAttempt;
	}
	public void setLastDLAttempt(DateTime lastDLAttempt) {
		this.lastDLAttempt = lastDLAttempt;
	}
	/**
	 * The UrlPath is taken from FilePath, which holds the full string
	 * 
	 * @return URL path for the file
	 */
	public String getUrlPath() {
		UrlPath = this.FilePath;
		return UrlPath;
	}
	public void setUrlPath(String urlPath) {
		UrlPath = urlPath;
		FilePath = urlPath;
	}
	public String getFileName() {
		return FileName;
	}
	public void setFileName(String fileName) {
		FileName = fileName;
	}
	public String getEvtRadius() {
		if(EvtRadius.equalsIgnoreCase("")){
			EvtRadius = "-1";
		}		
		return EvtRadius;
	}
	public void setEvtRadius(String evtRadius) {
		EvtRadius = evtRadius;
	}
	public String getLocalFilePath() {
		return localFilePath;
	}
	public void setLocalFilePath(String localFilePath) {
		this.localFilePath = localFilePath;
	}
	public boolean isDownloaded() {
		return downloaded;
	}
	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}
	public Integer getTimeoutMinutes() {
		return timeoutMinutes;
	}
	public void setTimeoutMinutes(Integer timeoutMinutes) {
		this.timeoutMinutes = timeoutMinutes;
	}
	public DateTime getLastPlayed() {
		if(lastPlayed==null){
			lastPlayed = DateTime.parse("1900-01-01");
		}
		return lastPlayed;
	}
	public void setLastPlayed(DateTime lastPlayed) {
		this.lastPlayed = lastPlayed;
	}
	public String getEvtDistance() {
		return EvtDistance;
	}
	public void setEvtDistance(String evtDistance) {
		EvtDistance = evtDistance;
	}

	private static String dtFormat = "MM/dd/yyyy hh:mm:ss a Z";
	public static DateTimeFormatter formatter = DateTimeFormat
			.forPattern(dtFormat);

	/**
	 * This method will take the local copy of this LocalSound metadata and update it with what has
	 * been presented in the parameter.
	 * 
	 * @param serverSound - LocalSound
	 * 			The metadata for a localSound that is from the sever.
	 */
	public void updateLS(LocalSound serverSound) {
		this.lastUpdate = serverSound.getLastUpdate(); //server side update time has changed
		this.FileExpires = serverSound.getFileExpires();
		this.EvtLatitude = serverSound.getEvtLatitude();
		this.EvtLongitude = serverSound.getEvtLongitude();
		this.GPSCalcDirection = serverSound.getGPSCalcDirection();
		this.heading = serverSound.getHeading();
		this.timeoutMinutes = serverSound.getTimeoutMinutes();
		this.EvtRadius = serverSound.getEvtRadius();
		this.EvtLimitedRadius = serverSound.getEvtLimitedRadius();
		this.EvtDistance = serverSound.getEvtDistance();
		if(!this.FileName.equalsIgnoreCase(serverSound.getFileName()))
			this.downloaded = false; //if the file names are not the same, as than the SoundPlayer should mark this file not being downloaded, as it would have a new version that it was assigned.
			//therefore set not downloaded;
		//downloaded does not get copied from the server
		this.FileName = serverSound.getFileName();
		setUrlPath(serverSound.getUrlPath());
		this.FileValid = serverSound.getFileValid();
		Globals.logIt("LSUPDATE", "EXPIRE IS NOW "+getFileExpires()+" FOR "+getEvtID());
	}

	/**
	 * This method will take the local copy of this LocalSound metadata and copy just the key fields that don't get tracked by 
	 * the servers log, if the event ID and file name match
	 * 
	 * @param other - LocalSound
	 * 			The metadata for a localSound that is from the sender.
	 */
	public void copyKeyFields(LocalSound other) {
		if(getEvtID().equalsIgnoreCase(other.getEvtID()) && this.FileName.equalsIgnoreCase(other.FileName)){
			this.lastDLAttempt = other.lastDLAttempt;
			this.lastPlayed = other.lastPlayed;
			this.downloaded = other.downloaded;
			this.localFilePath = other.localFilePath;
		}
	}

}
