/*
 * Holds one row of route data as private strings with paired getters and setters. The unprefixed
 * fields describe the start, end, waypoints and addresses of a route. The g_-prefixed fields hold
 * a second set of start and end coordinates and addresses, plus a status, summary, distance,
 * duration and an encoded polyline. Every field starts as an empty string. The class does no
 * conversion or checking, so coordinates and numbers stay text until a caller parses them.
 */
package com.mirotia.Helpers;

// Class used for storing a row of route data.
public class DirectionsRouteGSVC {
	private static final long serialVersionUID = 3833105583743742647L;

	/**
	 * Row identifier kept as a string; the class does not check that it is unique.
	 */
	private String row_id = "";
	/**
	 * Latitude and longitude are separate string fields, so setting a point takes two setter
	 * calls, for example setStart_lat and setStart_lng.
	 */
	private String start_lat = "";
	private String end_lat = "";
	private String start_lng = "";
	private String end_lng = "";
	/**
	 * A single string; the class holds no format for it and does not split it into points.
	 */
	private String waypoints = "";

	private String start_address = "";
	private String end_address = "";

	private String g_status = "";
	private String g_summary = "";

	private String g_start_lat = "";
	private String g_end_lat = "";
	private String g_start_lng = "";
	private String g_end_lng = "";
	/**
	 * The unit appears only in the name; parse it before doing any arithmetic, because an unset
	 * value is the empty string, not zero.
	 */
	private String g_distance_meters = "";
	private String g_duration_seconds = "";


	private String g_start_address = "";
	private String g_end_address = "";

	/**
	 * Kept in its encoded form; nothing here decodes it into coordinates.
	 */
	private String g_polyline_enc = "";

	public String getRow_id() {
		return row_id;
	}

	public void setRow_id(String row_id) {
		this.row_id = row_id;
	}

	/**
	 * Setters assign whatever they are given, so null can replace the empty-string default and
	 * later come back from the getter.
	 */
	public String getG_duration_seconds() {
		return g_duration_seconds;
	}

	public void setG_duration_seconds(String g_duration_seconds) {
		this.g_duration_seconds = g_duration_seconds;
	}

	public String getG_polyline_enc() {
		return g_polyline_enc;
	}

	public void setG_polyline_enc(String g_polyline_enc) {
		this.g_polyline_enc = g_polyline_enc;
	}

	public String getStart_lat() {
		return start_lat;
	}

	public void setStart_lat(String start_lat) {
		this.start_lat = start_lat;
	}

	public String getStart_lng() {
		return start_lng;
	}

	public void setStart_lng(String start_lng) {
		this.start_lng = start_lng;
	}

	public String getEnd_lat() {
		return end_lat;
	}

	public void setEnd_lat(String end_lat) {
		this.end_lat = end_lat;
	}

	public String getEnd_lng() {
		return end_lng;
	}

	public void setEnd_lng(String end_lng) {
		this.end_lng = end_lng;
	}

	public String getWaypoints() {
		return waypoints;
	}

	public void setWaypoints(String waypoints) {
		this.waypoints = waypoints;
	}

	public String getStart_address() {
		return start_address;
	}

	public void setStart_address(String start_address) {
		this.start_address = start_address;
	}

	public String getEnd_address() {
		return end_address;
	}

	public void setEnd_address(String end_address) {
		this.end_address = end_address;
	}

	/**
	 * Returned as stored; the class attaches no meaning to any status value.
	 */
	public String getG_status() {
		return g_status;
	}

	public void setG_status(String g_status) {
		this.g_status = g_status;
	}

	public String getG_summary() {
		return g_summary;
	}

	public void setG_summary(String g_summary) {
		this.g_summary = g_summary;
	}

	/**
	 * The g_ coordinates are independent of start_lat and start_lng; setting one pair never
	 * updates the other.
	 */
	public String getG_start_lat() {
		return g_start_lat;
	}

	public void setG_start_lat(String g_start_lat) {
		this.g_start_lat = g_start_lat;
	}

	public String getG_start_lng() {
		return g_start_lng;
	}

	public void setG_start_lng(String g_start_lng) {
		this.g_start_lng = g_start_lng;
	}

	public String getG_end_lat() {
		return g_end_lat;
	}

	public void setG_end_lat(String g_end_lat) {
		this.g_end_lat = g_end_lat;
	}

	public String getG_end_lng() {
		return g_end_lng;
	}

	public void setG_end_lng(String g_end_lng) {
		this.g_end_lng = g_end_lng;
	}

	public String getG_distance_meters() {
		return g_distance_meters;
	}

	public void setG_distance_meters(String g_distance_meters) {
		this.g_distance_meters = g_distance_meters;
	}

	public String getG_start_address() {
		return g_start_address;
	}

	public void setG_start_address(String g_start_address) {
		this.g_start_address = g_start_address;
	}

	public String getG_end_address() {
		return g_end_address;
	}

	public void setG_end_address(String g_end_address) {
		this.g_end_address = g_end_address;
	}
}
