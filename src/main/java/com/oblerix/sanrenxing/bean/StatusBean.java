/*
 * Status block shared by the SmsCodeInfoBean and UserInfoBean envelopes; error code, message and
 * max_updateTime are all kept as strings.
 */
package com.oblerix.sanrenxing.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StatusBean implements Serializable {

	private static final long serialVersionUID = -2535056967453194400L;

	/**
	 * 错误码
	 */
	@SerializedName("err_code")
	public String err_code;
	@SerializedName("err_msg")
	public String err_msg;
	@SerializedName("max_updateTime")
	public String max_updateTime;

}
