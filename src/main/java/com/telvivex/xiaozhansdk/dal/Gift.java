/*
 * Holds one gift of the catalogue, filled either through the setters or from a server JSON object
 * whose keys match the field names. version and cachePath are never read from that JSON, so they
 * stay 0 and null until their setters run.
 */
package com.telvivex.xiaozhansdk.dal;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A gift of the catalogue. version is the catalogue version of the local table, cachePath the
 * image's file in the image cache once it is there.
 */
public class Gift implements Serializable {
	/**
	 * Kept fixed so that serialized gifts stay readable while the field set stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	private int stageid;
	private String stagename;
	private int stagetype;
	private int price;
	private String imageurl;
	private int ordernum;
	private String unit;
	private int version;
	private String cachePath;

	public Gift() {
	}

	/**
	 * Reads the keys in field order. If a key is missing or has the wrong type, the JSON getter
	 * throws and the catch ends the reading there. Fields read before that point keep their
	 * values, and the rest stay 0 or null; for example, a missing "price" leaves price, imageurl,
	 * ordernum and unit unset.
	 */
	public Gift(JSONObject json) {
		try {
			this.stageid = json.getInt("stageid");
			this.stagename = json.getString("stagename");
			this.stagetype = json.getInt("stagetype");
			this.price = json.getInt("price");
			this.imageurl = json.getString("imageurl");
			this.ordernum = json.getInt("ordernum");
			this.unit = json.getString("unit");
		} catch (Exception e) {
		}
	}

	public int getStageid() {
		return stageid;
	}

	public void setStageid(int stageid) {
		this.stageid = stageid;
	}

	public String getStagename() {
		return stagename;
	}

	public void setStagename(String stagename) {
		this.stagename = stagename;
	}

	public int getStagetype() {
		return stagetype;
	}

	public void setStagetype(int stagetype) {
		this.stagetype = stagetype;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public int getOrdernum() {
		return ordernum;
	}

	public void setOrdernum(int ordernum) {
		this.ordernum = ordernum;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getCachePath() {
		return cachePath;
	}

	public void setCachePath(String cachePath) {
		this.cachePath = cachePath;
	}
}
