package com.tellenor;

import android.app.Application;

/**
 * Application of the React Native pay shell. getInstance is the running application once
 * onCreate has run (MySharePreferenceHelper reads it).
 */
public class MainApplication extends Application {
    private static MainApplication instance;

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
