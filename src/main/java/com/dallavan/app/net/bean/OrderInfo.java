/*
 * Describes one order as returned by the server and carries it between Android components as a
 * Parcelable. Most fields are plain strings or int codes with getters and setters, and prices and
 * times stay as text for callers to parse. getDisplayOrderStatus turns the status code into a
 * label, while isVipOrder and hasDeliverInfo read vipType and expressStatus as flags. The Parcel
 * constructor and writeToParcel move every field in one fixed sequence that does not follow
 * declaration order, and the two must stay in step whenever a field is added, removed or moved.
 */
package com.dallavan.app.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 订单信息
 */
public class OrderInfo implements Parcelable {

    /**
     * Held as text with no format check; it is the first value in the parcel sequence.
     */
    private String id;
    /**
     * 下单时间
     * 示例 2021/12/13 21:11:23:423
     */
    private String createTime;
    private String updateTime;
    /**
     * An int, so a value that is never set stays 0; nothing in this class branches on it.
     */
    private int delFlag;
    /**
     * 推广人VIP到期时间
     */
    private String afterVipExpireDate;
    /**
     * 推广人VIP到期时间
     */
    private String beforeVipExpireDate;
    /**
     * 业务代码 1--代办，2--进京证，3--处罚绑定，4--逾期代办，5--过户登记
     */
    private int businessCode;
    private String businessId;
    private String businessName;
    private String carNo;
    /**
     * 逾期费用
     */
    private String delayPrice;
    private String finePrice;
    private String headImageUrl;
    private String illegalNo;
    private String mobile;
    private String nickname;
    private String orderNo;
    /**
     * Like the other price fields, kept as the text received, so convert it to a number before any
     * arithmetic and expect null when it is unset.
     */
    private String orderPrice;
    private String payNo;
    /**
     * 支付状态  0--未支付，1--已支付
     */
    private int payStatus;
    /**
     * The four recUser money and rate values are stored as unparsed strings, so callers convert
     * them before computing with them.
     */
    private String recUserCommissionMoney;
    private String recUserCommissionRate;
    private String recUserDiscountMoney;
    private String recUserDiscountRate;
    private String recUserId;
    private String servicePrice;
    /**
     * 订单状态:0--未付款,1--审核中,2--日常办理，3--待反馈,9--超时,8--退款中（退款）
     */
    private int status;
    /**
     * vip_pkg套餐   NEWNAME
     */
    private String succeedPkgName;
    /**
     * 标记
     */
    private String sysMemo;
    /**
     * A raw int code kept apart from businessCode and status; this class only copies it through
     * the parcel and its accessors.
     */
    private int type;
    private String userId;
    private String userMemo;
    private String userName;
    private String vehicleNo;
    /**
     * VIP类型 1月  2季 3年
     */
    private int vipType;
    /**
     * 地址
     */
    private String address;
    /**
     * 进京证签发地
     */
    private String carSignCity;
    /**
     * Both image lists may be null. A parcel round trip returns null as null and a list as a new
     * ArrayList holding the same strings.
     */
    private List<String> feedBackImages;
    private List<String> illegalImages;
    /**
     * 查询配套--1：是，2：否
     */
    private int supportSfAfterPay;
    /**
     * 逾期时间：yyyy-MM-dd HH:mm:ss
     */
    private String expiredPayTime;
    /**
     * 逾期时间时间戳
     */
    private String expiredPayTimeMillis;
    /**
     * 快递费
     */
    private String expressPrice;
    /**
     * 地址
     */
    private String expressAddress;
    /**
     * 寄件快递公司
     */
    private String expressCompany;
    /**
     * 寄件快递单号
     */
    private String expressNo;
    /**
     * 快递状态：0：未填写寄件信息，1：寄件中，2：已寄件，3：已取件/已签收
     */
    private int expressStatus;
    /**
     * 上次寄件时间
     */
    private String expressSendTime;
    /**
     * 上次寄件用户名
     */
    private String expressUserName;
    /**
     * 上次寄件手机号码
     */
    private String expressUserMobile;
    /**
     * 发动机号
     */
    private String engineNo;
    /**
     * 证件库截止时间
     */
    private String dueTime;

    /**
     * 显示状态
     */
    public String getDisplayOrderStatus() {
        // Starting from the fallback label means any code without a case, such as 5, 6, 7 or a
        // negative value, returns "未知状态".
        String str = "未知状态";
        switch (getStatus()) {
            case 0:
                str = "待付款";
                break;
            case 1:
                str = "审核中";
                break;
            case 2:
                str = "办理中";
                break;
            case 3:
                str = "待反馈";
                break;
            // Code 4 has a label here as well, so a new status code needs a case added in this
            // switch or it shows the fallback.
            case 4:
                str = "已完成";
                break;
            case 8:
                str = "已退款";
                break;
            case 9:
                str = "已超时";
                break;
        }
        return str;
    }

    /**
     * Plain accessors follow. None of them validate or convert, so a value that the switch or the
     * flag methods do not expect is accepted without complaint.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public int getDelFlag() {
        return delFlag;
    }

    public void setDelFlag(int delFlag) {
        this.delFlag = delFlag;
    }

    public String getAfterVipExpireDate() {
        return afterVipExpireDate;
    }

    public void setAfterVipExpireDate(String afterVipExpireDate) {
        this.afterVipExpireDate = afterVipExpireDate;
    }

    public String getBeforeVipExpireDate() {
        return beforeVipExpireDate;
    }

    public void setBeforeVipExpireDate(String beforeVipExpireDate) {
        this.beforeVipExpireDate = beforeVipExpireDate;
    }

    public int getBusinessCode() {
        return businessCode;
    }

    public void setBusinessCode(int businessCode) {
        this.businessCode = businessCode;
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getCarNo() {
        return carNo;
    }

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }

    public String getDelayPrice() {
        return delayPrice;
    }

    public void setDelayPrice(String delayPrice) {
        this.delayPrice = delayPrice;
    }

    public String getDueTime() {
        return dueTime;
    }

    public void setDueTime(String dueTime) {
        this.dueTime = dueTime;
    }

    public String getEngineNo() {
        return engineNo;
    }

    public void setEngineNo(String engineNo) {
        this.engineNo = engineNo;
    }

    public String getFinePrice() {
        return finePrice;
    }

    public void setFinePrice(String finePrice) {
        this.finePrice = finePrice;
    }

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public void setHeadImageUrl(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }

    /**
     * Returns the stored list itself, not a copy, so edits by the caller change this order.
     */
    public List<String> getIllegalImages() {
        return illegalImages;
    }

    /**
     * Keeps the caller's list reference, so later edits to that list show up in this order and in
     * anything parcelled from it.
     */
    public void setIllegalImages(List<String> illegalImages) {
        this.illegalImages = illegalImages;
    }

    public String getIllegalNo() {
        return illegalNo;
    }

    public void setIllegalNo(String illegalNo) {
        this.illegalNo = illegalNo;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOrderPrice() {
        return orderPrice;
    }

    public void setOrderPrice(String orderPrice) {
        this.orderPrice = orderPrice;
    }

    public String getPayNo() {
        return payNo;
    }

    public void setPayNo(String payNo) {
        this.payNo = payNo;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public String getRecUserCommissionMoney() {
        return recUserCommissionMoney;
    }

    public void setRecUserCommissionMoney(String recUserCommissionMoney) {
        this.recUserCommissionMoney = recUserCommissionMoney;
    }

    public String getRecUserCommissionRate() {
        return recUserCommissionRate;
    }

    public void setRecUserCommissionRate(String recUserCommissionRate) {
        this.recUserCommissionRate = recUserCommissionRate;
    }

    public String getRecUserDiscountMoney() {
        return recUserDiscountMoney;
    }

    public void setRecUserDiscountMoney(String recUserDiscountMoney) {
        this.recUserDiscountMoney = recUserDiscountMoney;
    }

    public String getRecUserDiscountRate() {
        return recUserDiscountRate;
    }

    public void setRecUserDiscountRate(String recUserDiscountRate) {
        this.recUserDiscountRate = recUserDiscountRate;
    }

    public String getRecUserId() {
        return recUserId;
    }

    public void setRecUserId(String recUserId) {
        this.recUserId = recUserId;
    }

    public String getServicePrice() {
        return servicePrice;
    }

    public void setServicePrice(String servicePrice) {
        this.servicePrice = servicePrice;
    }

    /**
     * Feeds getDisplayOrderStatus; the setter accepts any int, and a code with no case shows the
     * fallback label.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSucceedPkgName() {
        return succeedPkgName;
    }

    public void setSucceedPkgName(String succeedPkgName) {
        this.succeedPkgName = succeedPkgName;
    }

    public String getSysMemo() {
        return sysMemo;
    }

    public void setSysMemo(String sysMemo) {
        this.sysMemo = sysMemo;
    }

    public List<String> getFeedBackImages() {
        return feedBackImages;
    }

    public void setFeedBackImages(List<String> feedBackImages) {
        this.feedBackImages = feedBackImages;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserMemo() {
        return userMemo;
    }

    public void setUserMemo(String userMemo) {
        this.userMemo = userMemo;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getVehicleNo() {
        return vehicleNo;
    }

    public void setVehicleNo(String vehicleNo) {
        this.vehicleNo = vehicleNo;
    }

    /**
     * vipType drives isVipOrder, and only the value 1 makes that method return true.
     */
    public int getVipType() {
        return vipType;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCarSignCity() {
        return carSignCity;
    }

    public void setCarSignCity(String carSignCity) {
        this.carSignCity = carSignCity;
    }

    public int getSupportSfAfterPay() {
        return supportSfAfterPay;
    }

    public void setSupportSfAfterPay(int supportSfAfterPay) {
        this.supportSfAfterPay = supportSfAfterPay;
    }

    public String getExpiredPayTime() {
        return expiredPayTime;
    }

    public void setExpiredPayTime(String expiredPayTime) {
        this.expiredPayTime = expiredPayTime;
    }

    /**
     * The millisecond time is held as text, so parse it, for example with Long.parseLong, before
     * comparing it with the clock, and expect null when it is unset.
     */
    public String getExpiredPayTimeMillis() {
        return expiredPayTimeMillis;
    }

    public void setExpiredPayTimeMillis(String expiredPayTimeMillis) {
        this.expiredPayTimeMillis = expiredPayTimeMillis;
    }

    public String getExpressPrice() {
        return expressPrice;
    }

    public void setExpressPrice(String expressPrice) {
        this.expressPrice = expressPrice;
    }

    public String getExpressAddress() {
        return expressAddress;
    }

    public void setExpressAddress(String expressAddress) {
        this.expressAddress = expressAddress;
    }

    public String getExpressCompany() {
        return expressCompany;
    }

    public void setExpressCompany(String expressCompany) {
        this.expressCompany = expressCompany;
    }

    public String getExpressNo() {
        return expressNo;
    }

    public void setExpressNo(String expressNo) {
        this.expressNo = expressNo;
    }

    /**
     * Any value above 0 makes hasDeliverInfo return true.
     */
    public int getExpressStatus() {
        return expressStatus;
    }

    public void setExpressStatus(int expressStatus) {
        this.expressStatus = expressStatus;
    }

    public String getExpressSendTime() {
        return expressSendTime;
    }

    public void setExpressSendTime(String expressSendTime) {
        this.expressSendTime = expressSendTime;
    }

    public String getExpressUserName() {
        return expressUserName;
    }

    public void setExpressUserName(String expressUserName) {
        this.expressUserName = expressUserName;
    }

    public String getExpressUserMobile() {
        return expressUserMobile;
    }

    public void setExpressUserMobile(String expressUserMobile) {
        this.expressUserMobile = expressUserMobile;
    }

    /**
     * True only for vipType 1, so orders with vipType 2 or 3, and an unset 0, all return false.
     */
    public boolean isVipOrder() {
        return getVipType() == 1;
    }

    /**
     * Rebuilds an order by reading values in exactly the order writeToParcel wrote them. A Parcel
     * has no field names, so one read out of place shifts every later value and can send an int
     * slot to a string read.
     */
    protected OrderInfo(Parcel in) {
        id = in.readString();
        createTime = in.readString();
        updateTime = in.readString();
        delFlag = in.readInt();
        afterVipExpireDate = in.readString();
        beforeVipExpireDate = in.readString();
        businessCode = in.readInt();
        businessId = in.readString();
        businessName = in.readString();
        carNo = in.readString();
        delayPrice = in.readString();
        finePrice = in.readString();
        headImageUrl = in.readString();
        // The image list sits between headImageUrl and illegalNo in the stream, not where the
        // field is declared; moving this read without the matching write corrupts everything after
        // it.
        illegalImages = in.createStringArrayList();
        illegalNo = in.readString();
        mobile = in.readString();
        nickname = in.readString();
        orderNo = in.readString();
        orderPrice = in.readString();
        payNo = in.readString();
        payStatus = in.readInt();
        recUserCommissionMoney = in.readString();
        recUserCommissionRate = in.readString();
        recUserDiscountMoney = in.readString();
        recUserDiscountRate = in.readString();
        recUserId = in.readString();
        servicePrice = in.readString();
        status = in.readInt();
        succeedPkgName = in.readString();
        sysMemo = in.readString();
        // feedBackImages likewise sits right after sysMemo and before type, and must match the
        // write at the same position.
        feedBackImages = in.createStringArrayList();
        type = in.readInt();
        userId = in.readString();
        userMemo = in.readString();
        userName = in.readString();
        vehicleNo = in.readString();
        vipType = in.readInt();
        address = in.readString();
        carSignCity = in.readString();
        supportSfAfterPay = in.readInt();
        expiredPayTime = in.readString();
        expiredPayTimeMillis = in.readString();
        expressPrice = in.readString();
        expressAddress = in.readString();
        expressCompany = in.readString();
        expressNo = in.readString();
        expressStatus = in.readInt();
        expressSendTime = in.readString();
        expressUserName = in.readString();
        expressUserMobile = in.readString();
        // engineNo and dueTime are the last two values, so a new field is easiest added after
        // dueTime in both this constructor and writeToParcel.
        engineNo = in.readString();
        dueTime = in.readString();
    }

    /**
     * Android finds this static field by the name CREATOR when rebuilding orders. createFromParcel
     * delegates to the protected constructor, and newArray only allocates an empty array of the
     * requested size.
     */
    public static final Creator<OrderInfo> CREATOR = new Creator<OrderInfo>() {
        @Override
        public OrderInfo createFromParcel(Parcel in) {
            return new OrderInfo(in);
        }

        @Override
        public OrderInfo[] newArray(int size) {
            return new OrderInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the flattened form holds no file descriptors; every value written is a string, a
        // string list or an int.
        return 0;
    }

    /**
     * Writes every field in the fixed sequence that the Parcel constructor reads back, and flags
     * is ignored. Null strings and lists are allowed here because writeString and writeStringList
     * encode null, and the matching reads return null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(createTime);
        dest.writeString(updateTime);
        dest.writeInt(delFlag);
        dest.writeString(afterVipExpireDate);
        dest.writeString(beforeVipExpireDate);
        dest.writeInt(businessCode);
        dest.writeString(businessId);
        dest.writeString(businessName);
        dest.writeString(carNo);
        dest.writeString(delayPrice);
        dest.writeString(finePrice);
        dest.writeString(headImageUrl);
        dest.writeStringList(illegalImages);
        dest.writeString(illegalNo);
        dest.writeString(mobile);
        dest.writeString(nickname);
        dest.writeString(orderNo);
        dest.writeString(orderPrice);
        dest.writeString(payNo);
        dest.writeInt(payStatus);
        dest.writeString(recUserCommissionMoney);
        dest.writeString(recUserCommissionRate);
        dest.writeString(recUserDiscountMoney);
        dest.writeString(recUserDiscountRate);
        dest.writeString(recUserId);
        dest.writeString(servicePrice);
        dest.writeInt(status);
        dest.writeString(succeedPkgName);
        dest.writeString(sysMemo);
        dest.writeStringList(feedBackImages);
        dest.writeInt(type);
        dest.writeString(userId);
        dest.writeString(userMemo);
        dest.writeString(userName);
        dest.writeString(vehicleNo);
        // Each int write pairs with an int read at the same position, so changing a field's type
        // from int to String means changing both sides together.
        dest.writeInt(vipType);
        dest.writeString(address);
        dest.writeString(carSignCity);
        dest.writeInt(supportSfAfterPay);
        dest.writeString(expiredPayTime);
        dest.writeString(expiredPayTimeMillis);
        dest.writeString(expressPrice);
        dest.writeString(expressAddress);
        dest.writeString(expressCompany);
        dest.writeString(expressNo);
        dest.writeInt(expressStatus);
        dest.writeString(expressSendTime);
        dest.writeString(expressUserName);
        dest.writeString(expressUserMobile);
        dest.writeString(engineNo);
        dest.writeString(dueTime);
    }

    /**
     * Any positive expressStatus counts as having delivery details: with the field's listed codes,
     * 1, 2 and 3 give true, while 0, also the default, gives false.
     */
    public boolean hasDeliverInfo() {
        return expressStatus > 0;
    }
}
