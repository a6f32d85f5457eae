/*
 * Holds one check-in record as plain text fields, each with a getter and setter that store or
 * return the value unchanged. No field is parsed, checked or converted here, so the coordinates,
 * the time and the privacy setting keep whatever form the sender used, and any field left unset
 * stays null.
 */
package cn.miritix.app.pimsky.contacts.biz.bo;

/**
 * A check-in: who, when, where, its text, privacy and picture, as the server sends it.
 */
public class CheckInfo {

	private String checkid;
	private String name;
	private String checktime;
	private String text;
	/**
	 * Kept as the raw string that arrived; this class gives its values no meaning.
	 */
	private String private_set;
	/**
	 * Longitude and latitude are strings here, unlike the doubles of LocationInfo, so callers
	 * convert them and handle null or non-numeric text themselves.
	 */
	private String lon;
	private String lat;
	private String picture;
	private String regionArea;
	private String number;

	public String getCheckid() {
		return checkid;
	}

	public void setCheckid(String checkid) {
		this.checkid = checkid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getChecktime() {
		return checktime;
	}

	public void setChecktime(String checktime) {
		this.checktime = checktime;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getPrivate_set() {
		return private_set;
	}

	public void setPrivate_set(String private_set) {
		this.private_set = private_set;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getRegionArea() {
		return regionArea;
	}

	public void setRegionArea(String regionArea) {
		this.regionArea = regionArea;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}
}
