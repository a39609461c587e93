package com.telberex.ishare.social;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.telberex.ishare.TestSupport;
import com.telberex.ishare.shopserver.Data;
import com.telberex.ishare.shopserver.ShopServer;
import com.telberex.ishare.shopserver.ShopServer.Req;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Shared set-up of the social tests: a fresh shop server per test (seed users 小美 13800000001, 阿杰 ...02,
 * 丽丽 ...03), screens opened by the intents the app starts, waiting for the server's answers.
 */
public abstract class SocialTestBase {
	protected static final String MEI = "13800000001", JIE = "13800000002", LI = "13800000003";
	protected ShopServer server;

	@Before
	public void startServer() throws Exception {
		server = TestSupport.startServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected Data.User user(String name) {
		return server.data.user(name);
	}

	protected void login(String name) throws Exception {
		TestSupport.login(user(name));
	}

	/** Opens the screen an intent names, as the app started it. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T open(Intent intent) throws Exception {
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The intent the activity started last, checked to name the class. */
	protected Intent started(Activity from, Class<?> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertTrue("nothing started", i != null);
		assertTrue(i.getComponent().getClassName(), i.getComponent().getClassName().equals(cls.getName()));
		return i;
	}

	protected void waitFor(Callable<Boolean> done) throws Exception {
		assertTrue("timed out", TestSupport.idleUntil(done, 10000));
	}

	/** Runs what is due on the main looper (dialog button clicks are posted there). */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the list's adapter holds n rows. */
	protected void waitRows(final ListView list, final int n) throws Exception {
		waitFor(() -> list.getAdapter() != null && rows(list) == n);
	}

	/** Rows of a list without its header and footer views. */
	protected static int rows(ListView list) {
		ListAdapter a = list.getAdapter();
		return a.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Row i of a list, built by its adapter. */
	protected static View row(ListView list, int i) {
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	/** Waits for a toast with this text. */
	protected void waitToast(final String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Requests the server has seen on a path, oldest first. */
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

	/** Idles until the server has seen n requests on a path. */
	protected void waitServed(final String path, final int n) throws Exception {
		waitFor(() -> served(path).size() >= n);
	}
}
