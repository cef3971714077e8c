package com.telvivex.xiaozhansdk.dal;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A car: from the catalogue (Car(json)), or one a user owns (kind 0: the car in use in the login
 * reply, kind 1: an entry of the user's car list), which also has its item id, its state (3 = in
 * use) and the days it still runs (negative once expired).
 */
public class Car implements Serializable {
	private static final long serialVersionUID = 1L;
	private int carID;
	private String carName;
	private int carPrice;
	private int carimageid;
	private String carPngImage1;
	private int itemID;
	private int carState;
	private int effectDay;

	public Car() {
	}

	public Car(JSONObject json) {
		try {
			this.carID = json.getInt("carID");
			this.carName = json.getString("carName");
			this.carPrice = json.getInt("carPrice");
			this.carimageid = json.getInt("carimageid");
			this.carPngImage1 = json.getString("carPngImage1");
		} catch (Exception e) {
		}
	}

	public Car(JSONObject json, int kind) {
		this(json);
		try {
			this.itemID = json.getInt("itemID");
			this.carState = json.getInt("carState");
			this.effectDay = json.getInt("effectDay");
		} catch (Exception e) {
		}
	}

	public int getCarID() {
		return carID;
	}

	public void setCarID(int carID) {
		this.carID = carID;
	}

	public String getCarName() {
		return carName;
	}

	public void setCarName(String carName) {
		this.carName = carName;
	}

	public int getCarPrice() {
		return carPrice;
	}

	public void setCarPrice(int carPrice) {
		this.carPrice = carPrice;
	}

	public int getCarimageid() {
		return carimageid;
	}

	public void setCarimageid(int carimageid) {
		this.carimageid = carimageid;
	}

	public String getCarPngImage1() {
		return carPngImage1;
	}

	public void setCarPngImage1(String carPngImage1) {
		this.carPngImage1 = carPngImage1;
	}

	public int getItemID() {
		return itemID;
	}

	public int getCarState() {
		return carState;
	}

	public int getEffectDay() {
		return effectDay;
	}
}
