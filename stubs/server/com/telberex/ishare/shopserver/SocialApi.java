package com.telberex.ishare.shopserver;

import com.telberex.ishare.shopserver.Data.Notice;
import com.telberex.ishare.shopserver.Data.Order;
import com.telberex.ishare.shopserver.Data.OrderItem;
import com.telberex.ishare.shopserver.Data.Share;
import com.telberex.ishare.shopserver.Data.Tag;
import com.telberex.ishare.shopserver.Data.User;
import com.telberex.ishare.shopserver.ShopServer.Fail;
import com.telberex.ishare.shopserver.ShopServer.Req;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shop server endpoints: friends (phone contacts, search, requests), follows, user pages, notifications and
 * their read state, order rating, subscriptions (tags). Friend requests are notices of code 0 to the asked
 * user; answered requests and order ratings are kept here, per server.
 */
final class SocialApi {
	private SocialApi() {
	}

	static void register(final ShopServer s) {
		final Data d = s.data;
		final Set<Integer> answered = new HashSet<Integer>();			// friend request notice ids
		final Map<Integer, Integer> scores = new HashMap<Integer, Integer>();	// order id -> rating

		// ---- friends
		s.old("json_profile/update_address_list_back_all", r -> {
			User u = r.needUser();
			List<Object> no = new ArrayList<Object>(), reg = new ArrayList<Object>();
			Matcher m = Pattern.compile("\\{[^{}]*\\}").matcher(value(r.param("values")));
			while (m.find()) {
				String name = field(m.group(), "name"), phone = field(m.group(), "phone");
				User c = d.user(phone.replaceAll("^\\+?86(?=1\\d{10}$)", ""));
				if (c == null) {
					no.add(Data.map("name", name, "phone", phone));
				} else if (c != u) {
					reg.add(Data.map("avatar", c.avatar, "nickname", c.nickname, "username", c.username, "is_friend",
							d.friendsOf(u.username).contains(c.username) ? "1" : "0"));
				}
			}
			return Data.map("no_users", no, "r_users", reg);
		});
		s.old("json_navi/sms_invite_txt", r -> Data.map("content", "我在用享买分享好物，快来加我吧！下载：http://dwz.cn/K3ZN0"));
		s.old("json_profile/update_address_list_submit", r -> {
			User u = r.needUser();
			for (String name : r.params("username")) {
				ask(d, answered, u, d.user(name));
			}
			return Data.map("msg", "好友请求已发送");
		});
		s.old("json_friend/add", r -> {
			ask(d, answered, r.needUser(), d.user(r.arg(0)));
			return Data.map("msg", "好友请求已发送");
		});
		s.old("json_search/user", r -> {
			List<User> found = new ArrayList<User>();
			User me = r.user();
			for (User u : d.users) {
				if (!r.arg(0).isEmpty() && u.nickname.contains(r.arg(0)) && u != me) {
					found.add(u);
				}
			}
			int size = r.argInt(2, 20);
			return Data.map("page_count", Data.pageCount(found.size(), size), "pic", "uploads/empty/search_user.png",
					"data", rows(Data.page(found, r.argInt(1, 1), size)));
		});
		s.old("json_friend/get_user_friend_list", r -> people(d, r, d.friendsOf(r.arg(0))));
		s.old("json_friend/get_user_concern", r -> people(d, r, d.concernsOf(r.arg(0))));
		s.old("json_friend/get_concern_user", r -> people(d, r, d.fansOf(r.arg(0))));

		// ---- follows
		s.old("json_friend/add_concern", r -> {
			User u = r.needUser(), t = d.user(r.arg(0));
			if (t == null || t == u) {
				throw new Fail(t == null ? "用户不存在" : "不能关注自己");
			}
			if (!d.concernsOf(u.username).add(t.username)) {
				throw new Fail("您已关注过" + t.nickname);
			}
			notice(d, t, "concern", 1, u, u.nickname + "关注了您");
			return Data.map("type", "1", "msg", "关注成功");
		});
		s.old("json_friend/cancel_concern", r -> {
			if (!d.concernsOf(r.needUser().username).remove(r.arg(0))) {
				throw new Fail("您还没有关注该用户");
			}
			return Data.map("type", "1", "msg", "已取消关注");
		});
		s.old("json_friend/refuse_concern", r -> {
			if (!d.concernsOf(r.arg(0)).remove(r.needUser().username)) {
				throw new Fail("对方没有关注您");
			}
			return Data.map("type", "1", "msg", "已拒绝关注");
		});
		s.old("json_friend/user_home_page", r -> {
			User h = d.user(r.arg(0)), me = r.user();
			if (h == null) {
				return Data.map();
			}
			List<Object> mine = new ArrayList<Object>();
			for (Object o : StartApi.shares(d, null, null)) {
				if (((Share) o).publisher.equals(h.username)) {
					mine.add(o);
				}
			}
			Map<String, Object> m = StartApi.waterfall(d, r, mine, 1);
			m.put("pic_url", m.remove("pic"));
			m.put("user_info", Data.map("avatar", h.avatar, "nickname", h.nickname, "username", h.username,
					"signature", h.signature));
			if (me != null) {
				m.put("relation", Data.map("is_self", flag(me == h), "is_friend",
						flag(d.friendsOf(me.username).contains(h.username)), "is_concern",
						flag(d.concernsOf(me.username).contains(h.username))));
			}
			m.put("friend_count", d.friendsOf(h.username).size());
			m.put("concern_count", d.concernsOf(h.username).size());
			m.put("be_concern_count", d.fansOf(h.username).size());
			m.put("like_count", StartApi.liked(d, h.username).size());
			return m;
		});

		// ---- notifications
		s.old("sys/get_all_sys_msg", r -> {
			User u = r.needUser();
			List<Notice> all = new ArrayList<Notice>();
			for (Notice n : d.notices) {
				if (n.username.equals(u.username)) {
					all.add(n);
				}
			}
			all.sort((a, b) -> b.id - a.id);
			if (all.isEmpty()) {
				return Data.map("type", "0", "pic", "uploads/empty/notify.png");
			}
			List<Object> rows = new ArrayList<Object>();
			for (Notice n : Data.page(all, r.argInt(0, 1), r.argInt(1, 20))) {
				User f = d.user(n.from);
				Map<String, Object> row = Data.map("sys_msg_id", String.valueOf(n.id), "id",
						String.valueOf(n.type.equals("product_question") ? n.refId : n.id), "type", n.type, "nickname",
						f == null ? "" : f.nickname, "message", n.message, "is_read", flag(n.read), "add_date", n.time);
				if (!n.thumb.isEmpty()) {
					row.put("thumb", n.thumb);
				}
				rows.add(row);
			}
			return Data.map("type", "1", "total_count", all.size(), "content", rows);
		});
		s.old("sys/msg_read_v3_0", r -> {
			Notice n = mine(d, r, r.argInt(0, 0));
			n.read = true;
			User f = d.user(n.from);
			Map<String, Object> m = Data.map("type", String.valueOf(n.code), "nickname", f == null ? "" : f.nickname);
			if (n.code == 0) {
				m.put("msg", "请求加您为好友");
				m.put("id", String.valueOf(n.id));
			} else if (n.code == 1) {
				m.put("msg", "关注了您");
				m.put("concern_user", n.from);
			} else if (n.code == 7 || n.code == 8) {
				Order o = d.order(n.refId);
				StringBuilder names = new StringBuilder();
				for (OrderItem i : o.items) {
					names.append(names.length() == 0 ? "" : "，").append(d.product(i.productId).name);
				}
				m.putAll(Data.map("order_id", String.valueOf(o.id), "product_name", names.toString(), "count",
						String.valueOf(o.count()), "money", "¥" + Data.price(o.total()), "add_date", o.time, "status",
						new String[] { "待发货", "已发货", "已完成" }[o.state]));
			} else {
				m.put("content", n.message);
			}
			return m;
		});
		s.old("json_sys/accept_friend_request", r -> {
			Notice n = request(r, d, answered);
			d.friendsOf(n.username).add(n.from);
			d.friendsOf(n.from).add(n.username);
			User u = d.user(n.username);
			notice(d, d.user(n.from), "text", 10, u, u.nickname + "接受了您的好友请求");
			return Data.map("msg", "你们已经是好友了");
		});
		s.old("json_sys/refuse_friend_request", r -> {
			request(r, d, answered);
			return Data.map("msg", "已拒绝好友请求");
		});
		s.old("sys/appraise_v3_0", r -> {
			User u = r.needUser();
			Order o = d.order(r.argInt(0, 0));
			int score = r.argInt(1, 0);
			if (o == null || !o.username.equals(u.username) || score < 1 || score > 5) {
				throw new Fail("评分失败");
			}
			if (scores.containsKey(o.id)) {
				throw new Fail("您已评价过该订单");
			}
			scores.put(o.id, score);
			return Data.map("msg", "评分成功，谢谢您的评价");
		});

		// ---- subscriptions (the user's tags)
		s.old("json_profile/my_tags", r -> {
			List<Tag> mine = new ArrayList<Tag>();
			for (Integer id : r.needUser().tags) {
				mine.add(d.tag(id));
			}
			return tags(Data.page(mine, r.argInt(0, 1), r.argInt(1, 20)));
		});
		s.old("json_message/match_tag", r -> {
			List<Tag> found = new ArrayList<Tag>();
			for (Tag t : d.tags) {
				if (!r.arg(0).isEmpty() && t.name.contains(r.arg(0))) {
					found.add(t);
				}
			}
			return tags(found);
		});
		s.old("json_brand/book_tag2", r -> {
			r.needUser().tags.addAll(tagIds(d, r.params("tag_name")));
			return Data.map("msg", "订阅成功");
		});
		s.old("json_brand/cancel_book_tag", r -> {
			r.needUser().tags.removeAll(tagIds(d, r.params("tag_name")));
			return Data.map("msg", "已取消订阅");
		});
	}

	/** A friend request from u to t: a code 0 notice to t, unless they are friends or one is pending. */
	static void ask(Data d, Set<Integer> answered, User u, User t) throws Fail {
		if (t == null || t == u) {
			throw new Fail(t == null ? "用户不存在" : "不能添加自己为好友");
		}
		if (d.friendsOf(u.username).contains(t.username)) {
			throw new Fail("你们已经是好友了");
		}
		for (Notice n : d.notices) {
			if (n.code == 0 && n.from.equals(u.username) && n.username.equals(t.username) && !answered.contains(n.id)) {
				throw new Fail("已发送过好友请求，请等待对方确认");
			}
		}
		notice(d, t, "friend", 0, u, u.nickname + "请求加您为好友");
	}

	static void notice(Data d, User to, String type, int code, User from, String message) {
		Notice n = new Notice();
		n.id = d.nextId();
		n.username = to.username;
		n.type = type;
		n.code = code;
		n.from = from.username;
		n.message = message;
		n.time = Data.now();
		d.notices.add(n);
	}

	/** The session user's notice of arg id, or Fail with only a "msg" (a "type" would be read as the detail's). */
	static Notice mine(Data d, Req r, int id) throws Fail {
		User u = r.user();
		for (Notice n : d.notices) {
			if (u != null && n.id == id && n.username.equals(u.username)) {
				return n;
			}
		}
		String msg = u == null ? "请先登录" : "消息不存在";
		throw new Fail(msg, Data.map("msg", msg));
	}

	/** The pending friend request of arg 0 to the session user, now answered. */
	static Notice request(Req r, Data d, Set<Integer> answered) throws Fail {
		Notice n = mine(d, r, r.argInt(0, 0));
		if (n.code != 0 || !answered.add(n.id)) {
			throw new Fail("该请求已处理");
		}
		return n;
	}

	/** A page of users (args user, page, size): {page_count, pic_url, data}. */
	static Map<String, Object> people(Data d, Req r, Collection<String> names) {
		List<User> l = new ArrayList<User>();
		for (String n : names) {
			l.add(d.user(n));
		}
		int size = r.argInt(2, 20);
		return Data.map("page_count", Data.pageCount(l.size(), size), "pic_url", "uploads/empty/friends.png", "data",
				rows(Data.page(l, r.argInt(1, 1), size)));
	}

	static List<Object> rows(List<User> users) {
		List<Object> l = new ArrayList<Object>();
		for (User u : users) {
			l.add(Data.map("username", u.username, "nickname", u.nickname, "avatar", u.avatar, "signature",
					u.signature));
		}
		return l;
	}

	static List<Object> tags(List<Tag> tags) {
		List<Object> l = new ArrayList<Object>();
		for (Tag t : tags) {
			l.add(Data.map("tag_id", t.id, "tag_name", t.name));
		}
		return l;
	}

	static Set<Integer> tagIds(Data d, List<String> names) throws Fail {
		Set<Integer> ids = new HashSet<Integer>();
		for (Tag t : d.tags) {
			if (names.contains(t.name)) {
				ids.add(t.id);
			}
		}
		if (ids.isEmpty()) {
			throw new Fail("请选择标签");
		}
		return ids;
	}

	static String flag(boolean b) {
		return b ? "1" : "0";
	}

	static String value(String v) {
		return v == null ? "" : v;
	}

	/** A string field of one flat JSON object's text, unescaped; "" when absent. */
	static String field(String obj, String key) {
		Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(obj);
		if (!m.find()) {
			return "";
		}
		Matcher e = Pattern.compile("\\\\(u[0-9a-fA-F]{4}|.)").matcher(m.group(1));
		StringBuffer sb = new StringBuffer();
		while (e.find()) {
			String x = e.group(1);
			char c = x.length() > 1 ? (char) Integer.parseInt(x.substring(1), 16)
					: "nt".indexOf(x.charAt(0)) >= 0 ? "\n\t".charAt("nt".indexOf(x.charAt(0))) : x.charAt(0);
			e.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(c)));
		}
		return e.appendTail(sb).toString();
	}
}
