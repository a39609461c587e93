package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK's Platform (WeChat, WeChat moments, Sina Weibo). The social services are
 * not rebuilt: share logs what it was given and reports onComplete, with an empty map, on the main
 * looper.
 */
public class Platform {
	public static final int ACTION_SHARE = 9;
	private final String mName;
	private PlatformActionListener mListener;

	/** What is shared, keyed as ShareSDK names the fields. */
	public static class ShareParams {
		private final HashMap<String, Object> mValues = new HashMap<String, Object>();

		public void setTitle(String title) {
			mValues.put("title", title);
		}

		public void setText(String text) {
			mValues.put("text", text);
		}

		public void setImageUrl(String imageUrl) {
			mValues.put("imageUrl", imageUrl);
		}

		public void setUrl(String url) {
			mValues.put("url", url);
		}

		public void setShareType(int shareType) {
			mValues.put("shareType", shareType);
		}

		@Override
		public String toString() {
			return mValues.toString();
		}
	}

	Platform(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		mListener = listener;
	}

	public void share(ShareParams params) {
		Log.i("debug", "ShareSDK " + mName + " share " + params);
		final PlatformActionListener listener = mListener;
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
				}
			});
		}
	}
}
