package uploader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.zip.CRC32;

/**
 * Stand-in for the Youku uploader SDK's YoukuUploader. There is no Youku server: upload reads the
 * local file named by uploadInfo "file_name" on a worker thread, reports its progress 0..100, and
 * succeeds with a video id made from the file's contents ("XM" + CRC-32). It fails with no
 * access_token in params, or when the file can't be read; cancel stops it without an answer.
 */
public class YoukuUploader {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private volatile boolean mCancelled;

	public static YoukuUploader getInstance(Context context) {
		return new YoukuUploader();
	}

	public boolean upload(final HashMap<String, String> params, final HashMap<String, String> uploadInfo,
			final IUploadResponseHandler handler) {
		mCancelled = false;
		new Thread() {
			@Override
			public void run() {
				post(handler, 0, null);
				int code = 401;
				String error = "access_token is empty";
				if (!TextUtils.isEmpty(params.get("access_token"))) {
					File file = new File(String.valueOf(uploadInfo.get("file_name")));
					try {
						InputStream in = new FileInputStream(file);
						CRC32 crc = new CRC32();
						byte[] buffer = new byte[8192];
						long done = 0;
						int n;
						int last = -1;
						try {
							while (!mCancelled && (n = in.read(buffer)) != -1) {
								crc.update(buffer, 0, n);
								done += n;
								int percent = (int) (done * 100 / file.length());
								if (percent != last) {
									post(handler, 1, last = percent);
								}
							}
						} finally {
							in.close();
						}
						if (mCancelled) {
							return;
						}
						if (last != 100) {
							post(handler, 1, 100);
						}
						post(handler, 2, new JSONObject().put("video_id", "XM" + Long.toHexString(crc.getValue()).toUpperCase()));
						return;
					} catch (IOException e) {
						code = 400;
						error = e.toString();
					} catch (JSONException e) {
						error = e.toString();
					}
				}
				try {
					post(handler, 3, new JSONObject().put("code", code).put("description", error));
				} catch (JSONException e) {
					Log.i("debug", "Youku upload " + e);
				}
			}
		}.start();
		return true;
	}

	public boolean cancel() {
		mCancelled = true;
		return true;
	}

	/** Delivers one callback on the main looper: 0 start, 1 progress, 2 success, 3 failure (+ finished). */
	private void post(final IUploadResponseHandler handler, final int what, final Object value) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mCancelled) {
					return;
				}
				if (what == 0) {
					handler.onStart();
				} else if (what == 1) {
					handler.onProgressUpdate((Integer) value);
				} else if (what == 2) {
					handler.onSuccess((JSONObject) value);
					handler.onFinished();
				} else {
					handler.onFailure((JSONObject) value);
					handler.onFinished();
				}
			}
		});
	}
}
