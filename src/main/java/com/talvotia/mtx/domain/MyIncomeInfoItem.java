/*
 * Carries five string values, totalMoney, registerMoney, registerPeople, historyMoney and
 * withdraw, with getters, setters and Parcelable support. writeToParcel writes them in declaration
 * order and CREATOR reads them back in that same order into a new instance, so the two sequences
 * must change together.
 */
package com.talvotia.mtx.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class MyIncomeInfoItem implements Parcelable {
    /**
     * Amounts and the people count are kept as strings; nothing here parses or checks them, so
     * empty or null values pass through unchanged.
     */
    private String totalMoney;
    private String registerMoney;
    private String registerPeople;
    private String historyMoney;
    private String withdraw;

    public String getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(String totalMoney) {
        this.totalMoney = totalMoney;
    }

    public String getRegisterMoney() {
        return registerMoney;
    }

    public void setRegisterMoney(String registerMoney) {
        this.registerMoney = registerMoney;
    }

    public String getRegisterPeople() {
        return registerPeople;
    }

    public void setRegisterPeople(String registerPeople) {
        this.registerPeople = registerPeople;
    }

    public String getHistoryMoney() {
        return historyMoney;
    }

    public void setHistoryMoney(String historyMoney) {
        this.historyMoney = historyMoney;
    }

    public String getWithdraw() {
        return withdraw;
    }

    public void setWithdraw(String withdraw) {
        this.withdraw = withdraw;
    }

    public static final Creator<MyIncomeInfoItem> CREATOR = new Creator<MyIncomeInfoItem>() {
        // Reads the five strings in write order; a value written as null comes back null.
        public MyIncomeInfoItem createFromParcel(Parcel source) {
            MyIncomeInfoItem p = new MyIncomeInfoItem();
            p.setTotalMoney(source.readString());
            p.setRegisterMoney(source.readString());
            p.setRegisterPeople(source.readString());
            p.setHistoryMoney(source.readString());
            p.setWithdraw(source.readString());
            return p;
        }

        public MyIncomeInfoItem[] newArray(int size) {
            return new MyIncomeInfoItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(totalMoney);
        dest.writeString(registerMoney);
        dest.writeString(registerPeople);
        dest.writeString(historyMoney);
        dest.writeString(withdraw);
    }
}
