/*
 * Address record moved between screens as a Parcelable and read only through getters; isDefault
 * and isSF turn the int flags into booleans, so any value other than 1, e.g. 2, reads as false.
 */
package com.dallavan.app.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 收货地址; asDefault and supportSfAfterPay are 0/1 as in the addOrSave form.
 */
public class AddressInfo implements Parcelable {

    private String id;
    private String userName;
    private String mobile;
    private String area;
    private String address;
    private int asDefault;
    private int supportSfAfterPay;

    public String getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getArea() {
        return area;
    }

    public String getAddress() {
        return address;
    }

    public int getAsDefault() {
        return asDefault;
    }

    public int getSupportSfAfterPay() {
        return supportSfAfterPay;
    }

    public boolean isDefault() {
        return asDefault == 1;
    }

    public boolean isSF() {
        return supportSfAfterPay == 1;
    }

    /**
     * Leaves the strings null and both flags 0, which read as not default and not SF.
     */
    public AddressInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    protected AddressInfo(Parcel in) {
        // Five strings, then two ints; a new field must go into both this constructor and
        // writeToParcel at the same position, or every later field shifts.
        id = in.readString();
        userName = in.readString();
        mobile = in.readString();
        area = in.readString();
        address = in.readString();
        asDefault = in.readInt();
        supportSfAfterPay = in.readInt();
    }

    /**
     * Android finds this through the public static field named CREATOR, so its name and modifiers
     * must stay.
     */
    public static final Creator<AddressInfo> CREATOR = new Creator<AddressInfo>() {
        @Override
        public AddressInfo createFromParcel(Parcel in) {
            return new AddressInfo(in);
        }

        @Override
        public AddressInfo[] newArray(int size) {
            return new AddressInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(userName);
        dest.writeString(mobile);
        dest.writeString(area);
        dest.writeString(address);
        dest.writeInt(asDefault);
        dest.writeInt(supportSfAfterPay);
    }
}
