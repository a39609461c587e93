package com.telberex.ishare.shopserver;

import com.telberex.ishare.shopserver.Data.Address;
import com.telberex.ishare.shopserver.Data.CartItem;
import com.telberex.ishare.shopserver.Data.Colour;
import com.telberex.ishare.shopserver.Data.Order;
import com.telberex.ishare.shopserver.Data.OrderItem;
import com.telberex.ishare.shopserver.Data.Product;
import com.telberex.ishare.shopserver.Data.Region;
import com.telberex.ishare.shopserver.Data.Return;
import com.telberex.ishare.shopserver.Data.Size;
import com.telberex.ishare.shopserver.Data.User;
import com.telberex.ishare.shopserver.ShopServer.Fail;
import com.telberex.ishare.shopserver.ShopServer.Req;
import com.telberex.ishare.shopserver.ShopServer.Upload;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Shop server endpoints: the local cart's stock check, the server cart (view, count, delete, pay mode, merge,
 * add, check out), delivery addresses (checkout address, address book, regions, location convert), orders
 * (lists, items, cancel, shipment) and returns (list, item, new with photos, progress).
 * A user's delivery address at checkout ("logist info") is the first address of the user's address book.
 */
final class CartApi {
	private CartApi() {
	}

	/** At most this many pieces of one product, colour and size in a cart. */
	static final int MAX_SAME = 3;

	static void register(final ShopServer s) {
		final Data d = s.data;

		// ---- local cart (logged out): stock and price of each line
		s.old("json_brand2/check_temp_cart_stock_price", r -> {
			List<Object> l = new ArrayList<Object>();
			for (Map<String, String> it : r.rows("item")) {
				Product p = d.product(Data.toInt(it.get("bp_id"), 0));
				Size z = p == null ? null : p.size(Data.toInt(it.get("size_id"), 0));
				l.add(Data.map("bp_id", it.get("bp_id"), "color_id", it.get("color_id"), "size_id", it.get("size_id"),
						"uprack_state", p == null ? "0" : "1", "stock_state", z != null && z.stock > 0 ? "1" : "0",
						"price", p == null ? "0" : Data.price(p.iPrice)));
			}
			return l;
		});
		s.old("json_brand/brand_product_detail", r -> {
			Product p = product(d, r.arg(0));
			List<Object> l = new ArrayList<Object>();
			for (Colour c : p.colours) {
				List<Object> sizes = new ArrayList<Object>();
				for (Size z : c.sizes) {
					sizes.add(Data.map("size_id", String.valueOf(z.id), "size_name", z.name, "count",
							String.valueOf(Math.min(z.stock, MAX_SAME))));
				}
				l.add(Data.map("color_id", String.valueOf(c.id), "color_name", c.name, "size_info", sizes));
			}
			return l;
		});

		// ---- server cart
		ShopServer.Handler view = r -> {
			User u = r.needUser();
			Map<Integer, List<CartItem>> byBrand = new LinkedHashMap<Integer, List<CartItem>>();
			for (CartItem c : d.carts) {
				if (c.username.equals(u.username)) {
					int b = d.product(c.productId).brandId;
					if (!byBrand.containsKey(b)) {
						byBrand.put(b, new ArrayList<CartItem>());
					}
					byBrand.get(b).add(c);
				}
			}
			List<Object> l = new ArrayList<Object>();
			for (Map.Entry<Integer, List<CartItem>> e : byBrand.entrySet()) {
				double sum = 0;
				List<Object> products = new ArrayList<Object>();
				for (CartItem c : e.getValue()) {
					Product p = d.product(c.productId);
					sum += p.iPrice * c.count;
					products.add(Data.map("id", String.valueOf(c.id), "bp_id", String.valueOf(p.id), "name", p.name,
							"thumb", p.thumb, "color_name", p.colour(c.colourId).name, "size_name",
							p.size(c.sizeId).name, "count", String.valueOf(c.count), "i_price", Data.price(p.iPrice)));
				}
				l.add(Data.map("bd_id", String.valueOf(e.getKey()), "display_name", d.brand(e.getKey()).displayName,
						"pay_mode", e.getValue().get(0).payMode, "brand_price", Data.price(sum), "fare_price",
						Data.price(fare(sum)), "products", products));
			}
			return l;
		};
		s.old("json_brand2/view_cart3_2", view);
		s.old("json_brand2/view_cart_real_time_price3_2", view);
		s.old("json_brand/change_cart_count", r -> {
			CartItem c = cartItem(d, r.needUser(), r.arg(0));
			int n = r.argInt(1, 0);
			if (n < 1 || n > MAX_SAME) {
				throw new Fail("数量为1到" + MAX_SAME + "件");
			}
			if (n > d.product(c.productId).size(c.sizeId).stock) {
				throw new Fail("库存不足");
			}
			c.count = n;
			return Data.map("type", "1", "msg", "修改成功");
		});
		s.api("del_cart_confirm", r -> {
			d.carts.remove(cartItem(d, r.needUser(), r.arg(0)));
			return Data.map("id", r.arg(0));
		});
		s.old("json_brand/change_pay_mode", r -> {
			User u = r.needUser();
			String mode = r.arg(1);
			if (!mode.equals("1") && !mode.equals("2")) {
				throw new Fail("支付方式不正确");
			}
			for (CartItem c : d.carts) {
				if (c.username.equals(u.username) && d.product(c.productId).brandId == r.argInt(0, 0)) {
					c.payMode = mode;
				}
			}
			return Data.map("type", "1", "msg", "支付方式已修改");
		});
		s.old("json_brand2/merge_temp_cart", r -> {
			addToCart(d, r.needUser(), r.rows("item"), false);
			return Data.map("type", "1", "msg", "购物车已合并");
		});
		s.old("json_brand/add_cart_more_product_jump", r -> {
			User u = r.needUser();
			List<Map<String, String>> rows = r.rows("item");
			if (rows.isEmpty()) {
				throw new Fail("请选择颜色尺码");
			}
			if (logist(d, u.username) == null) {
				return Data.map("type", "0", "reason", "no_user_logist_info", "msg", "请先填写收货地址");
			}
			addToCart(d, u, rows, true);
			return Data.map("type", "1", "msg", "已加入购物车");
		});
		s.old("json_brand2/cart_userinfo3_3", r -> checkOut(d, r.needUser()));

		// ---- regions and the checkout address
		s.old("json_brand/province_list", r -> regions(d, 0));
		s.old("json_brand/province_get_city", r -> regions(d, r.argInt(0, -1)));
		s.old("json_brand/send_zone", r -> regions(d, r.argInt(0, -1)));
		s.old("json_brand2/baidu_location_convert", r -> {
			Region p = region(d, 0, r.param("item[province]"));
			Region c = region(d, p.id, r.param("item[city]"));
			Region z = region(d, c.id, r.param("item[zone]"));
			return Data.map("province", p.name, "city", c.name, "zone", z.name);
		});
		s.old("json_brand/push_user_logist_info", r -> {
			Address a = r.user() == null ? null : logist(d, r.user().username);
			return a == null ? Data.map("msg", "0") : Data.map("msg", "1", "data", address(a));
		});
		s.old("json_brand/save_user_logist_info", r -> {
			User u = r.needUser();
			saveLogist(d, u.username, r);
			return Data.map("type", "1", "msg_type", "2", "msg", "保存成功");
		});
		s.old("json_brand2/nologin_order_userinfo", r -> {
			String phone = String.valueOf(r.param("item[phone]")).trim();
			String code = r.param("item[code]");
			if (code == null || !code.equals(d.codes.get(phone))) {
				throw new Fail("验证码错误");
			}
			saveLogist(d, phone, r);
			return Data.map("type", "1", "msg_type", "2", "phone", phone, "msg", "保存成功");
		});

		// ---- address book
		s.api("address/search", r -> {
			User u = r.needUser();
			if (!r.arg(0).isEmpty()) {
				return address(ownAddress(d, u, r.arg(0)));
			}
			List<Object> l = new ArrayList<Object>();
			for (Address a : d.addresses) {
				if (a.username.equals(u.username)) {
					l.add(address(a));
				}
			}
			return Data.map("items", l);
		});
		s.api("address/new", r -> {
			User u = r.needUser();
			Address a = new Address();
			a.id = d.nextId();
			a.username = u.username;
			fill(a, r, "");
			d.addresses.add(a);
			return Data.map("addr_id", String.valueOf(a.id));
		});
		s.api("address/editor", r -> {
			Address a = ownAddress(d, r.needUser(), r.param("addr_id"));
			fill(a, r, "");
			return Data.map("addr_id", String.valueOf(a.id));
		});
		s.api("address/remover", r -> {
			d.addresses.remove(ownAddress(d, r.needUser(), r.arg(0)));
			return Data.map("addr_id", r.arg(0));
		});

		// ---- orders
		s.old("json_brand2/untreated_order_list", r -> oldOrders(d, r, 0));
		s.old("json_brand2/treated_order_list", r -> oldOrders(d, r, 1));
		s.api("orders", r -> {
			List<Object> l = new ArrayList<Object>();
			List<Order> all = orders(d, r.needUser(), 2);
			for (Order o : Data.page(all, r.argInt(0, 1), r.argInt(1, 5))) {
				List<Object> items = new ArrayList<Object>();
				boolean canReturn = false;
				for (OrderItem i : o.items) {
					items.add(Data.map("cover", d.product(i.productId).thumb, "name", d.product(i.productId).name));
					canReturn |= returnOf(d, o.id, i.productId) == null;
				}
				l.add(Data.map("items", items, "create_time", o.time, "order_id", String.valueOf(o.id), "total_cost",
						Data.price(o.total()), "item_count", String.valueOf(o.count()), "can_exchange_product",
						String.valueOf(canReturn)));
			}
			return Data.map("total_count", all.size(), "items", l);
		});
		s.api("order_detail", r -> {
			Order o = order(d, r.needUser(), r.arg(0));
			List<Object> l = new ArrayList<Object>();
			for (OrderItem i : o.items) {
				Product p = d.product(i.productId);
				l.add(Data.map("product_id", String.valueOf(p.id), "mid", p.thumb, "name", p.name, "color", i.colour,
						"size", i.size, "time", o.time, "money", Data.price(i.price), "count", String.valueOf(i.count)));
			}
			return Data.map("items", l);
		});
		s.old("json_brand2/cancel_order", r -> {
			Order o = order(d, r.needUser(), r.arg(0));
			if (o.state != 0) {
				throw new Fail("订单已处理，不能取消");
			}
			for (OrderItem i : o.items) {
				Size z = size(d.product(i.productId), i.colour, i.size);
				if (z != null) {
					z.stock += i.count;
				}
			}
			d.orders.remove(o);
			return Data.map("type", "1", "msg", "订单已取消");
		});
		s.old("json_brand/express_detail_new", r -> {
			Order o = d.order(r.argInt(0, 0));
			if (o == null || r.user() == null || !o.username.equals(r.user().username)) {
				return Data.map("bp_ss", new ArrayList<Object>(), "msg", "该订单已过期");
			}
			List<Object> goods = new ArrayList<Object>();
			for (OrderItem i : o.items) {
				Product p = d.product(i.productId);
				goods.add(Data.map("bpo_id", String.valueOf(o.id), "mid", p.thumb, "name", p.name));
			}
			if (o.waybill.isEmpty()) {
				List<Object> none = new ArrayList<Object>();
				none.add("订单尚未发货");
				return Data.map("bp_ss", goods, "waybill_id", "", "contents", none);
			}
			List<Object> track = new ArrayList<Object>();
			for (String[] t : o.track) {
				track.add(0, Data.map("content", t[0], "time", t[1]));
			}
			return Data.map("bp_ss", goods, "waybill_id", o.waybill, "express_pic", o.expressPic, "contents", track);
		});

		// ---- returns
		s.api("order", r -> {
			Order o = order(d, r.needUser(), r.arg(0));
			List<Object> l = new ArrayList<Object>();
			for (OrderItem i : o.items) {
				l.add(returnRow(d, o, i));
			}
			return Data.map("items", l);
		});
		s.api("return/list", r -> {
			List<Object> l = new ArrayList<Object>();
			for (Order o : orders(d, r.needUser(), 2)) {
				for (OrderItem i : o.items) {
					l.add(returnRow(d, o, i));
				}
			}
			return Data.map("items", Data.page(l, r.argInt(0, 1), r.argInt(1, 30)));
		});
		s.api("order/item", r -> {
			Order o = order(d, r.needUser(), r.arg(0));
			OrderItem i = item(o, r.argInt(1, 0));
			Product p = d.product(i.productId);
			List<Object> l = new ArrayList<Object>();
			l.add(Data.map("cover", p.cover, "add_date", o.time, "order_id", String.valueOf(o.id), "price",
					Data.price(i.price), "name", p.name, "count", String.valueOf(i.count)));
			return Data.map("items", l);
		});
		s.api("return/new", r -> {
			User u = r.needUser();
			Order o = order(d, u, r.param("bpo_id"));
			OrderItem i = item(o, r.paramInt("bp_id", 0));
			if (o.state != 2) {
				throw new Fail("订单完成后才能申请退换货");
			}
			if (returnOf(d, o.id, i.productId) != null) {
				throw new Fail("该商品已申请退换货");
			}
			int type = "我要退货".equals(r.param("type")) ? 1 : "我要换货".equals(r.param("type")) ? 2 : 0;
			int count = r.paramInt("count", 0);
			if (type == 0) {
				throw new Fail("请选择服务类型");
			}
			if (count < 1 || count > i.count) {
				throw new Fail("请选择提交数量");
			}
			if (!d.returnReasons.contains(r.param("reason"))) {
				throw new Fail("请选择退换货原因");
			}
			if (r.param("describes") == null || r.param("describes").trim().isEmpty()) {
				throw new Fail("问题描述不能为空");
			}
			Return t = new Return();
			t.id = d.nextId();
			t.username = u.username;
			t.orderId = o.id;
			t.itemId = i.id;
			t.productId = i.productId;
			t.count = count;
			t.type = String.valueOf(type);
			t.reason = r.param("reason");
			t.describes = r.param("describes").trim();
			t.state = "审核中";
			t.addDate = Data.now();
			for (int k = 0; k < r.paramInt("pic_count", 0); k++) {
				Upload f = r.file("pic" + k);
				if (f != null) {
					String path = "uploads/return/" + t.id + "_" + k + ".jpg";
					d.uploads.put(path, f.data);
					t.pics.add(path);
				}
			}
			d.returns.add(t);
			return Data.map("successful", "true", "exchange_id", String.valueOf(t.id));
		});
		s.api("return/progress", r -> {
			User u = r.needUser();
			Return t = null;
			for (Return x : d.returns) {
				if (String.valueOf(x.id).equals(r.arg(0)) && x.username.equals(u.username)) {
					t = x;
				}
			}
			if (t == null) {
				throw new Fail("没有该退换货申请");
			}
			List<Object> l = new ArrayList<Object>();
			l.add(Data.map("add_date", t.addDate, "week", week(t.addDate)));
			if (!t.verifyDate.isEmpty()) {
				l.add(Data.map("verify_date", t.verifyDate, "week", week(t.verifyDate)));
				if (!t.processDate.isEmpty()) {
					l.add(Data.map("process_date", t.processDate, "week", week(t.processDate)));
				}
			}
			return l;
		});
	}

	/** Freight of a brand's goods: free from 99 yuan, else 10. */
	static double fare(double sum) {
		return sum >= 99 ? 0 : 10;
	}

	static Product product(Data d, String id) throws Fail {
		Product p = d.product(Data.toInt(id, 0));
		if (p == null) {
			throw new Fail("商品已下架");
		}
		return p;
	}

	static CartItem cartItem(Data d, User u, String id) throws Fail {
		for (CartItem c : d.carts) {
			if (String.valueOf(c.id).equals(id) && c.username.equals(u.username)) {
				return c;
			}
		}
		throw new Fail("购物车中没有该商品");
	}

	/** Adds rows item[i][bp_id|color_id|size_id|count] to the cart, merging equal lines up to MAX_SAME. */
	static void addToCart(Data d, User u, List<Map<String, String>> rows, boolean strict) throws Fail {
		for (Map<String, String> it : rows) {
			Product p = d.product(Data.toInt(it.get("bp_id"), 0));
			Size z = p == null ? null : p.size(Data.toInt(it.get("size_id"), 0));
			int n = Math.max(1, Data.toInt(it.get("count"), 1));
			if (z == null || z.stock <= 0) {
				if (strict) {
					throw new Fail(p == null ? "商品已下架" : p.name + "已售罄");
				}
				continue;
			}
			CartItem c = null;
			for (CartItem x : d.carts) {
				if (x.username.equals(u.username) && x.productId == p.id && x.sizeId == z.id) {
					c = x;
				}
			}
			if (c == null) {
				c = new CartItem();
				c.id = d.nextId();
				c.username = u.username;
				c.productId = p.id;
				c.colourId = z.id / 10;
				c.sizeId = z.id;
				d.carts.add(c);
			}
			if (strict && c.count + n > MAX_SAME) {
				throw new Fail("相同颜色尺寸最多只能添加" + MAX_SAME + "件");
			}
			c.count = Math.min(Math.min(c.count + n, MAX_SAME), z.stock);
		}
	}

	/** Turns the user's cart into one unpaid order (stock taken); online pay when a brand chose it. */
	static Map<String, Object> checkOut(Data d, User u) throws Fail {
		Address a = logist(d, u.username);
		if (a == null) {
			return Data.map("type", "0", "reason", "no_user_logist_info", "msg", "请填写收货地址");
		}
		List<CartItem> mine = new ArrayList<CartItem>();
		for (CartItem c : d.carts) {
			if (c.username.equals(u.username)) {
				mine.add(c);
			}
		}
		if (mine.isEmpty()) {
			throw new Fail("购物车是空的");
		}
		for (CartItem c : mine) {
			Product p = d.product(c.productId);
			if (p.size(c.sizeId).stock < c.count) {
				throw new Fail(p.name + "库存不足");
			}
		}
		Order o = new Order();
		o.id = d.nextId();
		o.username = u.username;
		o.time = Data.now();
		o.payMode = "1";
		o.address = a.name + " " + a.province + a.city + a.zone + a.street + " " + a.phone;
		for (CartItem c : mine) {
			Product p = d.product(c.productId);
			OrderItem i = new OrderItem();
			i.id = d.nextId();
			i.productId = p.id;
			i.count = c.count;
			i.colour = p.colour(c.colourId).name;
			i.size = p.size(c.sizeId).name;
			i.price = p.iPrice;
			o.items.add(i);
			p.size(c.sizeId).stock -= c.count;
			if (c.payMode.equals("2")) {
				o.payMode = "2";
			}
		}
		d.orders.add(0, o);
		d.carts.removeAll(mine);
		return Data.map("type", "1", "msg", "下单成功", "pay_mode", o.payMode, "cart_id", String.valueOf(o.id),
				"out_trade_no", "");
	}

	static List<Object> regions(Data d, int parent) {
		List<Object> l = new ArrayList<Object>();
		for (Region g : d.regions(parent)) {
			l.add(Data.map("ba_id", String.valueOf(g.id), "ba_name", g.name));
		}
		return l;
	}

	/** The region under parent whose name matches (either holding the other, "广州" / "广州市"), else the first. */
	static Region region(Data d, int parent, String name) throws Fail {
		List<Region> l = d.regions(parent);
		if (l.isEmpty()) {
			throw new Fail("定位失败");
		}
		for (Region g : l) {
			if (name != null && !name.isEmpty() && (g.name.contains(name) || name.contains(g.name))) {
				return g;
			}
		}
		return l.get(0);
	}

	static Address logist(Data d, String username) {
		for (Address a : d.addresses) {
			if (a.username.equals(username)) {
				return a;
			}
		}
		return null;
	}

	/** Saves item[...] as the user's checkout address (the first of the address book). */
	static void saveLogist(Data d, String username, Req r) throws Fail {
		Address a = logist(d, username);
		if (a == null) {
			a = new Address();
			fill(a, r, "item");
			a.id = d.nextId();
			a.username = username;
			d.addresses.add(0, a);
		} else {
			fill(a, r, "item");
		}
	}

	/** Sets the fields from params (plain names, or prefix[name]); Fail leaves the address as it was. */
	static void fill(Address a, Req r, String prefix) throws Fail {
		String[] f = new String[7];
		String[] names = { "name", "province", "city", "zone", "street", "phone", "postcode" };
		for (int i = 0; i < 7; i++) {
			String v = r.param(prefix.isEmpty() ? names[i] : prefix + "[" + names[i] + "]");
			f[i] = v == null ? "" : v.trim();
			if (f[i].isEmpty() && i < 6) {
				throw new Fail("请填写完整的收货信息");
			}
		}
		if (!f[5].matches("1\\d{10}")) {
			throw new Fail("电话号码不正确");
		}
		if (!f[6].isEmpty() && !f[6].matches("\\d{6}")) {
			throw new Fail("邮编不正确");
		}
		a.name = f[0];
		a.province = f[1];
		a.city = f[2];
		a.zone = f[3];
		a.street = f[4];
		a.phone = f[5];
		a.postcode = f[6];
	}

	static Address ownAddress(Data d, User u, String id) throws Fail {
		for (Address a : d.addresses) {
			if (String.valueOf(a.id).equals(id) && a.username.equals(u.username)) {
				return a;
			}
		}
		throw new Fail("地址不存在");
	}

	static Map<String, Object> address(Address a) {
		return Data.map("addr_id", String.valueOf(a.id), "name", a.name, "province", a.province, "city", a.city,
				"zone", a.zone, "street", a.street, "phone", a.phone, "postcode", a.postcode);
	}

	/** The user's orders in a state, newest first. */
	static List<Order> orders(Data d, User u, int state) {
		List<Order> l = new ArrayList<Order>();
		for (Order o : d.orders) {
			if (o.username.equals(u.username) && o.state == state) {
				l.add(o);
			}
		}
		l.sort((a, b) -> b.time.compareTo(a.time));
		return l;
	}

	static Order order(Data d, User u, String id) throws Fail {
		Order o = d.order(Data.toInt(id, 0));
		if (o == null || !o.username.equals(u.username)) {
			throw new Fail("订单不存在");
		}
		return o;
	}

	static OrderItem item(Order o, int productId) throws Fail {
		for (OrderItem i : o.items) {
			if (i.productId == productId) {
				return i;
			}
		}
		throw new Fail("订单中没有该商品");
	}

	/** Pending (0) or shipped (1) orders in the old list form {type, total_count, data}. */
	static Object oldOrders(Data d, Req r, int state) {
		if (r.user() == null) {
			return Data.map("type", "2", "msg", "请先登录");
		}
		List<Order> all = orders(d, r.user(), state);
		List<Object> l = new ArrayList<Object>();
		for (Order o : Data.page(all, r.argInt(0, 1), r.argInt(1, 5))) {
			List<Object> bp = new ArrayList<Object>();
			for (OrderItem i : o.items) {
				bp.add(Data.map("bp_mid", d.product(i.productId).thumb, "bp_name", d.product(i.productId).name));
			}
			Map<String, Object> m = Data.map("bp_info", bp, "add_date", o.time, "bpo_id", String.valueOf(o.id),
					"order_money", Data.price(o.total()), "order_count", String.valueOf(o.count()));
			if (state == 1) {
				m.put("contents", o.track.isEmpty() ? "已发货" : o.track.get(o.track.size() - 1)[0]);
				m.put("ishare_order_id", String.valueOf(o.id));
			}
			l.add(m);
		}
		return Data.map("type", "1", "total_count", all.size(), "data", l);
	}

	static Return returnOf(Data d, int orderId, int productId) {
		for (Return t : d.returns) {
			if (t.orderId == orderId && t.productId == productId) {
				return t;
			}
		}
		return null;
	}

	static Map<String, Object> returnRow(Data d, Order o, OrderItem i) {
		Return t = returnOf(d, o.id, i.productId);
		return Data.map("cover", d.product(i.productId).thumb, "type", t == null ? "" : t.type, "exchange_id",
				t == null ? "" : String.valueOf(t.id), "product_id", String.valueOf(i.productId), "order_id",
				String.valueOf(o.id));
	}

	static Size size(Product p, String colour, String size) {
		for (Colour c : p.colours) {
			for (Size z : c.sizes) {
				if (c.name.equals(colour) && z.name.equals(size)) {
					return z;
				}
			}
		}
		return null;
	}

	/** The weekday of a "yyyy-MM-dd ..." date, e.g. "星期五". */
	static String week(String date) {
		try {
			return new SimpleDateFormat("EEEE", Locale.CHINA)
					.format(new SimpleDateFormat("yyyy-MM-dd").parse(date));
		} catch (Exception e) {
			return "";
		}
	}
}
