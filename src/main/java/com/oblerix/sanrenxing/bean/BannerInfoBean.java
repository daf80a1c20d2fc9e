/*
 * Gson model for the banners answer: the bizobj list and the status. getData returns null when the
 * answer has no bizobj.
 */
package com.oblerix.sanrenxing.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Sys_Get_Banners_Request answer: the banner list.
 */
public class BannerInfoBean implements Serializable {

	@SerializedName("bizobj")
	public ArrayList<BannerBean> mData;
	@SerializedName("status")
	public StatusBean mStatusBean;

	public ArrayList<BannerBean> getData() {
		return mData;
	}
}
