/*
 * Carries an employee's cuid, real name and mobile number as a Parcelable. writeToParcel writes
 * the three strings in that order and CREATOR reads them back in the same order, so the two must
 * be edited together.
 */
package com.talvotia.mtx.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class EmployeeItem implements Parcelable {
    private String cuid;
    private String realName;
    private String mobile;

    public String getCuid() {
        return cuid;
    }

    public void setCuid(String cuid) {
        this.cuid = cuid;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

	public static final Creator<EmployeeItem> CREATOR = new Creator<EmployeeItem>() {
		// Reads cuid, realName and mobile in write order; any of them comes back null if null was
		// written.
		public EmployeeItem createFromParcel(Parcel source) {
			EmployeeItem p = new EmployeeItem();
			p.setCuid(source.readString());
			p.setRealName(source.readString());
			p.setMobile(source.readString());
			return p;
		}

		public EmployeeItem[] newArray(int size) {
			return new EmployeeItem[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(cuid);
        dest.writeString(realName);
        dest.writeString(mobile);
	}
}
