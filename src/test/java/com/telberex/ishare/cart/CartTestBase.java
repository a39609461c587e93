package com.telberex.ishare.cart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.telberex.ishare.AppTest;
import com.telberex.ishare.common.R;
import com.telberex.ishare.db.CartGoods;
import com.telberex.ishare.db.DaoFactory;
import com.telberex.ishare.shopserver.Data;
import com.telberex.ishare.view.WheelView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared helpers of the cart, address and order tests: local cart lines, the wheel and list dialogs, and
 * waits until the app has had the server's answers.
 */
public abstract class CartTestBase extends AppTest {

	/** Waits until the server has answered n requests on a path and the app has had them. */
	@Override
	protected void waitServed(String path, int n) throws Exception {
		super.waitServed(path, n);
		idleFor(300);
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
		idle();
	}

	/** Clicks item i of the latest item-list dialog. */
	protected void clickItem(int i) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
		idle();
	}

	/** The cart screen's total (the goods rows hold views of the same id). */
	protected String total(Activity a) {
		return text((View) a.findViewById(R.id.pay_btn).getParent(), R.id.total_pay);
	}
}
