/*
 * Describes a shop linked to a video (id, name, district code and name, address, coordinates and a
 * list of facade photo entries) and packs it into and out of a Parcel. writeToParcel and CREATOR
 * walk the fields in the same order, with the photo list last, so a field added to one must be
 * added at the same spot in the other.
 */
package com.talvotia.mtx.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class VideoLinkShopItem implements Parcelable {
	private String sid;//店铺ID
	private String storeName;//店铺名称
	private String districtAdCode;//区域编码
	private String address;//店铺详细地址
	/**
	 * Longitude and latitude are kept as strings, so any map or distance code must parse them; no
	 * range is checked here.
	 */
	private String longitude;//店铺经度
	private String latitude;//店铺纬度
	private String districtname;//区域名称
	/**
	 * The getter and setter hand over this same list reference, so a caller that mutates the
	 * returned list changes this item too.
	 */
	private List<String> facadePhoto;//正面图片

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getDistrictAdCode() {
		return districtAdCode;
	}

	public void setDistrictAdCode(String districtAdCode) {
		this.districtAdCode = districtAdCode;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getDistrictname() {
		return districtname;
	}

	public void setDistrictname(String districtname) {
		this.districtname = districtname;
	}

	public List<String> getFacadePhoto() {
		return facadePhoto;
	}

	public void setFacadePhoto(List<String> facadePhoto) {
		this.facadePhoto = facadePhoto;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(sid);
		dest.writeString(storeName);
		dest.writeString(districtAdCode);
		dest.writeString(address);
		dest.writeString(longitude);
		dest.writeString(latitude);
		dest.writeString(districtname);
		// writeStringList records the size before the entries, and a null list is written as a
		// marker that createStringArrayList turns back into null.
		dest.writeStringList(facadePhoto);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<VideoLinkShopItem> CREATOR = new Creator<VideoLinkShopItem>() {
		@Override
		public VideoLinkShopItem createFromParcel(Parcel source) {
			VideoLinkShopItem videoLinkShopItem = new VideoLinkShopItem();
			videoLinkShopItem.setSid(source.readString());
			videoLinkShopItem.setStoreName(source.readString());
			videoLinkShopItem.setDistrictAdCode(source.readString());
			videoLinkShopItem.setAddress(source.readString());
			videoLinkShopItem.setLongitude(source.readString());
			videoLinkShopItem.setLatitude(source.readString());
			videoLinkShopItem.setDistrictname(source.readString());
			// createStringArrayList builds a new ArrayList from the parcel data, so it is read
			// last to match its position in writeToParcel.
			videoLinkShopItem.setFacadePhoto(source.createStringArrayList());
			return videoLinkShopItem;
		}

		@Override
		public VideoLinkShopItem[] newArray(int size) {
			return new VideoLinkShopItem[size];
		}
	};
}
