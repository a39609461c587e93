/*
 * Receives WeChat's payment callback and passes the outcome on through MySharePreferenceHelper
 * instead of returning it directly. onCreate and onNewIntent hand the intent to the WeChat API and
 * close when it is not handled; onResp writes a pay flag, a success flag and a message for pay
 * responses only, then closes.
 */
package com.tellenor.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tellenor.helper.MySharePreferenceHelper;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat's pay callback. It stores the result for MainActivity.onResume, which forwards it to JS,
 * and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.i("debug", "WXPayEntryActivity errCode=" + resp.errCode);
        // Only pay responses are recorded; any other response type just closes the activity.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Only errCode 0 counts as paid; cancel and errors are both stored as failure.
            boolean isSuccess = resp.errCode == 0;
            MySharePreferenceHelper.setIsWeiXinPay(true);
            MySharePreferenceHelper.setIsSuccess(isSuccess);
            MySharePreferenceHelper.setMsg(isSuccess ? "微信支付成功" : "微信支付失败");
        }
        finish();
    }
}
