/*
 * Car licence record that moves between screens as a Parcelable and is otherwise read-only:
 * thirteen string fields with getters only. Dates, seat count and the three illegal values are all
 * kept as strings, so any date arithmetic or numeric comparison must parse them first and allow
 * for null. The Parcel constructor and writeToParcel both list all thirteen fields in the same
 * order, so a new field has to go into both at the same position, or every later field is read
 * into the wrong place.
 */
package com.dallavan.app.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 行驶证 (car licence); keys match the addOrSave form fields.
 */
public class CarInfo implements Parcelable {

    private String id;
    private String carNo;
    private String carType;
    private String vehicleNo;
    private String engineNo;
    private String registerDate;
    private String secureExpireDate;
    private String yearCheckExpireDate;
    private String seatCount;
    private String memo;
    private String illegalCount;
    private String illegalFine;
    private String illegalScore;

    public String getId() {
        return id;
    }

    public String getCarNo() {
        return carNo;
    }

    public String getCarType() {
        return carType;
    }

    public String getVehicleNo() {
        return vehicleNo;
    }

    public String getEngineNo() {
        return engineNo;
    }

    public String getRegisterDate() {
        return registerDate;
    }

    public String getSecureExpireDate() {
        return secureExpireDate;
    }

    public String getYearCheckExpireDate() {
        return yearCheckExpireDate;
    }

    public String getSeatCount() {
        return seatCount;
    }

    public String getMemo() {
        return memo;
    }

    public String getIllegalCount() {
        return illegalCount;
    }

    public String getIllegalFine() {
        return illegalFine;
    }

    public String getIllegalScore() {
        return illegalScore;
    }

    /**
     * Leaves all thirteen fields null.
     */
    public CarInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    protected CarInfo(Parcel in) {
        // A null field survives the round trip, since Parcel writes and reads null strings as
        // null.
        id = in.readString();
        carNo = in.readString();
        carType = in.readString();
        vehicleNo = in.readString();
        engineNo = in.readString();
        registerDate = in.readString();
        secureExpireDate = in.readString();
        yearCheckExpireDate = in.readString();
        seatCount = in.readString();
        memo = in.readString();
        illegalCount = in.readString();
        illegalFine = in.readString();
        illegalScore = in.readString();
    }

    /**
     * Looked up by Android through the public static field named CREATOR.
     */
    public static final Creator<CarInfo> CREATOR = new Creator<CarInfo>() {
        @Override
        public CarInfo createFromParcel(Parcel in) {
            return new CarInfo(in);
        }

        @Override
        public CarInfo[] newArray(int size) {
            return new CarInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 as no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(carNo);
        dest.writeString(carType);
        dest.writeString(vehicleNo);
        dest.writeString(engineNo);
        dest.writeString(registerDate);
        dest.writeString(secureExpireDate);
        dest.writeString(yearCheckExpireDate);
        dest.writeString(seatCount);
        dest.writeString(memo);
        dest.writeString(illegalCount);
        dest.writeString(illegalFine);
        dest.writeString(illegalScore);
    }
}
