/*
 * Registers handlers for publishing, listing and deleting shares and for the Weibo steps, all
 * working on the server's shared Data. Each new share goes through add, which gives it the next
 * id, a cover path built from that id, and the product ids that products has checked. Publishing
 * therefore fails when any product id is unknown or when no id is given. The product picker
 * gathers the session user's products, each only once, from the request log, likes, orders or
 * cart, and then pages them. Weibo authorisation is only a set of user names held by this
 * registration: the callback adds the user, and the check and the status upload read that set.
 */
package com.telberex.ishare.shopserver;

import com.telberex.ishare.shopserver.Data.Brand;
import com.telberex.ishare.shopserver.Data.CartItem;
import com.telberex.ishare.shopserver.Data.Order;
import com.telberex.ishare.shopserver.Data.OrderItem;
import com.telberex.ishare.shopserver.Data.Product;
import com.telberex.ishare.shopserver.Data.Share;
import com.telberex.ishare.shopserver.Data.User;
import com.telberex.ishare.shopserver.ShopServer.Fail;
import com.telberex.ishare.shopserver.ShopServer.Req;
import com.telberex.ishare.shopserver.ShopServer.Upload;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Shop server endpoints: publishing shares (photo upload, Youku token, video insert, tags, the product pickers),
 * my shares (old waterfall, new list, delete; likes are BrowseApi's) and sharing out to Sina Weibo (token check,
 * the authorisation pages, status upload). Who authorised Weibo is kept here, per server.
 */
final class ShareApi {
	private ShareApi() {
	}

	static void register(final ShopServer s) {
		final Data d = s.data;
		final Set<String> sina = new HashSet<String>();	// users who authorised Weibo

		// ---- publishing
		s.old("youku/push_token", r -> {
			r.needUser();
			return Data.map("access_token", UUID.randomUUID().toString(), "refresh_token", UUID.randomUUID().toString());
		});
		s.old("json_message/add_msg_android", r -> {
			User u = r.needUser();
			String content = r.param("item[content]");
			Upload pic = r.file("pic");
			if (content == null || content.trim().isEmpty()) {
				throw new Fail("分享理由不能为空");
			}
			if (pic == null || pic.data.length == 0) {
				throw new Fail("请上传图片");
			}
			Share sh = add(d, "photo", u, content, products(d, r.params("item[recommend_bpids]")));
			sh.tags.addAll(r.params("item[tag_name]"));
			int w = 600, h = 600;
			try {
				BufferedImage img = ImageIO.read(new ByteArrayInputStream(pic.data));
				w = img.getWidth();
				h = img.getHeight();
			} catch (Exception e) {
				// not a picture Java reads: keep the default size
			}
			d.uploads.put(sh.cover, pic.data);
			sh.pics.add(new Data.Pic(sh.cover, w, h));
			return Data.map("type", "1", "msg", "分享成功");
		});
		s.api("video/insert", r -> {
			User u = r.needUser();
			String vid = r.param("youku_video_id");
			if (vid == null || vid.isEmpty()) {
				throw new Fail("没有视频");
			}
			String ids = r.param("product_ids");
			Share sh = add(d, "video", u, r.param("content"),
					products(d, ids == null || ids.isEmpty() ? new ArrayList<String>() : Arrays.asList(ids.split(","))));
			sh.youkuId = vid;
			sh.pics.add(new Data.Pic(sh.cover, 600, 600));
			return Data.map("id", String.valueOf(sh.id));
		});
		s.old("json_message/choose_tag", r -> {
			Set<String> names = new LinkedHashSet<String>();
			for (String id : r.params("item[bp_id]")) {
				Product p = d.product(Data.toInt(id, 0));
				if (p != null) {
					for (Integer t : p.tags) {
						names.add(d.tag(t).name);
					}
				}
			}
			List<Object> l = new ArrayList<Object>();
			for (String n : names) {
				l.add(Data.map("tag_name", n));
			}
			return Data.map("data", l);
		});
		// the share product picker's tabs: view | like | order | cart, then page, size
		s.old("json_brand2/get_use_product_list", r -> {
			String kind = r.arg(0), name = r.user() == null ? "" : r.user().username;
			List<Product> l = new ArrayList<Product>();
			if (kind.equals("view")) {	// the user's product detail pages in the log, newest first
				synchronized (s.log()) {
					for (int i = s.log().size() - 1; i >= 0; i--) {
						Req v = s.log().get(i);
						User vu = v.user();
						if (vu != null && vu.username.equals(name) && v.path.equals(
								(v.api ? "product/" : "json_brand/product_detail/") + v.arg(0))) {
							addOnce(l, d.product(Data.toInt(v.arg(0), 0)));
						}
					}
				}
			} else if (kind.equals("like")) {
				for (Product p : d.products) {
					if (p.likes.contains(name)) {
						l.add(p);
					}
				}
			} else if (kind.equals("order")) {
				for (Order o : d.orders) {
					for (OrderItem i : o.items) {
						if (o.username.equals(name)) {
							addOnce(l, d.product(i.productId));
						}
					}
				}
			} else {
				for (CartItem c : d.carts) {
					if (c.username.equals(name)) {
						addOnce(l, d.product(c.productId));
					}
				}
			}
			return Data.map("data", rows(Data.page(l, r.argInt(1, 1), r.argInt(2, 10))));
		});
		// ChooseGoodsActivity: brands, then a product by its number (in one brand)
		s.old("json_brand/brand_num_pic_list", r -> {
			List<Object> l = new ArrayList<Object>();
			for (Brand b : d.brands) {
				l.add(Data.map("bd_id", String.valueOf(b.id), "display_name", b.displayName, "pic_url", b.pic));
			}
			return l;
		});
		s.old("json_brand2/check_product_exist", r -> byNum(d, r.param("item[num]"), 0));
		s.old("json_brand2/publish_product",
				r -> byNum(d, r.param("item[num]"), r.paramInt("item[brand_id]", -1)));

		// ---- my shares
		s.old("json_message/my_msg_list", r -> StartApi.waterfall(d, r,
				StartApi.photos(d, null, r.needUser().username), 0));
		s.api("myshare/search", r -> {
			String name = r.needUser().username;
			List<Object> mine = new ArrayList<Object>();
			for (Object o : StartApi.shares(d, null, null)) {
				if (((Share) o).publisher.equals(name)) {
					mine.add(o);
				}
			}
			return StartApi.pageOf(d, r, mine, 0);
		});
		for (final String kind : new String[] { "recommend", "video" }) {
			s.api(kind + "/del", r -> {
				Share sh = BrowseApi.share(d, r.arg(0), kind.equals("video") ? "video" : "photo");
				if (!sh.publisher.equals(r.needUser().username)) {
					throw new Fail("只能删除自己的分享");
				}
				d.shares.remove(sh);
				return Data.map("del", "success");
			});
		}

		// ---- Sina Weibo: the token check, the authorisation page and its callback, the status upload
		s.old("json_api/check_sina_access_token", r -> Data.map("state", sina.contains(r.needUser().username) ? "1" : "0"));
		s.old("json_api/sina_auth_url", r -> StartApi.html("新浪微博授权", "<a href=\"" + s.oldBase()
				+ "json_api/sina_access_token?code=" + r.needUser().id + "\">授权享买访问你的微博</a>"));
		s.old("json_api/sina_access_token", r -> {
			sina.add(r.needUser().username);
			return StartApi.html("授权成功", "");
		});
		s.old("json_api/sina_statuses_upload", r -> {
			if (!sina.contains(r.needUser().username)) {
				throw new Fail("请先授权新浪微博");
			}
			if (r.params("item[status]").isEmpty() || r.param("item[status]").trim().isEmpty()) {
				throw new Fail("请填写分享内容");
			}
			return Data.map("type", "1", "msg", "分享成功");
		});
	}

	/** A new share of the user, newest; its cover path is "uploads/share/ID.jpg". */
	private static Share add(Data d, String kind, User u, String content, List<Integer> products) {
		Share sh = new Share();
		sh.id = d.nextId();
		sh.kind = kind;
		sh.publisher = u.username;
		sh.content = content == null ? "" : content.trim();
		sh.cover = "uploads/share/" + sh.id + ".jpg";
		sh.time = Data.now();
		sh.products.addAll(products);
		d.shares.add(sh);
		return sh;
	}

	/** Product ids as given, each one checked. */
	private static List<Integer> products(Data d, List<String> ids) throws Fail {
		List<Integer> l = new ArrayList<Integer>();
		for (String id : ids) {
			if (d.product(Data.toInt(id, 0)) == null) {
				throw new Fail("商品不存在");
			}
			l.add(Data.toInt(id, 0));
		}
		if (l.isEmpty()) {
			throw new Fail("请选择搭配的单品");
		}
		return l;
	}

	private static void addOnce(List<Product> l, Product p) {
		if (p != null && !l.contains(p)) {
			l.add(p);
		}
	}

	private static List<Object> rows(List<Product> l) {
		List<Object> rows = new ArrayList<Object>();
		for (Product p : l) {
			rows.add(Data.map("bp_id", String.valueOf(p.id), "thumb", p.thumb, "pic", p.cover, "name", p.name,
					"i_price", Data.price(p.iPrice)));
		}
		return rows;
	}

	/** {"data":[products]} whose number is num (any case), of brand brandId (0 = any). */
	private static Map<String, Object> byNum(Data d, String num, int brandId) {
		List<Product> l = new ArrayList<Product>();
		for (Product p : d.products) {
			if (p.num.equalsIgnoreCase(num == null ? "" : num.trim()) && (brandId == 0 || p.brandId == brandId)) {
				l.add(p);
			}
		}
		return Data.map("data", rows(l));
	}
}
