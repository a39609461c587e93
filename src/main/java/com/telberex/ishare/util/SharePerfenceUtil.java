/*
 * Stores the chosen province, city and district and reads them back. Each value lives in its own
 * private SharedPreferences file under one key. Setters write synchronously with commit, and
 * getters return null until the matching setter has run.
 */
package com.telberex.ishare.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 获取个人信息地址三级联动
 *
 */

public class SharePerfenceUtil {

    public static void setProvince(Context con,String str){
        // The file name differs from the key name, and each getter must open the same file its
        // setter wrote.
        SharedPreferences sp = con.getSharedPreferences("setprovince", Context.MODE_PRIVATE);
        // commit blocks the calling thread until the value is written.
        sp.edit().putString("province", str).commit();
    }
    public static String getProvince(Context con){
        SharedPreferences sp = con.getSharedPreferences("setprovince", Context.MODE_PRIVATE);
        return sp.getString("province", null);
    }

    public static void setCity(Context con,String str){
        SharedPreferences sp = con.getSharedPreferences("setcity", Context.MODE_PRIVATE);
        sp.edit().putString("city", str).commit();
    }
    public static String getCity(Context con){
        SharedPreferences sp = con.getSharedPreferences("setcity", Context.MODE_PRIVATE);
        return sp.getString("city", null);
    }

    public static void setDistrict(Context con,String str){
        SharedPreferences sp = con.getSharedPreferences("setdistrict", Context.MODE_PRIVATE);
        sp.edit().putString("district", str).commit();
    }
    public static String getDistrict(Context con){
        SharedPreferences sp = con.getSharedPreferences("setdistrict", Context.MODE_PRIVATE);
        return sp.getString("district", null);
    }
}
