package com.oblerix.sanrenxing.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * tipFlag "1": there is a lock tip to show.
 */
public class MsgLockTip implements Serializable {

	@SerializedName("tipFlag")
	public String tipFlag;

	public String getTipFlag() {
		return tipFlag;
	}
}
