package com.oblerix.sanrenxing.bean;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 钥匙续期检查记录: the day a key's renewal was last offered to the user, one row per key.
 */
@Table(name = "check_prolong")
public class CheckProlongKeyBean implements Serializable {

	@Column(name = "userId")
	public String userId;
	@Column(isId = true,name = "lock_id")
	public String lock_id;
	@Column(name = "checkTime")
	public String checkTime;

	public void setId(String lock_id) {
		this.lock_id = lock_id;
	}

	public void setUserid(String userId) {
		this.userId = userId;
	}

	public void setCheckTime(String checkTime) {
		this.checkTime = checkTime;
	}
}
