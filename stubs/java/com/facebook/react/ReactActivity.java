package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for React Native's ReactActivity (RN 0.20-0.28 contract). No JS runs: onCreate builds a
 * ReactApplicationContext, asks every package of getPackages() for its native modules and keeps
 * them (getNativeModules, getNativeModule(name)) so a test or runner can call them as JS would; the
 * screen is a plain View. The activity is the modules' current activity while it is alive.
 */
public abstract class ReactActivity extends Activity {
	private ReactApplicationContext mReactContext;
	private final List<NativeModule> mModules = new ArrayList<NativeModule>();

	protected abstract String getMainComponentName();

	protected abstract boolean getUseDeveloperSupport();

	protected abstract List<ReactPackage> getPackages();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mReactContext = new ReactApplicationContext(this);
		mReactContext.setCurrentActivity(this);
		for (ReactPackage reactPackage : getPackages()) {
			mModules.addAll(reactPackage.createNativeModules(mReactContext));
		}
		Log.i("debug", "ReactActivity " + getMainComponentName() + " modules " + mModules.size());
		setContentView(new View(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		mReactContext.setCurrentActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mReactContext.setCurrentActivity(null);
	}

	/** The native modules the packages made, in package order. */
	public List<NativeModule> getNativeModules() {
		return mModules;
	}

	/** The module whose getName() is name, or null. */
	public NativeModule getNativeModule(String name) {
		for (NativeModule module : mModules) {
			if (module.getName().equals(name)) {
				return module;
			}
		}
		return null;
	}
}
