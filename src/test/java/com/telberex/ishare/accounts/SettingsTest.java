/*
 * Exercises SettingActivity, MainActivity's fifth tab and the pages they open. The checks read the
 * push library's state, the saved preferences, the User singleton and the server's log. row()
 * picks the i-th child of a constant_list, found either in an activity's window or inside a given
 * view, so the settings screen and the tab's lists share one helper. Several tests chain screens
 * with next() and open() and reach the tab by clicking the fifth tab widget child.
 */
package com.telberex.ishare.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.baidu.android.pushservice.PushManager;
import com.telberex.ishare.Activity.AboutIshareActivity;
import com.telberex.ishare.Activity.FeedbackActivity;
import com.telberex.ishare.Activity.LoginActivity;
import com.telberex.ishare.Activity.MainActivity;
import com.telberex.ishare.Activity.NounInterpretActivity;
import com.telberex.ishare.Activity.SettingActivity;
import com.telberex.ishare.common.R;
import com.telberex.ishare.model.PushMessageReceiver;
import com.telberex.ishare.model.User;
import com.telberex.ishare.model.UserState;
import com.telberex.ishare.util.PreferencesUtil;
import com.telberex.ishare.view.BadgeView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Settings (push on/off through Baidu push, version check, log out), the About page reached from the More tab,
 * feedback, and the text pages.
 */
public class SettingsTest extends AccountTestBase {

	/**
	 * Looks in the whole window, for screens that hold a single constant_list.
	 */
	private View row(android.app.Activity a, int i) {
		return row(a.getWindow().getDecorView(), i);
	}

	/**
	 * Rows are the direct children of the constant_list under the given root, so i counts from its
	 * first child; an index past the end gives null.
	 */
	private View row(View list, int i) {
		return ((ViewGroup) list.findViewById(R.id.constant_list)).getChildAt(i);
	}

	/**
	 * Reads bind_flag, false when unset. The push tests wait on it because binding and unbinding
	 * finish asynchronously.
	 */
	private boolean bound() {
		return PreferencesUtil.getBoolean(RuntimeEnvironment.getApplication(), "bind_flag", false);
	}

	@Test
	public void turnPushOnAndOff() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Push starts off in the User singleton, so the yes button makes a real change.
		User.getInstance().setAcceptPush(false);
		SettingActivity s = open(intent(SettingActivity.class));
		// Row 0 holds the push yes/no buttons. Turning push on enables the library, saves
		// allow_push and binds on the server under a path that ends in PushMessageReceiver.UserId.
		row(s, 0).findViewById(R.id.yes_btn).performClick();
		waitFor(this::bound);
		assertTrue(PushManager.isPushEnabled(app));
		assertTrue(User.getInstance().getAcceptPush());
		assertTrue(PreferencesUtil.getBoolean(app, "allow_push", false));
		waitFor(() -> served("baidu_push/bind_uid/" + PushMessageReceiver.UserId).size() == 1);

		row(s, 0).findViewById(R.id.no_btn).performClick();
		waitFor(() -> !bound());
		assertFalse(PushManager.isPushEnabled(app));
		assertFalse(User.getInstance().getAcceptPush());
		// Each default here is the opposite of the expected value, so these checks also fail when
		// the key was never saved.
		assertFalse(PreferencesUtil.getBoolean(app, "allow_push", true));
	}

	@Test
	public void checkForANewVersion() throws Exception {
		// Row 2 runs the version check. Version 1.5.0 brings up the update dialog, while 1.4.0
		// gets the already-latest toast naming that version.
		server.data.latestVersion = "1.5.0";
		SettingActivity s = open(intent(SettingActivity.class));
		row(s, 2).performClick();
		waitFor(() -> "升级更新".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(server.data.latestContent, shadowOf(d).getMessage().toString());
		// The positive button's click is posted, so idleFor lets it run. It then opens the
		// server's download URL with an ACTION_VIEW intent.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(100);
		Intent get = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, get.getAction());
		assertEquals(server.data.latestUrl, get.getDataString());

		server.data.latestVersion = "1.4.0";
		row(s, 2).performClick();
		waitToast("已是最新版本：1.4.0");
	}

	@Test
	public void logOutInTheSettings() throws Exception {
		login(MEI);
		SettingActivity s = open(intent(SettingActivity.class));
		s.findViewById(R.id.logout_btn).performClick();
		waitFor(s::isFinishing);
		started(s, MainActivity.class);
		assertEquals(UserState.USER_OFF_LINE, User.getInstance().getState());
		assertEquals("", pref("default_account"));
		assertEquals("", pref("default_pw"));
		// The logout call to ipoint2/logout is asynchronous; once it is served, the old API's
		// session reads "0".
		waitFor(() -> served("ipoint2/logout").size() == 1);
		assertEquals("0", loginState());
	}

	@Test
	public void logOutOverTheMainScreenReturnsToIt() throws Exception {
		login(MEI);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		TabHost tabs = (TabHost) main.findViewById(R.id.tabhost);
		tabs.getTabWidget().getChildAt(4).performClick();
		waitFor(() -> "小美".equals(text(main, R.id.user_nickname)));
		// Row 1 of the second list opens the settings.
		row(main.findViewById(R.id.user_second_list), 1).performClick();
		SettingActivity s = open(next(main));
		// The main screen is paused and stopped as if the settings cover it, so the restart and
		// resume below are valid lifecycle steps.
		c.pause().stop();
		s.findViewById(R.id.logout_btn).performClick();
		waitFor(s::isFinishing);
		// the start reaches the main screen below, as its launch mode makes the system do
		Intent again = started(s, MainActivity.class);
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK,
				main.getPackageManager().getActivityInfo(again.getComponent(), 0).launchMode);
		// Delivering the new intent and then restarting is what the system does for a single-task
		// activity. Afterwards the screen is back on the first tab with the user offline.
		c.newIntent(again).restart().resume();
		idleFor(500);
		assertEquals(0, tabs.getCurrentTab());
		assertEquals(UserState.USER_OFF_LINE, User.getInstance().getState());

		// logged in again from the More tab: its rebuilt view shows the cart count on its cart button
		tabs.getTabWidget().getChildAt(4).performClick();
		Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;
		LoginActivity login = open(ask);
		type(login, R.id.user_name, MEI);
		type(login, R.id.user_password, "abc123");
		login.findViewById(R.id.login_btn).performClick();
		waitFor(login::isFinishing);
		shadowOf(main).receiveResult(ask, LoginActivity.RESULT_CODE, null);
		waitFor(() -> "小美".equals(text(main, R.id.user_nickname)));
		// The cart badge is the second child of btn_rigth_common's parent, and 3 is MEI's cart
		// count as the server reports it.
		View cart = ((ViewGroup) main.findViewById(R.id.btn_rigth_common).getParent()).getChildAt(1);
		assertEquals(View.VISIBLE, cart.getVisibility());
		assertEquals("3", ((BadgeView) cart).getText().toString());
	}

	@Test
	public void sendFeedbackFromTheSettings() throws Exception {
		login(MEI);
		SettingActivity s = open(intent(SettingActivity.class));
		row(s, 1).performClick();
		FeedbackActivity f = open(next(s));
		// Submitting empty content is refused locally and the screen stays open.
		f.findViewById(R.id.top_bar_right_btn).performClick();
		assertEquals("内容不能为空", toast());
		assertFalse(f.isFinishing());

		type(f, R.id.feedback_content, "希望多些尺码");
		f.findViewById(R.id.top_bar_right_btn).performClick();
		waitFor(f::isFinishing);
		assertEquals("感谢您的反馈", toast());
		// The server records each piece of feedback as phone, a full-width colon, then the text.
		assertEquals("[" + MEI + "：希望多些尺码]", server.data.feedbacks.toString());
	}

	@Test
	public void aboutFromTheMoreTab() throws Exception {
		login(MEI);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((TabHost) main.findViewById(R.id.tabhost)).getTabWidget().getChildAt(4).performClick();
		waitFor(() -> "小美".equals(text(main, R.id.user_nickname)));
		// Row 0 of the third list opens About.
		row(main.findViewById(R.id.user_third_list), 0).performClick();
		AboutIshareActivity about = open(next(main));

		about.findViewById(R.id.watch_userprotocol).performClick();
		NounInterpretActivity page = open(next(about));
		// The agreement text comes from the server, hence the wait.
		waitFor(() -> server.data.agreement.equals(text(page, R.id.interpret_item)));
		assertEquals("用户协议", text(page, R.id.top_bar_title));

		about.findViewById(R.id.gosay).performClick();
		started(about, FeedbackActivity.class);
		about.findViewById(R.id.custom_phone).performClick();
		assertEquals("tel:4000000000", shadowOf(about).getNextStartedActivity().getDataString());
	}

	@Test
	public void theIPointAndPrivilegePages() throws Exception {
		// With type 1 the page shows the iPoint intro with no title; with type 2 it shows the
		// privilege title and message, and get_it_btn closes the page at once.
		NounInterpretActivity p = open(intent(NounInterpretActivity.class).putExtra("type", 1));
		waitFor(() -> server.data.ipointIntro.equals(text(p, R.id.interpret_item)));
		assertEquals(View.GONE, p.findViewById(R.id.interpret_title).getVisibility());

		NounInterpretActivity q = open(intent(NounInterpretActivity.class).putExtra("type", 2));
		waitFor(() -> server.data.privilegeMsg.equals(text(q, R.id.interpret_item)));
		assertEquals(server.data.privilegeTitle, text(q, R.id.interpret_title));
		q.findViewById(R.id.get_it_btn).performClick();
		assertTrue(q.isFinishing());
	}
}
