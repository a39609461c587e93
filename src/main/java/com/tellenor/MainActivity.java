/*
 * Hosts the React Native app, registers the packages, and relays stored WeChat payment results to
 * JavaScript. getPackages keeps the custom package in a field so that onResume can reach its
 * module. On each resume, if the stored WeChat flag is set, the stored success value and message
 * are sent to JS and all three values are reset. exit implements press-twice-to-quit: the first
 * call shows a toast and opens a two-second window, and a second call inside it ends the process.
 */
package com.tellenor;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.tellenor.helper.MySharePreferenceHelper;
import com.rnfs.RNFSPackage;

import java.util.Arrays;
import java.util.List;

public class MainActivity extends ReactActivity {

    private AnExampleReactPackage anExampleReactPackage;
    /**
     * True only during the two-second window after the first exit press.
     */
    private Boolean isExit = false;

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The delayed message closes the exit window, so a later press starts over with the
            // toast.
            isExit = false;
        }
    };

    /**
     * Returns the name of the main component registered from JavaScript.
     * This is used to schedule rendering of the component.
     */
    @Override
    protected String getMainComponentName() {
        return "TelleNor";
    }

    @Override
    protected boolean getUseDeveloperSupport() {
        return false;
    }

    @Override
    protected List<ReactPackage> getPackages() {
        // onResume dereferences this field, so it relies on getPackages having run first.
        anExampleReactPackage = new AnExampleReactPackage();
        return Arrays.asList(
                new MainReactPackage(),
                new RNFSPackage(),
                anExampleReactPackage
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (MySharePreferenceHelper.getIsWeiXinPay()) {
            anExampleReactPackage.rnExampleInterface.sendMessage(MySharePreferenceHelper.getIsSuccess(), MySharePreferenceHelper.getMsg());
            // Clearing the values keeps the same result from being sent again on the next resume.
            MySharePreferenceHelper.setIsWeiXinPay(false);
            MySharePreferenceHelper.setIsSuccess(false);
            MySharePreferenceHelper.setMsg("");
        }
    }

    public void exit() {
        if (!isExit) {
            Toast.makeText(this, "再按一次,退出程序", Toast.LENGTH_SHORT).show();
            isExit = true;
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            finish();
            // finish alone would leave the process running, so the process is also ended.
            System.exit(0);
        }
    }
}
