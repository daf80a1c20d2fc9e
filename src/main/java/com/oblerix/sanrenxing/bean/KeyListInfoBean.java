/*
 * Gson model for the key-list answer: the MiaoDouLockKey list under bizobj and the status. getData
 * returns null when bizobj is absent.
 */
package com.oblerix.sanrenxing.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Key_Down_V2_Request answer: the user's keys.
 */
public class KeyListInfoBean implements Serializable {

	@SerializedName("bizobj")
	public ArrayList<MiaoDouLockKey> mData;
	@SerializedName("status")
	public StatusBean mStatusBean;

	public ArrayList<MiaoDouLockKey> getData() {
		return mData;
	}
}
