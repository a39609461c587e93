/*
 * Shows two waterfall pages in a ViewPager, an auto-loading first page and a second page that
 * loads on selection. The view is inflated once and detached from its old parent before reuse. The
 * adapter constructor creates the page fragments, so initViews must run before any page-selection
 * callback uses mFragments.
 */
package com.telberex.ishare.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telberex.ishare.common.R;

import java.util.ArrayList;

public class RecommendFragment extends Fragment implements
		ViewPager.OnPageChangeListener {
	private ViewPager mViewPager = null;
	private View mView = null;
	private RecommendPagerAdapter mAdapter = null;
	/**
	 * Created and filled by the adapter constructor, in the same order as mTitles.
	 */
	private ArrayList<WaterFallFragment> mFragments = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mView == null) {
			mView = inflater.inflate(R.layout.viewpager_fragment, container,
					false);
			initViews();
		}

		ViewGroup _parent = (ViewGroup) mView.getParent();
		if (_parent != null)
			_parent.removeView(mView);
		return mView;
	}

	public void initViews() {
		mViewPager = (ViewPager) mView.findViewById(R.id.viewpager);
		mAdapter = new RecommendPagerAdapter(getChildFragmentManager());
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Lazily loads the selected page; firstLoad is expected to do nothing once that page has
		// data.
		mFragments.get(position).firstLoad();
	}

	public class RecommendPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Page titles, matched by index to mFragments.
		 */
		private String[] mTitles = { "auth", "original" };

		public RecommendPagerAdapter(FragmentManager fm) {
			super(fm);
			mFragments = new ArrayList<WaterFallFragment>();
			mFragments.add(WaterFallFragment.newInstance(
					"json_brand/auth_recommend_order", true));
			mFragments.add(WaterFallFragment.newInstance(
					"json_brand/original_recommend_order",
					false));

		}

		@Override
		public int getCount() {

			return mFragments == null ? 0 : mFragments.size();
		}

		@Override
		public Fragment getItem(int position) {

			return mFragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mTitles[position];
		}

	}

	// 更改上标题栏的内容
	public void changeViewPager(int position) {
		// Switching to a different page triggers onPageSelected, which loads that page if it has
		// not been loaded yet.
		mViewPager.setCurrentItem(position);
	}
}
