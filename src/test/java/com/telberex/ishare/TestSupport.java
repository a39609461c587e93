package com.telberex.ishare;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.telberex.ishare.db.DBManager;
import com.telberex.ishare.model.User;
import com.telberex.ishare.model.UserState;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.shopserver.Data;
import com.telberex.ishare.shopserver.ShopServer;
import com.telberex.ishare.util.AppConstants;
import com.telberex.ishare.util.PreferencesUtil;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.StringUtil;

import org.apache.http.Header;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Shared test helpers: start the shop server replacement and point the app at it, idle the main looper until
 * the server's answers arrive, and log a user in the way LoginActivity does.
 */
public final class TestSupport {
	private TestSupport() {
	}

	/**
	 * Starts a shop server with fresh data and points AppConstants.BASE_URL / API_URL at it; the app's user
	 * (a process-wide singleton) starts logged out.
	 */
	public static ShopServer startServer() {
		ShopServer s = ShopServer.start();
		User.getInstance().setState(UserState.USER_OFF_LINE);
		// Each test is a new app process: Robolectric ends a test with Application.onTerminate, where
		// MyApplication shuts the app's one HTTP client down, and gives the next one new files, so the app's
		// client and its database singleton start anew.
		setStatic(IShareClient.class, "client", new AsyncHttpClient());
		setStatic(DBManager.class, "mInstance", null);
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		AppConstants.BASE_URL = s.oldBase();
		AppConstants.API_URL = s.apiBase();
		return s;
	}

	/**
	 * Waits (at most 10 s) until the app's requests of this test have ended, so that their answers come
	 * while the test's application still runs and none reaches the next test.
	 */
	public static void awaitRequests() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) ((AsyncHttpClient) getStatic(IShareClient.class, "client"))
				.getThreadPool();
		long end = System.currentTimeMillis() + 10000;
		while (pool.getActiveCount() > 0 && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
	}

	private static Object getStatic(Class<?> cls, String name) {
		try {
			Field f = cls.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void setStatic(Class<?> cls, String name, Object value) {
		try {
			Field f = cls.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Runs the main looper (where loopj delivers replies) until done or timeout; its clock moves on with real
	 * time, so delayed messages run too. Returns the last done().
	 */
	public static boolean idleUntil(Callable<Boolean> done, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (done.call()) {
				return true;
			}
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return done.call();
	}

	/** Idles the main looper for ms (lets pending requests finish). */
	public static void idleFor(long ms) throws Exception {
		idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return false;
			}
		}, ms);
	}

	/**
	 * Logs the user in: the real login request through IShareClient (so its client keeps the session cookie
	 * for both APIs), then the app's state as LoginActivity sets it on success (saved account and password,
	 * User fields, online).
	 */
	public static void login(Data.User u) throws Exception {
		final String[] body = new String[1];
		IShareClient.get(StringUtil.getUrlPath("json_profile/login_check_device_token", u.username, u.password),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						body[0] = new String(responseBody);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						body[0] = "";
					}
				});
		idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return body[0] != null;
			}
		}, 10000);
		HashMap<String, String> map = SaxJson.getMap4JsonObject(body[0]);
		if (map == null || !"1".equals(map.get("msg_type"))) {
			throw new IllegalStateException("login failed: " + body[0]);
		}
		Context ctx = RuntimeEnvironment.getApplication();
		PreferencesUtil.saveString(ctx, "default_account", u.username);
		PreferencesUtil.saveString(ctx, "default_pw", u.password);
		User user = User.getInstance();
		user.setUserName(u.username);
		user.setState(UserState.USER_ON_LINE);
		user.setIPoint(Integer.parseInt(map.get("user_ipoint")));
		user.setNickName(map.get("nickname"));
		user.setCartCount(Integer.parseInt(map.get("cart_count")));
		user.setHeadIconUrl(StringUtil.getPictureUrlPath(map.get("avatar")));
	}
}
