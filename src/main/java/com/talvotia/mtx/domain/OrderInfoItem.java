/*
 * Holds one order record as plain string fields plus two string lists, and carries it across
 * Android Parcel boundaries such as Intent extras or saved Bundle state. Callers fill it through
 * the setters. writeToParcel then writes the fields in one fixed sequence, and
 * CREATOR.createFromParcel rebuilds a fresh instance by reading that same sequence back through
 * the setters. The parcel holds no tags or field names, so the shared sequence is the whole
 * contract: reordering, adding or dropping a field on one side only shifts every later value
 * without any error. Nothing is validated, and numeric-looking values stay Strings throughout.
 */
package com.talvotia.mtx.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * No constructor sets anything and no field has an initializer, so every field starts null until a
 * setter or the parcel reader fills it, and any getter may return null.
 */
public class OrderInfoItem implements Parcelable{
	//	order
	private String id;
	private String orderNum;
	private String serial;
	private String repastRequireID;
	private String status;
	private String cuid;
	private String companyID;
	private String suid;
	private String storeID;
	private String createAt;
	private String updateAt;
//	store
	private String storeName;
	/**
	 * Coordinates are kept as text, so callers must parse them; a null or non-numeric value passes
	 * through the parcel unchanged because nothing here checks it.
	 */
	private String longitude;
	private String latitude;
	private String address;
	private String districtAdCode;
	/**
	 * The two list fields are the only non-String members, which is why writeToParcel and the
	 * reader switch to list calls at exactly these two positions.
	 */
	private List<String> facade;
	private List<String> inStore;
//	order_info/repast_demand
	private String subscribePeople;
	private String subscribeTime;
	private String subscribeBalcony;
//	user_info
	private String userName;
	private String userMobile;
	private String isCompanyUser;
//	pay_info
	private String repastOrderID;
	private String billTitle;
	private String identifyNumber;
//	pay_platform
	private String payOrderID;
	private String payCreateAt;
	/**
	 * Amounts and counts here and in the refund fields below are also strings, so any arithmetic
	 * or decimal formatting is up to the caller.
	 */
	private String payCount;
//	person
	private String receiveId;
	private String receiveName;
	private String receiveMobile;
//	邀请码
	private String userId;
//	赠送印花
	private String sendPayCount;
//	备注
	private String remark;
//	取餐号
    private String receptionNumber;
//	退款金额、状态
    private String amount;
    private String refundStatus;
    private String refundCount;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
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
	public String getRepastRequireID() {
		return repastRequireID;
	}
	public void setRepastRequireID(String repastRequireID) {
		this.repastRequireID = repastRequireID;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getCuid() {
		return cuid;
	}
	public void setCuid(String cuid) {
		this.cuid = cuid;
	}
	public String getCompanyID() {
		return companyID;
	}
	public void setCompanyID(String companyID) {
		this.companyID = companyID;
	}
	public String getSuid() {
		return suid;
	}
	public void setSuid(String suid) {
		this.suid = suid;
	}
	public String getStoreID() {
		return storeID;
	}
	public void setStoreID(String storeID) {
		this.storeID = storeID;
	}
	public String getCreateAt() {
		return createAt;
	}
	public void setCreateAt(String createAt) {
		this.createAt = createAt;
	}
	public String getUpdateAt() {
		return updateAt;
	}
	public void setUpdateAt(String updateAt) {
		this.updateAt = updateAt;
	}
	public String getStoreName() {
		return storeName;
	}
	public void setStoreName(String storeName) {
		this.storeName = storeName;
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
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getDistrictAdCode() {
		return districtAdCode;
	}
	public void setDistrictAdCode(String districtAdCode) {
		this.districtAdCode = districtAdCode;
	}
	/**
	 * Returns the stored list itself, not a copy, so a caller that mutates it changes this object
	 * and what a later writeToParcel emits.
	 */
	public List<String> getFacade() {
		return facade;
	}
	/**
	 * Keeps the caller's reference as given; after unparceling it is a new ArrayList built by the
	 * reader, independent of the sender's list.
	 */
	public void setFacade(List<String> facade) {
		this.facade = facade;
	}
	public List<String> getInStore() {
		return inStore;
	}
	public void setInStore(List<String> inStore) {
		this.inStore = inStore;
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
	public String getSubscribeBalcony() {
		return subscribeBalcony;
	}
	public void setSubscribeBalcony(String subscribeBalcony) {
		this.subscribeBalcony = subscribeBalcony;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserMobile() {
		return userMobile;
	}
	public void setUserMobile(String userMobile) {
		this.userMobile = userMobile;
	}
	public String getIsCompanyUser() {
		return isCompanyUser;
	}
	public void setIsCompanyUser(String isCompanyUser) {
		this.isCompanyUser = isCompanyUser;
	}
	public String getRepastOrderID() {
		return repastOrderID;
	}
	public void setRepastOrderID(String repastOrderID) {
		this.repastOrderID = repastOrderID;
	}
	public String getBillTitle() {
		return billTitle;
	}
	public void setBillTitle(String billTitle) {
		this.billTitle = billTitle;
	}
	public String getIdentifyNumber() {
		return identifyNumber;
	}
	public void setIdentifyNumber(String identifyNumber) {
		this.identifyNumber = identifyNumber;
	}
	public String getPayOrderID() {
		return payOrderID;
	}
	public void setPayOrderID(String payOrderID) {
		this.payOrderID = payOrderID;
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
	public String getReceiveId() {
		return receiveId;
	}
	public void setReceiveId(String receiveId) {
		this.receiveId = receiveId;
	}
	public String getReceiveName() {
		return receiveName;
	}
	public void setReceiveName(String receiveName) {
		this.receiveName = receiveName;
	}
	public String getReceiveMobile() {
		return receiveMobile;
	}
	public void setReceiveMobile(String receiveMobile) {
		this.receiveMobile = receiveMobile;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getSendPayCount() {
		return sendPayCount;
	}
	public void setSendPayCount(String sendPayCount) {
		this.sendPayCount = sendPayCount;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getReceptionNumber() {
		return receptionNumber;
	}
	public void setReceptionNumber(String receptionNumber) {
		this.receptionNumber = receptionNumber;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getRefundStatus() {
		return refundStatus;
	}
	public void setRefundStatus(String refundStatus) {
		this.refundStatus = refundStatus;
	}
	public String getRefundCount() {
		return refundCount;
	}
	public void setRefundCount(String refundCount) {
		this.refundCount = refundCount;
	}
	/**
	 * Android finds this through the public static field named CREATOR when unmarshalling, so
	 * renaming it or making it non-static stops this type from being read back.
	 */
	public final static Parcelable.Creator<OrderInfoItem> CREATOR = new Creator<OrderInfoItem>() {

        @Override
        public OrderInfoItem createFromParcel(Parcel in) {
        	// Starts from an all-null instance, so any field the reader does not set stays null.
        	OrderInfoItem mode = new OrderInfoItem();
        	// Reads must follow writeToParcel position by position: for example, a new write
        	// between orderNum and serial with no matching read here would land its value in
        	// serial and push every later field one slot along.
        	mode.setId(in.readString());
        	mode.setOrderNum(in.readString());
        	mode.setSerial(in.readString());
        	mode.setRepastRequireID(in.readString());
        	mode.setStatus(in.readString());
        	mode.setCuid(in.readString());
        	mode.setCompanyID(in.readString());
        	mode.setSuid(in.readString());
        	mode.setStoreID(in.readString());
        	mode.setCreateAt(in.readString());
        	mode.setUpdateAt(in.readString());
        	mode.setStoreName(in.readString());
        	mode.setLongitude(in.readString());
        	mode.setLatitude(in.readString());
        	mode.setAddress(in.readString());
        	mode.setDistrictAdCode(in.readString());
        	// createStringArrayList mirrors writeStringList: a null list comes back as null, an
        	// empty list as an empty ArrayList, and ["a","b"] as a new two-element ArrayList.
        	mode.setFacade(in.createStringArrayList());
        	mode.setInStore(in.createStringArrayList());
        	mode.setSubscribePeople(in.readString());
        	mode.setSubscribeTime(in.readString());
        	mode.setSubscribeBalcony(in.readString());
        	mode.setUserName(in.readString());
        	mode.setUserMobile(in.readString());
        	mode.setIsCompanyUser(in.readString());
        	mode.setRepastOrderID(in.readString());
        	mode.setBillTitle(in.readString());
        	mode.setIdentifyNumber(in.readString());
        	mode.setPayOrderID(in.readString());
        	mode.setPayCreateAt(in.readString());
        	mode.setPayCount(in.readString());
        	mode.setReceiveId(in.readString());
        	mode.setReceiveName(in.readString());
        	mode.setReceiveMobile(in.readString());
        	mode.setUserId(in.readString());
        	mode.setSendPayCount(in.readString());
        	mode.setRemark(in.readString());
        	mode.setReceptionNumber(in.readString());
        	mode.setAmount(in.readString());
        	mode.setRefundStatus(in.readString());
        	mode.setRefundCount(in.readString());
        	return mode;
        }

        // The framework calls this for typed arrays of this class; the slots start null and are
        // filled by createFromParcel.
        @Override
        public OrderInfoItem[] newArray(int size) {
            return new OrderInfoItem[size];
        }
    };

	/**
	 * Zero means the parcel carries no file descriptors, which fits a type holding only strings
	 * and string lists.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeString accepts null and readString returns it as null, so absent fields round-trip
		// as null rather than as empty strings; flags is not used.
		dest.writeString(id);
		dest.writeString(orderNum);
		dest.writeString(serial);
		dest.writeString(repastRequireID);
		dest.writeString(status);
		dest.writeString(cuid);
		dest.writeString(companyID);
		dest.writeString(suid);
		dest.writeString(storeID);
		dest.writeString(createAt);
		dest.writeString(updateAt);
		dest.writeString(storeName);
		dest.writeString(longitude);
		dest.writeString(latitude);
		dest.writeString(address);
		dest.writeString(districtAdCode);
		dest.writeStringList(facade);
		dest.writeStringList(inStore);
		dest.writeString(subscribePeople);
		dest.writeString(subscribeTime);
		dest.writeString(subscribeBalcony);
		dest.writeString(userName);
		dest.writeString(userMobile);
		dest.writeString(isCompanyUser);
		dest.writeString(repastOrderID);
		dest.writeString(billTitle);
		dest.writeString(identifyNumber);
		dest.writeString(payOrderID);
		dest.writeString(payCreateAt);
		dest.writeString(payCount);
		dest.writeString(receiveId);
		dest.writeString(receiveName);
		dest.writeString(receiveMobile);
		dest.writeString(userId);
		dest.writeString(sendPayCount);
		dest.writeString(remark);
		dest.writeString(receptionNumber);
		dest.writeString(amount);
		dest.writeString(refundStatus);
		// Last slot of the layout, paired with setRefundCount as the reader's last call; new
		// fields belong after both, added together.
		dest.writeString(refundCount);
	}
}
