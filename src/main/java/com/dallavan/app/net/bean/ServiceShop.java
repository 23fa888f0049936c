/*
 * Shop record passed between screens as a Parcelable and read through getters only. Thirteen
 * strings and one string list go through the Parcel in a fixed order: the list is written with
 * writeStringList and read with createStringArrayList at the same position, between lng and
 * joinDate, so the read and write sequences must keep matching positions. SelfShopInfo.Shop
 * extends this class without adding fields.
 */
package com.dallavan.app.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 门店 (shop); lat and lng stay strings, as the map dialogs take them.
 */
public class ServiceShop implements Parcelable {

    private String id;
    private String shopName;
    private String linkUser;
    private String linkMobile;
    private String shopAddress;
    private String shopType;
    private String shopTypeName;
    private String shopLogo;
    private String shopDesc;
    /**
     * Kept as strings; parse them before numeric use and allow for null.
     */
    private String lat;
    private String lng;
    private List<String> shopImages;
    private String joinDate;
    /**
     * Taken as received; nothing here computes it.
     */
    private String distanceFromMe;

    public String getId() {
        return id;
    }

    public String getShopName() {
        return shopName;
    }

    public String getLinkUser() {
        return linkUser;
    }

    public String getLinkMobile() {
        return linkMobile;
    }

    public String getShopAddress() {
        return shopAddress;
    }

    public String getShopType() {
        return shopType;
    }

    public String getShopTypeName() {
        return shopTypeName;
    }

    public String getShopLogo() {
        return shopLogo;
    }

    public String getShopDesc() {
        return shopDesc;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public List<String> getShopImages() {
        return shopImages;
    }

    public String getJoinDate() {
        return joinDate;
    }

    public String getDistanceFromMe() {
        return distanceFromMe;
    }

    /**
     * Leaves every field null, including shopImages.
     */
    public ServiceShop() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    protected ServiceShop(Parcel in) {
        id = in.readString();
        shopName = in.readString();
        linkUser = in.readString();
        linkMobile = in.readString();
        shopAddress = in.readString();
        shopType = in.readString();
        shopTypeName = in.readString();
        shopLogo = in.readString();
        shopDesc = in.readString();
        lat = in.readString();
        lng = in.readString();
        // A null list stays null, because createStringArrayList returns null for what
        // writeStringList wrote from a null list.
        shopImages = in.createStringArrayList();
        joinDate = in.readString();
        distanceFromMe = in.readString();
    }

    /**
     * Android finds this through the public static field named CREATOR.
     */
    public static final Creator<ServiceShop> CREATOR = new Creator<ServiceShop>() {
        @Override
        public ServiceShop createFromParcel(Parcel in) {
            return new ServiceShop(in);
        }

        @Override
        public ServiceShop[] newArray(int size) {
            return new ServiceShop[size];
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
        dest.writeString(shopName);
        dest.writeString(linkUser);
        dest.writeString(linkMobile);
        dest.writeString(shopAddress);
        dest.writeString(shopType);
        dest.writeString(shopTypeName);
        dest.writeString(shopLogo);
        dest.writeString(shopDesc);
        dest.writeString(lat);
        dest.writeString(lng);
        dest.writeStringList(shopImages);
        dest.writeString(joinDate);
        dest.writeString(distanceFromMe);
    }
}
