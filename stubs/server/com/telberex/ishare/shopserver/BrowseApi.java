package com.telberex.ishare.shopserver;

import com.telberex.ishare.shopserver.Data.Colour;
import com.telberex.ishare.shopserver.Data.Product;
import com.telberex.ishare.shopserver.Data.Share;
import com.telberex.ishare.shopserver.Data.Size;
import com.telberex.ishare.shopserver.Data.Topic;
import com.telberex.ishare.shopserver.Data.User;
import com.telberex.ishare.shopserver.ShopServer.Fail;
import com.telberex.ishare.shopserver.ShopServer.Req;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Shop server endpoints: home lists, topics, products, videos, likes and search.
 * The home tabs' lists themselves are StartApi's; here are the details they open (new API product / video /
 * recommend / topic and their likes; old API topic pages, product detail, similar products, stock, the product
 * like of the detail's bottom bar and the choice list's buy lookup).
 */
final class BrowseApi {
	private BrowseApi() {
	}

	static void register(final ShopServer s) {
		final Data d = s.data;

		// ---- SingleGoodsVideoActivity: one feed item in detail (envelope object)
		s.api("product", r -> {
			Product p = DetailApi.product(d, r.arg(0));
			return detail(d, r.user(), p.publisher, p.cover, p.time, p.name, p.likes, ids(p.id),
					"share/product/" + p.id);
		});
		s.api("topic", r -> {
			Topic t = topic(d, r.arg(0));
			return detail(d, r.user(), t.publisher, t.pic, t.time, t.content, t.likes, t.products,
					"share/topic/" + t.id);
		});
		s.api("recommend", r -> {
			Share sh = share(d, r.arg(0), "photo");
			return detail(d, r.user(), sh.publisher, sh.cover, sh.time, sh.content, sh.likes, sh.products,
					"share/msg/" + sh.id);
		});
		s.api("video", r -> {
			Share sh = share(d, r.arg(0), "video");
			Map<String, Object> m = detail(d, r.user(), sh.publisher, sh.cover, sh.time, sh.content, sh.likes,
					sh.products, "share/msg/" + sh.id);
			m.put("youku_video_id", sh.youkuId);
			return m;
		});

		// ---- likes from the feeds and their details: {user_like_it, like_count, msg}
		s.api("product/like", r -> like(r, DetailApi.product(d, r.arg(0)).likes));
		s.api("topic/like", r -> like(r, topic(d, r.arg(0)).likes));
		s.api("recommend/like", r -> like(r, share(d, r.arg(0), "photo").likes));
		s.api("video/like", r -> like(r, share(d, r.arg(0), "video").likes));

		// ---- ActivityDetailActivity: a topic's products, at most 4 a page; templates 1, 2, 3 in turn
		s.old("json_brand/topic_detail", r -> {
			Topic t = d.topic(Data.toInt(r.arg(0), 0));
			List<Integer> all = t == null ? new ArrayList<Integer>() : t.products;	// unknown: no pages
			List<Object> pages = new ArrayList<Object>();
			for (int i = 0; i < all.size(); i += 4) {
				List<Object> l = new ArrayList<Object>();
				for (Integer id : all.subList(i, Math.min(i + 4, all.size()))) {
					Product p = d.product(id);
					l.add(Data.map("bp_id", String.valueOf(p.id), "big", p.cover, "mid", p.thumb, "is_uprack",
							p.stock() > 0 ? "1" : "0", "name", p.name, "i_price", Data.price(p.iPrice)));
				}
				pages.add(Data.map("tpl_id", String.valueOf(i / 4 % 3 + 1), "product", l));
			}
			return Data.map("data", pages);
		});

		// ---- SingleGoodsActivity (and DiscussActivity): detail, similar products, stock, like
		s.old("json_brand/product_detail", r -> {
			Product p = DetailApi.product(d, r.arg(0));
			User u = r.user();
			return Data.map("bp_id", String.valueOf(p.id), "name", p.name, "thumb", p.cover, "i_price",
					Data.price(p.iPrice), "brand_name", d.brand(p.brandId).displayName, "liked",
					u != null && p.likes.contains(u.username) ? "1" : "0", "share_url", "share/product/" + p.id,
					"detail_info", p.detail, "appraise", DetailApi.comments(d, "product", p.id), "noComment_pic",
					"uploads/sys/no_comment.png", "hot", Data.map("brand_product_hot_average", p.hot / 2.0));
		});
		s.old("json_brand2/get_similar_list", r -> {
			Product p = DetailApi.product(d, r.arg(0));
			List<Object> l = new ArrayList<Object>();
			for (Product q : d.products) {
				if (q != p && (q.brandId == p.brandId || !Collections.disjoint(q.tags, p.tags))) {
					l.add(Data.map("bp_id", String.valueOf(q.id), "name", q.name, "mid", q.thumb));
				}
			}
			return l;
		});
		s.old("json_brand/product_stock", r -> {
			Product p = DetailApi.product(d, r.arg(0));
			List<Object> l = new ArrayList<Object>();
			for (Colour c : p.stock() > 0 ? p.colours : new ArrayList<Colour>()) {
				List<Object> sizes = new ArrayList<Object>();
				for (Size z : c.sizes) {
					sizes.add(Data.map("size_id", String.valueOf(z.id), "size_name", z.name, "count",
							String.valueOf(z.stock)));
				}
				l.add(Data.map("color_id", String.valueOf(c.id), "color_name", c.name, "size_info", sizes));
			}
			return l;
		});
		s.old("json_brand/brand_product_like", r -> {
			User u = r.needUser();
			return Data.map("type", "1", "msg",
					Data.toggle(DetailApi.product(d, r.arg(0)).likes, u.username) ? "成功收藏" : "取消收藏");
		});

		// ---- ChoicenessAdapter's buy button: the product's buying info (no other merchants sell it)
		s.old("json_brand/get_product_pic_price", r -> {
			Product p = DetailApi.product(d, r.arg(0));
			return Data.map("product_info", ids(Data.map("need_jump", "0", "bp_id", String.valueOf(p.id), "name",
					p.name, "mid", p.thumb, "i_price", Data.price(p.iPrice), "brand_name",
					d.brand(p.brandId).displayName)));
		});
	}

	static <T> List<T> ids(T one) {
		List<T> l = new ArrayList<T>();
		l.add(one);
		return l;
	}

	static Topic topic(Data d, String id) throws Fail {
		Topic t = d.topic(Data.toInt(id, 0));
		if (t == null) {
			throw new Fail("专辑不存在");
		}
		return t;
	}

	/** A share of one kind ("photo" for recommend, "video"). */
	static Share share(Data d, String id, String kind) throws Fail {
		Share sh = d.share(Data.toInt(id, 0));
		if (sh == null || !sh.kind.equals(kind)) {
			throw new Fail("内容不存在");
		}
		return sh;
	}

	/** Toggles the session user's like: {user_like_it, like_count, msg}. */
	static Map<String, Object> like(Req r, Set<String> likes) throws Fail {
		boolean on = Data.toggle(likes, r.needUser().username);
		return Data.map("user_like_it", on, "like_count", likes.size(), "msg", on ? "喜欢成功" : "已取消喜欢");
	}

	/** The detail object SingleGoodsVideoActivity reads. */
	static Map<String, Object> detail(Data d, User u, String publisher, String cover, String time, String content,
			Set<String> likes, List<Integer> products, String shareUrl) {
		List<Object> likeUsers = new ArrayList<Object>();
		for (String name : likes) {
			User l = d.user(name);
			likeUsers.add(Data.map("user_head", l == null ? "" : l.avatar));
		}
		Map<String, Object> pub = d.publisher(publisher);
		return Data.map("cover", cover, "publisher", pub, "username", pub.get("username"), "nickname",
				pub.get("nickname"), "is_concern", u != null && d.concernsOf(u.username).contains(publisher),
				"stream_time", time, "content", content, "user_like_it", u != null && likes.contains(u.username),
				"like_count", likes.size(), "like_user", likeUsers, "products", StartApi.productPics(d, products),
				"share_url", shareUrl);
	}
}
