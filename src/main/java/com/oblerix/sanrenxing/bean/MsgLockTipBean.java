package com.oblerix.sanrenxing.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Msg_Lock_Tip_Request answer: whether the lock tip is to be shown.
 */
public class MsgLockTipBean implements Serializable {

	@SerializedName("bizobj")
	public MsgLockTip mData;
	@SerializedName("status")
	public StatusBean mStatusBean;

	public MsgLockTip getData() {
		return mData;
	}
}
