/*
 * Tests the delivery-address screens under Robolectric against the inherited test server, by
 * typing into fields, clicking buttons and checking result intents, toasts, stored addresses and
 * request counts. The address(id) helper scans the server's address list, so a deleted address
 * shows up as null. The edit and add flows open the child activity from the intent its parent
 * started for result. They then feed the child's result code back with receiveResult, which makes
 * the parent search again.
 */
package com.telberex.ishare.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ListView;

import com.telberex.ishare.Activity.AddressChangeAddActivity;
import com.telberex.ishare.Activity.AddressChooseActivity;
import com.telberex.ishare.Activity.AddressManagerActivity;
import com.telberex.ishare.Activity.ReceiveAddressActivity;
import com.telberex.ishare.common.R;
import com.telberex.ishare.model.MyApplication;
import com.telberex.ishare.model.User;
import com.telberex.ishare.model.UserState;
import com.telberex.ishare.shopserver.Data;
import com.telberex.ishare.util.StringUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Delivery addresses: at checkout (buying without login with the location prefill and an SMS code, or logged
 * in), and the address book (list, choose, add on the region wheels, edit, delete).
 */
public class AddressTest extends CartTestBase {

	/**
	 * Linear search by id that returns null when no address matches; the delete check relies on
	 * that null.
	 */
	private Data.Address address(int id) {
		for (Data.Address a : server.data.addresses) {
			if (a.id == id) {
				return a;
			}
		}
		return null;
	}

	@Test
	public void buyingWithoutLoginPrefillsTheLocationAndLogsInByCode() throws Exception {
		((MyApplication) RuntimeEnvironment.getApplication()).mLocationClient.start();	// as the start does
		// Waits until the location callback has filled the shared address map's province.
		waitFor(() -> "上海市".equals(MyApplication.mAddress.get("province")));
		Intent in = intent(ReceiveAddressActivity.class).putExtra("isUserTemp", true);
		ReceiveAddressActivity a = open(in);
		// The screen converts the location through the server and fetches the saved logistics
		// info, and the city field then shows province, city and zone.
		waitServed("json_brand2/baidu_location_convert", 1);
		waitServed("json_brand/push_user_logist_info", 1);
		assertEquals("上海市 上海市 浦东新区", text(a, R.id.receiver_city));

		String phone = "13800000009";
		type(a, R.id.receiver_name, "王小二");
		type(a, R.id.receiver_address, "世纪大道1号");
		type(a, R.id.contact_number, phone);
		type(a, R.id.postal_code, "200120");
		a.findViewById(R.id.contactpwd_btn).performClick();
		waitServed("json_profile/send_code", 1);
		// Chooses whichever of two codes differs from the one the server issued for this phone, so
		// the first submit is certain to fail.
		type(a, R.id.contactpwd_edit_number, "000000".equals(server.data.codes.get(phone)) ? "111111" : "000000");
		a.findViewById(R.id.complete_btn).performClick();
		waitServed("json_brand2/nologin_order_userinfo", 1);
		assertEquals("验证码错误", toast());
		assertFalse(a.isFinishing());

		// Submitting the code the server actually issued finishes the screen with RESULT_OK and
		// returns the address fields.
		type(a, R.id.contactpwd_edit_number, server.data.codes.get(phone));
		a.findViewById(R.id.complete_btn).performClick();
		waitFor(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("世纪大道1号", shadowOf(a).getResultIntent().getStringExtra("address"));
		assertEquals("王小二", shadowOf(a).getResultIntent().getStringExtra("name"));
		// A user account now exists for the phone number.
		assertNotNull(user(phone));
		Data.Address saved = server.data.addresses.get(0);
		// The saved address belongs to the phone's account and stores city, zone and street
		// separately.
		assertEquals(phone + " 上海市浦东新区世纪大道1号", saved.username + " " + saved.city + saved.zone + saved.street);
		// The user is online after exactly one code login.
		assertEquals(UserState.USER_ON_LINE, User.getInstance().getState());
		assertEquals(1, served("user/code_login").size());
	}

	@Test
	public void loggedInCheckoutAddressIsSavedAndReturned() throws Exception {
		login(MEI);
		ReceiveAddressActivity a = open(intent(ReceiveAddressActivity.class));
		waitServed("json_brand/push_user_logist_info", 1);
		assertEquals("张小美", text(a, R.id.receiver_name));
		assertEquals("广东省 广州市 天河区", text(a, R.id.receiver_city));
		assertEquals("体育西路1号", text(a, R.id.receiver_address));
		type(a, R.id.receiver_address, "体育东路8号");
		a.findViewById(R.id.complete_btn).performClick();
		waitFor(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("体育东路8号", shadowOf(a).getResultIntent().getStringExtra("address"));
		// Address 801 is updated in place on the server rather than added as a new one.
		assertEquals("体育东路8号", address(801).street);
	}

	@Test
	public void addressBookEditsAndDeletes() throws Exception {
		login(MEI);
		AddressManagerActivity m = open(intent(AddressManagerActivity.class));
		waitServed("address/search", 1);
		ListView list = (ListView) m.findViewById(R.id.listview_address);
		// The user has two saved addresses; position 1 opens an edit intent tagged modify.
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 1, 0);
		IntentForResult edit = shadowOf(m).getNextStartedActivityForResult();
		assertEquals("modify", edit.intent.getStringExtra("tag"));
		AddressChangeAddActivity a = open(edit.intent);
		// The edit screen makes its own address/search request, the second one.
		waitServed("address/search", 2);
		assertEquals("北京市 北京市 朝阳区", text(a, R.id.edit_receiver_address));
		type(a, R.id.edit_receiver_phone, "13900001111");
		// the session has ended on the server: the change is refused and stays on the screen
		fetch(StringUtil.getUrlPath("json_profile/logout"));
		a.findViewById(R.id.save_address_info).performClick();
		waitToast("修改失败");
		assertFalse(a.isFinishing());
		// After logging in again, the same save succeeds and the phone change reaches address 802.
		login(MEI);
		a.findViewById(R.id.save_address_info).performClick();
		waitFor(a::isFinishing);
		assertEquals("13900001111", address(802).phone);
		// Feeding the result back makes the manager reload, which is the third search.
		shadowOf(m).receiveResult(edit.intent, shadowOf(a).getResultCode(), null);
		waitServed("address/search", 3);

		// Reopening the same edit intent targets address 802 again, this time for deletion.
		a = open(edit.intent);
		a.findViewById(R.id.btn_rigth_common).performClick();
		// Confirms the delete dialog's positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(a::isFinishing);
		assertEquals("删除成功", toast());
		assertEquals(null, address(802));
	}

	@Test
	public void addsAnAddressPickedOnTheRegionWheelsAndChoosesIt() throws Exception {
		login(MEI);
		AddressChooseActivity c = open(intent(AddressChooseActivity.class));
		waitServed("address/search", 1);
		c.findViewById(R.id.add_newadd).performClick();
		IntentForResult add = shadowOf(c).getNextStartedActivityForResult();
		AddressChangeAddActivity a = open(add.intent);
		// An ACTION_UP on the region field opens the wheel picker and fetches the first zone list.
		a.findViewById(R.id.edit_receiver_address)
				.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		waitServed("json_brand/send_zone", 1);
		dragNext(wheels().get(0));						// 北京市: its cities and zones load
		waitServed("json_brand/send_zone", 2);
		clickOk();
		assertEquals("北京市 北京市 朝阳区", text(a, R.id.edit_receiver_address));
		type(a, R.id.edit_receiver_name, "张小美");
		type(a, R.id.edit_receiver_address_more, "三里屯1号");
		type(a, R.id.edit_receiver_phone, MEI);
		// A 4-digit postcode is rejected locally with a toast before any request is sent.
		type(a, R.id.edit_receiver_postcode, "1000");
		a.findViewById(R.id.save_address_info).performClick();
		assertEquals("邮编不正确", toast());
		type(a, R.id.edit_receiver_postcode, "100020");
		fetch(StringUtil.getUrlPath("json_profile/logout"));	// as above, a new address
		a.findViewById(R.id.save_address_info).performClick();
		waitToast("保存失败");
		assertFalse(a.isFinishing());
		login(MEI);
		a.findViewById(R.id.save_address_info).performClick();
		waitFor(a::isFinishing);
		// There are two address/new requests, the refused one and the successful one; the rejected
		// postcode sent none.
		assertEquals(2, served("address/new").size());
		Data.Address added = server.data.addresses.get(server.data.addresses.size() - 1);
		assertEquals(MEI + " 朝阳区三里屯1号", added.username + " " + added.zone + added.street);

		shadowOf(c).receiveResult(add.intent, shadowOf(a).getResultCode(), null);
		waitServed("address/search", 2);
		ListView list = (ListView) c.findViewById(R.id.listview_address);
		// The list now holds three addresses, and position 2 is the new one.
		assertEquals(3, list.getAdapter().getCount());
		list.performItemClick(null, 2, 0);
		// Choosing a row finishes the chooser with the region, street and the server id of that
		// address.
		Intent chosen = shadowOf(c).getResultIntent();
		assertTrue(c.isFinishing());
		assertEquals("北京市 北京市 朝阳区", chosen.getStringExtra("address"));
		assertEquals("三里屯1号", chosen.getStringExtra("street"));
		assertEquals(String.valueOf(added.id), chosen.getStringExtra("id"));
	}
}
