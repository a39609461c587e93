package com.telberex.ishare.detail;

import android.app.Activity;
import android.content.Intent;

import com.telberex.ishare.AppTest;
import com.telberex.ishare.model.User;

import org.junit.Before;
import org.robolectric.Robolectric;

/**
 * Shared set-up of the detail tests: the device id the app's search history belongs to.
 */
public abstract class DetailTestBase extends AppTest {
	protected static final String IMEI = "864000000000001";

	@Before
	public void imei() {
		User.getInstance().setPhoneImse(IMEI);
	}

	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}
}
