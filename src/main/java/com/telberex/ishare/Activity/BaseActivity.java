/*
 * Base for screens with a sliding side menu. onCreate builds a FrameLayout as the menu's behind
 * view and places a MenuFragment in it once. Each time the menu opens, the fragment is asked to
 * load its first category. Subclasses pass a title resource to the constructor. The container's
 * generated id is saved in onSaveInstanceState so a recreated screen reuses it.
 */
package com.telberex.ishare.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.telberex.ishare.fragment.MenuFragment;

/**
 * 带侧边栏的界面基类：侧边栏里放商品分类 MenuFragment，第一次打开侧边栏时加载分类。
 */
public class BaseActivity extends SlidingFragmentActivity {

	private int mTitleRes;							// 标题资源
	private MenuFragment mMenuFragment = null;		// 侧边栏分类
	private int mMenuFrameId;						// 侧边栏容器 id
	private static final String MENU_FRAME_ID = "menu_frame_id";

	/**
	 * The title is only stored here; setTitle applies it in onCreate.
	 */
	public BaseActivity(int titleRes) {
		mTitleRes = titleRes;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(mTitleRes);
		// 重建界面时沿用原来的容器 id，系统恢复的 MenuFragment 才能找到它
		mMenuFrameId = savedInstanceState != null ? savedInstanceState.getInt(MENU_FRAME_ID) : View.generateViewId();
		FrameLayout menuFrame = new FrameLayout(this);
		menuFrame.setId(mMenuFrameId);
		setBehindContentView(menuFrame);
		// A fragment restored by the system is found by the reused id. A new one is added only
		// when none exists, so a recreated screen never ends up with two menus.
		mMenuFragment = (MenuFragment) getSupportFragmentManager().findFragmentById(mMenuFrameId);
		if (mMenuFragment == null) {
			mMenuFragment = MenuFragment.newInstance();
			getSupportFragmentManager().beginTransaction().replace(mMenuFrameId, mMenuFragment).commit();
		}
		getSlidingMenu().setOnOpenListener(new SlidingMenu.OnOpenListener() {
			@Override
			public void onOpen() {
				// 分类视图建好后才能加载
				if (mMenuFragment.categoryLayout != null) {
					mMenuFragment.loadFirstCategory();
				}
			}
		});
	}

	/** 回到默认的标签页(MainActivity、LikeActivity 各自实现) */
	public void setDefaultTab() {
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(MENU_FRAME_ID, mMenuFrameId);
	}
}
