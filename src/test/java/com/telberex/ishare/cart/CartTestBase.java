package com.telberex.ishare.cart;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telberex.ishare.TestSupport;
import com.telberex.ishare.common.R;
import com.telberex.ishare.db.CartGoods;
import com.telberex.ishare.db.DaoFactory;
import com.telberex.ishare.shopserver.Data;
import com.telberex.ishare.shopserver.ShopServer;
import com.telberex.ishare.shopserver.ShopServer.Req;
import com.telberex.ishare.view.WheelView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Shared set-up of the cart, address and order tests: a fresh shop server and an empty local cart per test,
 * screens opened by the intents the app starts, waiting for the server's answers.
 */
public abstract class CartTestBase {
	protected static final String MEI = "13800000001";
	protected ShopServer server;

	@Before
	public void startServer() throws Exception {
		server = TestSupport.startServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected void login() throws Exception {
		TestSupport.login(server.data.user(MEI));
	}

	/** Opens the screen an intent names, as the app started it. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T open(Intent intent) throws Exception {
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected Intent intent(Class<?> cls) {
		return new Intent(RuntimeEnvironment.getApplication(), cls);
	}

	protected void waitFor(Callable<Boolean> done) throws Exception {
		assertTrue("timed out", TestSupport.idleUntil(done, 10000));
	}

	/** Waits until the server has answered n requests on a path and the app has had them. */
	protected List<Req> waitServed(String path, int n) throws Exception {
		waitFor(() -> served(path).size() >= n);
		TestSupport.idleFor(300);
		return served(path);
	}

	/** Requests the server has seen on a path (old or new API), oldest first. */
	protected List<Req> served(String path) {
		List<Req> l = new ArrayList<Req>();
		synchronized (server.log()) {
			for (Req r : server.log()) {
				if (r.path.startsWith(path)) {
					l.add(r);
				}
			}
		}
		return l;
	}

	protected void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A local cart line as the product screens insert it. */
	protected void addLocal(int product, int colour, int size, int count, float price) {
		Data.Product p = server.data.product(product);
		CartGoods g = new CartGoods();
		g.setGoodsId(product);
		g.setGoodsDescription(p.name);
		g.setGoodsColorId(String.valueOf(colour));
		g.setGoodsColor(p.colour(colour).name);
		g.setGoodsSizeId(String.valueOf(size));
		g.setGoodsSize(p.size(size).name);
		g.setGoodsNum(count);
		g.setGoodsPrice(price);
		g.setGoodsBrand(server.data.brand(p.brandId).displayName);
		g.setGoodsPic(p.thumb);
		DaoFactory.getCartGoodsDao().insert(g);
	}

	/** The wheels of the latest wheel dialog, left to right. */
	protected List<WheelView> wheels() {
		View v = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		List<WheelView> l = new ArrayList<WheelView>();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			l.add((WheelView) ((ViewGroup) v).getChildAt(i));
		}
		if (v instanceof WheelView) {
			l.add((WheelView) v);
		}
		return l;
	}

	/** Drags a wheel up by one item, as a finger does (the scrolling listeners run). */
	protected void dragNext(WheelView w) {
		float step = 36 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
		w.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 200, 0));
		w.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_MOVE, 0, 200 - step, 0));
		w.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 200 - step, 0));
	}

	protected void clickOk() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Clicks item i of the latest item-list dialog. */
	protected void clickItem(int i) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** The cart screen's total (the goods rows hold views of the same id). */
	protected String total(Activity a) {
		return text((View) a.findViewById(R.id.pay_btn).getParent(), R.id.total_pay);
	}

	protected String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
