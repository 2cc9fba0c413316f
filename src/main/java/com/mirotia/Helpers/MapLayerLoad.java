package com.mirotia.Helpers;

import android.util.Log;

import com.generic.Globals;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpUnsuccessfulResponseHandler;
import com.google.api.client.http.apache.ApacheHttpTransport;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;

import java.io.IOException;
import java.io.Serializable;

public class MapLayerLoad implements 
		HttpRequestInitializer, HttpUnsuccessfulResponseHandler, Serializable {
	private static final long serialVersionUID = 7522433325622776146L;

	Class<?> className;
	int cacheExpireInDays;
	String locCacheName;
	String locCacheTimeName;
	String menuTitle;
	String url;
	String parentEle;
	String latEle;
	String lngEle;
	String titleEle;
	String descEle;
	String radiusLimit;
	String iconToUse;
	String imgUrlEle;
	String videoEle;
	boolean isJSON;
	MarkerDetailsLoad markerDetails;

	
	/**
	 * @param menuTitle - this is the title of this maps layer
	 * @param url - base URL from which to pull data that contains lat longs and descriptions
	 * @param parentEle - When parsing the data from the URL, this is the parent element name used to pluck out the data for mapping
	 * @param latEle - This is the sub element within the parentEle which contains the latitude value
	 * @param lngEle - This is the sub element within the parentEle which contains the longitude value
	 * @param descEle - This is the sub element within the parentEle which contains the description to display for the map layer item
	 * @param iconToUse - This is the icon that this layers item will use. 
	 * @param titleEle - This is the sub element within the parentEle which contains the title to associate with the map layer item
	 * @param imgUrlEle - This is the sub element within the parentEle which contains a URL reference to the image that would show in map item
	 * @param videoEle - This is the sub element within the parentEle which contains a URL reference to the video that would show in map item
	 * @param radiusLimit - If you wish to limit the distance from the active user, you can specify this here and only the points within this radius will be shown
	 * @param locCacheName - The SharedPref name you are using to cache into
	 * @param locCacheTimeName - The SharedPref name you are using to cache the timestamp
	 * @param cacheExpireInDays - The number value for days that your layer should be read from cache
	 * @param isJSON - If set to true, a class name must be specified and the resulting data will be returned in a custom data structure defined by you.  The data generated will populate the className object.
	 * @param className - The class used for the data when isJSON is set
	 * @param markerDetails - Details about the marker to show.
	 */
	public MapLayerLoad(String menuTitle,
			String url, String parentEle,
			String latEle, String lngEle,
			String descEle, String iconToUse,
			String titleEle, String imgUrlEle,
			String videoEle, String radiusLimit,
			String locCacheName, String locCacheTimeName,
			int cacheExpireInDays, boolean isJSON, Class<?> className,
			MarkerDetailsLoad markerDetails) {
		super();
		this.menuTitle = menuTitle;
		this.url = url;
		this.parentEle = parentEle;
		this.latEle = latEle;
		this.lngEle = lngEle;
		this.descEle = descEle; 
		this.iconToUse = iconToUse; 
		this.titleEle = titleEle;
		this.imgUrlEle = imgUrlEle;
		this.videoEle = videoEle;
		this.radiusLimit = radiusLimit;
		this.locCacheName = locCacheName;
		this.locCacheTimeName = locCacheTimeName;
		this.cacheExpireInDays = cacheExpireInDays;
		this.isJSON = isJSON;
		this.className = className;
		this.markerDetails = markerDetails;
	}

	public String getUniqueLayerName() {
		return this.url + this.parentEle + this.menuTitle;
	}

	public Class<?> getClassName() {
		return className;
	}

	public void setClassName(Class<?> className) {
		this.className = className;
	}

	public int getCacheExpireInDays() {
		return cacheExpireInDays;
	}

	public void setCacheExpireInDays(int cacheExpireInDays) {
		this.cacheExpireInDays = cacheExpireInDays;
	}

	public String getLocCacheName() {
		return locCacheName;
	}

	public void setLocCacheName(String locCacheName) {
		this.locCacheName = locCacheName;
	}

	public String getLocCacheTimeName() {
		return locCacheTimeName;
	}

	public void setLocCacheTimeName(String locCacheTimeName) {
		this.locCacheTimeName = locCacheTimeName;
	}

	public String getMenuTitle() {
		return menuTitle;
	}

	public void setMenuTitle(String menuTitle) {
		this.menuTitle = menuTitle;
	}

	public String getTitleEle() {
		return titleEle;
	}

	public void setTitleEle(String titleEle) {
		this.titleEle = titleEle;
	}

	public String getIconToUse() {
		return iconToUse;
	}

	public void setIconToUse(String iconToUse) {
		this.iconToUse = iconToUse;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getParentEle() {
		return parentEle;
	}

	public void setParentEle(String parentEle) {
		this.parentEle = parentEle;
	}

	public String getLatEle() {
		return latEle;
	}

	public void setLatEle(String latEle) {
		this.latEle = latEle;
	}

	public String getLngEle() {
		return lngEle;
	}

	public void setLngEle(String lngEle) {
		this.lngEle = lngEle;
	}

	public String getDescEle() {
		return descEle;
	}

	public void setDescEle(String descEle) {
		this.descEle = descEle;
	}

	public String getImgUrlEle() {
		return imgUrlEle;
	}

	public void setImgUrlEle(String imgUrlEle) {
		this.imgUrlEle = imgUrlEle;
	}

	public String getRadiusLimit() {
		return radiusLimit;
	}

	public void setRadiusLimit(String radiusLimit) {
		this.radiusLimit = radiusLimit;
	}

	public boolean isJSON() {
		return isJSON;
	}

	public void setJSON(boolean isJSON) {
		this.isJSON = isJSON;
	}

	public String getVideoEle() {
		return videoEle;
	}

	public void setVideoEle(String videoEle) {
		this.videoEle = videoEle;
	}

	public MarkerDetailsLoad getMarkerDetails() {
		return markerDetails;
	}

	public void setMarkerDetails(MarkerDetailsLoad markerDetails) {
		this.markerDetails = markerDetails;
	}

	/**
	 *  This is the default function that returns the full json array from the layer's URL converted into an object
	 * 
	 * @param coclass
	 * @return the converted object
	 */
	public <T> T getJsonDataObjArray(Class<T> coclass) {
		return getJsonDataObjArray(coclass, "");
	}

	/**
	 * Returns the json array converted into an object, read from urlOverride or the layer's URL when it is empty
	 * 
	 * @param coclass
	 * @param urlOverride
	 * @return the converted object
	 */
	public <T> T getJsonDataObjArray(Class<T> coclass, String urlOverride) {
		Globals.logIt("JSONRUN", "HAPPENED");
		ApacheHttpTransport httpTransport = new ApacheHttpTransport();
		HttpRequestFactory requestFactory =  httpTransport.createRequestFactory(this);
		JsonArray jsonArray = (JsonArray) Globals.runMapJsonGet(requestFactory, -1, urlOverride.equalsIgnoreCase("")?url:urlOverride, this.getParentEle());
		return new GsonBuilder().create().fromJson(jsonArray, coclass);
	}

	@Override
	public void initialize(HttpRequest request) throws IOException {
	    request.setUnsuccessfulResponseHandler(this);
	}

	/**
	 * Logs the status of an unsuccessful response; no retry is attempted
	 */
	@Override
	public boolean handleResponse(
	        HttpRequest request, HttpResponse response, boolean supportsRetry)
	        throws IOException {
	        System.out.println(response.getStatusCode() + " " + response.getStatusMessage());
			Log.d("HOVHTTP", response.getStatusCode() + " " + response.getStatusMessage());
	        
	        return false;
	}
}
