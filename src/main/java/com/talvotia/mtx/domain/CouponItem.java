/*
 * Holds one coupon record as sixteen string fields plus an int isUse, with getters and setters,
 * and lets it pass between Android components as a Parcelable. writeToParcel writes the sixteen
 * strings and then the int in a fixed order, and CREATOR reads them back in that same order into a
 * new instance through the setters. Nothing in the parcel names the fields, so the order is the
 * only link between the two sides: adding, removing or reordering a field means changing both
 * sequences together, or every later value lands in the wrong field.
 */
package com.talvotia.mtx.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class CouponItem implements Parcelable {
    /**
     * The getters and setters only read and write the private fields declared further down, with
     * no checks, conversion or copying.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTypeID() {
        return typeID;
    }

    public void setTypeID(String typeID) {
        this.typeID = typeID;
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

    public String getStartAt() {
        return startAt;
    }

    public void setStartAt(String startAt) {
        this.startAt = startAt;
    }

    public String getExpireAt() {
        return expireAt;
    }

    public void setExpireAt(String expireAt) {
        this.expireAt = expireAt;
    }

    public String getRemind() {
        return remind;
    }

    public void setRemind(String remind) {
        this.remind = remind;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getMoneyOff() {
        return moneyOff;
    }

    public void setMoneyOff(String moneyOff) {
        this.moneyOff = moneyOff;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getDiscountOff() {
        return discountOff;
    }

    public void setDiscountOff(String discountOff) {
        this.discountOff = discountOff;
    }

    public String getDisPrice() {
        return disPrice;
    }

    public void setDisPrice(String disPrice) {
        this.disPrice = disPrice;
    }

    public int getIsUse() {
        return isUse;
    }

    public void setIsUse(int isUse) {
        this.isUse = isUse;
    }

    //Id
    private String id;
    private String typeID;
    private String status;
    private String cuid;
    private String startAt;
    private String expireAt;
    private String remind;
    private String createAt;
    private String updateAt;
    private String title;
    private String type;
    /**
     * Money, discount and price values are plain strings; nothing in this class parses or
     * validates them, so empty or null values pass through unchanged.
     */
    private String money;
    private String moneyOff;
    private String discount;
    private String discountOff;
    private String disPrice;
    /**
     * The only non-string field, written with writeInt and read with readInt; its slot in both
     * sequences must match, or it and the strings around it will be misread.
     */
    private int isUse;

    /**
     * Rebuilds a coupon by reading values in exactly the order writeToParcel wrote them; a string
     * written as null comes back as null.
     */
    public static final Creator<CouponItem> CREATOR = new Creator<CouponItem>() {
        public CouponItem createFromParcel(Parcel source) {
            CouponItem p = new CouponItem();
            p.setId(source.readString());
            p.setTypeID(source.readString());
            p.setStatus(source.readString());
            p.setCuid(source.readString());
            p.setStartAt(source.readString());
            p.setExpireAt(source.readString());
            p.setRemind(source.readString());
            p.setCreateAt(source.readString());
            p.setUpdateAt(source.readString());
            p.setTitle(source.readString());
            p.setType(source.readString());
            p.setMoney(source.readString());
            p.setMoneyOff(source.readString());
            p.setDiscount(source.readString());
            p.setDiscountOff(source.readString());
            p.setDisPrice(source.readString());
            // isUse is read last with readInt, matching the final writeInt in writeToParcel.
            p.setIsUse(source.readInt());
            return p;
        }

        // Lets the framework allocate typed arrays of coupons while unparcelling; the new array's
        // entries start as null.
        public CouponItem[] newArray(int size) {
            return new CouponItem[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero tells the framework that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(typeID);
        dest.writeString(status);
        dest.writeString(cuid);
        dest.writeString(startAt);
        dest.writeString(expireAt);
        dest.writeString(remind);
        dest.writeString(createAt);
        dest.writeString(updateAt);
        dest.writeString(title);
        dest.writeString(type);
        dest.writeString(money);
        dest.writeString(moneyOff);
        dest.writeString(discount);
        dest.writeString(discountOff);
        dest.writeString(disPrice);
        dest.writeInt(isUse);
    }
}
