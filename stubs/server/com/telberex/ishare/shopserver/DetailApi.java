/*
 * Registers old-API handlers and two helpers that read and change the server's shared Data: share
 * details with their products and paged comments, likes, comments and questions on shares and
 * products, the colour and size lists of products, and product search. Comments and questions are
 * appended to Data's lists, and the readers walk those lists backwards so the newest come first. A
 * search returns its query (keyword, brand, min and max price) as param, which is the hex of those
 * four fields joined by newlines. A later GET passes param back, and search decodes it to apply
 * the same filter again before it sorts and pages the results. A POST search that has a non-empty
 * keyword and no min price also moves that keyword to the end of a log kept under its fourth
 * non-empty path word, and push_search_log lists that log newest first.
 */
package com.telberex.ishare.shopserver;

import com.telberex.ishare.shopserver.Data.Brand;
import com.telberex.ishare.shopserver.Data.Colour;
import com.telberex.ishare.shopserver.Data.Comment;
import com.telberex.ishare.shopserver.Data.Product;
import com.telberex.ishare.shopserver.Data.Question;
import com.telberex.ishare.shopserver.Data.Share;
import com.telberex.ishare.shopserver.Data.Size;
import com.telberex.ishare.shopserver.Data.Tag;
import com.telberex.ishare.shopserver.Data.User;
import com.telberex.ishare.shopserver.ShopServer.Fail;
import com.telberex.ishare.shopserver.ShopServer.Req;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Shop server endpoints: share details, comments, questions, search and filters.
 * Comment and question rows carry the writer's nickname under "username" (the screens show it as the name).
 * A search's "param" is its query (keyword, brand, min and max price) in hex, so load-more GETs restore it.
 */
final class DetailApi {
	private DetailApi() {
	}

	static void register(final ShopServer s) {
		final Data d = s.data;

		// ---- a share (msg): detail with its products and first comments, like, comment
		s.old("json_message/msg_detail", r -> {
			Share sh = d.share(r.argInt(0, 0));
			if (sh == null) {
				return Data.map("message", null, "user", null, "product", new ArrayList<Object>(), "total_count", "0",
						"comment", new ArrayList<Object>());
			}
			User u = r.user(), pub = d.user(sh.publisher);
			List<Object> products = new ArrayList<Object>();
			for (int id : sh.products) {
				Product p = d.product(id);
				products.add(Data.map("bp_id", String.valueOf(id), "name", p.name, "brand_name",
						d.brand(p.brandId).displayName, "thumb", p.thumb, "i_price", Data.price(p.iPrice)));
			}
			List<Object> all = comments(d, "share", sh.id);
			return Data.map("message", Data.map("id", String.valueOf(sh.id), "pic", sh.cover, "publish_date", sh.time,
					"nickname", pub.nickname, "like_count", String.valueOf(sh.likes.size()), "content", sh.content,
					"liked", u != null && sh.likes.contains(u.username) ? "1" : "0", "publisher", sh.publisher,
					"thumb", sh.cover, "share_url", "share/msg/" + sh.id), "user",
					Data.map("avatar", pub.avatar, "nickname", pub.nickname, "username", pub.username), "product",
					products, "total_count", String.valueOf(all.size()), "comment",
					Data.page(all, r.argInt(1, 1), r.argInt(2, 20)));
		});
		s.old("json_message/msg_like", r -> {
			User u = r.needUser();
			return Data.map("type", "1", "msg",
					Data.toggle(share(d, r.arg(0)).likes, u.username) ? "成功收藏" : "取消收藏");
		});
		s.old("json_message/add_msg_comment", r -> {
			Share sh = share(d, r.param("item[message_id]"));
			addComment(d, "share", sh.id, r.needUser(), r.param("item[content]"));
			return Data.map("type", "1", "msg", "评论成功");
		});

		// ---- a product's comments (appraisals)
		s.old("json_brand/brand_product_appraise_form", r -> {
			Product p = product(d, r.arg(0));
			int size = r.argInt(2, 20);
			List<Object> all = comments(d, "product", p.id);
			return Data.map("page_count", Data.pageCount(all.size(), size), "appraises",
					Data.page(all, r.argInt(1, 1), size), "album", pics(p), "noComment_pic", "uploads/sys/no_comment.png");
		});
		s.old("json_brand/brand_product_appraise_submit", r -> {
			Product p = product(d, r.arg(0));
			User u = r.user();
			if (u == null) {
				throw new Fail("请先登录", Data.map("type", "0", "reason", "not_login"));
			}
			addComment(d, "product", p.id, u, r.param("content"));
			return Data.map("type", "1", "msg", "评论成功");
		});

		// ---- product questions
		s.old("user_question/question_list", r -> {
			Product p = d.product(Data.toInt(r.arg(0), 0));
			int size = r.argInt(2, 30);
			List<Object> rows = new ArrayList<Object>();
			for (int i = d.questions.size() - 1; i >= 0; i--) {
				Question q = d.questions.get(i);
				if (p != null && q.productId == p.id) {
					rows.add(Data.map("username", d.user(q.username).nickname, "add_date", q.time, "content", q.content,
							"reply_date", q.replyTime, "reply", q.reply, "state", q.reply.isEmpty() ? "0" : "1"));
				}
			}
			return Data.map("page_count", String.valueOf(Data.pageCount(rows.size(), size)), "pic_url",
					"uploads/sys/no_consult.png", "data", Data.page(rows, r.argInt(1, 1), size), "album_info",
					p == null ? new ArrayList<Object>() : pics(p));
		});
		s.old("user_question/add_question", r -> {
			User u = r.needUser();
			Product p = product(d, r.param("item[bp_id]"));
			String text = String.valueOf(r.param("item[content]")).trim();
			if (r.param("item[content]") == null || text.isEmpty()) {
				throw new Fail("请输入提问内容");
			}
			Question q = new Question();
			q.id = d.nextId();
			q.productId = p.id;
			q.username = u.username;
			q.content = text;
			q.time = Data.now();
			d.questions.add(q);
			return Data.map("type", "1", "msg", "提问成功，客服会尽快回复");
		});

		// ---- colours and sizes of several products (add a share's products to the cart)
		s.old("json_brand/brand_product_more_detail", r -> {
			List<Object> l = new ArrayList<Object>();
			for (String id : r.params("bp_id")) {
				Product p = product(d, id);
				List<Object> colours = new ArrayList<Object>();
				for (Colour c : p.colours) {
					List<Object> sizes = new ArrayList<Object>();
					for (Size z : c.sizes) {
						sizes.add(Data.map("size_id", String.valueOf(z.id), "size_name", z.name, "count",
								String.valueOf(z.stock)));
					}
					colours.add(Data.map("color_id", String.valueOf(c.id), "color_name", c.name, "size_info", sizes));
				}
				l.add(Data.map("bp_id", id, "name", p.name, "thumb", p.thumb, "data", colours));
			}
			return l;
		});

		// ---- search: brands for the filter, products by keyword or category tag, history
		s.old("json_brand/brand_list", r -> {
			List<Object> l = new ArrayList<Object>();
			for (Brand b : d.brands) {
				l.add(Data.map("bd_id", String.valueOf(b.id), "display_name", b.displayName));
			}
			return l;
		});
		// first page POST {page}/{size}//{order} (form: the query); more GET {page}/{size}//{param}/{order};
		// record POST {page}/{size}//{order}/{imei} (form: item[key] only) logs the keyword and searches too.
		// Empty segments may be dropped on the way, so args are read as words.
		s.old("json_brand/search_product", r -> {
			String key = r.param("item[key]");
			if (r.method.equals("POST") && r.param("item[min_price]") == null && key != null && !key.trim().isEmpty()) {
				List<String> log = d.searchLogs.get(r.word(3));
				if (log == null) {
					d.searchLogs.put(r.word(3), log = new ArrayList<String>());
				}
				log.remove(key.trim());
				log.add(key.trim());
			}
			boolean more = r.method.equals("GET");
			return search(d, r, 0, null, more ? r.word(2) : "", r.word(more ? 3 : 2));
		});
		// {tag}/{page}/{size}//[{param}]/{order}/{imei}; the tag name comes URL-encoded twice
		s.old("json_brand/get_product_by_tag", r -> {
			Tag tag = null;
			for (Tag t : d.tags) {
				if (t.name.equals(URLDecoder.decode(r.word(0), "UTF-8"))) {
					tag = t;
				}
			}
			boolean more = r.method.equals("GET");
			return search(d, r, 1, tag == null ? -1 : tag.id, more ? r.word(3) : "", r.word(more ? 4 : 3));
		});
		s.old("json_brand2/push_search_log", r -> {
			List<Object> l = new ArrayList<Object>();
			List<String> log = d.searchLogs.get(r.arg(0));
			for (int i = log == null ? -1 : log.size() - 1; i >= 0; i--) {
				l.add(Data.map("content", log.get(i)));
			}
			return l;
		});
		s.api("clear_search_log", r -> {
			d.searchLogs.remove(r.arg(0));
			return Data.map("state", "ok");
		});
	}

	static Share share(Data d, String id) throws Fail {
		Share sh = d.share(Data.toInt(String.valueOf(id), 0));
		if (sh == null) {
			throw new Fail("分享不存在");
		}
		return sh;
	}

	static Product product(Data d, String id) throws Fail {
		Product p = d.product(Data.toInt(String.valueOf(id), 0));
		if (p == null) {
			throw new Fail("商品不存在");
		}
		return p;
	}

	static List<Object> pics(Product p) {
		List<Object> l = new ArrayList<Object>();
		for (String pic : p.pics) {
			l.add(Data.map("pic", pic));
		}
		return l;
	}

	/** Comments of a kind on a target, newest first: {avatar, username (the nickname), content, add_date}. */
	static List<Object> comments(Data d, String kind, int target) {
		List<Object> l = new ArrayList<Object>();
		for (int i = d.comments.size() - 1; i >= 0; i--) {
			Comment c = d.comments.get(i);
			if (c.kind.equals(kind) && c.targetId == target) {
				User u = d.user(c.username);
				l.add(Data.map("avatar", u.avatar, "username", u.nickname, "content", c.content, "add_date", c.time));
			}
		}
		return l;
	}

	static void addComment(Data d, String kind, int target, User u, String text) throws Fail {
		if (text == null || text.trim().isEmpty()) {
			throw new Fail("评论内容不能为空");
		}
		Comment c = new Comment();
		c.id = d.nextId();
		c.kind = kind;
		c.targetId = target;
		c.username = u.username;
		c.content = text.trim();
		c.time = Data.now();
		d.comments.add(c);
	}

	/**
	 * A product search page: page and size are words first, first + 1. The query is the form's (first page) or
	 * the param's (load more); tag -1 = an unknown tag (nothing found). Order hot | i_price_asc | i_price_desc |
	 * few (sales: pieces ordered).
	 */
	static Map<String, Object> search(final Data d, Req r, int first, Integer tag, String param, final String order)
			throws Exception {
		String[] q = { "", "", "", "" };
		if (r.param("item[key]") != null) {
			q = new String[] { r.param("item[key]"), String.valueOf(r.param("item[brand_id]")).replace("null", ""),
					String.valueOf(r.param("item[min_price]")).replace("null", ""),
					String.valueOf(r.param("item[max_price]")).replace("null", "") };
		} else if (!param.isEmpty()) {
			q = new String(hex(param), "UTF-8").split("\n", -1);
		}
		String key = q[0].trim().toLowerCase();
		int brand = Data.toInt(q[1], 0);
		double min = q[2].isEmpty() ? 0 : Double.parseDouble(q[2]), max = q[3].isEmpty() ? 1e9 : Double.parseDouble(q[3]);
		List<Product> found = new ArrayList<Product>();
		for (Product p : d.products) {
			Brand b = d.brand(p.brandId);
			boolean inTag = tag == null || p.tags.contains(tag);
			boolean named = (p.name + b.name + b.displayName).toLowerCase().contains(key);
			for (int t : p.tags) {
				named |= !key.isEmpty() && d.tag(t).name.contains(key);
			}
			if (inTag && named && (brand == 0 || p.brandId == brand) && p.iPrice >= min && p.iPrice <= max) {
				found.add(p);
			}
		}
		Collections.sort(found, new Comparator<Product>() {
			@Override
			public int compare(Product a, Product b) {
				if (order.startsWith("i_price")) {
					return Double.compare(a.iPrice, b.iPrice) * (order.endsWith("desc") ? -1 : 1);
				}
				return order.equals("few") ? sold(d, b) - sold(d, a) : b.hot - a.hot;
			}
		});
		int size = Data.toInt(r.word(first + 1), 10);
		List<Object> rows = new ArrayList<Object>();
		for (Product p : Data.page(found, Data.toInt(r.word(first), 1), size)) {
			rows.add(Data.map("bp_id", String.valueOf(p.id), "mid", p.cover, "thumb", p.thumb, "name", p.name,
					"i_price", Data.price(p.iPrice), "brand_product_hot", String.valueOf(p.hot), "brand_logo2",
					d.brand(p.brandId).logo));
		}
		StringBuilder token = new StringBuilder();
		for (byte c : String.join("\n", q).getBytes("UTF-8")) {
			token.append(String.format("%02x", c));
		}
		return Data.map("param", token.toString(), "total_count", String.valueOf(found.size()), "page_count",
				String.valueOf(Data.pageCount(found.size(), size)), "data", rows, "pic", "uploads/sys/no_result.png");
	}

	static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	/** Pieces of a product in all orders. */
	static int sold(Data d, Product p) {
		int n = 0;
		for (Data.Order o : d.orders) {
			for (Data.OrderItem i : o.items) {
				n += i.productId == p.id ? i.count : 0;
			}
		}
		return n;
	}
}
