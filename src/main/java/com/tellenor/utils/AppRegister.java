/*
 * Broadcast receiver that creates a WeChat API object and registers the app id with it on every
 * broadcast it receives, without reading the intent.
 */
package com.tellenor.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        IWXAPI csApi = WXAPIFactory.createWXAPI(context, null);
        csApi.registerApp("YOUR_WECHAT_APP_ID");
    }
}
