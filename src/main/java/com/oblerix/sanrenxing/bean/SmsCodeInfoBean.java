/*
 * Response envelope in the same shape as UserInfoBean, with an SmsCode as the bizobj payload
 * beside the status, apiId and page_info.
 */
package com.oblerix.sanrenxing.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SmsCodeInfoBean implements Serializable {
	
	@SerializedName("bizobj")
	public SmsCode mData;
	@SerializedName("status")
	public StatusBean mStatusBean;
	/**
	 * api接口的ID
	 */
	@SerializedName("apiId")
	public String apiId;
	@SerializedName("page_info")
	public String page_info;
	
	
	public SmsCode getData() {
		return mData;
	}
	public void setData(SmsCode mData) {
		this.mData = mData;
	}
}
