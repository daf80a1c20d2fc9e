/*
 * Profile holding a nickname and a head, filled by Gson and cached whole through Java
 * serialization.
 */
package com.oblerix.sanrenxing.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The user's profile. Kept fixed for cached copies (CacheManager).
 */
public class User implements Serializable {

	/**
	 * Fixed so that a cached copy still deserializes after compatible changes such as an added
	 * field. Changing it makes old cached copies fail to deserialize.
	 */
	private static final long serialVersionUID = -3316904530417856125L;

	@SerializedName("nickname")
	private String nickname;
	@SerializedName("head")
	private String head;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}
}
