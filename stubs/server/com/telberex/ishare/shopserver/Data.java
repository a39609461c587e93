package com.telberex.ishare.shopserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The shop server replacement's in-memory state, seeded from its own small data set (new for each server).
 * Plain public fields, so every endpoint file reads and changes it directly (under the server's lock).
 * Products are one id space: a product's id is both its "bp_id" (old API) and "product_id" (new API).
 * Shares are the users' photo posts ("recommend", old API "msg") and videos ("video") in one list.
 */
public class Data {

	// ---------------------------------------------------------------- entities

	/** A user; the phone number is the user name. */
	public static class User {
		public int id, sex, ipoint;				// sex 1 = 女, 2 = 男
		public String username, password, nickname, avatar, signature = "", birthY = "", birthM = "", birthD = "";
		public String pushId = "";				// Baidu push user id bound at login
		public boolean editor;					// the shop's own editor (publishes "editor" videos)
		public Set<Integer> tags = new LinkedHashSet<Integer>();
	}

	public static class Brand {
		public int id;
		public String name, displayName, logo, pic;
	}

	/** A first-level category of the sliding menu. */
	public static class Category {
		public int id;
		public String name;
	}

	/** An interest tag (second-level category); sex 0 = both. */
	public static class Tag {
		public int id, categoryId, sex;
		public String name, pic, content, style;
	}

	public static class Size {
		public int id, stock;
		public String name;
	}

	public static class Colour {
		public int id;
		public String name;
		public List<Size> sizes = new ArrayList<Size>();
	}

	public static class Product {
		public int id, brandId, sex, hot, views;	// hot: rating 0..10
		public String name, num, thumb, cover, content, time;
		public double price, iPrice;				// list price, the shop's (i) price
		public boolean special;						// in the special-price list
		public String publisher;					// user name shown on feed rows
		public List<String> pics = new ArrayList<String>();
		public Map<String, String> detail = new LinkedHashMap<String, String>();
		public List<Colour> colours = new ArrayList<Colour>();
		public Set<Integer> tags = new LinkedHashSet<Integer>();
		public Set<String> likes = new LinkedHashSet<String>();

		public int stock() {
			int n = 0;
			for (Colour c : colours) {
				for (Size s : c.sizes) {
					n += s.stock;
				}
			}
			return n;
		}

		public Colour colour(int colourId) {
			for (Colour c : colours) {
				if (c.id == colourId) {
					return c;
				}
			}
			return null;
		}

		public Size size(int sizeId) {
			for (Colour c : colours) {
				for (Size s : c.sizes) {
					if (s.id == sizeId) {
						return s;
					}
				}
			}
			return null;
		}
	}

	/** A topic ("活动"): a brand's event with its products; url "" = shown natively. */
	public static class Topic {
		public int id, brandId;
		public String content, pic, url = "", time, publisher;
		public List<Integer> products = new ArrayList<Integer>();
		public Set<String> likes = new LinkedHashSet<String>();
	}

	public static class Pic {
		public String path;
		public int w, h;

		public Pic(String path, int w, int h) {
			this.path = path;
			this.w = w;
			this.h = h;
		}
	}

	/** A user's share: kind "photo" (recommend / msg) or "video". */
	public static class Share {
		public int id;
		public String kind, publisher, content, cover, youkuId = "", time;
		public boolean auth;						// an authenticated ("认证") recommendation
		public List<Pic> pics = new ArrayList<Pic>();
		public List<Integer> products = new ArrayList<Integer>();
		public List<String> tags = new ArrayList<String>();
		public Set<String> likes = new LinkedHashSet<String>();
	}

	/** A comment: kind "share" (msg comments) or "product" (appraisals). */
	public static class Comment {
		public int id, targetId;
		public String kind, username, content, time;
	}

	/** A product question and the shop's reply ("" = not answered). */
	public static class Question {
		public int id, productId;
		public String username, content, time, reply = "", replyTime = "";
	}

	/**
	 * A notification to a user. type: friend | concern | product_question | order | appraise | text;
	 * code: the detail type (0 friend request, 1 follow, 4/10 text, 7 order, 8 rate an order).
	 */
	public static class Notice {
		public int id, code, refId;
		public String username, type, from = "", message, thumb = "", time;
		public boolean read;
	}

	public static class Address {
		public int id;
		public String username, name, province, city, zone, street, phone, postcode;
	}

	/** Province (parent 0), city or zone. */
	public static class Region {
		public int id, parentId;
		public String name;
	}

	/** A line of a logged-in user's server cart. */
	public static class CartItem {
		public int id, productId, colourId, sizeId, count;
		public String username, payMode = "2";		// 1 cash on delivery, 2 online
	}

	/** One product line of an order (its id is the "bpo_id"). */
	public static class OrderItem {
		public int id, productId, count;
		public String colour, size;
		public double price;
	}

	/** An order. state 0 untreated, 1 treated (shipped), 2 finished (history). */
	public static class Order {
		public int id, state;
		public String username, time, payMode = "2", address = "", express = "", expressPic = "", waybill = "";
		public List<OrderItem> items = new ArrayList<OrderItem>();
		public List<String[]> track = new ArrayList<String[]>();	// {content, time}

		public double total() {
			double t = 0;
			for (OrderItem i : items) {
				t += i.price * i.count;
			}
			return t;
		}

		public int count() {
			int n = 0;
			for (OrderItem i : items) {
				n += i.count;
			}
			return n;
		}
	}

	/** A return / exchange request; the dates fill in as it progresses ("" = not yet). */
	public static class Return {
		public int id, orderId, itemId, productId, count;
		public String username, type, reason, describes, state, addDate, verifyDate = "", processDate = "";
		public List<String> pics = new ArrayList<String>();
	}

	/** An i-point change: method "1" gained, "2" used. */
	public static class IPointLog {
		public int productId, count;
		public String username, method, msg, time;
	}

	/** What a device (phone code / IMEI) chose in the guide. */
	public static class Device {
		public int sex;
		public String username;						// bound by sync_phonecode
		public Set<Integer> tags = new LinkedHashSet<Integer>();
	}

	// ---------------------------------------------------------------- state

	public final List<User> users = new ArrayList<User>();
	public final List<Brand> brands = new ArrayList<Brand>();
	public final List<Category> categories = new ArrayList<Category>();
	public final List<Tag> tags = new ArrayList<Tag>();
	public final List<Product> products = new ArrayList<Product>();
	public final List<Topic> topics = new ArrayList<Topic>();
	public final List<Share> shares = new ArrayList<Share>();
	public final List<Comment> comments = new ArrayList<Comment>();
	public final List<Question> questions = new ArrayList<Question>();
	public final List<Notice> notices = new ArrayList<Notice>();
	public final List<Address> addresses = new ArrayList<Address>();
	public final List<Region> regions = new ArrayList<Region>();
	public final List<CartItem> carts = new ArrayList<CartItem>();
	public final List<Order> orders = new ArrayList<Order>();
	public final List<Return> returns = new ArrayList<Return>();
	public final List<IPointLog> ipointLogs = new ArrayList<IPointLog>();
	/** user name -> pending i-point lines (the "expected" list) */
	public final Map<String, List<String>> ipointExpect = new HashMap<String, List<String>>();
	/** user name -> friends (kept both ways) */
	public final Map<String, Set<String>> friends = new HashMap<String, Set<String>>();
	/** user name -> users they follow ("concern"); fans are the reverse */
	public final Map<String, Set<String>> concerns = new HashMap<String, Set<String>>();
	/** phone code (IMEI) -> guide choices */
	public final Map<String, Device> devices = new HashMap<String, Device>();
	/** phone code (IMEI) -> search words, newest last */
	public final Map<String, List<String>> searchLogs = new HashMap<String, List<String>>();
	/** phone -> last SMS code sent (stays valid until the next one) */
	public final Map<String, String> codes = new HashMap<String, String>();
	/** phone -> text of the last SMS sent (codes, new passwords) */
	public final Map<String, String> sms = new HashMap<String, String>();
	/** uploaded files: picture path -> bytes */
	public final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	public final List<String> feedbacks = new ArrayList<String>();
	public final List<String> returnReasons = new ArrayList<String>(
			Arrays.asList("商品质量问题", "尺码不合适", "与描述不符", "不喜欢"));
	public final List<String> returnProcess = new ArrayList<String>(
			Arrays.asList("提交申请", "客服审核", "处理完成"));
	/** The newest app version; a client older than this is offered the update. */
	public String latestVersion = "1.4.0";
	public String latestContent = "1.5.0：全新首页，修复已知问题";
	public String latestUrl = "http://127.0.0.1/ishare.apk";
	public String agreement = "享买用户协议\n1. 用户应妥善保管账号和密码。\n2. 用户分享的内容应真实、合法。";
	public String ipointIntro = "i点是享买的积分：购物、分享可获得i点，i点可在购物时抵扣现金。";
	public String privilegeTitle = "会员特权";
	public String privilegeMsg = "认证会员分享的商品可获得推荐，并享受专属折扣。";
	private int mNextId = 1000;

	public Data() {
		seed();
	}

	// ---------------------------------------------------------------- helpers

	/** A new id for anything created at run time. */
	public int nextId() {
		return ++mNextId;
	}

	/** Now as "yyyy-MM-dd HH:mm:ss". */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** An ordered map from key, value pairs. */
	public static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			m.put(String.valueOf(kv[i]), kv[i + 1]);
		}
		return m;
	}

	public static int toInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	/** Page (from 1) of a list. */
	public static <T> List<T> page(List<T> all, int page, int size) {
		int from = Math.max(0, (page - 1) * size);
		return new ArrayList<T>(all.subList(Math.min(from, all.size()), Math.min(from + Math.max(size, 0), all.size())));
	}

	/** Number of pages of n rows. */
	public static int pageCount(int n, int size) {
		return size <= 0 ? 0 : (n + size - 1) / size;
	}

	/** A price as the app shows it: "79" or "79.5". */
	public static String price(double d) {
		return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
	}

	public User user(String username) {
		for (User u : users) {
			if (u.username.equals(username)) {
				return u;
			}
		}
		return null;
	}

	public User userById(int id) {
		for (User u : users) {
			if (u.id == id) {
				return u;
			}
		}
		return null;
	}

	public Brand brand(int id) {
		for (Brand b : brands) {
			if (b.id == id) {
				return b;
			}
		}
		return null;
	}

	public Tag tag(int id) {
		for (Tag t : tags) {
			if (t.id == id) {
				return t;
			}
		}
		return null;
	}

	public Product product(int id) {
		for (Product p : products) {
			if (p.id == id) {
				return p;
			}
		}
		return null;
	}

	public Topic topic(int id) {
		for (Topic t : topics) {
			if (t.id == id) {
				return t;
			}
		}
		return null;
	}

	public Share share(int id) {
		for (Share s : shares) {
			if (s.id == id) {
				return s;
			}
		}
		return null;
	}

	public Order order(int id) {
		for (Order o : orders) {
			if (o.id == id) {
				return o;
			}
		}
		return null;
	}

	public Device device(String phonecode) {
		Device d = devices.get(phonecode);
		if (d == null) {
			devices.put(phonecode, d = new Device());
		}
		return d;
	}

	public Set<String> friendsOf(String username) {
		return set(friends, username);
	}

	public Set<String> concernsOf(String username) {
		return set(concerns, username);
	}

	/** Users who follow this user. */
	public Set<String> fansOf(String username) {
		Set<String> s = new LinkedHashSet<String>();
		for (Map.Entry<String, Set<String>> e : concerns.entrySet()) {
			if (e.getValue().contains(username)) {
				s.add(e.getKey());
			}
		}
		return s;
	}

	private static Set<String> set(Map<String, Set<String>> m, String k) {
		Set<String> s = m.get(k);
		if (s == null) {
			m.put(k, s = new LinkedHashSet<String>());
		}
		return s;
	}

	/** Adds or removes a like; true when it is now liked. */
	public static boolean toggle(Set<String> likes, String username) {
		if (likes.remove(username)) {
			return false;
		}
		likes.add(username);
		return true;
	}

	/** {user_head, nickname, username} of a user, as the feeds show a publisher. */
	public Map<String, Object> publisher(String username) {
		User u = user(username);
		return u == null ? map("user_head", "", "nickname", "", "username", "")
				: map("user_head", u.avatar, "nickname", u.nickname, "username", u.username);
	}

	public List<Region> regions(int parentId) {
		List<Region> l = new ArrayList<Region>();
		for (Region r : regions) {
			if (r.parentId == parentId) {
				l.add(r);
			}
		}
		return l;
	}

	/** Number of pieces in a user's server cart. */
	public int cartCount(String username) {
		int n = 0;
		for (CartItem c : carts) {
			if (c.username.equals(username)) {
				n += c.count;
			}
		}
		return n;
	}

	// ---------------------------------------------------------------- seed

	private User addUser(int id, String phone, String nick, int sex, int ipoint, String signature) {
		User u = new User();
		u.id = id;
		u.username = phone;
		u.password = "abc123";
		u.nickname = nick;
		u.sex = sex;
		u.ipoint = ipoint;
		u.signature = signature;
		u.avatar = "uploads/avatar/" + id + ".png";
		users.add(u);
		return u;
	}

	private void addBrand(int id, String name, String display) {
		Brand b = new Brand();
		b.id = id;
		b.name = name;
		b.displayName = display;
		b.logo = "uploads/brand/logo" + id + ".png";
		b.pic = "uploads/brand/" + id + ".jpg";
		brands.add(b);
	}

	private void addTag(int id, int cat, String name, int sex, String style, String content) {
		Tag t = new Tag();
		t.id = id;
		t.categoryId = cat;
		t.name = name;
		t.sex = sex;
		t.style = style;
		t.content = content;
		t.pic = "uploads/tag/" + id + ".jpg";
		tags.add(t);
	}

	/** colours: "白:S=5,M=3,L=0;黑:M=2" */
	private Product addProduct(int id, int brand, String name, int sex, double price, double iPrice, String colours,
			int... tagIds) {
		Product p = new Product();
		p.id = id;
		p.brandId = brand;
		p.name = name;
		p.num = "SP" + id;
		p.sex = sex;
		p.price = price;
		p.iPrice = iPrice;
		p.thumb = "uploads/product/" + id + "_s.jpg";
		p.cover = "uploads/product/" + id + ".jpg";
		p.pics.add(p.cover);
		p.pics.add("uploads/product/" + id + "_2.jpg");
		p.content = name + "，" + brand(brand).displayName + "正品";
		p.time = "2015-06-" + (10 + (id - 100) * 2) + " 10:00:00";
		p.publisher = "13900000000";
		p.hot = 6 + id % 5;
		p.detail.put("品牌", brand(brand).displayName);
		p.detail.put("货号", p.num);
		int k = 0;
		for (String c : colours.split(";")) {
			Colour col = new Colour();
			col.id = id * 10 + (++k);
			col.name = c.substring(0, c.indexOf(':'));
			int j = 0;
			for (String s : c.substring(c.indexOf(':') + 1).split(",")) {
				Size sz = new Size();
				sz.id = col.id * 10 + (++j);
				sz.name = s.substring(0, s.indexOf('='));
				sz.stock = Integer.parseInt(s.substring(s.indexOf('=') + 1));
				col.sizes.add(sz);
			}
			p.colours.add(col);
		}
		for (int t : tagIds) {
			p.tags.add(t);
		}
		products.add(p);
		return p;
	}

	private Topic addTopic(int id, int brand, String content, Integer... products) {
		Topic t = new Topic();
		t.id = id;
		t.brandId = brand;
		t.content = content;
		t.pic = "uploads/topic/" + id + ".jpg";
		t.time = "2015-06-" + (13 + (id - 200) * 5) + " 09:00:00";
		t.publisher = "13900000000";
		t.products.addAll(Arrays.asList(products));
		topics.add(t);
		return t;
	}

	private Share addShare(int id, String kind, String publisher, boolean auth, String content, Integer... products) {
		Share s = new Share();
		s.id = id;
		s.kind = kind;
		s.publisher = publisher;
		s.auth = auth;
		s.content = content;
		s.cover = "uploads/share/" + id + ".jpg";
		s.pics.add(new Pic(s.cover, 600, 800));
		s.time = "2015-06-" + (11 + (id - 300) * 3) + " 20:00:00";
		if (kind.equals("video")) {
			s.youkuId = "XMTIzNDU2Nzg" + id;
		} else {
			s.pics.add(new Pic("uploads/share/" + id + "_2.jpg", 600, 600));
		}
		s.products.addAll(Arrays.asList(products));
		shares.add(s);
		return s;
	}

	private Region addRegion(int id, int parent, String name) {
		Region r = new Region();
		r.id = id;
		r.parentId = parent;
		r.name = name;
		regions.add(r);
		return r;
	}

	private Address addAddress(int id, String user, String name, String province, String city, String zone,
			String street, String phone, String postcode) {
		Address a = new Address();
		a.id = id;
		a.username = user;
		a.name = name;
		a.province = province;
		a.city = city;
		a.zone = zone;
		a.street = street;
		a.phone = phone;
		a.postcode = postcode;
		addresses.add(a);
		return a;
	}

	private Notice addNotice(int id, String to, String type, int code, String from, String message, int ref,
			boolean read) {
		Notice n = new Notice();
		n.id = id;
		n.username = to;
		n.type = type;
		n.code = code;
		n.from = from;
		n.message = message;
		n.refId = ref;
		n.read = read;
		n.time = "2015-06-2" + (id % 10) + " 12:00:00";
		notices.add(n);
		return n;
	}

	private OrderItem item(Order o, int id, int product, String colour, String size, int count) {
		OrderItem i = new OrderItem();
		i.id = id;
		i.productId = product;
		i.colour = colour;
		i.size = size;
		i.count = count;
		i.price = product(product).iPrice;
		o.items.add(i);
		return i;
	}

	private Order addOrder(int id, String user, int state, String time) {
		Order o = new Order();
		o.id = id;
		o.username = user;
		o.state = state;
		o.time = time;
		o.address = "张小美 广东省广州市天河区体育西路1号 13800000001";
		orders.add(o);
		return o;
	}

	private void seed() {
		String mei = "13800000001", jie = "13800000002", li = "13800000003", editor = "13900000000";
		User u = addUser(1, mei, "小美", 1, 120, "爱生活，爱分享");
		u.birthY = "1990";
		u.birthM = "5";
		u.birthD = "20";
		u.tags.addAll(Arrays.asList(1, 7));
		addUser(2, jie, "阿杰", 2, 50, "运动达人").tags.add(5);
		addUser(3, li, "丽丽", 1, 0, "");
		addUser(4, editor, "享买小编", 1, 0, "每天推荐好物").editor = true;

		addBrand(1, "uniqlo", "优衣库");
		addBrand(2, "zara", "ZARA");
		addBrand(3, "nike", "耐克");
		addBrand(4, "loreal", "欧莱雅");
		addBrand(5, "belle", "百丽");

		String[] cats = { "女装", "男装", "鞋包", "美妆" };
		for (int i = 0; i < cats.length; i++) {
			Category c = new Category();
			c.id = i + 1;
			c.name = cats[i];
			categories.add(c);
		}
		addTag(1, 1, "连衣裙", 1, "甜美", "夏日甜美连衣裙");
		addTag(2, 1, "T恤", 0, "休闲", "百搭纯棉T恤");
		addTag(3, 2, "衬衫", 2, "商务", "职场商务衬衫");
		addTag(4, 2, "牛仔裤", 0, "休闲", "经典修身牛仔");
		addTag(5, 3, "运动鞋", 0, "运动", "轻便跑步鞋");
		addTag(6, 3, "高跟鞋", 1, "优雅", "优雅高跟鞋");
		addTag(7, 4, "口红", 1, "时尚", "当季流行色");
		addTag(8, 4, "面霜", 0, "护肤", "补水保湿");

		addProduct(101, 1, "纯棉圆领T恤", 0, 99, 79, "白:S=5,M=3,L=0;黑:M=2,L=2", 2);
		addProduct(102, 1, "修身牛仔裤", 2, 299, 249, "蓝:30=4,32=4", 4);
		addProduct(103, 2, "碎花连衣裙", 1, 399, 329, "粉:S=2,M=1", 1).special = true;
		addProduct(104, 2, "商务衬衫", 2, 259, 199, "白:M=3,L=3,XL=1", 3).special = true;
		addProduct(105, 3, "气垫跑步鞋", 0, 899, 699, "黑:40=2,41=2,42=1", 5);
		addProduct(106, 3, "运动T恤", 2, 199, 159, "灰:M=6,L=6", 2, 5);
		addProduct(107, 4, "滋润口红", 1, 150, 120, "正红:标准=9", 7).special = true;
		addProduct(108, 4, "保湿面霜", 0, 260, 218, "默认:50ml=5", 8);
		addProduct(109, 5, "细跟高跟鞋", 1, 599, 459, "黑:36=1,37=2", 6);
		addProduct(110, 5, "真皮单鞋", 1, 499, 399, "米:36=0,37=0", 6);
		product(103).likes.addAll(Arrays.asList(mei, li));
		product(105).likes.add(jie);
		product(107).likes.add(mei);

		addTopic(201, 2, "夏日清凉季 全场8折", 103, 104).likes.add(mei);
		addTopic(202, 3, "运动装备节", 105, 106);
		addTopic(203, 4, "美妆专场", 107, 108);

		addShare(301, "photo", mei, true, "今天入手的碎花裙，超显瘦！", 103).likes.addAll(Arrays.asList(jie, li));
		addShare(302, "photo", jie, false, "跑步鞋很轻，推荐", 105, 106);
		addShare(303, "video", editor, true, "小编带你看夏季穿搭", 101, 103);
		addShare(304, "video", jie, false, "我的晨跑装备", 105);
		addShare(305, "photo", li, true, "口红试色", 107).likes.add(mei);
		addShare(306, "video", editor, true, "三分钟美妆教程", 107, 108);
		share(301).tags.add("连衣裙");

		String[][] cm = { { "share", "301", jie, "好看！" }, { "share", "301", li, "求链接" },
				{ "product", "101", jie, "质量不错，很舒服" }, { "product", "105", jie, "很轻，跑起来很舒服" } };
		for (int i = 0; i < cm.length; i++) {
			Comment c = new Comment();
			c.id = 401 + i;
			c.kind = cm[i][0];
			c.targetId = Integer.parseInt(cm[i][1]);
			c.username = cm[i][2];
			c.content = cm[i][3];
			c.time = "2015-06-2" + i + " 18:00:00";
			comments.add(c);
		}
		Question q = new Question();
		q.id = 451;
		q.productId = 103;
		q.username = mei;
		q.content = "有M码吗？";
		q.time = "2015-06-20 10:00:00";
		q.reply = "有的，亲，M码还有货";
		q.replyTime = "2015-06-20 11:00:00";
		questions.add(q);
		q = new Question();
		q.id = 452;
		q.productId = 105;
		q.username = jie;
		q.content = "鞋码偏大还是偏小？";
		q.time = "2015-06-21 10:00:00";
		questions.add(q);

		friendsOf(mei).add(jie);
		friendsOf(jie).add(mei);
		concernsOf(mei).addAll(Arrays.asList(li, editor));
		concernsOf(jie).add(mei);
		concernsOf(li).add(mei);

		addNotice(701, mei, "friend", 0, li, "丽丽请求加您为好友", 0, false);
		addNotice(702, mei, "concern", 1, li, "丽丽关注了您", 0, true);
		addNotice(703, mei, "product_question", 4, "", "您对碎花连衣裙的提问有了回复", 103, false).thumb =
				product(103).thumb;
		addNotice(704, mei, "order", 7, "", "您的订单502已发货", 502, true);
		addNotice(705, mei, "appraise", 8, "", "请为订单503评分", 503, false);
		addNotice(706, mei, "text", 10, "", "欢迎加入享买！", 0, true);

		Region gd = addRegion(1, 0, "广东省"), bj = addRegion(2, 0, "北京市"), sh = addRegion(3, 0, "上海市");
		addRegion(111, addRegion(11, gd.id, "广州市").id, "天河区");
		addRegion(112, 11, "越秀区");
		addRegion(121, addRegion(12, gd.id, "深圳市").id, "南山区");
		addRegion(122, 12, "福田区");
		addRegion(211, addRegion(21, bj.id, "北京市").id, "朝阳区");
		addRegion(212, 21, "海淀区");
		addRegion(311, addRegion(31, sh.id, "上海市").id, "浦东新区");
		addRegion(312, 31, "徐汇区");

		addAddress(801, mei, "张小美", "广东省", "广州市", "天河区", "体育西路1号", mei, "510000");
		addAddress(802, mei, "张小美", "北京市", "北京市", "朝阳区", "建国路88号", mei, "100000");
		addAddress(803, jie, "李杰", "上海市", "上海市", "浦东新区", "世纪大道100号", jie, "200000");

		CartItem c = new CartItem();
		c.id = 851;
		c.username = mei;
		c.productId = 101;
		c.colourId = 1011;
		c.sizeId = 10112;
		c.count = 1;
		carts.add(c);
		c = new CartItem();
		c.id = 852;
		c.username = mei;
		c.productId = 108;
		c.colourId = 1081;
		c.sizeId = 10811;
		c.count = 2;
		carts.add(c);

		item(addOrder(501, mei, 0, "2015-06-25 09:30:00"), 5011, 103, "粉", "M", 1);
		Order o = addOrder(502, mei, 1, "2015-06-22 15:00:00");
		item(o, 5021, 105, "黑", "42", 1);
		o.express = "顺丰快递";
		o.expressPic = "uploads/express/sf.png";
		o.waybill = "SF1000000001";
		o.track.add(new String[] { "快件已揽收", "2015-06-23 10:00:00" });
		o.track.add(new String[] { "快件到达广州转运中心", "2015-06-24 08:00:00" });
		o = addOrder(503, mei, 2, "2015-06-01 12:00:00");
		item(o, 5031, 101, "白", "L", 2);
		item(o, 5032, 107, "正红", "标准", 1);
		o.express = "圆通快递";
		o.expressPic = "uploads/express/yt.png";
		o.waybill = "YT2000000002";
		o.track.add(new String[] { "已签收", "2015-06-04 16:00:00" });

		Return r = new Return();
		r.id = 601;
		r.username = mei;
		r.orderId = 503;
		r.itemId = 5032;
		r.productId = 107;
		r.count = 1;
		r.type = "1";
		r.reason = "不喜欢";
		r.describes = "颜色太深";
		r.state = "审核中";
		r.addDate = "2015-06-05 10:00:00";
		r.verifyDate = "2015-06-06 10:00:00";
		returns.add(r);

		IPointLog l = new IPointLog();
		l.username = mei;
		l.method = "1";
		l.productId = 101;
		l.count = 20;
		l.msg = "购买纯棉圆领T恤";
		l.time = "2015-06-04 16:00:00";
		ipointLogs.add(l);
		l = new IPointLog();
		l.username = mei;
		l.method = "2";
		l.productId = 107;
		l.count = 10;
		l.msg = "兑换滋润口红";
		l.time = "2015-06-10 16:00:00";
		ipointLogs.add(l);
		ipointExpect.put(mei, new ArrayList<String>(Arrays.asList("订单502确认收货后可获得35个i点")));
	}
}
