/*
 * Checks Baidu push binding and notification taps through the library's PushManager and broadcast
 * receiver. Binding for the logged-in user sends the push id from PushMessageReceiver to the
 * server and sets bind_flag, which stopWork clears. tap broadcasts a notification click to the
 * app's package and returns the activity the receiver started, or null. The custom content's type
 * chooses the screen, and type 3 opens the notification centre only when an account is saved.
 */
package com.telberex.ishare.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushManager;
import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.telberex.ishare.Activity.LoginActivity;
import com.telberex.ishare.Activity.MainActivity;
import com.telberex.ishare.Activity.NotifyCenterActivity;
import com.telberex.ishare.Activity.SingleGoodsActivity;
import com.telberex.ishare.Activity.SingleGoodsVideoActivity;
import com.telberex.ishare.model.PushMessageReceiver;
import com.telberex.ishare.util.PreferencesUtil;
import com.telberex.ishare.util.PushUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Baidu push through its stand-in: binding reports the push id for the logged-in user, and a tapped
 * notification opens the screen of its type.
 */
public class PushTest extends SocialTestBase {
	/**
	 * The application context that broadcasts and records started activities.
	 */
	private final Application mApp = RuntimeEnvironment.getApplication();

	/** Taps a notification with this custom content; gives what it started. */
	private Intent tap(String custom) {
		// setPackage keeps the click broadcast to the app's own receiver; idle lets the receiver
		// run before the started activity is read.
		mApp.sendBroadcast(new Intent(FrontiaPushMessageReceiver.ACTION_NOTIFICATION_CLICK)
				.setPackage(mApp.getPackageName()).putExtra(FrontiaPushMessageReceiver.EXTRA_TITLE, "享买")
				.putExtra(FrontiaPushMessageReceiver.EXTRA_DESCRIPTION, "新消息")
				.putExtra(FrontiaPushMessageReceiver.EXTRA_CUSTOM_CONTENT, custom));
		idle();
		Intent i = shadowOf(mApp).getNextStartedActivity();
		// An activity started from a receiver's context needs FLAG_ACTIVITY_NEW_TASK; null is
		// allowed for contents that open nothing.
		assertTrue(i == null || (i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		return i;
	}

	private static String target(Intent i) {
		return i.getComponent().getClassName();
	}

	@Test
	public void bindReportsThePushIdForTheLoggedInUser() throws Exception {
		login(MEI);
		// as WelcomeActivity starts the push service
		PushManager.startWork(mApp, 0, PushUtil.getMetaValue(mApp, "api_key"));
		// The bind answer reaches the receiver, which reports its static UserId to the server for
		// MEI.
		waitFor(() -> !user(MEI).pushId.isEmpty());
		assertEquals(PushMessageReceiver.UserId, user(MEI).pushId);
		assertTrue(PreferencesUtil.getBoolean(mApp, "bind_flag", false));
		// stopWork must turn bind_flag off again.
		PushManager.stopWork(mApp);
		idle();
		assertFalse(PreferencesUtil.getBoolean(mApp, "bind_flag", true));
	}

	@Test
	public void failedBindReportsNothing() throws Exception {
		// An empty api key makes the bind fail, so no user id is kept, nothing reaches bind_uid
		// and bind_flag stays off.
		PushManager.startWork(mApp, 0, "");
		idle();
		idleFor(300);
		assertNull(PushMessageReceiver.UserId);
		assertTrue(served("baidu_push/bind_uid").isEmpty());
		assertFalse(PreferencesUtil.getBoolean(mApp, "bind_flag", false));
	}

	@Test
	public void tappedNotificationOpensTheScreenOfItsType() throws Exception {
		// Type 2 opens the video screen with the id and fragmentType activity, type 1 opens the
		// product with the id as bp_id, type 0 opens the main screen.
		Intent i = tap("{\"id\":\"201\",\"title\":\"夏日\",\"type\":\"2\"}");
		assertEquals(SingleGoodsVideoActivity.class.getName(), target(i));
		assertEquals("201", i.getStringExtra("id"));
		assertEquals("activity", i.getStringExtra("fragmentType"));
		i = tap("{\"id\":\"103\",\"type\":\"1\"}");
		assertEquals(SingleGoodsActivity.class.getName(), target(i));
		assertEquals("103", i.getStringExtra("bp_id"));
		assertEquals(MainActivity.class.getName(), target(tap("{\"id\":\"1\",\"type\":\"0\"}")));
		// the notification centre only for a saved login, else the login screen first
		i = tap("{\"id\":\"1\",\"type\":\"3\"}");
		// Without a saved login, type 3 opens the login screen, and the id 1 travels in its name
		// extra.
		assertEquals(LoginActivity.class.getName(), target(i));
		assertEquals("1", i.getStringExtra("name"));
		PreferencesUtil.saveString(mApp, "default_account", MEI);
		PreferencesUtil.saveString(mApp, "default_pw", "abc123");
		assertEquals(NotifyCenterActivity.class.getName(), target(tap("{\"id\":\"1\",\"type\":\"3\"}")));
		// other types post a notification; no id or bad JSON opens nothing
		assertNull(tap("{\"id\":\"1\",\"type\":\"9\"}"));
		NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("新消息", shadowOf(nm).getAllNotifications().get(0).extras.getString("android.text"));
		assertNull(tap("{\"type\":\"1\"}"));
		assertNull(tap("not json"));
		// Only that one notification exists, so contents without an id or with bad JSON post
		// nothing.
		assertEquals(1, shadowOf(nm).size());
	}
}
