/*
 * Turns a JSON payment string into a WeChat PayReq and hands it to the WeChat app. Each gotoPay
 * call creates and registers a new API object, checks the installed WeChat API level, parses
 * payInfo through JsonParser into PayReqData, and copies its fields into the request. Parse or
 * send exceptions are reported to JS as a failure through sendMessage; the payment's final result
 * is not handled here.
 */
package com.tellenor.utils;

import android.app.Activity;
import android.content.Context;

import com.tellenor.ExampleInterface;
import com.tellenor.common.JsonParser;
import com.tellenor.module.PayReqData;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class PayWeixinUtils {
    private Activity mActivity;
    private Context mContext;
    private String payInfo, account;
    private IWXAPI api;
    public ExampleInterface exampleInterface;

    public PayWeixinUtils(Activity activity, Context context, String payInfo,ExampleInterface exampleInterface) {
        mActivity = activity;
        this.payInfo = payInfo;
        mContext = context;
        this.exampleInterface = exampleInterface;
    }

    /**
     * Lets ExampleInterface reuse this instance for a new payment without rebuilding it.
     */
    public void setPayInfo(String payInfo) {
        this.payInfo = payInfo;
    }

    public void gotoPay() {
        api = WXAPIFactory.createWXAPI(mContext, null);
        api.registerApp("YOUR_WECHAT_APP_ID");
        // Below this level the whole block is skipped, so gotoPay returns with no message sent to
        // JS.
        boolean isPaySupported = api.getWXAppSupportAPI() >= 0x22000001;
        if (isPaySupported) {
            try {
                PayReqData payReqData = JsonParser.parseData(payInfo, PayReqData.class);
                PayReq req = new PayReq();
                req.appId = payReqData.getAppId();
                // The merchant id from the JSON fills the partnerId field.
                req.partnerId = payReqData.getMchId();
                req.prepayId = payReqData.getPrepayId();
                req.packageValue = payReqData.getPackageValue();
                req.nonceStr = payReqData.getNonceStr();
                req.timeStamp = payReqData.getTimeStamp();
                req.sign = payReqData.getPaySign();
                Boolean isSuccess = api.sendReq(req);
            } catch (Exception ex) {
                ex.printStackTrace();
                exampleInterface.sendMessage(false,"异常："+ex.getMessage());
            }
        }
    }
}
