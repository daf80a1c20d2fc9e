package com.oblerix.sanrenxing.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The logged-in session: user id, phone and the token the service gave at login.
 */
public class MyUser implements Serializable {

	private static final long serialVersionUID = 4263071954312256871L;

	@SerializedName("userid")
	public String userid;
	@SerializedName("tel")
	public String tel;
	@SerializedName("token")
	public String token;

	public String getUserid() {
		return userid;
	}

	public String getTel() {
		return tel;
	}

	public String getToken() {
		return token;
	}
}
