/*
 * Checks the start of the app against the test server. On a first install WelcomeActivity leads to
 * the guide: shaking switches the pictures, a picture chooses the sex, and chosen tags lead to
 * MainActivity and clear FIRST_INSTALL, all stored on the server by device IMEI. On a later run
 * the welcome screen checks the version and passes the answer to MainActivity, which shows an
 * update dialog when a newer version exists. The main screen tests cover its tabs, home list and
 * sliding category menu, and a saved account logs in again on its own.
 */
package com.telberex.ishare.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.app.FragmentTabHost;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.telberex.ishare.Activity.GuideSexActivity;
import com.telberex.ishare.Activity.GuideTagActivity;
import com.telberex.ishare.Activity.MainActivity;
import com.telberex.ishare.Activity.SearchProductsActivity;
import com.telberex.ishare.Activity.WelcomeActivity;
import com.telberex.ishare.AppTest;
import com.telberex.ishare.common.R;
import com.telberex.ishare.model.MyApplication;
import com.telberex.ishare.model.User;
import com.telberex.ishare.shopserver.Data;
import com.telberex.ishare.util.PreferencesUtil;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.HashMap;

/**
 * The start of the app: first run through the guide, a later run through the version check, the main screen's
 * tabs and home list, its sliding category menu and the silent re-login with the saved account.
 */
public class StartTest extends AppTest {
	/**
	 * Application context for preferences and system services, set before each test.
	 */
	private Context mCtx;

	@Before
	public void setUp() {
		mCtx = RuntimeEnvironment.getApplication();
	}

	@Test
	public void firstRunGoesThroughTheGuideToTheMainScreen() throws Exception {
		// Registering an accelerometer lets the guide's shake listener attach to it.
		ShadowSensorManager sensors = shadowOf((SensorManager) mCtx.getSystemService(Context.SENSOR_SERVICE));
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(acc);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// On a first install the welcome screen starts the sex guide and finishes itself.
		Intent intent = next(welcome);
		assertEquals(GuideSexActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(welcome.isFinishing());

		// shake: the next pair of pictures
		ActivityController<GuideSexActivity> sexScreen = Robolectric.buildActivity(GuideSexActivity.class, intent).setup();
		GuideSexActivity sex = sexScreen.get();
		ImageView left = (ImageView) sex.findViewById(R.id.guide_item_btn1);
		assertEquals(R.drawable.step1_1, shadowOf(left.getDrawable()).getCreatedFromResId());
		// Two readings 100 ms apart, with x jumping from 0 to 100, count as a shake and switch
		// step1 pictures to step2.
		for (float x : new float[] { 0, 100 }) {
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] { x, 0, 0 }).build());
			Thread.sleep(100);
		}
		assertEquals(R.drawable.step2_1, shadowOf(left.getDrawable()).getCreatedFromResId());

		left.performClick();
		intent = next(sex);
		// The left picture gives sex_code 1, and the server keeps sex 1 for this IMEI.
		assertEquals("1", intent.getStringExtra("sex_code"));
		String imei = User.getInstance().getPhoneImse();
		assertEquals(1, server.data.device(imei).sex);
		// closed within 2 s of the shake: no listener stays, and the shake's timer adds none back
		sexScreen.pause().stop().destroy();
		// Waiting past the 2 s shake timer shows it added no listener back after destroy.
		Thread.sleep(2100);
		assertTrue(sensors.getListeners().isEmpty());

		final GuideTagActivity tags = open(intent);
		final GridView grid = (GridView) tags.findViewById(R.id.guide_gridtag);
		waitFor(() -> grid.getAdapter().getCount() > 0);
		@SuppressWarnings("unchecked")
		String tcId = ((HashMap<String, String>) grid.getAdapter().getItem(0)).get("tc_id");
		grid.performItemClick(null, 0, 0);
		tags.findViewById(R.id.guide_btn_confirm).performClick();
		intent = next(tags);
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		// Confirming the tags ends the first install and stores the chosen tag for the device.
		assertFalse(PreferencesUtil.getBoolean(mCtx, PreferencesUtil.FIRST_INSTALL, true));
		assertTrue(server.data.device(imei).tags.contains(Integer.parseInt(tcId)));
	}

	@Test
	public void confirmWithoutTagsOnlyWarns() throws Exception {
		// No tag is chosen before confirm, so the guide must stay, with a toast and no submit.
		GuideTagActivity tags = Robolectric
				.buildActivity(GuideTagActivity.class, new Intent().putExtra("sex_code", "2")).setup().get();
		final GridView grid = (GridView) tags.findViewById(R.id.guide_gridtag);
		waitFor(() -> grid.getAdapter().getCount() > 0);
		tags.findViewById(R.id.guide_btn_confirm).performClick();
		idleFor(300);
		assertEquals("请先至少选择任意一项", toast());
		assertTrue(served("json_brand2/select_tag_submit").isEmpty());
		assertNull(shadowOf(tags).getNextStartedActivity());
	}

	@Test
	public void laterRunChecksTheVersionAndOffersTheUpdate() throws Exception {
		PreferencesUtil.saveBoolean(mCtx, PreferencesUtil.FIRST_INSTALL, false);
		// A latest version newer than the app makes the check answer is_newest 0.
		server.data.latestVersion = "1.5.0";
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Intent intent = next(welcome);
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		// The check path ends in the app version.
		assertFalse(served("json_sys/check_product_version_android/4/2/" + MyApplication.getVersion()).isEmpty());
		@SuppressWarnings("unchecked")
		HashMap<String, String> update = (HashMap<String, String>) intent.getSerializableExtra("check_update");
		assertEquals("0", update.get("is_newest"));
		// the start's other duties: device id, return reference data, location (their answers may come later)
		waitFor(() -> !PreferencesUtil.getString(mCtx, "city", "").isEmpty()
				&& !PreferencesUtil.getString(mCtx, "return_process", "").isEmpty());
		assertNotNull(User.getInstance().getPhoneImse());
		assertEquals(server.data.returnReasons.size(),
				new JSONArray(PreferencesUtil.getString(mCtx, "return_reasons", "[]")).length());
		assertEquals(server.data.returnProcess.get(0),
				new JSONArray(PreferencesUtil.getString(mCtx, "return_process", "[]")).getString(0));
		assertEquals("上海市", PreferencesUtil.getString(mCtx, "city", ""));
		assertEquals("上海市", MyApplication.mAddress.get("city"));

		// Opening the main screen with the check answer shows a dialog with the server's update
		// text.
		open(intent);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(server.data.latestContent, shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void currentVersionOrNoAnswerShowsNoDialog() throws Exception {
		PreferencesUtil.saveBoolean(mCtx, PreferencesUtil.FIRST_INSTALL, false);
		Intent intent = next(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
		// With the server's own latest version, no update dialog opens.
		open(intent);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// the server is gone: the start still opens the main screen, without the extra
		server.stop();
		intent = next(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
		// With no answer the welcome screen still leads to the main screen, but without
		// check_update.
		assertNull(intent.getSerializableExtra("check_update"));
		open(intent);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void mainScreenShowsTabsHomeListAndCategoryMenu() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		FragmentTabHost host = (FragmentTabHost) main.findViewById(R.id.tabhost);
		TabWidget tabs = host.getTabWidget();
		assertEquals(5, tabs.getTabCount());
		// Names of string resources, looked up by getIdentifier; the middle tab has no text, only
		// the add-share icon.
		String[] names = { "choiceness_text", "activities_text", null, "fuli_text", "more_text" };
		for (int i = 0; i < 5; i++) {
			if (names[i] != null) {
				TextView t = (TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tab_widget_view);
				assertEquals(main.getString(main.getResources().getIdentifier(names[i], "string",
						main.getPackageName())), t.getText().toString());
			}
		}
		assertNotNull(tabs.getChildTabViewAt(2).findViewById(R.id.add_share_widget_iv));
		final ListView home = (ListView) main.findViewById(R.id.main_list);
		// The home list waits for more than two items to arrive.
		waitFor(() -> home.getAdapter() != null && home.getAdapter().getCount() > 2);

		// the sliding menu: categories, then the first category's tags
		main.toggle();
		final ListView types = (ListView) main.findViewById(R.id.category_type);
		final GridView grid = (GridView) main.findViewById(R.id.category_show);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		assertEquals(server.data.categories.size(), types.getAdapter().getCount());
		// BehindPaneLayout never sets mCategoryListHeight: rows must still show
		assertTrue(types.getChildCount() > 0 && types.getChildAt(0).getHeight() > 0);
		@SuppressWarnings("unchecked")
		String tag = ((HashMap<String, String>) grid.getAdapter().getItem(0)).get("tag_name");
		// A tag opens search with skip_type 3 and the tag name; the search button below opens it
		// with skip_type 2.
		grid.performItemClick(grid, 0, 0);
		Intent intent = started(main, SearchProductsActivity.class);
		assertEquals(3, intent.getIntExtra("skip_type", 0));
		assertEquals(tag, intent.getStringExtra("tag_name"));

		main.findViewById(R.id.category_search).performClick();
		intent = started(main, SearchProductsActivity.class);
		assertEquals(2, intent.getIntExtra("skip_type", 0));
	}

	@Test
	public void savedAccountLogsInAgainAtTheLocalServer() throws Exception {
		// The first seeded user's credentials are saved, so creating MainActivity logs in without
		// any input.
		Data.User u = server.data.users.get(0);
		PreferencesUtil.saveString(mCtx, "default_account", u.username);
		PreferencesUtil.saveString(mCtx, "default_pw", u.password);
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> !served("user/login").isEmpty() && !served("json_profile/login_check_device_token").isEmpty());
		// Both login_state paths must have been requested as well.
		assertFalse(served("login_state").isEmpty() || served("json_profile/login_state").isEmpty());
	}
}
