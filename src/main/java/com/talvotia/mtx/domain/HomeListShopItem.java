/*
 * Holds one shop listing: identifiers, store name, district, coordinates, address, opening hours,
 * category, fee and box values, parking text, two photo lists and a distance. Apart from the two
 * lists, every value is a string. It is a Parcelable: writeToParcel writes twenty-four strings,
 * then the facade and in-store photo lists, then distance, and CREATOR reads them back in that
 * exact sequence into a new instance through the setters. Because nothing in the stream names the
 * fields, those two sequences are the whole format and must be changed together.
 */
package com.talvotia.mtx.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class HomeListShopItem implements Parcelable {

    //Id
    private String id;
    /**
     * All scalar fields are plain strings, including times, fees and counts; nothing in this class
     * parses or checks them.
     */
    private String serial;
    private String cuid;
    private String companyID;
    private String suid;
    private String storeID;
    private String expireTime;
    private String expire;
    private String sid;
    private String storeName;
    private String districtAdCode;
    private String districtName;
    private String capitaConsume;
    private String announcement;
    /**
     * Longitude and latitude are kept as strings; any numeric conversion has to happen wherever
     * they are used.
     */
    private String longitude;
    private String latitude;
    private String address;
    private String openStartTime;
    private String openEndTime;
    private String categoryTitle;
    private String boxAmount;
    private String serviceFee;
    private String boxBaseline;
    private String parkingInfo;
    /**
     * The photo lists have no default, so they stay null until they are set or unparcelled, and a
     * null list still comes back as null after a parcel round trip.
     */
    private List<String> facadePhoto;
    private List<String> instorePhoto;
    /**
     * Written after the two lists, so distance is the last value in the parcel stream.
     */
    private String distance;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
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

    public String getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public String getExpire() {
        return expire;
    }

    public void setExpire(String expire) {
        this.expire = expire;
    }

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

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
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

    public String getCategoryTitle() {
        return categoryTitle;
    }

    public void setCategoryTitle(String categoryTitle) {
        this.categoryTitle = categoryTitle;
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

    /**
     * Returns the stored list itself, not a copy, so changes made through it alter this item.
     */
    public List<String> getFacadePhoto() {
        return facadePhoto;
    }

    /**
     * Keeps a reference to the caller's list; later changes to that list show up here too.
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

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    /**
     * Reads values in the order writeToParcel wrote them: twenty-four strings, then the two lists,
     * then distance. Reading a list with readString, or skipping a step, would shift every later
     * field.
     */
    public static final Creator<HomeListShopItem> CREATOR = new Creator<HomeListShopItem>() {
        public HomeListShopItem createFromParcel(Parcel source) {
            HomeListShopItem p = new HomeListShopItem();
            p.setId(source.readString());
            p.setSerial(source.readString());
            p.setCuid(source.readString());
            p.setCompanyID(source.readString());
            p.setSuid(source.readString());
            p.setStoreID(source.readString());
            p.setExpireTime(source.readString());
            p.setExpire(source.readString());
            p.setSid(source.readString());
            p.setStoreName(source.readString());
            p.setDistrictAdCode(source.readString());
            p.setDistrictName(source.readString());
            p.setCapitaConsume(source.readString());
            p.setAnnouncement(source.readString());
            p.setLongitude(source.readString());
            p.setLatitude(source.readString());
            p.setAddress(source.readString());
            p.setOpenStartTime(source.readString());
            p.setOpenEndTime(source.readString());
            p.setCategoryTitle(source.readString());
            p.setBoxAmount(source.readString());
            p.setServiceFee(source.readString());
            p.setBoxBaseline(source.readString());
            p.setParkingInfo(source.readString());
            // createStringArrayList returns a new ArrayList of the written entries, or null when a
            // null list was written, which matches writeStringList.
            p.setFacadePhoto(source.createStringArrayList());
            p.setInstorePhoto(source.createStringArrayList());
            p.setDistance(source.readString());
            return p;
        }

        // Lets the framework allocate typed arrays of shop items while unparcelling; the entries
        // start as null.
        public HomeListShopItem[] newArray(int size) {
            return new HomeListShopItem[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(serial);
        dest.writeString(cuid);
        dest.writeString(companyID);
        dest.writeString(suid);
        dest.writeString(storeID);
        dest.writeString(expireTime);
        dest.writeString(expire);
        dest.writeString(sid);
        dest.writeString(storeName);
        dest.writeString(districtAdCode);
        dest.writeString(districtName);
        dest.writeString(capitaConsume);
        dest.writeString(announcement);
        dest.writeString(longitude);
        dest.writeString(latitude);
        dest.writeString(address);
        dest.writeString(openStartTime);
        dest.writeString(openEndTime);
        dest.writeString(categoryTitle);
        dest.writeString(boxAmount);
        dest.writeString(serviceFee);
        dest.writeString(boxBaseline);
        dest.writeString(parkingInfo);
        // writeStringList records the list length, or a null marker, before its entries; that is
        // what lets createStringArrayList rebuild the list on the other side.
        dest.writeStringList(facadePhoto);
        dest.writeStringList(instorePhoto);
        dest.writeString(distance);
    }
}
