/*
 * Runs an Alipay payment off the calling thread and reports the outcome to JavaScript. playBill
 * starts a new thread where PayTask.pay blocks until Alipay returns a result string, then posts
 * that string to mHandler as SDK_PAY_FLAG. The handler parses it with PayResult and maps the
 * status: "9000" is success, while "8000" and every other status are reported as failures with
 * different messages. Each outcome sets isSuccess and calls sendMessage on the owning
 * ExampleInterface.
 */
package com.tellenor.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tellenor.ExampleInterface;
import com.tellenor.alipay.PayResult;

public class PayZhifuBaoUtils {
    public static final int SDK_PAY_FLAG = 1;
    /**
     * The handler shows a toast for this flag, but only SDK_PAY_FLAG is posted by this class.
     */
    public static final int SDK_CHECK_FLAG = 2;
    protected Activity mActivity;
    protected String payInfo;
    public ExampleInterface exampleInterface;
    /**
     * Holds the last reported outcome; false until a result arrives.
     */
    public Boolean isSuccess = false;

    public PayZhifuBaoUtils(Activity activity, String payInfo,ExampleInterface exampleInterface) {
        mActivity = activity;
        this.payInfo = payInfo;
        this.exampleInterface = exampleInterface;
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    /**
                     对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    // TextUtils.equals accepts null, so a null status falls through to the final
                    // failure branch.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        RechargeSuccess("支付宝支付成功");
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // Status "8000" still reports isSuccess false, only with a different
                        // message.
                        RechargeFail("支付结果确认");
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        RechargeFail("支付宝支付失败");
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    Toast.makeText(mActivity, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        }
    };

    private void RechargeSuccess(String msg) {
        isSuccess = true;
        exampleInterface.sendMessage(isSuccess,msg);
    }

    private void RechargeFail(String msg) {
        isSuccess = false;
        exampleInterface.sendMessage(isSuccess,msg);
    }

    public void playBill() {
        try {
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(mActivity);
                    // This call blocks until Alipay finishes, which is why it runs on its own
                    // thread.
                    String result = alipay.pay(payInfo, true);

                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    // Posting to the handler moves the result off the pay thread before it is sent
                    // to JS.
                    mHandler.sendMessage(msg);
                }
            };
            Thread payThread = new Thread(payRunnable);
            // Every playBill call starts a new thread, and nothing stops two payments from running
            // at once.
            payThread.start();
        } catch (Exception e) {
        }
    }
}
