package com.telberex.ishare.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.content.Context;
import android.os.Environment;

import com.telberex.ishare.model.MyApplication;

/**
 * 文件目录工具：图片缓存、头像、退货/视频截图目录都在应用自己的外部文件目录(没有时用缓存目录)下。
 */
public class FileUtil {

	/** 图片缓存目录(不存在时创建) */
	public static File getBitmapCacheFile() {
		return getDir("bitmap_cache");
	}

	/** 头像目录，以 "/" 结尾 */
	public static String getHeadPath() {
		return getDir("head").getAbsolutePath() + "/";
	}

	/** 退货图片和截图的临时目录，以 "/" 结尾(用完整个删除) */
	public static String getOrderReturnPath() {
		return getDir("order_return").getAbsolutePath() + "/";
	}

	/** SD 卡根目录，没有挂载时返回 null */
	public static String getExternalStoragePath() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/** 把 bytes 写入 path，失败只打印日志 */
	public static void saveBitmap(String path, byte[] bytes) {
		FileOutputStream fos = null;
		try {
			new File(path).getParentFile().mkdirs();
			fos = new FileOutputStream(path);
			fos.write(bytes);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static File getDir(String name) {
		Context context = MyApplication.getContext();
		File root = context.getExternalFilesDir(null);
		if (root == null) {
			root = context.getCacheDir();
		}
		File dir = new File(root, name);
		dir.mkdirs();
		return dir;
	}
}
