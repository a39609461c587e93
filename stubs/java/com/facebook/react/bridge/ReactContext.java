package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * Stand-in for React Native's ReactContext: the modules' context, with the current activity and
 * the JS modules. The only JS module is DeviceEventManagerModule.RCTDeviceEventEmitter, whose events
 * are recorded in DeviceEventManagerModule.EMITTED instead of reaching JS.
 */
public class ReactContext extends ContextWrapper {
	private Activity mCurrentActivity;

	public ReactContext(Context base) {
		super(base);
	}

	public void setCurrentActivity(Activity activity) {
		mCurrentActivity = activity;
	}

	public Activity getCurrentActivity() {
		return mCurrentActivity;
	}

	public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
		if (jsInterface == DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
			return jsInterface.cast(DeviceEventManagerModule.RECORDER);
		}
		throw new IllegalArgumentException("no JS module " + jsInterface.getName());
	}
}
