/*
 * Declares the app's server endpoints for Retrofit, each returning an RxJava Observable of a
 * BaseResult wrapped around the payload. Paths have no leading slash, so they resolve under a base
 * URL that ends in a slash, such as HttpConfig.getServiceHost(). GET calls carry their arguments
 * as query parameters, form posts as url-encoded fields, the image upload as multipart parts, and
 * the order and shop-enrollment posts as raw JSON bodies. List data arrives either wrapped in
 * BaseListResult or as a plain List, depending on the endpoint. No request is sent until the
 * returned Observable is subscribed.
 */
package com.dallavan.app.net;

import com.prirara.BaseListResult;
import com.prirara.BaseResult;
import com.dallavan.app.net.bean.AddressInfo;
import com.dallavan.app.net.bean.Banner;
import com.dallavan.app.net.bean.Bonus;
import com.dallavan.app.net.bean.BusinessInfo;
import com.dallavan.app.net.bean.BusinessPrice;
import com.dallavan.app.net.bean.CarIllegalInfo;
import com.dallavan.app.net.bean.CarInfo;
import com.dallavan.app.net.bean.LicenseInfo;
import com.dallavan.app.net.bean.OrderInfo;
import com.dallavan.app.net.bean.PayParams;
import com.dallavan.app.net.bean.SelfShopInfo;
import com.dallavan.app.net.bean.ServiceShop;
import com.dallavan.app.net.bean.ServiceType;
import com.dallavan.app.net.bean.ShopGoods;
import com.dallavan.app.net.bean.ShopPrice;
import com.dallavan.app.net.bean.UploadFileResult;
import com.dallavan.app.net.bean.UserInfo;
import com.dallavan.app.net.bean.Version;
import com.dallavan.app.net.bean.Vip;
import com.dallavan.app.net.bean.VipOrder;
import com.dallavan.app.net.bean.WithdrawRecord;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface HttpUrlService {
    /*---- 登录 ----*/

    /**
     * 获取短信验证码
     */
    @GET("api/mp/common/getCheckCode")
    Observable<BaseResult<Object>> getMessageCode(@Query("mobile") String mobile);

    /**
     * 获取版本信息
     */
    @POST("api/mp/app/latestVersion")
    Observable<BaseResult<Version>> getAppVersion();

    /**
     * 登录
     */
    @GET("api/mp/app/loginByCheckCode")
    Observable<BaseResult<String>> login(@Query("mobile") String mobile, @Query("checkCode") String code);

    /**
     * 分享成功统计
     */
    @GET("api/mp/user/completeShare")
    Observable<BaseResult<Object>> shareSuccess(@Query("userId") String userId);

    /*---- 安全功能 ----*/

    /**
     * 获取我的车牌列表
     */
    @GET("api/mp/user/car/list")
    Observable<BaseResult<BaseListResult<CarInfo>>> getMyCars(@Query("keyword") String carNo);

    /**
     * 获取车牌类型
     */
    @GET("api/mp/user/car/carTypes")
    Observable<BaseResult<HashMap<String, String>>> getCarTypes();

    /**
     * 添加我的车牌
     */
    @FormUrlEncoded
    @POST("api/mp/user/car/addOrSave")
    Observable<BaseResult<CarInfo>> addOrUpdateCarLicense(@Field("id") String id,
                                                          @Field("carNo") String carNo,
                                                          @Field("carType") String carType,
                                                          @Field("vehicleNo") String vehicleNo,
                                                          @Field("engineNo") String engineNo,
                                                          @Field("registerDate") String registerDate,
                                                          @Field("secureExpireDate") String secureExpireDate,
                                                          @Field("yearCheckExpireDate") String yearCheckExpireDate,
                                                          @Field("seatCount") String seatCount,
                                                          @Field("memo") String memo);

    /**
     * 删除我的车牌
     */
    @GET("api/mp/user/car/delete")
    Observable<BaseResult<String>> deleteCarLicense(@Query("id") String id);

    /**
     * 查询违章记录
     */
    @GET("api/mp/user/car/illegalQuery")
    Observable<BaseResult<CarIllegalInfo>> getCarIllegalRecord(@Query("id") String carNo);

    /**
     * 我的驾驶证信息
     */
    @GET("api/mp/user/driveLicense/unique")
    Observable<BaseResult<LicenseInfo>> getMyLicense();

    /**
     * 保存我的驾驶证信息
     *
     * @param userName              持证人姓名
     * @param driveCardNo           驾驶证号
     * @param driveCardNum          档案编号
     * @param driveCardRegisterDate 初次领证日期
     * @param driveCardExpireDate   有效周期，结束日期
     */
    @FormUrlEncoded
    @POST("api/mp/user/driveLicense/update")
    Observable<BaseResult<LicenseInfo>> saveMyLicense(
            @Field("userName") String userName,
            @Field("driveCardNo") String driveCardNo,
            @Field("driveCardNum") String driveCardNum,
            @Field("driveCardRegisterDate") String driveCardRegisterDate,
            @Field("driveCardExpireDate") String driveCardExpireDate
    );

    /**
     * 上传图片
     */
    @Multipart
    @POST("api/file/upload/multiple")
    Observable<BaseResult<UploadFileResult>> uploadImages(@Part List<MultipartBody.Part> files);

    /*---- 我的 ----*/

    /**
     * 获取用户信息
     */
    @GET("api/mp/user/uerInfo")
    Observable<BaseResult<UserInfo>> getUserInfo();

    /*---- 地址 ----*/

    /**
     * 添加地址
     *
     * @param userName 收件人
     * @param area     所在地区
     */
    @FormUrlEncoded
    @POST("api/mp/user/address/addOrSave")
    Observable<BaseResult<Object>> saveAddress(@Field("id") String id
            , @Field("userName") String userName, @Field("mobile") String mobile
            , @Field("area") String area, @Field("address") String address
            , @Field("asDefault") int asDefault, @Field("supportSfAfterPay") int supportSfAfterPay);

    /**
     * 地址列表
     */
    @GET("api/mp/user/address/list")
    Observable<BaseResult<BaseListResult<AddressInfo>>> getAddressList();

    /**
     * 删除地址
     *
     * @param id 地址 id
     */
    @GET("api/mp/user/address/delete")
    Observable<BaseResult<Object>> deleteAddress(@Query("id") String id);

    /*---- 提现 ----*/

    /**
     * 提现
     *
     * @param userName 银行卡
     * @param money    提现的金额
     */
    @FormUrlEncoded
    @POST("api/mp/user/withdraw/apply")
    Observable<BaseResult<Object>> withdraw(@Field("userName") String userName, @Field("withdrawMoney") String money);

    /**
     * 获取提现记录
     */
    @GET("api/mp/user/withdraw/list")
    Observable<BaseResult<BaseListResult<WithdrawRecord>>> getWithdrawRecord();

    /*---- 首页 ----*/

    /**
     * Banner
     */
    @GET("api/mp/common/bannerList")
    Observable<BaseResult<Banner>> getBanner();

    /*---- 下单 ----*/

    /**
     * 获取业务价格
     */
    @GET("api/mp/order/calcPrice")
    Observable<BaseResult<BusinessPrice>> getBusinessPrice(@Query("orderType") String type,
                                                           @Query("businessCode") String businessCode,
                                                           @Query("finePrice") String finePrice,
                                                           @Query("needExpress") int needExpress,
                                                           @Query("vipId") String vipId
    );

    /**
     * 获取业务信息
     */
    @GET("api/mp/business/unique")
    Observable<BaseResult<BusinessInfo>> getBusinessInfo(@Query("code") String code);

    /**
     * 下单
     */
    @Headers({"Content-Type: application/json;charset=UTF-8"})
    @POST("api/mp/order/common")
    Observable<BaseResult<String>> order(@Body RequestBody body);

    /*---- 订单 ----*/

    /**
     * 订单列表
     */
    @GET("api/mp/user/order/list")
    Observable<BaseResult<BaseListResult<OrderInfo>>> getOrderList(@Query("status") String status,
                                                                   @Query("type") String type);

    /*---- VIP ----*/

    /**
     * VIP列表
     */
    @GET("api/mp/vip/package/list")
    Observable<BaseResult<List<Vip>>> getVipList();

    /**
     * 购买VIP
     */
    @FormUrlEncoded
    @POST("api/mp/user/vip/renew")
    Observable<BaseResult<VipOrder>> buyVip(@Field("vipId") String vipId);

    /*---- 收益 ----*/

    /**
     * 收益列表
     */
    @GET("api/mp/user/profit/list")
    Observable<BaseResult<BaseListResult<Bonus>>> getBonus();

    /*---- 服务 ----*/

    @GET("api/mp/living/store/categories")
    Observable<BaseResult<List<ServiceType>>> getServiceType(@Query("forTab") Integer forTab);

    /**
     * Takes no parameters and returns a bare List of strings rather than a BaseListResult.
     */
    @GET("api/mp/living/store/latestJoinStores")
    Observable<BaseResult<List<String>>> getLastShop();

    /**
     * @param latitude  当前位置纬度
     * @param longitude 当前位置经度
     * @param keyword   匹配名称
     * @param typeId    商户类型
     */
    @GET("api/mp/living/store/page")
    Observable<BaseResult<BaseListResult<ServiceShop>>> getServiceShop(@Query("lat") Double latitude,
                                                                       @Query("lng") Double longitude,
                                                                       @Query("keyword") String keyword,
                                                                       @Query("shopType") String typeId
    );


    /**
     * Goods for one shop arrive as a plain List, unlike getServiceShop, which wraps its result in
     * BaseListResult; a null id drops the shopId query.
     */
    @GET("api/mp/living/store/goods/list")
    Observable<BaseResult<List<ShopGoods>>> getShopGoods(@Query("shopId") String id);


    /**
     * Returns a single ShopGoods, the same model the shop goods list uses, so a list item and its
     * detail share one type.
     */
    @GET("api/mp/living/store/goods/unique")
    Observable<BaseResult<ShopGoods>> getGoodsDetail(@Query("id") String id);

    /**
     * 获取结算价格
     */
    @GET("api/mp/living/store/formPrice")
    Observable<BaseResult<ShopPrice>> getShopPrice();

    /**
     * 获取用户信息和是否入驻信息
     */
    @GET("api/mp/living/store/enrollInfo")
    Observable<BaseResult<SelfShopInfo>> getSelfShopInfo();


    /**
     * Uses ServiceShop, the item type of the getServiceShop list, so one model describes a shop in
     * both the list and the detail call.
     */
    @GET("api/mp/living/store/unique")
    Observable<BaseResult<ServiceShop>> getShopDetail(@Query("id") String id);

    /**
     * Like order(), the fixed Content-Type header declares the body as UTF-8 JSON, so the caller
     * must serialize the shop data into the RequestBody itself; the response payload is a String.
     */
    @Headers({"Content-Type: application/json;charset=UTF-8"})
    @POST("api/mp/living/store/enroll")
    Observable<BaseResult<String>> submitShopInfo(@Body RequestBody body);

    /*---- 支付 ----*/

    @FormUrlEncoded
    @POST("api/mp/order/pay")
    Observable<BaseResult<PayParams>> getPayParams(@Field("id") String orderId, @Field("payWay") String payWay);

}
