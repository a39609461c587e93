/*
 * Static store for one WeChat payment result in a private preferences file: a pending flag, a
 * success value and a message. All fields are set when the class loads, from
 * MainApplication.getInstance(), so that instance must exist before first use. Every setter goes
 * through one shared editor and applies at once; getters default to false and "" when a key is
 * absent.
 */
package com.tellenor.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellenor.MainApplication;

public class MySharePreferenceHelper {
    private static final String USER_PREFERENCE_NAME = "preference.xml";
    private static final MainApplication CONTEXT = MainApplication.getInstance();
    private static String ISSUCCESS = "isSuccess";
    private static String MSG = "msg";
    private static String ISWXPAY = "isWeiXinPay";
    private static final SharedPreferences PREFERENCES = CONTEXT.getSharedPreferences(USER_PREFERENCE_NAME, Context.MODE_PRIVATE);
    /**
     * One editor is reused for all writes, and each put is applied right away, so writes do not
     * pile up uncommitted.
     */
    private static final SharedPreferences.Editor EDITOR = PREFERENCES.edit();

    private static void setString(String key,String value){
        EDITOR.putString(key,value);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getter right after sees the new value.
        EDITOR.apply();
    }

    private static void setInt(String key,int value){
        EDITOR.putInt(key,value);
        EDITOR.apply();
    }

    private static void setBoolean(String key,Boolean value){
        EDITOR.putBoolean(key,value);
        EDITOR.apply();
    }

    public static void setIsSuccess(Boolean isSuccess){
        setBoolean(ISSUCCESS,isSuccess);
    }

    public static Boolean getIsSuccess(){
        return PREFERENCES.getBoolean(ISSUCCESS,false);
    }

    public static void setMsg(String msg){
        setString(MSG,msg);
    }

    public static String getMsg(){
        return PREFERENCES.getString(MSG,"");
    }

    public static void setIsWeiXinPay(Boolean isWeiXinPay){
        setBoolean(ISWXPAY,isWeiXinPay);
    }

    public static Boolean getIsWeiXinPay(){
        return PREFERENCES.getBoolean(ISWXPAY,false);
    }
}
