/*
 * Drives LoginActivity and the screens around it in Robolectric against the per-test shop server.
 * Each test opens a screen from an intent, types into its fields and clicks, then waits on the
 * main looper for the server's asynchronous answers. The checks read three places where results
 * land: the User singleton, the saved preferences, and the server's request log through served().
 * logIn is the common entry for the password form. The SMS-code and reset-password flows chain
 * screens through next() and the dialogs. Each test starts with AppTest's fresh server and a
 * logged-out User.
 */
package com.telberex.ishare.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TabHost;

import com.baidu.android.pushservice.PushManager;
import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.telberex.ishare.Activity.LoginActivity;
import com.telberex.ishare.Activity.LoginByCode;
import com.telberex.ishare.Activity.MainActivity;
import com.telberex.ishare.Activity.NotifyCenterActivity;
import com.telberex.ishare.Activity.WriteCodeActivity;
import com.telberex.ishare.common.R;
import com.telberex.ishare.model.PushMessageReceiver;
import com.telberex.ishare.model.User;
import com.telberex.ishare.model.UserState;
import com.telberex.ishare.shopserver.Data;
import com.telberex.ishare.util.AppConstants;
import com.telberex.ishare.util.PreferencesUtil;
import com.telberex.ishare.util.PushUtil;
import com.telberex.ishare.util.StringUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Logging in: with a password from the More tab and from a push that needs a login, the server's refusal, the
 * SMS-code login, a forgotten password, and the start's silent re-login with the saved account.
 */
public class LoginTest extends AccountTestBase {

	/**
	 * Opens the screen from the given intent, so that extras such as a push's "name" reach it,
	 * fills both fields and clicks login without waiting. Callers must wait for the answer
	 * themselves, because the request is asynchronous.
	 */
	private LoginActivity logIn(Intent intent, String phone, String pw) throws Exception {
		LoginActivity login = open(intent);
		type(login, R.id.user_name, phone);
		type(login, R.id.user_password, pw);
		login.findViewById(R.id.login_btn).performClick();
		return login;
	}

	@Test
	public void logInFromTheMoreTab() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Push work is started first so that PushMessageReceiver.UserId has a value for the later
		// check against the server's pushId.
		PushManager.startWork(app, 0, PushUtil.getMetaValue(app, "api_key"));	// as the start does
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabHost host = (TabHost) main.findViewById(R.id.tabhost);
		// While logged out, clicking the fifth tab does not switch tabs. It toasts a login prompt
		// and starts LoginActivity for a result; that request intent is kept in ask so the same
		// intent can be handed to receiveResult afterwards.
		host.getTabWidget().getChildAt(4).performClick();
		assertEquals("请先登录", toast());
		Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;

		final LoginActivity login = logIn(ask, MEI, "abc123");
		// A successful login finishes the screen with RESULT_CODE, so waiting on isFinishing
		// covers both the network round trip and the state update.
		waitFor(login::isFinishing);
		assertEquals(LoginActivity.RESULT_CODE, shadowOf(login).getResultCode());
		User me = User.getInstance();
		assertEquals(UserState.USER_ON_LINE, me.getState());
		assertEquals("小美", me.getNickName());
		assertEquals(120, me.getIPoint());
		assertEquals(MEI, pref("default_account"));
		assertEquals("abc123", pref("default_pw"));
		Data.User u = user(MEI);
		// The push id reaches the server through the sync_phonecode request, which runs after
		// login and asynchronously, so the test waits before counting exactly one such request.
		waitFor(() -> PushMessageReceiver.UserId.equals(u.pushId));
		assertEquals(1, served("json_brand2/sync_phonecode").size());

		// Robolectric does not route activity results by itself, so the result is delivered by
		// hand with the original request intent. MainActivity then stays on the fifth tab, and its
		// account header fills in later, hence the wait.
		shadowOf(main).receiveResult(ask, LoginActivity.RESULT_CODE, null);
		assertEquals(4, host.getCurrentTab());
		waitFor(() -> ("帐号: " + MEI).equals(text(main, R.id.user_username)));
		assertEquals("小美", text(main, R.id.user_nickname));
	}

	@Test
	public void logInFromAPushThatNeedsALogin() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		// A notification click whose custom content is id 9, type 3 is broadcast to the app's
		// package. idle() lets the receiver run; because nobody is logged in, it starts a login
		// screen carrying the "name" extra "1".
		app.sendBroadcast(new Intent(FrontiaPushMessageReceiver.ACTION_NOTIFICATION_CLICK).setPackage(app.getPackageName())
				.putExtra(FrontiaPushMessageReceiver.EXTRA_CUSTOM_CONTENT, "{\"id\":\"9\",\"type\":\"3\"}"));
		idle();
		Intent ask = shadowOf(app).getNextStartedActivity();
		assertEquals("1", ask.getStringExtra("name"));

		LoginActivity login = logIn(ask, MEI, "abc123");
		// After a push-driven login the screen goes on to NotifyCenterActivity instead of
		// returning a result, and this path sends no sync_phonecode.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		started(login, NotifyCenterActivity.class);
		assertEquals(UserState.USER_ON_LINE, User.getInstance().getState());
		assertTrue(served("json_brand2/sync_phonecode").isEmpty());
	}

	@Test
	public void refusedLogins() throws Exception {
		// A seven-digit phone is refused locally: the toast appears at once and user/login is
		// never requested.
		LoginActivity login = logIn(intent(LoginActivity.class), "1380000", "abc123");
		assertEquals("请输入正确的手机号码", toast());
		assertTrue(served("user/login").isEmpty());

		// The same screen is reused with a wrong password, which does reach the server. Its
		// refusal toast arrives asynchronously, the screen stays open, the user stays offline and
		// no account is saved.
		type(login, R.id.user_name, MEI);
		type(login, R.id.user_password, "wrong1");
		login.findViewById(R.id.login_btn).performClick();
		waitToast("密码错误");
		assertFalse(login.isFinishing());
		assertEquals(UserState.USER_OFF_LINE, User.getInstance().getState());
		assertEquals("", pref("default_account"));
	}

	@Test
	public void aFailedLoginRequestClosesTheLoadingDialog() throws Exception {
		// With the new API pointed at a missing path, the first login request fails. The loading
		// dialog must still close, and the old API's login_check_device_token is never called, so
		// that request only follows a successful new-API answer.
		AppConstants.API_URL = server.oldBase() + "gone/";	// the new API answers 404
		logIn(intent(LoginActivity.class), MEI, "abc123");
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		waitFor(() -> !loading.isShowing());
		assertTrue(served("json_profile/login_check_device_token").isEmpty());
		assertEquals(UserState.USER_OFF_LINE, User.getInstance().getState());
	}

	@Test
	public void logInWithAnSmsCode() throws Exception {
		LoginActivity login = open(intent(LoginActivity.class));
		login.findViewById(R.id.login_by_yanzhengma_btn).performClick();
		LoginByCode byCode = open(next(login));
		type(byCode, R.id.phone_editText, "13800000002");
		byCode.findViewById(R.id.next_btn).performClick();
		// The confirm dialog showing the number appears only after a server round trip, hence the
		// wait. Its positive button leads on to WriteCodeActivity.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("13800000002", ((android.widget.TextView) confirm.findViewById(R.id.phone_textView)).getText().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		WriteCodeActivity write = open(next(byCode));
		// The server stores the sent code under the phone only once it has served the send
		// request.
		waitFor(() -> server.data.codes.containsKey("13800000002"));

		// The wrong code is built so that it always differs from the real one: "000000", or
		// "111111" when the real code happens to be "000000".
		type(write, R.id.write_code_edit, "000000".equals(server.data.codes.get("13800000002")) ? "111111" : "000000");
		write.findViewById(R.id.write_code_login_btn).performClick();
		waitToast("验证码错误");
		assertFalse(write.isFinishing());

		type(write, R.id.write_code_edit, server.data.codes.get("13800000002"));
		write.findViewById(R.id.write_code_login_btn).performClick();
		// A correct code finishes WriteCodeActivity together with the LoginByCode and
		// LoginActivity screens beneath it. LoginActivity returns RESULT_CODE as it does for a
		// password login, and exactly one code_login and one sync_phonecode are sent.
		waitFor(write::isFinishing);
		assertTrue(login.isFinishing() && byCode.isFinishing());
		assertEquals(LoginActivity.RESULT_CODE, shadowOf(login).getResultCode());
		assertEquals("阿杰", User.getInstance().getNickName());
		assertEquals(UserState.USER_ON_LINE, User.getInstance().getState());
		assertEquals(1, served("user/code_login").size());
		assertEquals(1, served("json_brand2/sync_phonecode").size());
	}

	@Test
	public void smsCodeLoginOfAnUnknownPhone() throws Exception {
		LoginByCode byCode = open(intent(LoginByCode.class));
		type(byCode, R.id.phone_editText, "13812345678");
		byCode.findViewById(R.id.next_btn).performClick();
		waitToast("手机号未注册，请先注册！");
		// For an unregistered phone the server answers with a toast, and no code is stored.
		assertTrue(server.data.codes.isEmpty());
	}

	@Test
	public void resetAForgottenPassword() throws Exception {
		LoginActivity login = open(intent(LoginActivity.class));
		login.findViewById(R.id.find_pwd_btn).performClick();
		// The first attempt uses an unknown phone and is refused. resetDialog then requires the
		// latest dialog to be showing again before the second attempt.
		resetDialog("13812345678");
		waitToast("该手机号未注册");
		resetDialog(MEI);	// the dialog opened again
		waitToast("新密码已发送到您的手机");
		// The server replaces the password and records the SMS text that contains it. Logging in
		// with that new password must then succeed.
		String pw = user(MEI).password;
		assertNotEquals("abc123", pw);
		assertEquals("您的享买新密码是" + pw, server.data.sms.get(MEI));

		logIn(intent(LoginActivity.class), MEI, pw);
		waitFor(() -> User.getInstance().getState() == UserState.USER_ON_LINE);
	}

	/**
	 * Works on the latest AlertDialog, which must be showing: it types the phone into the reset
	 * field and confirms, leaving the server's answer for the caller to wait on.
	 */
	private void resetDialog(String phone) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		((EditText) d.findViewById(R.id.reset_password_account)).setText(phone);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void theStartLogsInAgainWithTheSavedAccount() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		PreferencesUtil.saveString(app, "default_account", MEI);
		PreferencesUtil.saveString(app, "default_pw", "abc123");
		// With an account saved, building MainActivity logs in silently through both APIs, one
		// request each, and the old API's session then reads "1".
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> served("json_profile/login_check_device_token").size() == 1 && served("user/login").size() == 1);
		assertEquals("1", loginState());

		// A wrong saved password with the session logged out: the next start tries again, giving a
		// second login_check_device_token, but the session stays logged out. fetch goes through
		// the app's client, so the logout ends that same session.
		PreferencesUtil.saveString(app, "default_pw", "wrong1");
		fetch(StringUtil.getUrlPath("json_profile/logout"));
		assertEquals("0", loginState());
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> served("json_profile/login_check_device_token").size() == 2);
		assertEquals("0", loginState());
	}
}
