package com.oblerix.sanrenxing.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A shared key: the link the visitor opens.
 */
public class KeySareResult implements Serializable {

	@SerializedName("key_url")
	public String key_url;

	public String getKey_url() {
		return key_url;
	}
}
