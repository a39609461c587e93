package com.telberex.ishare.accounts;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.telberex.ishare.TestSupport;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.shopserver.ShopServer;
import com.telberex.ishare.shopserver.ShopServer.Req;
import com.telberex.ishare.util.PreferencesUtil;
import com.telberex.ishare.util.StringUtil;

import org.apache.http.Header;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Shared set-up of the account tests: a fresh shop server per test, screens opened by the intents the app
 * starts, waiting for the server's answers.
 */
public abstract class AccountTestBase {
	protected ShopServer server;

	@Before
	public void startServer() throws Exception {
		server = TestSupport.startServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Opens the screen an intent names, as the app started it. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T open(Intent intent) throws Exception {
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The screen the activity started last (clicks of dialogs arrive through the looper), opened. */
	protected <T extends Activity> T next(Activity from) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		return open(shadowOf(from).getNextStartedActivity());
	}

	protected void waitFor(Callable<Boolean> done) throws Exception {
		assertTrue("timed out; served " + server.log(), TestSupport.idleUntil(done, 10000));
	}

	/** Requests the server has seen on a path (old or new API), oldest first. */
	protected List<Req> served(String path) {
		List<Req> l = new ArrayList<Req>();
		synchronized (server.log()) {
			for (Req r : server.log()) {
				if (r.path.startsWith(path)) {
					l.add(r);
				}
			}
		}
		return l;
	}

	protected void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected String pref(String key) {
		return PreferencesUtil.getString(RuntimeEnvironment.getApplication(), key, "");
	}

	protected Intent intent(Class<?> cls) {
		return new Intent(RuntimeEnvironment.getApplication(), cls);
	}

	/** The old API's login state of the app's session ("1" / "0"), asked through the app's client. */
	protected String loginState() throws Exception {
		Body b = new Body();
		IShareClient.get(StringUtil.getUrlPath("json_profile/login_state"), b);
		waitFor(() -> b.text != null);
		return b.text.replaceAll(".*\"login_state\":\"(\\d)\".*", "$1");
	}

	/** Keeps a reply's body ("" on failure). */
	static class Body extends AsyncHttpResponseHandler {
		volatile String text;

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] body) {
			text = new String(body);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
			text = "";
		}
	}
}
