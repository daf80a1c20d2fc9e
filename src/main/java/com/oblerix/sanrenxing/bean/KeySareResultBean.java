/*
 * Gson model for the share answer: the share-link object under bizobj, with the status beside it.
 */
package com.oblerix.sanrenxing.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Key_Share_Request answer: the share link.
 */
public class KeySareResultBean implements Serializable {

	@SerializedName("bizobj")
	public KeySareResult mData;
	@SerializedName("status")
	public StatusBean mStatusBean;

	public KeySareResult getData() {
		return mData;
	}
}
