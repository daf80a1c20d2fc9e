/*
 * Wraps a scan response parsed by Gson: a result code, the list of ScanBlueBean entries under
 * data, and a blue_state string.
 */
package com.oblerix.sanrenxing.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ScanBlueInfoBean implements Serializable {

	private static final long serialVersionUID = 3935108573941714482L;
	@SerializedName("code")
	public String code; 			// API接口调用码
	
	
	@SerializedName("data")
	public ArrayList<ScanBlueBean> mData;
	@SerializedName("blue_state")
	public String blue_state;

	public ArrayList<ScanBlueBean> getData() {
		return mData;
	}

	public void setData(ArrayList<ScanBlueBean> mData) {
		this.mData = mData;
	}
}
