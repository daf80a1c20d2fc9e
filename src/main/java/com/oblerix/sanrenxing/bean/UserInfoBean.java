/*
 * Response envelope parsed by Gson with a User as the bizobj payload, plus the shared StatusBean,
 * apiId and page_info.
 */
package com.oblerix.sanrenxing.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserInfoBean implements Serializable {
	

	private static final long serialVersionUID = 1358336234874148141L;
	
	@SerializedName("bizobj")
	public User mData;
	@SerializedName("status")
	public StatusBean mStatusBean;
	/**
	 * api接口的ID
	 */
	@SerializedName("apiId")
	public String apiId;
	@SerializedName("page_info")
	public String page_info;
	
	
	public User getData() {
		return mData;
	}
	public void setData(User mData) {
		this.mData = mData;
	}
}
