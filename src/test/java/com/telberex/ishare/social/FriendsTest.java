package com.telberex.ishare.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.telberex.ishare.Activity.AddFriendActivity;
import com.telberex.ishare.Activity.FCFActivity;
import com.telberex.ishare.Activity.LoginActivity;
import com.telberex.ishare.Activity.SearchFriendActivity;
import com.telberex.ishare.Activity.UserHomePageActivity;
import com.telberex.ishare.common.R;
import com.telberex.ishare.model.User;
import com.telberex.ishare.model.UserState;
import com.telberex.ishare.shopserver.Data.Notice;
import com.telberex.ishare.util.PreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Friends: from the phone's contacts (and inviting through WeChat), by nickname search, and the friends /
 * following / fans lists with follow and unfollow on a user's home page.
 */
public class FriendsTest extends SocialTestBase {

	/** The phone's contacts, served at ContactsContract's authority to ContactsHelper's query. */
	public static class Contacts extends ContentProvider {
		/**
		 * Empty by default, so a query returns no rows until a test sets the address book before
		 * registering the provider.
		 */
		static String[][] sRows = {};

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Each row is added as given, so every row needs as many values as the caller's
			// projection has columns, two in the test below.
			MatrixCursor c = new MatrixCursor(projection);
			for (String[] row : sRows) {
				c.addRow(row);
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static String name(View row) {
		return ((TextView) row.findViewById(R.id.contacts_friend_name)).getText().toString();
	}

	/**
	 * Returns the first notice with code 0 sent from the first user to the second, or null when
	 * there is none.
	 */
	private Notice request(String from, String to) {
		for (Notice n : server.data.notices) {
			if (n.code == 0 && n.from.equals(from) && n.username.equals(to)) {
				return n;
			}
		}
		return null;
	}

	@Test
	public void contactsShowWhoIsRegisteredAddOneAndInviteTheRest() throws Exception {
		login(MEI);
		// Numbers are written with spaces and dashes, so the assertions below show the app sends
		// digits only, for example 139 1234 5678 becoming 13912345678.
		Contacts.sRows = new String[][] { { "阿杰", "138 0000 0002" }, { "丽丽", "138-0000-0003" },
				{ "妈妈", "139 1234 5678" } };
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		AddFriendActivity a = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
		// Accepting the dialog lets the screen read the contacts and upload them.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ListView list = (ListView) a.findViewById(R.id.contacts_friend_list);
		// All three contacts appear, registered or not.
		waitRows(list, 3);
		assertTrue(served("json_profile/update_address_list_back_all").get(0).param("values")
				.contains("\"phone\":\"13912345678\""));
		// not registered first, then the registered: 阿杰 already a friend (no button), 丽丽 not yet
		assertEquals("妈妈", name(row(list, 0)));
		assertEquals("阿杰", name(row(list, 1)));
		// A contact who is already a friend gets a button with no click listener.
		assertFalse(row(list, 1).findViewById(R.id.invite_contacts_friend_btn).hasOnClickListeners());
		View li = row(list, 2);
		assertEquals("丽丽", name(li));
		li.findViewById(R.id.invite_contacts_friend_btn).performClick();
		waitToast("好友请求已发送");
		// The friend request exists on the server and is still unread.
		assertFalse(request(MEI, LI).read);

		// Row 0, the unregistered contact, is invited by SMS: an ACTION_SENDTO Intent to the
		// normalised number with a message body.
		row(list, 0).findViewById(R.id.invite_contacts_friend_btn).performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13912345678", sms.getData().toString());
		assertTrue(sms.getStringExtra("sms_body").contains("享买"));

		// the SNS tab: WeChat, shared through ShareSDK
		((TabHost) a.findViewById(R.id.add_friend_tab_host)).setCurrentTab(1);
		ListView sns = (ListView) a.findViewById(R.id.sns_friend_list);
		assertEquals(1, sns.getAdapter().getCount());
		ShadowLog.clear();
		sns.performItemClick(sns.getAdapter().getView(0, null, sns), 0, 0);
		// The whole logged message must match, and it has to contain the dwz.cn host somewhere
		// after the prefix.
		assertTrue(ShadowLog.getLogsForTag("debug").get(0).msg.matches("ShareSDK Wechat share .*dwz\\.cn.*"));
	}

	@Test
	public void declinedContactsSendNothingAndAnEmptySearchIsRefused() throws Exception {
		login(MEI);
		AddFriendActivity a = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
		// Declining the dialog stores read_contacts as false, which the next check reads with a
		// default of true so that only a stored false passes.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(PreferencesUtil.getBoolean(RuntimeEnvironment.getApplication(), "read_contacts", true));
		a.findViewById(R.id.search_btn).performClick();
		assertEquals(a.getString(R.string.empty_content), toast());
		assertNull(shadowOf(a).getNextStartedActivity());
		// With contacts declined, nothing is uploaded.
		assertTrue(served("json_profile/update_address_list_back_all").isEmpty());
	}

	@Test
	public void searchByNicknameAndAddAsFriendOnce() throws Exception {
		login(MEI);
		// The preference is set before the screen is created, and this test answers no dialog.
		PreferencesUtil.saveBoolean(RuntimeEnvironment.getApplication(), "read_contacts", true);
		AddFriendActivity a = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
		((TextView) a.findViewById(R.id.friend_search_text)).setText("丽");
		a.findViewById(R.id.search_btn).performClick();
		SearchFriendActivity s = open(started(a, SearchFriendActivity.class));
		ListView list = (ListView) s.findViewById(R.id.search_friend_list);
		waitRows(list, 1);
		assertEquals("丽丽", name(row(list, 0)));
		row(list, 0).findViewById(R.id.invite_contacts_friend_btn).performClick();
		waitToast("好友请求已发送");
		assertTrue(request(MEI, LI) != null);
		// A second request to the same person is refused with a different toast.
		row(list, 0).findViewById(R.id.invite_contacts_friend_btn).performClick();
		waitToast("已发送过好友请求，请等待对方确认");

		// nobody by that name: the list empties and the no-result picture shows
		((TextView) s.findViewById(R.id.friend_search_text)).setText("无此人");
		s.findViewById(R.id.search_btn).performClick();
		// A search for an unknown name empties the list and shows the no-result view.
		waitRows(list, 0);
		assertEquals(View.VISIBLE, s.findViewById(R.id.no_result).getVisibility());

		// spaces alone are no name: a warning, and no search is sent
		int searches = served("json_search/user").size();
		((TextView) s.findViewById(R.id.friend_search_text)).setText("  ");
		s.findViewById(R.id.search_btn).performClick();
		assertEquals(s.getString(R.string.empty_content), toast());
		// Idling 300 ms gives any request time to reach the server; the count must stay the same,
		// so the blank check happens in the app before sending.
		idleFor(300);
		assertEquals(searches, served("json_search/user").size());
	}

	@Test
	public void unfollowAndFollowOnAHomePageThenSeeTheFans() throws Exception {
		login(MEI);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), UserHomePageActivity.class)
				.putExtra("username", LI).putExtra("nickname", "丽丽");
		UserHomePageActivity h = open(i);
		final Button follow = (Button) h.findViewById(R.id.follow_btn);
		String add = h.getString(R.string.add_concern), cancel = h.getString(R.string.cancel_concern);
		// The button showing the cancel text means MEI already follows this user when the page
		// loads.
		waitFor(() -> cancel.equals(follow.getText().toString()));
		assertEquals("丽丽", ((TextView) h.findViewById(R.id.user_nickname)).getText().toString());
		assertEquals("1", ((TextView) h.findViewById(R.id.user_fans_num)).getText().toString());
		follow.performClick();
		waitFor(() -> add.equals(follow.getText().toString()));
		// Each click flips both the button text and the server's follow relation, checked after
		// each step.
		assertFalse(server.data.concernsOf(MEI).contains(LI));
		follow.performClick();
		waitFor(() -> cancel.equals(follow.getText().toString()));
		assertTrue(server.data.concernsOf(MEI).contains(LI));

		h.findViewById(R.id.user_fans_btn).performClick();
		Intent fans = started(h, FCFActivity.class);
		// The fans button opens the list with jump_type 4; the following list in the next test
		// uses 3.
		assertEquals(4, fans.getIntExtra("jump_type", 0));
		FCFActivity f = open(fans);
		assertEquals("丽丽的粉丝", ((TextView) f.findViewById(R.id.top_bar_title)).getText().toString());
		ListView list = (ListView) f.findViewById(R.id.fcf_list);
		waitRows(list, 1);
		// The one fan is MEI, so clicking the row opens MEI's home page.
		list.performItemClick(row(list, 0), 0, 0);
		assertEquals(MEI, started(f, UserHomePageActivity.class).getStringExtra("username"));
	}

	@Test
	public void myFollowingListAndFollowingWhenLoggedOut() throws Exception {
		login(MEI);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), FCFActivity.class).putExtra("username", MEI)
				.putExtra("nickname", "小美").putExtra("jump_type", 3);
		FCFActivity f = open(i);
		assertEquals(f.getString(R.string.my_concern), ((TextView) f.findViewById(R.id.top_bar_title)).getText());
		ListView list = (ListView) f.findViewById(R.id.fcf_list);
		waitRows(list, 2);
		assertEquals("丽丽", name(row(list, 0)));

		// Only the local state changes to offline; the server still holds the follow relation
		// checked at the end.
		User.getInstance().setState(UserState.USER_OFF_LINE);
		UserHomePageActivity h = open(new Intent(f, UserHomePageActivity.class).putExtra("username", LI));
		// The click waits until the home page request has been served once.
		waitServed("json_friend/user_home_page", 1);
		h.findViewById(R.id.follow_btn).performClick();
		assertEquals(h.getString(R.string.not_login), toast());
		ShadowActivity.IntentForResult login = shadowOf(h).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// Login is started for a result with request code 1, and the follow relation on the server
		// is left as it was.
		assertEquals(1, login.requestCode);
		assertTrue(server.data.concernsOf(MEI).contains(LI));
	}
}
