/*
 * Holds a store profile as plain string fields plus two string lists, and passes it between
 * Android components as a Parcel. Callers populate it through the setters; writeToParcel emits the
 * fields in declaration order, and CREATOR.createFromParcel reads them back in that same order
 * into a fresh instance. The order shared by these two methods is the only format, with no field
 * names stored, so both must change together. Nothing is validated or converted: hours, fees,
 * counts, coordinates and region codes all stay Strings.
 */
package com.talvotia.mtx.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * No field has an initializer and nothing sets defaults, so every getter returns null until a
 * setter or the parcel reader supplies a value.
 */
public class ShopInfoItem implements Parcelable{
	/**
	 * Written and read first in the parcel; every later field depends on this slot staying first.
	 */
	private String sid;
	private String storeName;
//	联系人
	private String contactName;
//	联系电话
	private String contactNumber;
//	预定人数上限
	private String receptionNumber;
//	区编码
	private String districtAdCode;
//	市编码
	private String cityAdCode;
//	省编码
	private String provinceAdCode;
//	地址
	private String address;
//	经度
	private String longitude;
//	纬度
	private String latitude;
//	开始营业时间
	private String openStartTime;
//	结束营业时间
	private String openEndTime;
//	人均消费
	private String capitaConsume;
//	公告
	private String announcement;
//	主类目id
	private String mainCategoryId;
//	区
	private String disdrict;
//	最大打包量
	private String boxAmount;
//	包装费
	private String serviceFee;
//	配送底线
	private String boxBaseline;
//	停车信息
	private String parkingInfo;
//	主推类目信息
	private String category_title;
//	特色简介
	private String collect;
//	推荐菜品
	private String recommend_dishes;
//	门脸照
	private List<String> facadePhoto;
//	内部
	private List<String> instorePhoto;
	/**
	 * These two are the last fields declared and also the last two slots in the parcel, after both
	 * photo lists.
	 */
	private String relate_id;
	/**
	 * Kept as text rather than a boolean, so callers compare its string value; nothing in this
	 * class interprets it.
	 */
	private String is_menu;
	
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
	public String getContactName() {
		return contactName;
	}
	public void setContactName(String contactName) {
		this.contactName = contactName;
	}
	public String getContactNumber() {
		return contactNumber;
	}
	public void setContactNumber(String contactNumber) {
		this.contactNumber = contactNumber;
	}
	public String getReceptionNumber() {
		return receptionNumber;
	}
	public void setReceptionNumber(String receptionNumber) {
		this.receptionNumber = receptionNumber;
	}
	public String getDistrictAdCode() {
		return districtAdCode;
	}
	public void setDistrictAdCode(String districtAdCode) {
		this.districtAdCode = districtAdCode;
	}
	public String getCityAdCode() {
		return cityAdCode;
	}
	public void setCityAdCode(String cityAdCode) {
		this.cityAdCode = cityAdCode;
	}
	public String getProvinceAdCode() {
		return provinceAdCode;
	}
	public void setProvinceAdCode(String provinceAdCode) {
		this.provinceAdCode = provinceAdCode;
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
	public String getOpenStartTime() {
		return openStartTime;
	}
	public void setOpenStartTime(String openStartTime) {
		this.openStartTime = openStartTime;
	}
	public String getOpenEndTime() {
		return openEndTime;
	}
	public void setOpenEndTime(String openEndTime) {
		this.openEndTime = openEndTime;
	}
	public String getCapitaConsume() {
		return capitaConsume;
	}
	public void setCapitaConsume(String capitaConsume) {
		this.capitaConsume = capitaConsume;
	}
	public String getAnnouncement() {
		return announcement;
	}
	public void setAnnouncement(String announcement) {
		this.announcement = announcement;
	}
	public String getMainCategoryId() {
		return mainCategoryId;
	}
	public void setMainCategoryId(String mainCategoryId) {
		this.mainCategoryId = mainCategoryId;
	}
	public String getDisdrict() {
		return disdrict;
	}
	public void setDisdrict(String disdrict) {
		this.disdrict = disdrict;
	}
	public String getBoxAmount() {
		return boxAmount;
	}
	public void setBoxAmount(String boxAmount) {
		this.boxAmount = boxAmount;
	}
	public String getServiceFee() {
		return serviceFee;
	}
	public void setServiceFee(String serviceFee) {
		this.serviceFee = serviceFee;
	}
	public String getBoxBaseline() {
		return boxBaseline;
	}
	public void setBoxBaseline(String boxBaseline) {
		this.boxBaseline = boxBaseline;
	}
	public String getParkingInfo() {
		return parkingInfo;
	}
	public void setParkingInfo(String parkingInfo) {
		this.parkingInfo = parkingInfo;
	}
	public String getCategory_title() {
		return category_title;
	}
	public void setCategory_title(String category_title) {
		this.category_title = category_title;
	}
	public String getCollect() {
		return collect;
	}
	public void setCollect(String collect) {
		this.collect = collect;
	}
	public String getRecommend_dishes() {
		return recommend_dishes;
	}
	public void setRecommend_dishes(String recommend_dishes) {
		this.recommend_dishes = recommend_dishes;
	}
	/**
	 * Returns the stored list, not a copy; changes made through it show up in this object and in a
	 * later writeToParcel.
	 */
	public List<String> getFacadePhoto() {
		return facadePhoto;
	}
	/**
	 * Stores the given reference; after unparceling it is a fresh ArrayList from
	 * createStringArrayList.
	 */
	public void setFacadePhoto(List<String> facadePhoto) {
		this.facadePhoto = facadePhoto;
	}
	public List<String> getInstorePhoto() {
		return instorePhoto;
	}
	public void setInstorePhoto(List<String> instorePhoto) {
		this.instorePhoto = instorePhoto;
	}
	public String getRelate_id() {
		return relate_id;
	}
	public void setRelate_id(String relate_id) {
		this.relate_id = relate_id;
	}
	public String getIs_menu() {
		return is_menu;
	}
	public void setIs_menu(String is_menu) {
		this.is_menu = is_menu;
	}

	/**
	 * Must stay a public static field named CREATOR so the framework can rebuild this type from a
	 * Parcel.
	 */
	public final static Parcelable.Creator<ShopInfoItem> CREATOR = new Creator<ShopInfoItem>() {

        @Override
        public ShopInfoItem createFromParcel(Parcel in) {
        	// Begins with every field null; each setter below consumes exactly one value from the
        	// parcel in sequence.
        	ShopInfoItem mode = new ShopInfoItem();
        	// Each read pairs with the write at the same position in writeToParcel; for example,
        	// swapping the writes of longitude and latitude without swapping these reads would
        	// silently exchange the two coordinates.
        	mode.setSid(in.readString());
        	mode.setStoreName(in.readString());;
        	mode.setContactName(in.readString());
        	mode.setContactNumber(in.readString());
        	mode.setReceptionNumber(in.readString());;
        	mode.setDistrictAdCode(in.readString());;
        	mode.setCityAdCode(in.readString());;
        	mode.setProvinceAdCode(in.readString());;
        	mode.setAddress(in.readString());;
        	mode.setLongitude(in.readString());
        	mode.setLatitude(in.readString());
        	mode.setOpenStartTime(in.readString());
        	mode.setOpenEndTime(in.readString());
        	mode.setCapitaConsume(in.readString());;
        	mode.setAnnouncement(in.readString());;
        	mode.setMainCategoryId(in.readString());;
        	mode.setDisdrict(in.readString());;
        	mode.setBoxAmount(in.readString());;
        	mode.setServiceFee(in.readString());
        	mode.setBoxBaseline(in.readString());
        	mode.setParkingInfo(in.readString());
        	mode.setCategory_title(in.readString());;
        	mode.setCollect(in.readString());;
        	mode.setRecommend_dishes(in.readString());;
        	// The list slots sit after recommend_dishes on both sides; a null list returns as
        	// null, an empty one as an empty ArrayList.
        	mode.setFacadePhoto(in.createStringArrayList());
        	mode.setInstorePhoto(in.createStringArrayList());
        	mode.setRelate_id(in.readString());
        	mode.setIs_menu(in.readString());
        	return mode;
        }

        // Returns an array of nulls sized for the framework to fill one element at a time.
        @Override
        public ShopInfoItem[] newArray(int size) {
            return new ShopInfoItem[size];
        }
    };

	/**
	 * Zero since only strings and string lists are written, no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Null strings and null lists are written as nulls and read back as nulls; flags is not used.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Must remain the first write to match setSid being the first read.
		dest.writeString(sid);
		dest.writeString(storeName);
		dest.writeString(contactName);
		dest.writeString(contactNumber);
		dest.writeString(receptionNumber);
		dest.writeString(districtAdCode);
		dest.writeString(cityAdCode);
		dest.writeString(provinceAdCode);
		dest.writeString(address);
		dest.writeString(longitude);
		dest.writeString(latitude);
		dest.writeString(openStartTime);
		dest.writeString(openEndTime);
		dest.writeString(capitaConsume);
		dest.writeString(announcement);
		dest.writeString(mainCategoryId);
		dest.writeString(disdrict);
		dest.writeString(boxAmount);
		dest.writeString(serviceFee);
		dest.writeString(boxBaseline);
		dest.writeString(parkingInfo);
		dest.writeString(category_title);
		dest.writeString(collect);
		dest.writeString(recommend_dishes);
		dest.writeStringList(facadePhoto);
		dest.writeStringList(instorePhoto);
		dest.writeString(relate_id);
		// Final slot, paired with setIs_menu as the last read; a new field must be appended after
		// both, or every later read shifts.
		dest.writeString(is_menu);
	}
}
