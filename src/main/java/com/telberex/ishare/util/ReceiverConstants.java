/*
 * Defines the intent action strings that broadcast senders and receivers must match exactly, plus
 * one shared mutable counter.
 */
package com.telberex.ishare.util;

/**
 * 接收器常量:用来存储接收器的intent通信uri
 */
public class ReceiverConstants {

	/**
	 * Not final, so this is one process-wide value that any class can change; it starts at 0.
	 */
	public static int percent = 0;
	public static final String COMMET_RECEIVER = "com.telberex.commet.add";
	public static final String SHARE_GOODS_RECEIVER = "com.telberex.share.goods";
	public static final String PICTURE_SHARE_RECEIVER = "com.telberex.share.video.picture";
	/** 停止上传商品 **/
	public static final String SHARE_STOP_SERVICE = "com.telberex.share.stop.service";
	public static final String GOODS_LIKE_RECEIVER = "com.telberex.goods.likes";

}
