/*
 * Stores a door key both as a Gson-parsed object and as a row of the opendoor_keylist table, and
 * converts between it and the SDK's MDVirtualKey. Building an MDVirtualKey uses only userId,
 * key_name, community and lockData. The reverse does not rebuild a key from the virtual key's
 * fields: it looks up a stored row by the virtual key's pid, so that lookup finds a key only once
 * its row has been saved.
 */
package com.oblerix.sanrenxing.bean;

import android.content.Context;

import com.oblerix.sanrenxing.db.MyDBManager;
import com.dalretec.miaodou.sdk.MiaodouKeyAgent;
import com.dalretec.miaodou.sdk.core.model.MDVirtualKey;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import org.xutils.ex.DbException;

/**
 * 秒兜钥匙
 *
 */
@Table(name = "opendoor_keylist")
public class MiaoDouLockKey implements Serializable {

	@Column(name = "userId")
	public String userId;
	@Column(name = "communityid")
	public String communityid;
	/**
	 * The JSON field lock_id fills KeyID, which is also the table's primary key; getKeyId returns
	 * this value.
	 */
	@SerializedName("lock_id")
	@Column(isId = true,name = "lock_id")
	public String KeyID;
	@Column(name = "keyName")
	public String key_name;
	@Column(name = "community")
	public String community;
	/**
	 * The JSON field keyId fills lockData, not KeyID; the keyId column is unique, and this is the
	 * value passed to makeVirtualKey.
	 */
	@SerializedName("keyId")
	@Column(name = "keyId",property = "UNIQUE")
	public String lockData;
	@Column(name = "userphone")
	public String userPhone;
	@Column(name = "expire")
	public String expire;
	@Column(name = "deadline")
	public long deadline;
	@Column(name = "pid")
	public String pid;
	@Column(name = "bak1")
	public String bak1;
	@SerializedName("community_name")
	@Column(name = "community_name")
	public String communityName;
	@Column(name = "start_time")
	public long start_time;

	/**
	 * The parameter lock_id goes to KeyID and keyId goes to lockData; bak1 and start_time are not
	 * set, so they stay null and 0.
	 */
	public MiaoDouLockKey(String userId, String lock_id, String keyName, String community, String keyId, String userPhone, String expire, long deadline, String pid,String communityName, String communityid) {
		this.userId=userId;
		this.KeyID=lock_id;
		this.key_name=keyName;
		this.community=community;
		this.lockData=keyId;
		this.userPhone=userPhone;
		this.expire=expire;
		this.deadline=deadline;
		this.pid=pid;
		this.communityName = communityName;
		this.communityid = communityid;
	}
	public MiaoDouLockKey() {
	}

	public static MDVirtualKey getMDVirtualKey(Context context,MiaoDouLockKey mKey){
		MDVirtualKey mdVirtualKey=null;
		// A null key gives a null result rather than an exception.
		if(mKey!=null){
			mdVirtualKey =	MiaodouKeyAgent.makeVirtualKey(context,mKey.userId,mKey.key_name,mKey.community,mKey.lockData);
		}
		return mdVirtualKey;

	}

	public static MiaoDouLockKey getMiaoDouLockKey(MDVirtualKey mKey){
		MiaoDouLockKey lockKey=null;
		try {
			 // Matches on pid only and takes the first row; on a DbException the stack trace is
			 // printed and null is returned.
			 lockKey=MyDBManager.keysDBDao.selector(MiaoDouLockKey.class).where("pid","=",mKey.pid).findFirst();
		} catch (DbException e) {
			e.printStackTrace();
		}
		return lockKey;
	}


	public static ArrayList<MDVirtualKey> getMDVirtualKeys(Context context,List<MiaoDouLockKey> mKeyList){
		ArrayList<MDVirtualKey> mdVirtualKey_list = new ArrayList<>();
		// Null or empty input yields an empty list, never null; otherwise one virtual key is added
		// per entry, in list order.
		if(mKeyList!=null&&mKeyList.size()>0){
			for (MiaoDouLockKey mKey:mKeyList) {
				mdVirtualKey_list.add(MiaodouKeyAgent.makeVirtualKey(context,mKey.userId,mKey.key_name,mKey.community,mKey.lockData));
			}
		}
		return mdVirtualKey_list;
	}

	public String getKeyId() {
		return KeyID;
	}

	public String getKey_name() {
		return key_name;
	}

	public String getCommunity_name() {
		return communityName;
	}

	public long getDeadline() {
		return deadline;
	}

	/**
	 * "1" valid, "2" expired, "3" not yet active.
	 */
	public String getExpire() {
		return expire;
	}

	public long getStartTime() {
		return start_time;
	}

	/**
	 * The SDK user id, which the service sets to the user's phone.
	 */
	public String getSdk_userid() {
		return userId;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	/**
	 * Covers every field except start_time.
	 */
	@Override
	public String toString() {
		return "MiaoDouLockKey{" +
				"userId='" + userId + '\'' +
				", lock_id='" + KeyID + '\'' +
				", keyName='" + key_name + '\'' +
				", community='" + community + '\'' +
				", keyId='" + lockData + '\'' +
				", userPhone='" + userPhone + '\'' +
				", expire='" + expire + '\'' +
				", deadline=" + deadline +
				", pid='" + pid + '\'' +
				", bak1='" + bak1 + '\'' +
				", communityName='" + communityName + '\'' +
				'}';
	}
}
