package com.oblerix.sanrenxing.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * User_Login_Request answer: the session of the user who logged in.
 */
public class LoginInfoBean implements Serializable {

	@SerializedName("bizobj")
	public MyUser mData;
	@SerializedName("status")
	public StatusBean mStatusBean;

	public MyUser getData() {
		return mData;
	}
}
