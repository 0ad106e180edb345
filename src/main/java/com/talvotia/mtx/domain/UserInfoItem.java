/*
 * Holds one user's profile fields as strings and moves them between Android components through a
 * Parcel. writeToParcel writes the eight fields in a fixed order, and CREATOR reads them back in
 * that same order through the setters, so the two sequences must change together.
 */
package com.talvotia.mtx.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class UserInfoItem implements Parcelable {
	private String userName;//用户姓名
	private String mobile;//手机号
	/**
	 * The yes/no style flags are kept as the raw strings received; nothing in this class parses or
	 * checks their values.
	 */
	private String isCompanyUser;//是否是会所用户
	private String isCompanyLeader;//是否是会所主管
	private String head;//头像
	private String pic_id;//图片id
	private String userId;//用户ID
	private String isPromoter;//是否是推广员

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getIsCompanyUser() {
		return isCompanyUser;
	}

	public void setIsCompanyUser(String isCompanyUser) {
		this.isCompanyUser = isCompanyUser;
	}

	public String getIsCompanyLeader() {
		return isCompanyLeader;
	}

	public void setIsCompanyLeader(String isCompanyLeader) {
		this.isCompanyLeader = isCompanyLeader;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getPic_id() {
		return pic_id;
	}

	public void setPic_id(String pic_id) {
		this.pic_id = pic_id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getIsPromoter() {
		return isPromoter;
	}

	public void setIsPromoter(String isPromoter) {
		this.isPromoter = isPromoter;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order matters because a Parcel has no field names: each readString in createFromParcel
		// takes whatever string sits at the same position, so swapping two lines here alone would
		// put, for example, the mobile number into userName.
		dest.writeString(userName);
		dest.writeString(mobile);
		dest.writeString(isCompanyUser);
		dest.writeString(isCompanyLeader);
		dest.writeString(head);
		dest.writeString(pic_id);
		dest.writeString(userId);
		dest.writeString(isPromoter);
	}

	@Override
	public int describeContents() {
		// Zero means the parcel carries no file descriptors.
		return 0;
	}

	public static final Creator<UserInfoItem> CREATOR = new Creator<UserInfoItem>() {
		@Override
		public UserInfoItem createFromParcel(Parcel source) {
			// Built with the no-arg constructor, then filled in write order; null strings written
			// by writeString come back as null.
			UserInfoItem userInfoItem = new UserInfoItem();
			userInfoItem.setUserName(source.readString());
			userInfoItem.setMobile(source.readString());
			userInfoItem.setIsCompanyUser(source.readString());
			userInfoItem.setIsCompanyLeader(source.readString());
			userInfoItem.setHead(source.readString());
			userInfoItem.setPic_id(source.readString());
			userInfoItem.setUserId(source.readString());
			userInfoItem.setIsPromoter(source.readString());
			return userInfoItem;
		}
		@Override
		public UserInfoItem[] newArray(int size) {
			return new UserInfoItem[size];
		}
	};
}
