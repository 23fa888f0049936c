/*
 * Hands a server-prepared payment to the WeChat app: it registers the app id, copies each signed
 * field from PayParams into a PayReq and sends it. The outcome does not come back from this call
 * but later, through WXPayEntryActivity.onResp.
 */
package com.dallavan.app.utils;

import android.app.Activity;

import com.dallavan.app.net.HttpConfig;
import com.dallavan.app.net.bean.PayParams;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class PayUtils {

    public static void payWithWeChat(Activity activity, PayParams params) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, HttpConfig.APP_ID);
        api.registerApp(HttpConfig.APP_ID);
        PayReq req = new PayReq();
        req.appId = params.getAppId();
        req.partnerId = params.getPartnerId();
        req.prepayId = params.getPrepayId();
        req.packageValue = params.getPackageValue();
        req.nonceStr = params.getNonceStr();
        req.timeStamp = params.getTimeStamp();
        req.sign = params.getSign();
        api.sendReq(req);
    }
}
