package com.telberex.ishare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.shopserver.Data;
import com.telberex.ishare.shopserver.ShopServer;
import com.telberex.ishare.shopserver.ShopServer.Req;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Shared set-up of the app's tests: a fresh shop server per test (seed users 小美 13800000001, 阿杰 ...02,
 * 丽丽 ...03), screens opened by the intents the app starts, waits for the server's answers, and small helpers
 * for views, toasts and the requests the server has seen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static final String MEI = "13800000001", JIE = "13800000002", LI = "13800000003";
	protected ShopServer server;

	@Before
	public void startServer() {
		server = TestSupport.startServer();
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
		TestSupport.awaitRequests();
	}

	protected Data.User user(String name) {
		return server.data.user(name);
	}

	protected void login(String name) throws Exception {
		TestSupport.login(user(name));
	}

	protected static Intent intent(Class<?> cls) {
		return new Intent(RuntimeEnvironment.getApplication(), cls);
	}

	/** Opens the screen an intent names, as the app started it. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Intent intent) throws Exception {
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The intent the activity starts next (clicks of dialogs arrive through the looper), waited for. */
	protected Intent next(Activity from) throws Exception {
		idle();
		if (shadowOf(from).peekNextStartedActivity() == null) {
			waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		}
		return shadowOf(from).getNextStartedActivity();
	}

	/** The intent the activity started last, checked to name the class. */
	protected static Intent started(Activity from, Class<?> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", i);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Idles the main looper until done, failing after 10 s. */
	protected void waitFor(Callable<Boolean> done) throws Exception {
		if (!TestSupport.idleUntil(done, 10000)) {
			fail("timed out; served " + server.log());
		}
	}

	/** Waits until the server has seen n requests on a path. */
	protected void waitServed(String path, int n) throws Exception {
		waitFor(() -> served(path).size() >= n);
	}

	protected void waitToast(String text) throws Exception {
		waitFor(() -> text.equals(toast()));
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

	/** A page fetched with the app's client (its session). */
	protected String fetch(String url) throws Exception {
		String[] body = new String[1];
		IShareClient.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				body[0] = new String(responseBody);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
		waitFor(() -> body[0] != null);
		return body[0];
	}

	/** Runs what is due on the main looper (dialog button clicks are posted there). */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void idleFor(long ms) throws Exception {
		TestSupport.idleFor(ms);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
