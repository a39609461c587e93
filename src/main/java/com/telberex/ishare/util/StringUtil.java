package com.telberex.ishare.util;

/**
 * 拼接服务器地址的工具：根地址 + 路径，再把每个参数以 "/" 接在后面。
 */
public class StringUtil {

	/** 旧接口地址：BASE_URL + path + "/" + 每个参数；参数为 null 时写成 "null"，不抛异常 */
	public static String getUrlPath(String path, String... args) {
		return join(AppConstants.BASE_URL, path, args);
	}

	/** 新接口地址：API_URL + path + "/" + 每个参数 */
	public static String getAPIUrlPath(String path, String... args) {
		return join(AppConstants.API_URL, path, args);
	}

	/** 图片地址，恒等于 BASE_URL + path(path 为 null 时当作 "") */
	public static String getPictureUrlPath(String path) {
		return AppConstants.BASE_URL + (path == null ? "" : path);
	}

	/** 去掉会破坏路径的字符：/ ? # % & \ 和空白 */
	public static String fileterSpecialString(String str) {
		return str == null ? "" : str.replaceAll("[/?#%&\\\\\\s]", "");
	}

	/** 路径开头的 "/" 不与根地址的 "/" 重复；路径以 "/" 结尾时第一个参数前不再加 "/"；参数原样拼接 */
	private static String join(String base, String path, String... args) {
		String url = base;
		if (path != null) {
			url += base.endsWith("/") && path.startsWith("/") ? path.substring(1) : path;
		}
		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				url += (i == 0 && url.endsWith("/") ? "" : "/") + args[i];
			}
		}
		return url;
	}
}
