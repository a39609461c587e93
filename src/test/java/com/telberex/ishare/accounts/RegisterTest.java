/*
 * Drives RegisterActivity through its form. fill() types the phone and waits for the server's
 * registration check, which moving focus away from the field triggers. askCode() waits until the
 * server has stored a code for the new phone, and register() types a code and submits. The tests
 * then read the server's Data.User, the User singleton, the saved settings and the server's login
 * state.
 */
package com.telberex.ishare.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.telberex.ishare.Activity.LoginActivity;
import com.telberex.ishare.Activity.MainActivity;
import com.telberex.ishare.Activity.RegisterActivity;
import com.telberex.ishare.common.R;
import com.telberex.ishare.model.User;
import com.telberex.ishare.model.UserState;
import com.telberex.ishare.shopserver.Data;

import org.junit.Test;

/**
 * Registering with phone, password and SMS code: from the login screen's register button (the "shake"
 * marker, which returns to the caller) and without it (opens the main screen), and the mistakes the form checks.
 */
public class RegisterTest extends AccountTestBase {
	/**
	 * No seed user has this phone, so it can be registered.
	 */
	private static final String NEW = "13812345678";

	/** Types the phone (checked when it loses focus) and the passwords. */
	private RegisterActivity fill(RegisterActivity reg, String phone, String pw, String again) throws Exception {
		// Counting the checks before typing lets the wait below notice the one new check.
		int checks = served("json_profile/check_register_state").size();
		reg.findViewById(R.id.user_name).requestFocus();
		type(reg, R.id.user_name, phone);
		reg.findViewById(R.id.user_password).requestFocus();
		waitFor(() -> served("json_profile/check_register_state").size() > checks);
		// This gives the check's answer time to be handled, so its toast or button state is in
		// place before the passwords are typed.
		idleFor(300);
		type(reg, R.id.user_password, pw);
		type(reg, R.id.user_sure_password, again);
		return reg;
	}

	private void askCode(RegisterActivity reg) throws Exception {
		reg.findViewById(R.id.get_code_btn).performClick();
		waitFor(() -> server.data.codes.containsKey(NEW));
	}

	private void register(RegisterActivity reg, String code) {
		type(reg, R.id.code_editText, code);
		reg.findViewById(R.id.next_btn_bottom).performClick();
	}

	@Test
	public void registerFromTheLoginScreen() throws Exception {
		LoginActivity login = open(intent(LoginActivity.class));
		login.findViewById(R.id.register_btn).performClick();
		RegisterActivity reg = fill(open(next(login)), NEW, "pass123", "pass123");
		askCode(reg);
		register(reg, server.data.codes.get(NEW));
		waitFor(reg::isFinishing);

		Data.User u = user(NEW);
		assertEquals("pass123", u.password);
		assertEquals("注册成功", toast());
		assertEquals(UserState.USER_ON_LINE, User.getInstance().getState());
		// A new account is named 享买 plus the phone's last four digits, here 5678.
		assertEquals("享买5678", User.getInstance().getNickName());
		assertEquals(NEW, pref("default_account"));
		assertEquals("pass123", pref("default_pw"));
		assertEquals("1", loginState());
		// Started from the login screen, registration only finishes and starts nothing.
		assertNull(shadowOf(reg).getNextStartedActivity());	// back to the login screen
	}

	@Test
	public void aWrongCodeIsRefusedThenRegisteringOpensTheMainScreen() throws Exception {
		RegisterActivity reg = fill(open(intent(RegisterActivity.class)), NEW, "pass123", "pass123");
		askCode(reg);
		String code = server.data.codes.get(NEW);
		// The wrong code differs from the real one, as in the login tests; it is refused and no
		// user is created.
		register(reg, code.equals("000000") ? "111111" : "000000");
		waitToast("验证码错误");
		assertFalse(reg.isFinishing());
		assertNull(user(NEW));

		register(reg, code);
		waitFor(reg::isFinishing);
		// Opened directly, a successful registration starts MainActivity.
		started(reg, MainActivity.class);
	}

	@Test
	public void formMistakes() throws Exception {
		RegisterActivity reg = fill(open(intent(RegisterActivity.class)), "13800000001", "pass123", "pass123");
		// A seed phone is reported as already registered, and the code button stops being
		// clickable.
		waitToast("手机号已注册！");
		assertFalse(reg.findViewById(R.id.get_code_btn).isClickable());

		reg = fill(open(intent(RegisterActivity.class)), NEW, "pass123", "pass124");
		reg.findViewById(R.id.get_code_btn).performClick();
		// Mismatched passwords stop the code request and an empty code stops submission; neither
		// one reaches send_code.
		assertEquals("两次输入的密码不一致", toast());
		type(reg, R.id.user_sure_password, "pass123");
		register(reg, "");
		assertEquals("请填写完整信息", toast());
		assertTrue(served("json_profile/send_code").isEmpty());
	}
}
