package com.telberex.ishare.util;

/**
 * 服务器地址设置。BASE_URL 是旧接口(json_*)和图片的地址，API_URL 是新接口的地址。
 * 不是 final：测试把它们指向本地服务器，StringUtil 每次调用时读取。
 */
public class AppConstants {

	/** 旧接口和图片的根地址，以 "/" 结尾 */
	public static String BASE_URL = "http://www.shop-app.example/";
	/** 新接口的根地址，以 "/" 结尾 */
	public static String API_URL = "http://api.shop-app.example/";
}
