/*
 * Drives ModifyProfileActivity as a logged-in user, reached through MainActivity's header or
 * opened directly. The results are checked on the server's live Data.User record, on the User
 * singleton and on the result the screen hands back. The birthday and avatar dialogs are found as
 * the latest ones shown. The album pick, the crop and the edit result are delivered by hand with
 * receiveResult, because Robolectric does not deliver them itself. login() sets the session and
 * User state before any screen opens.
 */
package com.telberex.ishare.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.telberex.ishare.Activity.MainActivity;
import com.telberex.ishare.Activity.ModifyProfileActivity;
import com.telberex.ishare.common.R;
import com.telberex.ishare.model.User;
import com.telberex.ishare.model.UserState;
import com.telberex.ishare.shopserver.Data;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Editing the profile from the More tab (nickname, sex, birthday, a new avatar from the album, cropped and
 * uploaded), the empty nickname it refuses, and its log out.
 */
public class ProfileTest extends AccountTestBase {

	@Test
	public void editTheProfileFromTheMoreTab() throws Exception {
		// u is the server's live record, so after saving, its fields show what was written.
		Data.User u = user(JIE);
		login(JIE);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((TabHost) main.findViewById(R.id.tabhost)).getTabWidget().getChildAt(4).performClick();
		// The header text fills in asynchronously after the tab switch.
		waitFor(() -> "阿杰".equals(text(main, R.id.user_nickname)));
		main.findViewById(R.id.user_head_icon_Substitute).performClick();
		// The edit intent is kept so the profile's result can be passed back to MainActivity at
		// the end.
		IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
		ModifyProfileActivity p = open(edit.intent);
		assertEquals("阿杰", text(p, R.id.name_edit));
		assertEquals("请选择生日", text(p, R.id.birthday_edit));
		assertTrue(((RadioButton) p.findViewById(R.id.male_btn)).isChecked());

		type(p, R.id.name_edit, "杰哥");
		p.findViewById(R.id.female_btn).performClick();
		long t = SystemClock.uptimeMillis();
		// The birthday field reacts to a touch ACTION_UP rather than a click, so a raw event is
		// dispatched to open the date picker.
		p.findViewById(R.id.birthday_edit).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so month 2 is March: it is shown as 1992年3月5日 and
		// stored as 1992-3-5.
		date.updateDate(1992, 2, 5);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button's handling is posted to the main looper, so idle() runs it before
		// the field is read.
		idle();
		assertEquals("1992年3月5日", text(p, R.id.birthday_edit));
		// opened again, the picker shows that date; cancelled, the date stays
		p.findViewById(R.id.birthday_edit).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertEquals(1992, date.getDatePicker().getYear());
		date.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();

		p.findViewById(R.id.head_icon).performClick();
		AlertDialog from = ShadowAlertDialog.getLatestAlertDialog();
		// Choosing the album starts an ACTION_PICK. Its result, a media URI, makes the screen
		// start a crop, and the crop's result carries a 90x90 red bitmap in the "data" extra.
		shadowOf(from).clickOnItem(0);	// the album
		Intent pick = shadowOf(p).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(p).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
		Intent crop = shadowOf(p).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap photo = Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		shadowOf(p).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));

		// Saving uploads the cropped bitmap, which the server stores under u.avatar. Its first two
		// bytes, FF D8, show the image was sent as JPEG.
		p.findViewById(R.id.top_bar_right_btn).performClick();
		waitToast("修改信息成功。");
		assertEquals("杰哥", u.nickname);
		assertEquals(1, u.sex);
		assertEquals("1992-3-5", u.birthY + "-" + u.birthM + "-" + u.birthD);
		byte[] jpeg = server.data.uploads.get(u.avatar);
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);
		assertTrue(User.getInstance().getHeadIconUrl().endsWith(u.avatar));

		// Going back returns is_modify true. Relaying that result to MainActivity updates its
		// nickname with no wait.
		p.findViewById(R.id.top_bar_left_btn).performClick();
		assertTrue(shadowOf(p).getResultIntent().getBooleanExtra("is_modify", false));
		shadowOf(main).receiveResult(edit.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		assertEquals("杰哥", text(main, R.id.user_nickname));
	}

	@Test
	public void anEmptyNicknameIsNotSaved() throws Exception {
		login(JIE);
		ModifyProfileActivity p = open(intent(ModifyProfileActivity.class));
		// Opened without a "log" extra, the screen hides its log-out button.
		assertEquals(View.GONE, p.findViewById(R.id.exitlogin_shake).getVisibility());
		type(p, R.id.name_edit, "");
		p.findViewById(R.id.top_bar_right_btn).performClick();
		assertEquals("昵称不能为空", toast());
		// The empty nickname is refused locally. idleFor(300) gives any stray request time to show
		// up before the test checks that none was sent and that the server's nickname is
		// unchanged.
		idleFor(300);
		assertTrue(served("profile/set_profile_info_v3_0_submit3").isEmpty());
		assertEquals("阿杰", user(JIE).nickname);
	}

	@Test
	public void logOutFromTheProfile() throws Exception {
		login(JIE);
		ModifyProfileActivity p = open(intent(ModifyProfileActivity.class).putExtra("log", 35));
		p.findViewById(R.id.exitlogin_shake).performClick();
		waitFor(p::isFinishing);
		// Logging out finishes the screen with result code 100, clears the saved account and
		// password, and ends the server session too.
		assertEquals(100, shadowOf(p).getResultCode());
		assertEquals("注销成功", toast());
		assertEquals(UserState.USER_OFF_LINE, User.getInstance().getState());
		assertEquals("", pref("default_account"));
		assertEquals("", pref("default_pw"));
		assertEquals("0", loginState());
	}
}
