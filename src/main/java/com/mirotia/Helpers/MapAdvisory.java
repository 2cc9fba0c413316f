package com.mirotia.Helpers;

import java.io.Serializable;

/**
 * One map marker: an advisory from the server's getMapAdvisories rows (KSoapParser fills the
 * public fields by their tag names) or an item of a map layer. Travels in the "advStr" Intent
 * extra and in GMap's layer cache, hence Serializable.
 */
public class MapAdvisory implements Serializable {
	private static final long serialVersionUID = 4417219325622776146L;

	// Named as the server's tags; KSoapParser sets every declared field whose name appears as
	// "name=", so every field must be a String or carry a name the server never sends.
	public String lat, lng, desc, icon, title;

	private MarkerDetailsLoad detailsLoader;

	public MapAdvisory() {
	}

	public MapAdvisory(String lat, String lng, String desc, String icon, String title, MarkerDetailsLoad details) {
		this.lat = lat;
		this.lng = lng;
		this.desc = desc;
		this.icon = icon;
		this.title = title;
		this.detailsLoader = details;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	public MarkerDetailsLoad getMarkerDetails() {
		return detailsLoader;
	}
}
