package com.dalretec.miaodou.sdk.core.model;

import java.io.Serializable;

/**
 * Stand-in for the lock vendor SDK's virtual key (the vendor library can't be had): the lock data
 * of one key, filled by MiaodouKeyAgent.makeVirtualKey.
 */
public class MDVirtualKey implements Serializable {

	public String pid;
	public String server_id;
	public String id2;
	public String server_ssid;
	public String dataPassword;
	public long time;
	public int type;
	public String name;
	public String userId;
	public String community;
	public String keyId;
	/** True when the lock data string could not be read. */
	public boolean invalid;
}
