package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the WeChat SDK's WXMediaMessage: title, description, thumbnail and media object.
 */
public class WXMediaMessage {
	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	/** Media carried by a message. */
	public interface IMediaObject {
	}

	public WXMediaMessage(IMediaObject object) {
		mediaObject = object;
	}

	/** Keeps the bitmap as JPEG bytes in thumbData. */
	public final void setThumbImage(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		thumbData = out.toByteArray();
	}
}
