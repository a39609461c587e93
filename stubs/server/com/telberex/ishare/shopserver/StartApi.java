package com.telberex.ishare.shopserver;

import com.telberex.ishare.shopserver.Data.Brand;
import com.telberex.ishare.shopserver.Data.Device;
import com.telberex.ishare.shopserver.Data.Product;
import com.telberex.ishare.shopserver.Data.Share;
import com.telberex.ishare.shopserver.Data.Tag;
import com.telberex.ishare.shopserver.Data.Topic;
import com.telberex.ishare.shopserver.Data.User;
import com.telberex.ishare.shopserver.ShopServer.Fail;
import com.telberex.ishare.shopserver.ShopServer.Raw;
import com.telberex.ishare.shopserver.ShopServer.Req;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Shop server endpoints of the start: launcher (version, reference data), the first-run guide (sex, tags),
 * the location lookup, the home tabs' feeds (new API lists, old API choice / topic / waterfall lists), the
 * sliding category menu and the i-point web pages.
 */
final class StartApi {
	private StartApi() {
	}

	static void register(final ShopServer s) {
		final Data d = s.data;

		// ---- launcher and settings
		s.old("json_sys/check_product_version_android", r -> {
			boolean old = compare(r.word(2), d.latestVersion) < 0;
			return Data.map("is_newest", old ? "0" : "1", "content_newest", old ? d.latestContent : "",
					"url_newest", old ? d.latestUrl : "");
		});
		s.api("reference_data", r -> Data.map("return_reasons", d.returnReasons, "return_process", d.returnProcess));
		s.old("json_location/baidu_map_api", r -> location(d, r.arg(0), r.arg(1)));

		// ---- guide: sex, then tags
		s.api("select_sex_submit", r -> {
			int sex = Data.toInt(r.arg(0), 0);
			if (sex != 1 && sex != 2) {
				throw new Fail("请选择风格");
			}
			d.device(r.arg(1)).sex = sex;
			return Data.map("sex", String.valueOf(sex));
		});
		s.old("json_brand2/select_tag", r -> {
			int sex = Data.toInt(r.arg(0), 0);
			User u = r.user();
			List<Object> l = new ArrayList<Object>();
			for (Tag t : d.tags) {
				if (sex == 0 || t.sex == 0 || t.sex == sex) {
					l.add(Data.map("tc_id", String.valueOf(t.id), "name", t.name, "pic", t.pic, "content", t.content,
							"isselect", u != null && u.tags.contains(t.id) ? "1" : "2"));
				}
			}
			return l;
		});
		ShopServer.Handler submitTags = r -> {
			Device dev = d.device(String.valueOf(r.param("item[phonecode]")));
			dev.tags.clear();
			for (String t : r.params("item[tag]")) {
				if (d.tag(Data.toInt(t, 0)) != null) {
					dev.tags.add(Data.toInt(t, 0));
				}
			}
			User u = r.user();
			if (u != null && r.path.endsWith("autologo")) {
				u.tags.clear();
				u.tags.addAll(dev.tags);
			}
			return Data.map("type", "1", "msg", "提交成功");
		};
		s.old("json_brand2/select_tag_submit", submitTags);
		s.old("json_brand2/select_tag_submit_autologo", submitTags);

		// ---- MainFragment / OriginalFragment pages (new API, {page_count, items})
		s.api("home/index", r -> {
			List<Object> all = new ArrayList<Object>();
			all.addAll(d.products);
			all.addAll(d.topics);
			all.addAll(d.shares);
			Collections.sort(all, new Comparator<Object>() {
				@Override
				public int compare(Object a, Object b) {
					return time(b).compareTo(time(a));
				}
			});
			return pageOf(d, r, all, 0);
		});
		s.api("guess/like", r -> {
			final Set<Integer> tags = d.device(r.arg(0)).tags;
			User u = r.user();
			if (u != null && tags.isEmpty()) {
				tags.addAll(u.tags);
			}
			final int sex = d.device(r.arg(0)).sex;
			List<Product> l = new ArrayList<Product>(d.products);
			Collections.sort(l, new Comparator<Product>() {
				@Override
				public int compare(Product a, Product b) {
					return score(b, tags, sex) - score(a, tags, sex);
				}
			});
			return pageOf(d, r, new ArrayList<Object>(l), 1);
		});
		s.api("stocks", r -> {
			Map<String, Object> m = Data.map();
			for (String id : String.valueOf(r.param("product_ids")).split(",")) {
				Product p = d.product(Data.toInt(id, 0));
				if (p != null) {
					m.put(id.trim(), p.stock() > 0);
				}
			}
			return m;
		});
		s.api("special_products", r -> {
			List<Object> l = new ArrayList<Object>();
			for (Product p : d.products) {
				if (p.special) {
					l.add(p);
				}
			}
			return pageOf(d, r, l, 0);
		});
		s.api("topics", r -> pageOf(d, r, new ArrayList<Object>(d.topics), 0));
		s.api("sub_videos/editor", r -> pageOf(d, r, shares(d, "video", true), 0));
		s.api("sub_videos/user", r -> pageOf(d, r, shares(d, "video", false), 0));
		s.api("products/recommended", r -> pageOf(d, r, shares(d, "photo", null), 0));
		s.api("original/search", r -> pageOf(d, r, shares(d, null, false), 0));

		// ---- sliding menu
		s.api("brand_product_category_recommend", r -> {
			List<Object> l = new ArrayList<Object>();
			for (Data.Category c : d.categories) {
				l.add(Data.map("category_id", String.valueOf(c.id), "name", c.name));
			}
			return Data.map("items", l);
		});
		s.api("brand_product_category_tag_v3_0_recommend", r -> {
			int cat = Data.toInt(r.arg(0), 0);
			int sex = d.device(r.arg(1)).sex;
			List<Object> first = new ArrayList<Object>(), rest = new ArrayList<Object>();
			for (Tag t : d.tags) {
				if (t.categoryId == cat) {
					(sex == 0 || t.sex == 0 || t.sex == sex ? first : rest)
							.add(Data.map("tag_id", String.valueOf(t.id), "img", t.pic, "tag_name", t.name));
				}
			}
			first.addAll(rest);
			return Data.map("items", first);
		});

		// ---- LikeActivity tabs (old API; "my" lists are empty when not logged in)
		s.old("json_brand2/topic_list", r -> {
			int page = r.argInt(0, 1), size = r.argInt(1, 10);
			List<Object> rows = new ArrayList<Object>();
			for (Topic t : Data.page(d.topics, page, size)) {
				rows.add(Data.map("topic_id", String.valueOf(t.id), "pic", t.pic, "bd_logo", d.brand(t.brandId).logo,
						"content", t.content, "topic_url", t.url));
			}
			return Data.map("page_count", Data.pageCount(d.topics.size(), size), "data", rows);
		});
		ShopServer.Handler choose = r -> {
			User u = r.user();
			List<Product> l = new ArrayList<Product>(d.products);
			if (r.path.endsWith("recommend")) {
				Collections.sort(l, new Comparator<Product>() {
					@Override
					public int compare(Product a, Product b) {
						return b.likes.size() * 10 + b.hot - a.likes.size() * 10 - a.hot;
					}
				});
			}
			int page = r.argInt(0, 1), size = r.argInt(1, 5);
			List<Object> rows = new ArrayList<Object>();
			for (Product p : Data.page(l, page, size)) {
				Brand b = d.brand(p.brandId);
				rows.add(Data.map("bp_id", String.valueOf(p.id), "cover", p.cover, "pic", b.logo, "price",
						Data.price(p.price), "i_price", Data.price(p.iPrice), "content", p.content, "display_name",
						b.displayName, "stock", String.valueOf(p.stock()), "topic_url", "", "is_like",
						u != null && p.likes.contains(u.username) ? "1" : "0", "like_count", p.likes.size(), "is_book",
						"0"));
			}
			return Data.map("page_count", Data.pageCount(l.size(), size), "data", rows);
		};
		s.old("json_brand2/b2c_choose_list_stock", choose);
		s.old("json_brand2/b2c_choose_list_stock_recommend", choose);
		s.old("json_brand/auth_recommend_order", r -> waterfall(d, r, photos(d, true, null), 0));
		s.old("json_brand/original_recommend_order", r -> waterfall(d, r, photos(d, false, null), 0));
		s.old("json_profile/my_concern_msg_list", r -> {
			List<Object> l = new ArrayList<Object>();
			User u = r.user();
			Set<String> c = u == null ? Collections.<String>emptySet() : d.concernsOf(u.username);
			for (Share sh : d.shares) {
				if (c.contains(sh.publisher)) {
					l.add(sh);
				}
			}
			return waterfall(d, r, l, 0);
		});
		s.old("json_profile/my_like", r -> waterfall(d, r, liked(d, r.user() == null ? "" : r.user().username), 0));
		s.old("json_friend/user_like", r -> {
			if (d.user(r.arg(0)) == null) {
				throw new Fail("用户不存在");
			}
			return waterfall(d, r, liked(d, r.arg(0)), 1);
		});

		// ---- i-point web pages (HTML)
		s.old("ipoint2/index", r -> html("i点商城", goods(d) + "<p><a href=\"" + s.oldBase()
				+ "ipoint2/login_form\">登录查看我的i点</a></p>"));
		s.old("ipoint2/login_form", r -> html("登录", "<p>请先登录享买账号</p>"));
		s.old("ipoint2/login", r -> {
			User u = d.user(r.arg(0));
			if (u == null || !u.password.equals(r.arg(1))) {
				return html("登录", "<p>账号或密码错误，<a href=\"" + s.oldBase() + "ipoint2/login_form\">请重新登录</a></p>");
			}
			r.login(u);
			return html("i点商城", "<p>" + u.nickname + "，您有" + u.ipoint + "个i点</p>" + goods(d));
		});
		s.old("ipoint2/logout", r -> {
			r.logout();
			return html("i点商城", "<p>已退出</p>");
		});
	}

	/** Compares dotted versions ("1.4.0" vs "1.5.0"); an empty one is oldest. */
	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? Data.toInt(x[i], 0) : 0, q = i < y.length ? Data.toInt(y[i], 0) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return a.isEmpty() && !b.isEmpty() ? -1 : 0;
	}

	/** The nearest known city to a point: {province, city, district}. */
	static Object location(Data d, String lng, String lat) throws Fail {
		double x, y;
		try {
			x = Double.parseDouble(lng);
			y = Double.parseDouble(lat);
		} catch (NumberFormatException e) {
			throw new Fail("定位失败");
		}
		double[][] at = { { 11, 113.26, 23.13 }, { 12, 114.06, 22.54 }, { 21, 116.40, 39.90 }, { 31, 121.47, 31.23 } };
		double[] best = at[0];
		for (double[] c : at) {
			if (Math.hypot(c[1] - x, c[2] - y) < Math.hypot(best[1] - x, best[2] - y)) {
				best = c;
			}
		}
		Data.Region city = null;
		for (Data.Region g : d.regions) {
			if (g.id == (int) best[0]) {
				city = g;
			}
		}
		Data.Region prov = null;
		for (Data.Region g : d.regions) {
			if (g.id == city.parentId) {
				prov = g;
			}
		}
		return Data.map("province", prov.name, "city", city.name, "district", d.regions(city.id).get(0).name,
				"lng", lng, "lat", lat);
	}

	static int score(Product p, Set<Integer> tags, int sex) {
		int n = 0;
		for (Integer t : p.tags) {
			if (tags.contains(t)) {
				n += 10;
			}
		}
		return n + (sex != 0 && (p.sex == 0 || p.sex == sex) ? 5 : 0) + p.likes.size();
	}

	static String time(Object o) {
		return o instanceof Product ? ((Product) o).time : o instanceof Topic ? ((Topic) o).time : ((Share) o).time;
	}

	/** Shares of a kind (null = any), by the shop's editor (true), by users (false) or anyone (null); newest first. */
	static List<Object> shares(Data d, String kind, Boolean editor) {
		List<Share> l = new ArrayList<Share>();
		for (Share s : d.shares) {
			User u = d.user(s.publisher);
			if ((kind == null || kind.equals(s.kind)) && (editor == null || editor == (u != null && u.editor))) {
				l.add(s);
			}
		}
		Collections.sort(l, new Comparator<Share>() {
			@Override
			public int compare(Share a, Share b) {
				return b.time.compareTo(a.time);
			}
		});
		return new ArrayList<Object>(l);
	}

	/** Photo shares, authenticated or not (null = both), optionally of one publisher. */
	static List<Object> photos(Data d, Boolean auth, String publisher) {
		List<Object> l = new ArrayList<Object>();
		for (Object o : shares(d, "photo", null)) {
			Share s = (Share) o;
			if ((auth == null || auth == s.auth) && (publisher == null || publisher.equals(s.publisher))) {
				l.add(s);
			}
		}
		return l;
	}

	/** What a user liked: products, then shares. */
	static List<Object> liked(Data d, String username) {
		List<Object> l = new ArrayList<Object>();
		for (Product p : d.products) {
			if (p.likes.contains(username)) {
				l.add(p);
			}
		}
		for (Share s : d.shares) {
			if (s.likes.contains(username)) {
				l.add(s);
			}
		}
		return l;
	}

	/**
	 * A new-API feed page: args page, size from argument index first; object {page_count, items}.
	 */
	static Map<String, Object> pageOf(Data d, Req r, List<Object> all, int first) {
		int page = r.argInt(first, 1), size = r.argInt(first + 1, 5);
		List<Object> items = new ArrayList<Object>();
		User u = r.user();
		for (Object o : Data.page(all, page, size)) {
			items.add(feedRow(d, o, u));
		}
		return Data.map("page_count", Data.pageCount(all.size(), size), "items", items);
	}

	/**
	 * One row of the new-API feeds (MainListAdapter): type product|topic|recommend|video, its id under "id" and
	 * under the key each list reads (product_id, bp_id for topics, video_id, picOrVideoId).
	 */
	static Map<String, Object> feedRow(Data d, Object o, User u) {
		String name = u == null ? "" : u.username;
		Map<String, Object> m;
		if (o instanceof Product) {
			Product p = (Product) o;
			m = Data.map("type", "product", "id", String.valueOf(p.id), "product_id", String.valueOf(p.id), "cover",
					p.cover, "content", p.name, "stream_time", p.time, "publisher", d.publisher(p.publisher),
					"merchant", Data.map("display_name", d.brand(p.brandId).displayName), "price",
					Data.price(p.price), "i_price", Data.price(p.iPrice), "stock", p.stock() > 0, "like_count",
					p.likes.size(), "user_like_it", p.likes.contains(name));
		} else if (o instanceof Topic) {
			Topic t = (Topic) o;
			m = Data.map("type", "topic", "id", String.valueOf(t.id), "bp_id", String.valueOf(t.id), "cover", t.pic,
					"content", t.content, "stream_time", t.time, "publisher", d.publisher(t.publisher), "products",
					productPics(d, t.products), "like_count", t.likes.size(), "user_like_it", t.likes.contains(name));
		} else {
			Share s = (Share) o;
			String id = String.valueOf(s.id);
			m = Data.map("type", s.kind.equals("video") ? "video" : "recommend", "id", id, "picOrVideoId", id, "cover",
					s.cover, "content", s.content, "stream_time", s.time, "publisher", d.publisher(s.publisher),
					"products", productPics(d, s.products), "like_count", s.likes.size(), "user_like_it",
					s.likes.contains(name));
			if (s.kind.equals("video")) {
				m.put("video_id", id);
			}
		}
		return m;
	}

	static List<Object> productPics(Data d, List<Integer> ids) {
		List<Object> l = new ArrayList<Object>();
		for (Integer id : ids) {
			Product p = d.product(id);
			if (p != null) {
				l.add(Data.map("pic", p.thumb, "product_id", String.valueOf(p.id), "name", p.name, "i_price",
						Data.price(p.iPrice)));
			}
		}
		return l;
	}

	/**
	 * An old-API waterfall page (WaterFallFragment): args page, size from index first;
	 * {page_count, pic, data:[{id, type, pic, bp_thumb, pic_width, pic_height}]}; type "msg" = a share.
	 */
	static Map<String, Object> waterfall(Data d, Req r, List<Object> all, int first) {
		int page = r.argInt(first, 1), size = r.argInt(first + 1, 30);
		List<Object> rows = new ArrayList<Object>();
		for (Object o : Data.page(all, page, size)) {
			if (o instanceof Product) {
				Product p = (Product) o;
				rows.add(Data.map("id", String.valueOf(p.id), "type", "product", "pic", p.thumb, "bp_thumb", p.thumb,
						"pic_width", 300, "pic_height", 300));
			} else {
				Share s = (Share) o;
				Data.Pic pic = s.pics.get(0);
				rows.add(Data.map("id", String.valueOf(s.id), "type", "msg", "pic", pic.path, "bp_thumb", pic.path,
						"pic_width", pic.w, "pic_height", pic.h));
			}
		}
		return Data.map("page_count", Data.pageCount(all.size(), size), "pic", "uploads/empty/waterfall.png", "data",
				rows);
	}

	static String goods(Data d) {
		StringBuilder sb = new StringBuilder("<ul>");
		for (Product p : d.products) {
			sb.append("<li>").append(p.name).append("：").append((int) Math.ceil(p.iPrice)).append("个i点</li>");
		}
		return sb.append("</ul>").toString();
	}

	static Raw html(String title, String body) {
		return new Raw("text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>" + title
				+ "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>");
	}
}
