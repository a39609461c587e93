package com.telberex.ishare.accounts;

import com.telberex.ishare.AppTest;
import com.telberex.ishare.util.PreferencesUtil;
import com.telberex.ishare.util.StringUtil;

import org.robolectric.RuntimeEnvironment;

/**
 * Shared helpers of the account tests: the app's saved settings and the server's view of its session.
 */
public abstract class AccountTestBase extends AppTest {

	protected String pref(String key) {
		return PreferencesUtil.getString(RuntimeEnvironment.getApplication(), key, "");
	}

	/** The old API's login state of the app's session ("1" / "0"), asked through the app's client. */
	protected String loginState() throws Exception {
		return fetch(StringUtil.getUrlPath("json_profile/login_state")).replaceAll(".*\"login_state\":\"(\\d)\".*", "$1");
	}
}
