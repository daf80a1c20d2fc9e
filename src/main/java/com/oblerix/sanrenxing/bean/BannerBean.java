package com.oblerix.sanrenxing.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One banner: type "1" opens url in the app, "2" follows url's redirect; img_url is the picture.
 * img_id is a bundled picture, for the local banners only.
 */
public class BannerBean implements Serializable {

	@SerializedName("type")
	public String type;
	@SerializedName("url")
	public String url;
	@SerializedName("img_url")
	public String img_url;
	@SerializedName("resource_id")
	public String resource_id;
	@SerializedName("strategy_id")
	public String strategy_id;
	public int img_id;

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public String getImg_url() {
		return img_url;
	}

	public String getResource_id() {
		return resource_id;
	}

	public String getStrategy_id() {
		return strategy_id;
	}

	public int getImg_id() {
		return img_id;
	}

	public void setImg_id(int img_id) {
		this.img_id = img_id;
	}
}
