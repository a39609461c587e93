package com.telberex.ishare.detail;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.telberex.ishare.TestSupport;
import com.telberex.ishare.model.User;
import com.telberex.ishare.shopserver.Data;
import com.telberex.ishare.shopserver.ShopServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * Shared set-up of the detail tests: a fresh shop server for each test, the device id the app's search history
 * belongs to, and small waits on the server's answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DetailTestBase {
	protected static final String IMEI = "864000000000001";
	protected ShopServer mServer;
	protected Data mData;

	@Before
	public void setUp() throws Exception {
		mServer = TestSupport.startServer();
		mData = mServer.data;
		User.getInstance().setPhoneImse(IMEI);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** Builds the activity the intent names, as the app starts it. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Intent intent) throws Exception {
		return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
				.setup().get();
	}

	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Idles until done, failing after 10 s. */
	protected static void until(Callable<Boolean> done) throws Exception {
		assertTrue(TestSupport.idleUntil(done, 10000));
	}

	/** The activity the given one started next (must be cls). */
	protected static Intent started(Activity a, Class<?> cls) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertTrue("started " + i, i != null && i.getComponent().getClassName().equals(cls.getName()));
		return i;
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Requests served on a path (prefix). */
	protected int served(String path) {
		int n = 0;
		for (ShopServer.Req r : mServer.log()) {
			n += r.path.startsWith(path) ? 1 : 0;
		}
		return n;
	}

	protected Data.User user(int i) {
		return mData.users.get(i);
	}
}
