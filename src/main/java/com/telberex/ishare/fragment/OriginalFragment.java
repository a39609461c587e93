/*
 * Top-level tab screen: a radio group of three titled tabs drives a ViewPager of three
 * MainListFragment pages, with a sliding underline indicator. The radio ids are _id plus the tab
 * index, which links each tab to its page in both directions. Checking a radio slides the
 * indicator and moves the pager. Swiping a page clicks the matching radio, records the position in
 * MainActivity and lazily loads that page through firstLoad. The top bar's menu button, cart
 * button (with a count badge refreshed on each resume) and search field are handled in onClick.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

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

public class OriginalFragment extends Fragment implements View.OnClickListener{
	public static final String FRAGMENT_ORIGINAL = "original";
	public static final String FRAGMENT_ORIGINAL_VIDEO = "original_video";
	public static final String FRAGMENT_ORIGINAL_RECOMMEND= "original_recommend";
	private View mOriginalView = null;
	private ViewPager mViewPager = null;
	private RadioGroup myRadioGroup;
	private Context mContext;
	/**
	 * Pager pages in tab order; the adapter constructor fills the list and instantiateItem
	 * replaces entries with the instances the fragment manager actually uses.
	 */
	private ArrayList<MainListFragment> fragments;
	/**
	 * Tab definitions whose list index equals the tab and page index.
	 */
	private List<Map<String, Object>> titleList = new ArrayList<Map<String, Object>>();
	/**
	 * Left x of the checked radio, which is where the indicator's next slide starts; it begins at
	 * 0 for the first tab.
	 */
	private float mCurrentCheckedRadioLeft;
	private LocalActivityManager manager = null;
	private ImageView mImageView;
	private Button btnLeft;
	private Button btnRigth;
	private BadgeView mBadgeView = null;
	/**
	 * 标题按钮id的起始值
	 */
	private int _id = 2000;
	/**
	 * Height of the indicator image in pixels, used in every layout params given to it.
	 */
	private int lineHeight = 5;
	private EditText editText;// 搜索框
	/**
	 * Sent as the "skip_type" extra when the search screen opens.
	 */
	public static final int SKIP_SEARCH = 2;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The build order matters. initViews finds the indicator image that initGroup sizes.
		// getTitleInfo fills the titleList that initGroup loops over. initViewPager creates the
		// fragments list before the adapter constructor adds to it.
		if (mOriginalView == null) {
			mOriginalView = inflater.inflate(R.layout.fragment_original,
					container, false);
			mContext = getActivity();
			initViews();
			getTitleInfo();
			initGroup();
			initViewPager();
		}
		ViewGroup _parent = (ViewGroup) mOriginalView.getParent();
		if (_parent != null)
			_parent.removeView(mOriginalView);
		return mOriginalView;
	}

	public void initViews(){
		mViewPager = (ViewPager) mOriginalView.findViewById(R.id.original_pager);
		mImageView = (ImageView) mOriginalView.findViewById(R.id.img1);

		btnLeft = (Button) mOriginalView.findViewById(R.id.btn_back_common);
		btnRigth = (Button) mOriginalView.findViewById(R.id.btn_rigth_common);
		editText = (EditText) mOriginalView.findViewById(R.id.et_top_title_search);
		editText.setOnClickListener(this);
		btnLeft.setOnClickListener(this);
		btnRigth.setOnClickListener(this);
	}

	/**
	 * The cart count can change while another screen is showing, so the badge is refreshed on
	 * every resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		initCartButton();
	}

	public void initCartButton() {

		// For an offline user the count comes from the local cart table and is stored in User;
		// otherwise the stored count is used as it is.
		if(UserState.USER_OFF_LINE == User.getInstance().getState()) {
			int cartCount = DaoFactory.getCartGoodsDao().getGoodsCount();
			User.getInstance().setCartCount(cartCount);
		}

		// The badge is created once on the cart button; later calls only update its text.
		if(mBadgeView == null) {
			mBadgeView = new BadgeView(getActivity(), btnRigth);
			mBadgeView.setText(String.valueOf(User.getInstance().getCartCount()));
			mBadgeView.setTextSize(getResources().getDimension(R.dimen.badge_view_textsize));
			mBadgeView.setBadgeMargin(getResources().getInteger(R.integer.badgeViewMargin));
			mBadgeView.show();
		}else {
			mBadgeView.setText(String.valueOf(User.getInstance().getCartCount()));
			mBadgeView.show();
		}

		// A zero count hides the badge that show() has just displayed.
		if (User.getInstance().getCartCount() == 0) {
			mBadgeView.hide();
		}
	}

	private void initViewPager() {
		mViewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener());

		fragments = new ArrayList<MainListFragment>();

		mViewPager.setAdapter(new OriginalPagerAdapter(getChildFragmentManager()));
	}

	private void getTitleInfo(){
		Map<String, Object> map = null;

		map = new HashMap<String, Object>();
		map.put("id", 0);
		map.put("title", "全部");
		titleList.add(map);

		map = new HashMap<String, Object>();
		map.put("id", 1);
		map.put("title", "视频");
		titleList.add(map);

		map = new HashMap<String, Object>();
		map.put("id", 2);
		map.put("title", "图文");
		titleList.add(map);
	}

	private void initGroup() {
		myRadioGroup = (RadioGroup) mOriginalView.findViewById(R.id.rg_fragment_main);

		for (int i = 0; i < titleList.size(); i++) {
			Map<String, Object> map = titleList.get(i);
			RadioButton _RadioButton = new RadioButton(mContext);
			_RadioButton.setBackgroundResource(android.R.color.transparent);
			// 删除原生小圆点
			_RadioButton.setButtonDrawable(android.R.color.transparent);
			// radio的宽度动态获取
			int RadioButtonWidth = getResources().getDisplayMetrics().widthPixels / titleList.size();
			LinearLayout.LayoutParams _Layoutparams = new LinearLayout.LayoutParams(RadioButtonWidth, LinearLayout.LayoutParams.MATCH_PARENT);

			// Radio对应文字内容宽度
			int textWidth = (int) _RadioButton.getPaint().measureText("" + map.get("title"));

			int paddingleft = (RadioButtonWidth - textWidth) / 2;

			_RadioButton.setLayoutParams(_Layoutparams);
			_RadioButton.setPadding(paddingleft, 20, 0, 20);
			// Linking the id to the index lets the check listener and onPageSelected convert
			// between radio and page by subtracting or adding _id.
			_RadioButton.setId(_id + i);
			_RadioButton.setText("" + map.get("title"));
			_RadioButton.setTextSize(16);
			_RadioButton.setTextColor(Color.parseColor("#333333"));

			_RadioButton.setTag(map);

			// The first tab starts checked with the indicator one tab wide; the check listener is
			// attached after the loop, so this does not animate or move the pager.
			if (i == 0) {
				_RadioButton.setChecked(true);
				mImageView.setLayoutParams(new LinearLayout.LayoutParams(RadioButtonWidth, lineHeight));
			}
			myRadioGroup.addView(_RadioButton);
		}

		myRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				int radioButtonId = group.getCheckedRadioButtonId();
				RadioButton radio = (RadioButton) mOriginalView.findViewById(radioButtonId);
				Map<String, Object> map = (Map<String, Object>) radio.getTag();

				AnimationSet set = new AnimationSet(true);
				// Slides the indicator from the previous tab's left edge to this one; fillAfter
				// keeps it there visually while its layout position stays unchanged.
				TranslateAnimation animation = new TranslateAnimation(mCurrentCheckedRadioLeft, radio.getLeft(), 0f,
						0f);
				set.addAnimation(animation);

				set.setFillBefore(true);
				set.setFillAfter(true);
				set.setDuration(180);
				mImageView.startAnimation(set);

				// viewpage
				mViewPager.setCurrentItem(radioButtonId - _id);

				mCurrentCheckedRadioLeft = radio.getLeft();

				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {

						// After the slide, the indicator width is matched to the width of the
						// newly checked radio.
						mImageView.setLayoutParams(new LinearLayout.LayoutParams(radio.getRight() - radio.getLeft(), lineHeight));
					}
				});
			}
		});
	}

	// 更改上标题栏的内容
	public void changeViewPager(int position){
		// Moves the pager and checks the radio, then places the indicator directly through a left
		// margin.
		mViewPager.setCurrentItem(position);
		RadioButton radio = (RadioButton) mOriginalView.findViewById(_id + position);
		radio.performClick();
		LinearLayout.LayoutParams _Layoutparams = new LinearLayout.LayoutParams(radio.getRight() - radio.getLeft(), lineHeight);
		_Layoutparams.setMargins(radio.getLeft(), 0, 0, 0);
		// Clears the slide started by the click so that its translation does not add to the new
		// margin.
		mImageView.clearAnimation();
		mImageView.setLayoutParams(_Layoutparams);
	}

	/**
	 * Creates the three pages with their endpoint paths and keys; only the first auto-loads, and
	 * the others wait for onPageSelected.
	 */
	class OriginalPagerAdapter extends FragmentPagerAdapter{

		public OriginalPagerAdapter(FragmentManager fm) {
			super(fm);

			MainListFragment _fragment = null;

			_fragment = MainListFragment.newInstance("original/search", FRAGMENT_ORIGINAL, true);
			fragments.add(_fragment);

			_fragment = MainListFragment.newInstance("sub_videos/user", FRAGMENT_ORIGINAL_VIDEO, false);
			fragments.add(_fragment);

			_fragment = MainListFragment.newInstance("products/recommended", FRAGMENT_ORIGINAL_RECOMMEND, false);
			fragments.add(_fragment);

		}

		@Override
		public Fragment getItem(int position) {

			return fragments.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// After recreation the fragment manager can return an existing fragment instead of
			// calling getItem, so storing it keeps firstLoad aimed at the attached page.
			MainListFragment _fragment = (MainListFragment) super.instantiateItem(container, position);
			fragments.set(position, _fragment);
			return _fragment;
		}

		@Override
		public int getCount() {

			return fragments == null ? 0 : fragments.size();
		}
	}

	private class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Clicking the radio runs the check listener, which slides the indicator and sets the
			// pager to this same position.
			RadioButton radio = (RadioButton) mOriginalView.findViewById(_id + position);
			radio.performClick();
			MainActivity.setOriginalFragmentLastPosition(position);
			fragments.get(position).firstLoad();
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.btn_back_common) {
			// The cast requires the host to be MainActivity.
			MainActivity _activity = (MainActivity) getActivity();
			_activity.toggle();
		} else if (viewId == R.id.btn_rigth_common) {
			FragmentUtil.getCartInfo(getActivity());
		} else if (viewId == R.id.et_top_title_search) {
			Intent intent = new Intent(getActivity(), SearchProductsActivity.class);
			intent.putExtra("skip_type", SKIP_SEARCH);
			startActivity(intent);
		}
	}
}
