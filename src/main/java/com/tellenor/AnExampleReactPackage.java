/*
 * Supplies React Native with one native module and no JS modules or view managers.
 * createNativeModules builds a new ExampleInterface for the given context and stores it in the
 * public field so other code can reach the module; the field stays null until React has called
 * that method.
 */
package com.tellenor;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers ExampleInterface with React Native and keeps it in rnExampleInterface, so MainActivity
 * can send the WeChat pay result through it.
 */
public class AnExampleReactPackage implements ReactPackage {
    public ExampleInterface rnExampleInterface;

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<NativeModule>();
        // Replaced each time React creates modules, so the field holds the module of the latest
        // context.
        rnExampleInterface = new ExampleInterface(reactContext);
        modules.add(rnExampleInterface);
        return modules;
    }

    @Override
    public List<Class<? extends JavaScriptModule>> createJSModules() {
        return new ArrayList<Class<? extends JavaScriptModule>>();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return new ArrayList<ViewManager>();
    }
}
