/*
 * Receives WeChat's payment result, forwards it to the pay result screen, then closes. Both
 * onCreate and onNewIntent pass the incoming intent to the SDK, which calls back onReq or onResp
 * on this activity.
 */
package com.dallavan.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dallavan.app.activity.pay.PayResultActivity;
import com.dallavan.app.net.HttpConfig;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Only a response that WeChat itself delivers through handleIntent reaches onResp.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, HttpConfig.APP_ID);
        // An intent the SDK can't handle closes the activity at once, since no callback will
        // follow.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest result when this instance is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // ERR_OK maps to success; any other code, a user cancel included, shows as failed.
            PayResultActivity.open(this, resp.errCode == BaseResp.ErrCode.ERR_OK
                    ? PayResultActivity.STATUS_PAY_SUCCESS : PayResultActivity.STATUS_PAY_FAILED);
        }
        // Every response closes the activity, whether it is a payment or not.
        finish();
    }
}
