package com.telberex.ishare.shopserver;

import com.telberex.ishare.shopserver.Data.IPointLog;
import com.telberex.ishare.shopserver.Data.Product;
import com.telberex.ishare.shopserver.Data.Share;
import com.telberex.ishare.shopserver.Data.User;
import com.telberex.ishare.shopserver.ShopServer.Fail;
import com.telberex.ishare.shopserver.ShopServer.Req;
import com.telberex.ishare.shopserver.ShopServer.Upload;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Shop server endpoints of the account: log in (password or SMS code, both APIs), login state, register,
 * SMS codes, forgotten password, device and push binding, profile read and change (avatar upload), log out,
 * feedback, the text pages, and the i-point history.
 */
final class AccountApi {
	private AccountApi() {
	}

	private static final Random RANDOM = new Random();

	static void register(final ShopServer s) {
		final Data d = s.data;

		// ---- log in / out, state
		s.api("user/login", r -> {
			User u = check(d, r.param("username"), r.param("password"));
			r.login(u);
			return userInfo(d, u);
		});
		s.old("json_profile/login_check_device_token", r -> {
			User u;
			try {
				u = check(d, r.arg(0), r.arg(1));
			} catch (Fail f) {
				return Data.map("msg_type", "0", "msg", f.getMessage());
			}
			r.login(u);
			return loginReply(d, u, "登录成功");
		});
		s.api("user/code_login", r -> {
			User u = codeLogin(d, r, r.param("username"), r.param("code"));
			return userInfo(d, u);
		});
		s.old("json_profile/login_with_code", r -> {
			User u;
			try {
				u = codeLogin(d, r, r.arg(0), r.arg(1));
			} catch (Fail f) {
				return Data.map("msg_type", "0", "msg", f.getMessage());
			}
			return loginReply(d, u, "登录成功");
		});
		ShopServer.Handler state = r -> Data.map("login_state", r.user() != null ? "1" : "0");
		s.api("login_state", state);
		s.old("json_profile/login_state", state);
		s.api("user/logout", r -> {
			r.logout();
			return Data.map("logout", "1");
		});
		s.old("json_profile/logout", r -> {
			r.logout();
			return Data.map("msg_type", "1", "msg", "注销成功");
		});
		s.old("baidu_push/bind_uid", r -> {
			User u = r.user();
			if (u != null) {
				u.pushId = r.arg(0).equals("null") ? "" : r.arg(0);	// the app sends "null" before Baidu binds
			}
			return Data.map("type", u != null ? "1" : "0");
		});
		s.old("json_brand2/sync_phonecode", r -> {
			User u = r.needUser();
			Data.Device dev = d.device(r.word(0));
			dev.username = u.username;
			if (u.tags.isEmpty()) {
				u.tags.addAll(dev.tags);
			}
			return Data.map("type", "1", "msg", "同步成功");
		});

		// ---- register, codes, password
		s.old("json_profile/check_register_state", r -> Data.map("state", d.user(r.word(0)) != null ? "exist" : "ok"));
		s.old("json_profile/send_code", r -> {
			String phone = r.word(0);
			if (!phone.matches("1\\d{10}")) {
				return Data.map("type", "0", "msg", "手机号不正确");
			}
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			d.codes.put(phone, code);
			d.sms.put(phone, "您的享买验证码是" + code);
			return Data.map("type", "1", "msg", "验证码已发送");
		});
		s.old("json_profile/register_new3", r -> {
			String phone = r.arg(0), pw = r.arg(1);
			if (d.user(phone) != null) {
				return Data.map("type", "0", "msg", "手机号已注册");
			}
			if (!phone.matches("1\\d{10}")) {
				return Data.map("type", "0", "msg", "手机号不正确");
			}
			if (!pw.matches("[a-zA-Z0-9]{6,}")) {
				return Data.map("msg_type", "0", "msg", "密码为6位以上字母或数字");
			}
			if (!r.arg(2).equals(d.codes.get(phone))) {
				return Data.map("msg_type", "0", "msg", "验证码错误");
			}
			User u = newUser(d, phone, pw);
			r.login(u);
			Map<String, Object> m = loginReply(d, u, "注册成功");
			m.put("type", "1");
			return m;
		});
		s.old("json_profile/forget_psw", r -> {
			User u = d.user(r.word(0));
			if (u == null) {
				return Data.map("type", "0", "msg", "该手机号未注册");
			}
			u.password = String.format("%06d", RANDOM.nextInt(1000000));
			d.sms.put(u.username, "您的享买新密码是" + u.password);
			return Data.map("type", "1", "msg", "新密码已发送到您的手机");
		});

		// ---- profile
		s.old("profile/set_profile_info_v3_0", r -> {
			User u = r.needUser();
			int liked = StartApi.liked(d, u.username).size(), shares = 0;
			for (Share sh : d.shares) {
				if (sh.publisher.equals(u.username)) {
					shares++;
				}
			}
			return Data.map("like_count", liked, "concern_count", d.concernsOf(u.username).size(), "be_concern_count",
					d.fansOf(u.username).size(), "message_count", shares, "imoney_total", u.ipoint, "user_info",
					Data.map("id", u.id, "nickname", u.nickname, "avatar", u.avatar, "sex", u.sex, "username",
							u.username, "birthday_y", unset(u.birthY), "birthday_m", unset(u.birthM), "birthday_d",
							unset(u.birthD), "signature", u.signature));
		});
		s.old("profile/set_profile_info_v3_0_submit3", r -> {
			User u = r.needUser();
			String nick = r.param("item[nickname]");
			if (nick == null || nick.trim().isEmpty()) {
				return Data.map("msg_type", "0", "msg", "昵称不能为空");
			}
			int sex = r.paramInt("item[sex]", u.sex);
			u.nickname = nick.trim();
			u.sex = sex == 1 || sex == 2 ? sex : u.sex;
			u.birthY = value(r.param("item[birthday_y]"), u.birthY);
			u.birthM = value(r.param("item[birthday_m]"), u.birthM);
			u.birthD = value(r.param("item[birthday_d]"), u.birthD);
			Upload pic = r.file("picture");
			if (pic != null && pic.data.length > 0) {
				u.avatar = "uploads/avatar/" + u.id + "_" + d.nextId() + ".jpg";
				d.uploads.put(u.avatar, pic.data);
			}
			return Data.map("msg_type", "1", "msg", "修改信息成功。", "nickname", u.nickname, "avatar", u.avatar);
		});
		s.old("json_profile/feedback", r -> {
			String text = r.param("content");
			if (text == null || text.trim().isEmpty()) {
				return Data.map("msg_type", "0", "msg", "内容不能为空");
			}
			User u = r.user();
			d.feedbacks.add((u == null ? "" : u.username + "：") + text.trim());
			return Data.map("msg_type", "1", "msg", "感谢您的反馈");
		});

		// ---- text pages
		s.old("com/register_agreement", r -> Data.map("content", d.agreement));
		s.old("json_brand/ipoint_introduce", r -> Data.map("msg", d.ipointIntro));
		s.old("msg_tips/auth_privilege_android", r -> Data.map("title", d.privilegeTitle, "msg", d.privilegeMsg));

		// ---- i-points (UserIPointActivity pages)
		s.old("ipoint/ipoint_history_v3_0", r -> {
			User u = r.needUser();
			List<IPointLog> all = new ArrayList<IPointLog>();
			for (IPointLog l : d.ipointLogs) {
				if (l.username.equals(u.username)) {
					all.add(0, l);
				}
			}
			if (all.isEmpty()) {
				return Data.map("type", "0", "pic", "uploads/empty/ipoint.png");
			}
			List<Object> rows = new ArrayList<Object>();
			for (IPointLog l : Data.page(all, r.argInt(0, 1), r.argInt(1, 20))) {
				Product p = d.product(l.productId);
				rows.add(Data.map("method", l.method, "bp_thumb", p == null ? "" : p.thumb, "msg", l.msg, "count",
						l.count, "add_date", l.time));
			}
			return Data.map("type", "1", "count", all.size(), "ipoint_total", u.ipoint, "data", rows);
		});
		s.old("ipoint/ipoint_expect_list", r -> {
			User u = r.needUser();
			List<String> all = d.ipointExpect.containsKey(u.username) ? d.ipointExpect.get(u.username)
					: new ArrayList<String>();
			if (all.isEmpty()) {
				return Data.map("type", "0", "pic", "uploads/empty/ipoint.png");
			}
			int expect = 0;
			for (String line : all) {
				expect += Data.toInt(line.replaceAll(".*获得(\\d+)个i点.*", "$1"), 0);
			}
			return Data.map("type", "1", "count", all.size(), "ipoint_expect", expect, "data",
					Data.page(all, r.argInt(0, 1), r.argInt(1, 20)));
		});
	}

	/** The user of a phone and password, or Fail with the reason. */
	static User check(Data d, String phone, String pw) throws Fail {
		User u = phone == null ? null : d.user(phone.trim());
		if (u == null) {
			throw new Fail("该手机号未注册");
		}
		if (!u.password.equals(pw)) {
			throw new Fail("密码错误");
		}
		return u;
	}

	/** Logs in by SMS code; a phone not yet registered gets an account (the no-login checkout). */
	static User codeLogin(Data d, Req r, String phone, String code) throws Fail {
		if (phone == null || code == null || code.isEmpty() || !code.equals(d.codes.get(phone.trim()))) {
			throw new Fail("验证码错误");
		}
		User u = d.user(phone.trim());
		if (u == null) {
			u = newUser(d, phone.trim(), String.format("%06d", RANDOM.nextInt(1000000)));
		}
		r.login(u);
		return u;
	}

	static User newUser(Data d, String phone, String pw) {
		User u = new User();
		u.id = d.nextId();
		u.username = phone;
		u.password = pw;
		u.nickname = "享买" + phone.substring(phone.length() - 4);
		u.sex = 2;
		u.avatar = "uploads/avatar/default.png";
		d.users.add(u);
		return u;
	}

	/** The old API's login reply (LoginActivity, RegisterActivity, ReceiveAddressActivity). */
	static Map<String, Object> loginReply(Data d, User u, String msg) {
		return Data.map("msg_type", "1", "msg", msg, "username", u.username, "user_ipoint",
				String.valueOf(u.ipoint), "nickname", u.nickname, "cart_count", String.valueOf(d.cartCount(u.username)),
				"avatar", u.avatar);
	}

	/** The new API's login object. */
	static Map<String, Object> userInfo(Data d, User u) {
		return Data.map("id", u.id, "username", u.username, "nickname", u.nickname, "avatar", u.avatar, "sex", u.sex,
				"ipoint", u.ipoint, "cart_count", d.cartCount(u.username));
	}

	/** A birthday part; the app takes "0" for not set. */
	static String unset(String v) {
		return v.isEmpty() ? "0" : v;
	}

	static String value(String v, String old) {
		return v == null ? old : v.trim();
	}
}
