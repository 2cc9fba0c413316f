/*
 * Carries a set of connection and configuration settings as plain strings, all starting as empty
 * strings. These cover identifiers, feature flags, function names, ad settings and numeric-looking
 * cfg_ values. It implements Parcelable by hand: the Parcel constructor reads 31 strings in
 * exactly the order writeToParcel writes them. Adding, removing or moving a field therefore needs
 * the same change at the same position in both methods. Getters and setters only store and return
 * values, with no parsing or validation.
 */
package com.mirotia.Helpers;

import android.os.Parcel;
import android.os.Parcelable;

public class ConnectionInfo implements Parcelable {


	/**
	 * Each field defaults to an empty string, but setters and Parcel reads can replace that with
	 * null, so callers cannot assume non-null.
	 */
	String ConnectionID = "";
	String DeviceID = "";

	String headerBanner = "";
	/**
	 * Flags such as emergencyEnabled are strings rather than booleans; this class never interprets
	 * them, so whatever text is set is what a reader gets back.
	 */
	String emergencyEnabled = "";
	String emergencyFunction = "";

	String customizeEnabled = "";
	String viewMapEnabled = "";
	String playBackControlsEnabled = "";
	String showDetailedStreamInfoEnabled = "";
	String defaultBannerAd = "";
	String locationBasedEnabled = "";
	String locationBasedChecked = "";
	String speedToggleEnabled = "";
	String speedToggleChecked = "";
	String customStatesRoadwaysFunction = "";
	String customRadiusFunction = "";
	String customWaitTimeFunction = "";
	String customDisplayNotificationChecked = "";
	String customSaveButtonIconUrl = "";

	String function_UrlRoots = "";
	String function_getPlayFileName = "";
	String function_logCustomerReport = "";

	String adMobEnabled = "";
	String adSponsorEnabled = "";
	String adRefreshRate = "";

	/**
	 * The units live only in the names (seconds, minutes, meters); the values are unparsed
	 * strings, so a non-numeric or empty value passes through here unchanged and fails only where
	 * some caller parses it.
	 */
	String cfg_sleepTimeoutSeconds = "";
	String cfg_maxIdleTimeoutMinutes = "";
	String cfg_maxHardResetMinutes = "";
	String cfg_monitorCheckTimeoutSeconds = "";
	String cfg_minGpsDistanceMovedMeters = "";
	String cfg_minGpsTimeMovedSeconds = "";

	/**
	 * Leaves every field at its empty-string initializer.
	 */
	public ConnectionInfo() {};

	/** Parcelable Methods **/

	public ConnectionInfo(Parcel in){
		// Reads must track writeToParcel one for one. If a string were written after DeviceID but
		// not read here, headerBanner would get that new value and every later field would get its
		// predecessor's value. The last written string would be left unread.
		ConnectionID = in.readString();
		DeviceID = in.readString();

		headerBanner = in.readString();
		emergencyEnabled = in.readString();
		emergencyFunction = in.readString();

		customizeEnabled = in.readString();
		viewMapEnabled = in.readString();
		playBackControlsEnabled = in.readString();
		showDetailedStreamInfoEnabled = in.readString();
		defaultBannerAd = in.readString();
		locationBasedEnabled = in.readString();
		locationBasedChecked = in.readString();
		speedToggleEnabled = in.readString();
		speedToggleChecked = in.readString();
		customStatesRoadwaysFunction = in.readString();
		customRadiusFunction = in.readString();
		customWaitTimeFunction = in.readString();
		customDisplayNotificationChecked = in.readString();
		customSaveButtonIconUrl = in.readString();

		function_UrlRoots = in.readString();
		function_getPlayFileName = in.readString();
		function_logCustomerReport = in.readString();

		adMobEnabled = in.readString();
		adSponsorEnabled = in.readString();
		adRefreshRate = in.readString();

		cfg_sleepTimeoutSeconds = in.readString();
		cfg_maxIdleTimeoutMinutes = in.readString();
		cfg_maxHardResetMinutes = in.readString();
		cfg_monitorCheckTimeoutSeconds = in.readString();
		cfg_minGpsDistanceMovedMeters = in.readString();
		cfg_minGpsTimeMovedSeconds = in.readString();

	}

	@Override
	public int describeContents() {
		// Zero means the parcel contains no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A null field is written as a null string and comes back null after unparcelling, not as
		// the empty-string default.
		dest.writeString(ConnectionID);
		dest.writeString(DeviceID);

		dest.writeString(headerBanner);
		dest.writeString(emergencyEnabled);
		dest.writeString(emergencyFunction);

		dest.writeString(customizeEnabled);
		dest.writeString(viewMapEnabled);
		dest.writeString(playBackControlsEnabled);
		dest.writeString(showDetailedStreamInfoEnabled);
		dest.writeString(defaultBannerAd);
		dest.writeString(locationBasedEnabled);
		dest.writeString(locationBasedChecked);
		dest.writeString(speedToggleEnabled);
		dest.writeString(speedToggleChecked);
		dest.writeString(customStatesRoadwaysFunction);
		dest.writeString(customRadiusFunction);
		dest.writeString(customWaitTimeFunction);
		dest.writeString(customDisplayNotificationChecked);
		dest.writeString(customSaveButtonIconUrl);

		dest.writeString(function_UrlRoots);
		dest.writeString(function_getPlayFileName);
		dest.writeString(function_logCustomerReport);

		dest.writeString(adMobEnabled);
		dest.writeString(adSponsorEnabled);
		dest.writeString(adRefreshRate);

		dest.writeString(cfg_sleepTimeoutSeconds);
		dest.writeString(cfg_maxIdleTimeoutMinutes);
		dest.writeString(cfg_maxHardResetMinutes);
		dest.writeString(cfg_monitorCheckTimeoutSeconds);
		dest.writeString(cfg_minGpsDistanceMovedMeters);
		dest.writeString(cfg_minGpsTimeMovedSeconds);

	}

	/**
	 * The ad getters and setters sit apart from the other ad accessors further down but behave the
	 * same way: plain field access.
	 */
	public String getAdRefreshRate() {
		return adRefreshRate;
	}

	public void setAdRefreshRate(String adRefreshRate) {
		this.adRefreshRate = adRefreshRate;
	}

	public String getAdSponsorEnabled() {
		return adSponsorEnabled;
	}

	public void setAdSponsorEnabled(String adSponsorEnabled) {
		this.adSponsorEnabled = adSponsorEnabled;
	}

	/**
	 * Android looks this up by the name CREATOR to rebuild instances from a Parcel;
	 * createFromParcel delegates to the Parcel constructor above.
	 */
	public static final Creator<ConnectionInfo> CREATOR = new Creator<ConnectionInfo>() {
		public ConnectionInfo createFromParcel(Parcel in) {
			return new ConnectionInfo(in);
		}

		public ConnectionInfo[] newArray(int size) {
			return new ConnectionInfo[size];
		}
	};

	/**
	 * The capitalised field name differs from the parameter name only in case, so the setter below
	 * can assign without this.
	 */
	public String getConnectionID() {
		return ConnectionID;
	}

	public void setConnectionID(String connectionID) {
		ConnectionID = connectionID;
	}

	public String getDeviceID() {
		return DeviceID;
	}

	public void setDeviceID(String deviceID) {
		DeviceID = deviceID;
	}

	public String getHeaderBanner() {
		return headerBanner;
	}

	/**
	 * Like every setter here, this stores the reference as given, including null, which
	 * writeToParcel then carries across as null.
	 */
	public void setHeaderBanner(String headerBanner) {
		this.headerBanner = headerBanner;
	}

	public String getEmergencyEnabled() {
		return emergencyEnabled;
	}

	public void setEmergencyEnabled(String emergencyEnabled) {
		this.emergencyEnabled = emergencyEnabled;
	}

	public String getEmergencyFunction() {
		return emergencyFunction;
	}

	public void setEmergencyFunction(String emergencyFunction) {
		this.emergencyFunction = emergencyFunction;
	}

	public String getCustomizeEnabled() {
		return customizeEnabled;
	}

	public void setCustomizeEnabled(String customizeEnabled) {
		this.customizeEnabled = customizeEnabled;
	}

	public String getViewMapEnabled() {
		return viewMapEnabled;
	}

	public void setViewMapEnabled(String viewMapEnabled) {
		this.viewMapEnabled = viewMapEnabled;
	}

	public String getPlayBackControlsEnabled() {
		return playBackControlsEnabled;
	}

	public void setPlayBackControlsEnabled(String playBackControlsEnabled) {
		this.playBackControlsEnabled = playBackControlsEnabled;
	}

	public String getShowDetailedStreamInfoEnabled() {
		return showDetailedStreamInfoEnabled;
	}

	public void setShowDetailedStreamInfoEnabled(
			String showDetailedStreamInfoEnabled) {
		this.showDetailedStreamInfoEnabled = showDetailedStreamInfoEnabled;
	}

	public String getDefaultBannerAd() {
		return defaultBannerAd;
	}

	public void setDefaultBannerAd(String defaultBannerAd) {
		this.defaultBannerAd = defaultBannerAd;
	}

	public String getLocationBasedEnabled() {
		return locationBasedEnabled;
	}

	public void setLocationBasedEnabled(String locationBasedEnabled) {
		this.locationBasedEnabled = locationBasedEnabled;
	}

	public String getLocationBasedChecked() {
		return locationBasedChecked;
	}

	public void setLocationBasedChecked(String locationBasedChecked) {
		this.locationBasedChecked = locationBasedChecked;
	}

	public String getSpeedToggleEnabled() {
		return speedToggleEnabled;
	}

	public void setSpeedToggleEnabled(String speedToggleEnabled) {
		this.speedToggleEnabled = speedToggleEnabled;
	}

	public String getSpeedToggleChecked() {
		return speedToggleChecked;
	}

	public void setSpeedToggleChecked(String speedToggleChecked) {
		this.speedToggleChecked = speedToggleChecked;
	}

	/**
	 * The custom*Function and function_ values hold text only; nothing in this class calls or
	 * resolves anything by these names.
	 */
	public String getCustomStatesRoadwaysFunction() {
		return customStatesRoadwaysFunction;
	}

	public void setCustomStatesRoadwaysFunction(String customStatesRoadwaysFunction) {
		this.customStatesRoadwaysFunction = customStatesRoadwaysFunction;
	}

	public String getCustomRadiusFunction() {
		return customRadiusFunction;
	}

	public void setCustomRadiusFunction(String customRadiusFunction) {
		this.customRadiusFunction = customRadiusFunction;
	}

	public String getCustomWaitTimeFunction() {
		return customWaitTimeFunction;
	}

	public void setCustomWaitTimeFunction(String customWaitTimeFunction) {
		this.customWaitTimeFunction = customWaitTimeFunction;
	}

	public String getCustomDisplayNotificationChecked() {
		return customDisplayNotificationChecked;
	}

	public void setCustomDisplayNotificationChecked(
			String customDisplayNotificationChecked) {
		this.customDisplayNotificationChecked = customDisplayNotificationChecked;
	}

	public String getCustomSaveButtonIconUrl() {
		return customSaveButtonIconUrl;
	}

	public void setCustomSaveButtonIconUrl(String customSaveButtonIconUrl) {
		this.customSaveButtonIconUrl = customSaveButtonIconUrl;
	}
	

	/**
	 * Stored as a single string; if it holds several roots, splitting them is left to the caller.
	 */
	public String getFunction_UrlRoots() {
		return function_UrlRoots;
	}

	public void setFunction_UrlRoots(String function_UrlRoots) {
		this.function_UrlRoots = function_UrlRoots;
	}

	public String getFunction_getPlayFileName() {
		return function_getPlayFileName;
	}

	public void setFunction_getPlayFileName(String function_getPlayFileName) {
		this.function_getPlayFileName = function_getPlayFileName;
	}

	public String getFunction_logCustomerReport() {
		return function_logCustomerReport;
	}

	public void setFunction_logCustomerReport(String function_logCustomerReport) {
		this.function_logCustomerReport = function_logCustomerReport;
	}

	public String getAdMobEnabled() {
		return adMobEnabled;
	}

	public void setAdMobEnabled(String adMobEnabled) {
		this.adMobEnabled = adMobEnabled;
	}

	/**
	 * Returned as the raw string; a caller needing a number must parse it and handle an empty or
	 * non-numeric value itself.
	 */
	public String getCfg_sleepTimeoutSeconds() {
		return cfg_sleepTimeoutSeconds;
	}
	public void setCfg_sleepTimeoutSeconds(String cfg_sleepTimeoutSeconds) {
		this.cfg_sleepTimeoutSeconds = cfg_sleepTimeoutSeconds;
	}

	public String getCfg_maxIdleTimeoutMinutes() {
		return cfg_maxIdleTimeoutMinutes;
	}

	public void setCfg_maxIdleTimeoutMinutes(String cfg_maxIdleTimeoutMinutes) {
		this.cfg_maxIdleTimeoutMinutes = cfg_maxIdleTimeoutMinutes;
	}

	public String getCfg_maxHardResetMinutes() {
		return cfg_maxHardResetMinutes;
	}

	public void setCfg_maxHardResetMinutes(String cfg_maxHardResetMinutes) {
		this.cfg_maxHardResetMinutes = cfg_maxHardResetMinutes;
	}

	public String getCfg_monitorCheckTimeoutSeconds() {
		return cfg_monitorCheckTimeoutSeconds;
	}

	public void setCfg_monitorCheckTimeoutSeconds(
			String cfg_monitorCheckTimeoutSeconds) {
		this.cfg_monitorCheckTimeoutSeconds = cfg_monitorCheckTimeoutSeconds;
	}

	public String getCfg_minGpsDistanceMovedMeters() {
		return cfg_minGpsDistanceMovedMeters;
	}

	public void setCfg_minGpsDistanceMovedMeters(
			String cfg_minGpsDistanceMovedMeters) {
		this.cfg_minGpsDistanceMovedMeters = cfg_minGpsDistanceMovedMeters;
	}

	public String getCfg_minGpsTimeMovedSeconds() {
		return cfg_minGpsTimeMovedSeconds;
	}

	/**
	 * Last of the 31 parcelled fields; any new field needs to be added to both the Parcel
	 * constructor and writeToParcel in matching positions.
	 */
	public void setCfg_minGpsTimeMovedSeconds(String cfg_minGpsTimeMovedSeconds) {
		this.cfg_minGpsTimeMovedSeconds = cfg_minGpsTimeMovedSeconds;
	}
}
