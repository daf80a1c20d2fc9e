/*
 * Carries the values for a user profile update as private fields behind plain getters and setters.
 * Unlike the other beans here, it has no Gson annotations and does not implement Serializable.
 */
package com.oblerix.sanrenxing.bean;

import java.io.File;

public class UpdateUserInfoRequsetBean {
	
	private String nickname ;			//	用户昵称
	private String birthday ;			//	生日
	private String sex ;					//	用户性别
	/**
	 * Held as a String, not a boolean; the values it takes are not fixed here.
	 */
	private String is_change_head ;		//	是否更改头像
	/**
	 * The new image file goes here, while mStrHeadPath keeps the earlier path; they are set
	 * separately and nothing here keeps them in step.
	 */
	private File head_img ;				//	用户头像
	private String mStrHeadPath ;		//	原来的头像地址
	private String intro ;				//	用户签名
	
	private String communityid;
	
	public String getCommunityid() {
		return communityid;
	}
	public void setCommunityid(String communityid) {
		this.communityid = communityid;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	
	public String getIs_change_head() {
		return is_change_head;
	}
	public void setIs_change_head(String is_change_head) {
		this.is_change_head = is_change_head;
	}
	
	public File getHead_img() {
		return head_img;
	}
	public void setHead_img(File head_img) {
		this.head_img = head_img;
	}
	
	/**
	 * These accessors drop the mStr prefix, so setHeadPath writes mStrHeadPath.
	 */
	public String getHeadPath() {
		return mStrHeadPath;
	}
	public void setHeadPath(String headPath) {
		mStrHeadPath = headPath;
	}
	public String getIntro() {
		return intro;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}

}
