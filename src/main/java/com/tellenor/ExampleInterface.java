/*
 * Exposes a React Native native module that starts payments and passes their outcome back to
 * JavaScript. HandleMessage chooses a path from the trimmed type string: "alipay" builds a new
 * PayZhifuBaoUtils on every call, while "wechat" creates one PayWeixinUtils and afterwards only
 * swaps its payment info. The payment helpers and MainActivity report results through sendMessage,
 * which emits a JSON-shaped string on the "AndroidToRNMessage" event. HandleExit forwards to
 * MainActivity's press-twice exit.
 */
package com.tellenor;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.tellenor.utils.PayWeixinUtils;
import com.tellenor.utils.PayZhifuBaoUtils;

public class ExampleInterface extends ReactContextBaseJavaModule {
    ReactApplicationContext aContext;

    //注意这里的构造方法，只需要加上ReactApplicationContext
    public ExampleInterface(ReactApplicationContext reactContext) {
        super(reactContext);
        aContext = reactContext;
    }

    @Override
    public String getName() {
        // JavaScript finds this module under this exact name, so renaming it breaks every JS
        // caller.
        return "ExampleInterface";
    }
    public PayZhifuBaoUtils payZhifuBaoUtils = null;
    public PayWeixinUtils payWeixinUtils;
    private String type;
    //对外提供的接口，支付方式与支付信息
    @ReactMethod
    public void HandleMessage(String type, String payInfo) {
        try {
            this.type = type;
            //支付宝
            if (type != null && type.trim().equals("alipay")) {
                payZhifuBaoUtils = new PayZhifuBaoUtils(getCurrentActivity(), payInfo,this);
                payZhifuBaoUtils.playBill();
            } else if (type != null && type.trim().equals("wechat")) {
                //微信
                if (null != payWeixinUtils) {
                    payWeixinUtils.setPayInfo(payInfo);
                    payWeixinUtils.gotoPay();
                } else {
                    // The current activity is passed both as the Activity and as the Context the
                    // WeChat API is created with.
                    payWeixinUtils = new PayWeixinUtils(getCurrentActivity(), getCurrentActivity(), payInfo,this);
                    payWeixinUtils.gotoPay();
                }
            }
        } catch (Exception ex) {
            //在这里把回调的信息传递给RN
            aContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("AndroidToRNMessage", "异常：" + ex.getMessage());
        }
    }

    /**
     * The current activity must be a MainActivity, or the cast throws.
     */
    @ReactMethod
    public void HandleExit() {
        ((MainActivity) getCurrentActivity()).exit();
    }


    public void sendMessage(Boolean isSuccess, String msg){
        try {
            // success is written as a quoted string, so true gives {"success":"true","msg":"..."},
            // and msg is inserted as is.
            String returnStr = "{\"success\":\"" + isSuccess + "\",\"msg\":\"" + msg + "\"}";
            aContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("AndroidToRNMessage", returnStr);
        } catch (Exception ex) {
        }
    }
}
