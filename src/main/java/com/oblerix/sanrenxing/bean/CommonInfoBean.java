package com.oblerix.sanrenxing.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Answer that carries only the status.
 */
public class CommonInfoBean implements Serializable {

	@SerializedName("status")
	public StatusBean mStatusBean;
}
