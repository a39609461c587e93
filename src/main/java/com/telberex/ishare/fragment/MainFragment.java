/*
 * Builds a home screen with a row of tab radio buttons made from titleList, a ViewPager of five
 * MainListFragment pages, and an underline ImageView that slides under the checked tab. Tab ids
 * are _id plus the tab index, so a tab and its page are matched by adding or subtracting _id.
 * Checking a tab animates the underline and switches the page. Swiping to a page clicks the
 * matching tab, stores the position in MainActivity and calls firstLoad on that page.
 * onCreateView's call order matters: getTitleInfo fills titleList before initGroup reads it, and
 * initGroup sets mViewPager before iniListener and iniVariable use it.
 */
package com.telberex.ishare.fragment;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.telberex.ishare.Activity.MainActivity;
import com.telberex.ishare.Activity.SearchProductsActivity;
import com.telberex.ishare.common.R;
import com.telberex.ishare.db.DaoFactory;
import com.telberex.ishare.model.User;
import com.telberex.ishare.model.UserState;
import com.telberex.ishare.view.BadgeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainFragment extends Fragment implements OnClickListener {

	/**
	 * These values match the second argument passed to MainListFragment.newInstance in
	 * MyPagerAdapter.
	 */
	public static final String FRAGMENT_ALL = "main";
	public static final String FRAGMENT_LIKE = "like";
	public static final String FRAGMENT_BARGAIN = "bargain";
	public static final String FRAGMENT_VIDEO = "video";
	public static final String FRAGMENT_ACTIVITY = "activity";

	private View view;
	private LocalActivityManager manager = null;
	private Context mContext;
	private ViewPager mViewPager;
	private RadioGroup myRadioGroup;
	private ImageView mImageView;
	/**
	 * Pages in tab order, so the page index equals the tab index; iniVariable creates the list and
	 * the MyPagerAdapter constructor fills it.
	 */
	private ArrayList<MainListFragment> fragments;
	/**
	 * Left edge of the last checked tab, used as the start x of the next underline slide; it
	 * starts at 0, the first tab's position.
	 */
	private float mCurrentCheckedRadioLeft;

	private Button btnLeft, btnRigth;
	private EditText editText;

	private BadgeView mBadgeView;
	/**
	 * Sent as the "skip_type" extra when the search field opens SearchProductsActivity.
	 */
	public final static int SKIP_SEARCH = 2;

	/**
	 * Base id for the generated tabs: tab i gets 1000 + i, so id 1003 maps back to page 3.
	 */
	private int _id = 1000;
	/**
	 * Underline height in pixels, reused by every LayoutParams given to mImageView.
	 */
	private int lineHeight = 5;
	private List<Map<String, Object>> titleList = new ArrayList<Map<String, Object>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is cached, so tabs and pages are built only on the first call.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_main, container, false);
			mContext = getActivity();
			initView();
			getTitleInfo();
			initGroup();
			iniListener();
			iniVariable();
			mViewPager.setCurrentItem(0);
		}
		// A view that still has a parent cannot be added to a new parent, so the cached view is
		// detached before it is returned.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}
	private void initView() {

		btnLeft = (Button) view.findViewById(R.id.btn_back_common);
		btnRigth = (Button) view.findViewById(R.id.btn_rigth_common);
		editText = (EditText) view.findViewById(R.id.et_top_title_search);
		editText.setOnClickListener(this);
		btnLeft.setOnClickListener(this);
		btnRigth.setOnClickListener(this);
	}

	public void initCartButton() {
		// When offline, the cart count comes from the local cart table; otherwise the count
		// already held in User is shown.
		if (User.getInstance().getState() == UserState.USER_OFF_LINE) {

			int count = DaoFactory.getCartGoodsDao().getGoodsCount();
			User.getInstance().setCartCount(count);
		}
		// The badge is created once; later calls only refresh its text.
		if (mBadgeView == null) {
			mBadgeView = new BadgeView(getActivity(), btnRigth);
			mBadgeView.setText(String.valueOf(User.getInstance().getCartCount()));
			mBadgeView.setTextSize(getResources().getDimension(R.dimen.badge_view_textsize));
			mBadgeView.setBadgeMargin(getResources().getInteger(R.integer.badgeViewMargin));
			mBadgeView.show();
		} else {
			mBadgeView.setText(String.valueOf(User.getInstance().getCartCount()));
			mBadgeView.show();
		}

		// Runs after show so that a zero count leaves no badge visible.
		if (User.getInstance().getCartCount() == 0) {
			mBadgeView.hide();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the badge on each resume so cart changes made on other screens appear here.
		initCartButton();
	}

	private void iniListener() {
		mViewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener());
	}

	private void iniVariable() {
		fragments = new ArrayList<MainListFragment>();
		mViewPager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
	}

	/**
	 * Entry order sets tab order and must match the page order in MyPagerAdapter; "id" equals the
	 * list index.
	 */
	private void getTitleInfo() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", 0);
		map.put("title", "发现");
		titleList.add(map);

		map = new HashMap<String, Object>();
		map.put("id", 1);
		map.put("title", "猜你喜欢");
		titleList.add(map);

		map = new HashMap<String, Object>();
		map.put("id", 2);
		map.put("title", "特价");
		titleList.add(map);

		map = new HashMap<String, Object>();
		map.put("id", 3);
		map.put("title", "视频");
		titleList.add(map);

		map = new HashMap<String, Object>();
		map.put("id", 4);
		map.put("title", "专辑");
		titleList.add(map);
	}

	@SuppressWarnings("deprecation")
	private void initGroup() {

		mImageView = (ImageView) view.findViewById(R.id.img1);
		mViewPager = (ViewPager) view.findViewById(R.id.pager);
		myRadioGroup = (RadioGroup) view.findViewById(R.id.rg_fragment_main);

		for (int i = 0; i < titleList.size(); i++) {
			Map<String, Object> map = titleList.get(i);
			RadioButton radio = new RadioButton(mContext);
			radio.setBackgroundResource(android.R.color.transparent);
			radio.setButtonDrawable(android.R.color.transparent);

			int w = getResources().getDisplayMetrics().widthPixels;
			// Example: a 1080-pixel-wide screen with five titles gives single = 1080 / 6 = 180, so
			// tab 1 is 360 wide and the others 180, for 1080 in total.
			int single = (int) (w / (titleList.size() + 1));

			LayoutParams layoutParams = null;
			if (i == 1) {
				layoutParams = new LayoutParams(single * 2,
						LayoutParams.MATCH_PARENT);
			} else {
				layoutParams = new LayoutParams(single,
						LayoutParams.MATCH_PARENT);
			}
			// Left padding centres the text: a 64-pixel title in a 180 slot gets (180 - 64) / 2 =
			// 58.
			int itemWidth = (int) radio.getPaint().measureText(
					map.get("title") + "");
			int paddingLeft = 0;
			if (i == 1) {
				paddingLeft = (single * 2 - itemWidth) / 2;
			} else {
				paddingLeft = (single - itemWidth) / 2;
			}
			radio.setLayoutParams(layoutParams);
			radio.setPadding(paddingLeft, 20, 0, 20);
			radio.setId(_id + i);
			radio.setText(map.get("title") + "");
			radio.setTextSize(16);
			radio.setTextColor(Color.parseColor("#333333"));
			radio.setTag(map);
			// The first tab starts checked, and the underline starts one slot wide.
			if (i == 0) {
				radio.setChecked(true);
				mImageView.setLayoutParams(new LayoutParams(single, lineHeight));
			}
			myRadioGroup.addView(radio);
		}

		myRadioGroup
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup radioGroup,
							int checkId) {
						// Reads the group's checked id, which is the tab just checked.
						int radioButtonId = radioGroup
								.getCheckedRadioButtonId();
						final RadioButton radioButton = (RadioButton) view
								.findViewById(radioButtonId);
						radioButton.getTag();
						// The slide runs from the previous tab's left edge to the new one;
						// fillAfter keeps the underline at the end point, because a translation
						// does not move the view's layout.
						AnimationSet animationSet = new AnimationSet(true);
						TranslateAnimation translateAnimation = new TranslateAnimation(
								mCurrentCheckedRadioLeft,
								radioButton.getLeft(), 0f, 0f);
						animationSet.addAnimation(translateAnimation);
						animationSet.setFillBefore(true);
						animationSet.setFillAfter(true);
						animationSet.setDuration(180);
						mImageView.startAnimation(animationSet);
						// Converts the tab id back to a page index, so id 1002 selects page 2.
						mViewPager.setCurrentItem(radioButtonId - _id);
						// Saved after the slide starts, so the next slide begins from this tab.
						mCurrentCheckedRadioLeft = radioButton.getLeft();
						translateAnimation
								.setAnimationListener(new AnimationListener() {

									@Override
									public void onAnimationStart(
											Animation animation) {

									}

									@Override
									public void onAnimationRepeat(
											Animation animation) {
									}

									@Override
									public void onAnimationEnd(
											Animation animation) {
										// When the slide ends, the underline is resized to this
										// tab's width, so it is 360 under the double-width tab 1.
										mImageView
												.setLayoutParams(new LayoutParams(
														radioButton.getRight()
																- radioButton
																		.getLeft(),
														lineHeight));
									}
								});
					}
				});
	}

	/**
	 * 改变viewPager位置
	 * @param position 页面位置（从0开始）
	 */
	public void changeViewPager(int position){
		// position must be 0 to 4 so that a tab with id _id + position exists. Clicking it fires
		// the checked-change listener. The underline's width and left margin are then set directly
		// from the tab's bounds.
		mViewPager.setCurrentItem(position);
		//选中对应的标签
		RadioButton radioButton = (RadioButton)view.findViewById(_id+position);
		radioButton.performClick();
		//恢复下划线的宽度
		LayoutParams layoutParams = new LayoutParams(radioButton.getRight()
				- radioButton.getLeft(),lineHeight);
		layoutParams.setMargins(radioButton.getLeft(),0,0,0);//修正下划线初始位置
		mImageView.setLayoutParams(layoutParams);
	}
	
	/**
	 * The constructor fills the shared fragments list, so iniVariable must create that list first;
	 * only the first page is created with true.
	 */
	private class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
			Fragment fragment = MainListFragment.newInstance("home/index","main", true);
			fragments.add((MainListFragment) fragment);

			fragment = MainListFragment.newInstance("guess/like","like",false);
			fragments.add((MainListFragment) fragment);

			fragment = MainListFragment.newInstance("special_products","bargain", false);
			fragments.add((MainListFragment) fragment);

			fragment = MainListFragment.newInstance("sub_videos/editor","video", false);
			fragments.add((MainListFragment) fragment);

			fragment = MainListFragment.newInstance("topics", "activity", false);
			fragments.add((MainListFragment) fragment);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the instances built in the constructor, so fragments.get(i) and the pager's
			// page i are the same object.
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			// Reports no pages while the list is null.
			return fragments == null ? 0 : fragments.size();
		}
	}

	private class MyPagerOnPageChangeListener implements
			OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Clicking the matching tab checks it, so the checked-change listener slides the
			// underline; its setCurrentItem call targets this already selected page.
			RadioButton radioButton = (RadioButton)view.findViewById(_id+position);
			radioButton.performClick();
			// Records the page in MainActivity's static last-position field.
			MainActivity.setMainFragmentLastPosition(position);
			fragments.get(position).firstLoad();
		}
	}

	/**
	 * Handles clicks by view id: the left button calls toggle on the host, which must be a
	 * MainActivity; the right button opens the cart; the search field starts the search screen.
	 */
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back_common) {
			MainActivity ca = (MainActivity) getActivity();
			ca.toggle();
		} else if (id == R.id.btn_rigth_common) {
			FragmentUtil.getCartInfo(getActivity());
		} else if (id == R.id.et_top_title_search) {
			Intent intent = new Intent(mContext, SearchProductsActivity.class);
			intent.putExtra("skip_type", SKIP_SEARCH);
			mContext.startActivity(intent);
		}
	}

}
