/*
 * Holds one scanned device as Gson fills it from JSON: its name, rssi, broadcast data,
 * manufacturer data and MAC address, each with a getter and setter.
 */
package com.oblerix.sanrenxing.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 扫描到的蓝牙 对象
 *
 */

public class ScanBlueBean  implements Serializable {

	/**
	 * A fixed serialVersionUID keeps previously serialized copies readable after compatible
	 * changes to the class.
	 */
	private static final long serialVersionUID = 2170180730353829042L;

	@SerializedName("name")
	public String name;
	@SerializedName("rssi")
	public int rssi;
	@SerializedName("broadcastData")
	public String broadcastData;
	@SerializedName("manufactureData")
	public String manufactureData;
	/**
	 * The JSON key is mac, while the accessors are getMac and setMac, not named after mStrMac.
	 */
	@SerializedName("mac")
	public String mStrMac;


	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getRssi() {
		return rssi;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public String getBroadcastData() {
		return broadcastData;
	}

	public void setBroadcastData(String broadcastData) {
		this.broadcastData = broadcastData;
	}

	public String getManufactureData() {
		return manufactureData;
	}

	public void setManufactureData(String manufactureData) {
		this.manufactureData = manufactureData;
	}

	public String getMac() {
		return mStrMac;
	}

	public void setMac(String mac) {
		mStrMac = mac;
	}
}
