/*
 * Maps rows of the prolong_key_hint table, each holding a user id, a hint flag and a time string;
 * toString leaves out the time.
 */
package com.oblerix.sanrenxing.bean;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 延长钥匙期限进行的提示
 *
 */
@Table(name = "prolong_key_hint")
public class ProlongKeyHintRecord implements Serializable {


	/**
	 * autoGen lets the database assign id on insert.
	 */
	@Column(isId = true,autoGen = true,name = "id")
	public int id;
	@Column(name = "user_id")
	public  String mUserID;
	@Column(name = "ishint")
	public boolean mIsHint;
	@Column(name = "time")
	public String mStrTime;


	@Override
	public String toString() {
		return "ProlongKeyHintRecord{" +
				"id=" + id +
				", user_id='" + mUserID + '\'' +
				", ishint='" + mIsHint + '\'' +
				'}';
	}
}
