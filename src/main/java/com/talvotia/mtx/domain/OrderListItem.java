/*
 * Holds a shorter order summary as string fields plus one string list, and moves it between
 * Android components as a Parcel. writeToParcel and CREATOR.createFromParcel walk the fields in
 * one identical sequence from id through createAt, and that sequence is the entire wire format. It
 * repeats several field names from OrderInfoItem but orders them differently, so a parcel written
 * by one type cannot be read as the other.
 */
package com.talvotia.mtx.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * No field has an initializer, so each getter returns null until a setter or the parcel reader
 * fills it; facadePic is stored and handed out by reference, not copied.
 */
public class OrderListItem implements Parcelable{
	private String id;
	private String repastRequireID;
	private String orderNum;
	private String serial;
	private String storeID;
	private String status;
	private String subscribePeople;
	private String subscribeTime;
	private String storeName;
	private String payCreateAt;
	private String payCount;
	private List<String> facadePic;
//	accompany_person
	private String userId;
	private String replaceCuid;
	private String sendId;
	private String sendName;
	private String sendMobile;
	private String createAt;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getRepastRequireID() {
		return repastRequireID;
	}
	public void setRepastRequireID(String repastRequireID) {
		this.repastRequireID = repastRequireID;
	}
	public String getOrderNum() {
		return orderNum;
	}
	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}
	public String getSerial() {
		return serial;
	}
	public void setSerial(String serial) {
		this.serial = serial;
	}
	public String getStoreID() {
		return storeID;
	}
	public void setStoreID(String storeID) {
		this.storeID = storeID;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getSubscribePeople() {
		return subscribePeople;
	}
	public void setSubscribePeople(String subscribePeople) {
		this.subscribePeople = subscribePeople;
	}
	public String getSubscribeTime() {
		return subscribeTime;
	}
	public void setSubscribeTime(String subscribeTime) {
		this.subscribeTime = subscribeTime;
	}
	public String getStoreName() {
		return storeName;
	}
	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}
	public String getPayCreateAt() {
		return payCreateAt;
	}
	public void setPayCreateAt(String payCreateAt) {
		this.payCreateAt = payCreateAt;
	}
	public String getPayCount() {
		return payCount;
	}
	public void setPayCount(String payCount) {
		this.payCount = payCount;
	}
	public List<String> getFacadePic() {
		return facadePic;
	}
	public void setFacadePic(List<String> facadePic) {
		this.facadePic = facadePic;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getReplaceCuid() {
		return replaceCuid;
	}
	public void setReplaceCuid(String replaceCuid) {
		this.replaceCuid = replaceCuid;
	}
	public String getSendId() {
		return sendId;
	}
	public void setSendId(String sendId) {
		this.sendId = sendId;
	}
	public String getSendName() {
		return sendName;
	}
	public void setSendName(String sendName) {
		this.sendName = sendName;
	}
	public String getSendMobile() {
		return sendMobile;
	}
	public void setSendMobile(String sendMobile) {
		this.sendMobile = sendMobile;
	}
	public String getCreateAt() {
		return createAt;
	}
	public void setCreateAt(String createAt) {
		this.createAt = createAt;
	}
	/**
	 * Must remain a public static field named CREATOR for the framework to unparcel this type.
	 */
	public final static Parcelable.Creator<OrderListItem> CREATOR = new Creator<OrderListItem>() {

        @Override
        public OrderListItem createFromParcel(Parcel in) {
        	OrderListItem mode = new OrderListItem();
        	// Order matters: repastRequireID is the second read here and the second write below,
        	// whereas OrderInfoItem puts orderNum second, so the two layouts are not
        	// interchangeable.
        	mode.setId(in.readString());
        	mode.setRepastRequireID(in.readString());;
        	mode.setOrderNum(in.readString());;
        	mode.setSerial(in.readString());;
        	mode.setStoreID(in.readString());;
        	mode.setStatus(in.readString());;
        	mode.setSubscribePeople(in.readString());;
        	mode.setSubscribeTime(in.readString());;
        	mode.setStoreName(in.readString());;
        	mode.setPayCreateAt(in.readString());;
        	mode.setPayCount(in.readString());
        	// Restores facadePic as a new ArrayList, or null if null was written; it sits between
        	// payCount and userId on both sides.
        	mode.setFacadePic(in.createStringArrayList());
        	mode.setUserId(in.readString());
        	mode.setReplaceCuid(in.readString());
        	mode.setSendId(in.readString());
        	mode.setSendName(in.readString());
        	mode.setSendMobile(in.readString());
        	mode.setCreateAt(in.readString());
        	return mode;
        }

        // Returns an array of nulls of the requested length for the framework to fill.
        @Override
        public OrderListItem[] newArray(int size) {
            return new OrderListItem[size];
        }
    };

	/**
	 * Zero because the parcel carries only strings and one string list, no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * Writes null strings and a null list as nulls, which the reader restores as nulls; flags is
	 * not used.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(repastRequireID);
		dest.writeString(orderNum);
		dest.writeString(serial);
		dest.writeString(storeID);
		dest.writeString(status);
		dest.writeString(subscribePeople);
		dest.writeString(subscribeTime);
		dest.writeString(storeName);
		dest.writeString(payCreateAt);
		dest.writeString(payCount);
		dest.writeStringList(facadePic);
		dest.writeString(userId);
		dest.writeString(replaceCuid);
		dest.writeString(sendId);
		dest.writeString(sendName);
		dest.writeString(sendMobile);
		// Last slot of the layout; a new field must be written after this and read after
		// setCreateAt, both in the same position.
		dest.writeString(createAt);
	}
}
