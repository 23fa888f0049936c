/*
 * Central place for the server base address, the page addresses built from it, and the request
 * codes that tag each call. getServiceHost picks the host: a system property named mx.server wins,
 * otherwise IS_TEST_SERVER chooses between the two constants. Every share and QR helper puts that
 * result in front of its path, so they all follow the same switch.
 */
package com.dallavan.app.net;

import java.io.File;

public class HttpConfig {
    private static final String SERVICE_HOST = "https://mp.app.example/";
    private static final String SERVICE_HOST_TEST = "http://192.168.1.105:8001/";
    /**
     * Compile-time constant; with false the production host is used unless the system property
     * overrides it.
     */
    public static final boolean IS_TEST_SERVER = false;

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String USER_PROTOCOL_URL = "http://www.app.example/user-policy.html";// 用户协议
    public static final String PRIVACY_URL = "http://www.app.example/privacy.html";// 隐私政策

    /**
     * File.separator sits on both sides, giving /pic/ on Android, so this can go after a directory
     * path and before a file name without extra separators.
     */
    public static final String DIRECTORY_CAPTURE_SUF = File.separator + "pic" + File.separator;

    public static String getServiceHost() {
        // Both hosts end in a slash, so paths are appended without a leading one.
        return System.getProperty("mx.server", IS_TEST_SERVER ? SERVICE_HOST_TEST : SERVICE_HOST);
    }

    public static String getQRCodeUrl(String userId) {
        // The redirect path is percent-encoded so its slashes stay inside the single redirect
        // parameter; the user id is inserted as given.
        return getServiceHost() + "api/wechat/mp/bindAddress?recUserId=" +
                userId +
                "&redirect=" +
                getServiceHost() + "api%2Fmp%2Fshare%2FbindMobile";
    }

    public static String getAppShareUrl(String userId) {
        return getServiceHost() + "share.html?userId=" + userId;
    }

    public static String getGoodsShareUrl(String id) {
        return getServiceHost() + "merchant_goods.html#/?id=" + id;
    }

    public static String getIllegalSearchShareUrl(String id) {
        // Everything after the hash is a client-side route that the browser does not send to the
        // server; the id rides inside that route as given.
        return getServiceHost() + "#/business/violation-detail?id=" + id;
    }

    /**
     * Codes tag each request so that shared callbacks can tell responses apart; each value here is
     * distinct, so one switch on requestCode can route every response.
     */
    public static class RequestCode {
        public static final int CODE_GET_MESSAGE_CODE = 2;//获取验证码
        public static final int CODE_LOGIN_WITH_CODE = 3;//根据验证码登录
        public static final int CODE_BANNER = 16;//获取Banner
        public static final int CODE_USER_INFO = 49;//个人中心用户信息
        public static final int CODE_ORDER = 66;//下单
        public static final int CODE_VIP = 67;//购买VIP

        public static final int CODE_ORDER_LIST = 97;//订单列表

        public static final int CODE_UPLOAD_IMAGE = 65;
        public static final int CODE_BIND_MOBILE = 81;
        public static final int CODE_BIND_WECHAT = 82;
        public static final int CODE_WX_TOKEN = 83;
        public static final int CODE_WX_INFO = 84;
        public static final int CODE_VIP_LIST = 145;//VIP列表
        public static final int CODE_PAY_PARAMS = 353;//支付

        public static final int CODE_SAVE_MY_LICENSE = 130; //保存驾驶证
        public static final int CODE_MY_LICENSE = 129; //我的驾驶证

        public static final int CODE_MY_CAR = 113;//和我相关的车牌列表
        public static final int CODE_CAR_TYPES = 114;//车牌号类型
        public static final int CODE_CAR_TYPES_FOR_FIELD = 116;//车牌号类型
        public static final int CODE_ADD_CAR_LICENSE = 115;//添加我的车牌
        public static final int CODE_DELETE_CAR_LICENSE = 117;//删除我的车牌
        public static final int CODE_CAR_ILLEGAL_RECORD = 118;//查询车辆违章

        public static final int CODE_BUSINESS_INFO = 34;//代办业务信息
        public static final int CODE_BUSINESS_PRICE = 33;//代办业务价格

        public static final int CODE_BONUS_LIST = 257;//奖励列表
        public static final int CODE_WITHDRAW = 274;//提现
        public static final int CODE_WITHDRAW_LIST = 273;//提现记录

        public static final int CODE_ADDRESS_ADD_OR_MODIFY = 290;// 添加或者更新地址
        public static final int CODE_ADDRESS_LIST = 289;// 地址列表
        public static final int CODE_ADDRESS_DELETE = 291;// 删除地址

        public static final int CODE_SHARE_SUCCESS = 305;

        public static final int CODE_SERVICE_TYPE = 321;// 同城服务类型
        public static final int CODE_SERVICE_LAST_SHOP = 322;
        public static final int CODE_SERVICE_SHOP = 323;
        public static final int CODE_SERVICE_SHOP_GOODS = 324;
        public static final int CODE_SERVICE_SHOP_PRICE = 325;
        public static final int CODE_SELF_SHOP_INFO = 326;
        public static final int CODE_SHOP_DETAIL = 327;
        public static final int CODE_GOODS_DETAIL = 328;
        public static final int CODE_APP_VERSION = 337;
    }
}
