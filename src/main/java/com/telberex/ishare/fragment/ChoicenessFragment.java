/*
 * Shows two lists in a ViewPager, each a RefrashListFragment built for a different endpoint, the
 * first with flag true and the second with false. The view is inflated once and then reused, and
 * selecting a page calls that page's firstLoad.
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

public class ChoicenessFragment extends Fragment implements ViewPager.OnPageChangeListener {

	private ViewPager mViewPager = null;
	private View mView = null;
	private RecommendPagerAdapter mAdapter = null;
	private ArrayList<RefrashListFragment> mFragments = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cached view is inflated once and detached from any old parent before it is returned.
		if (mView == null) {
			mView = inflater.inflate(R.layout.viewpager_fragment, container, false);
			initViews();
		}
		ViewGroup parent = (ViewGroup) mView.getParent();
		if (parent != null) {
			parent.removeView(mView);
		}
		return mView;
	}

	public void initViews() {
		mViewPager = (ViewPager) mView.findViewById(R.id.viewpager);
		// The child fragment manager is used because the pages are fragments nested inside this
		// fragment.
		mAdapter = new RecommendPagerAdapter(getChildFragmentManager());
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(this);
	}

	public class RecommendPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Titles are indexed by page position and follow the order of mFragments.
		 */
		private String[] mTitles = new String[] { "auth", "original" };

		public RecommendPagerAdapter(FragmentManager fm) {
			super(fm);
			// The adapter constructor fills the outer fragment's mFragments, which getCount,
			// getItem and onPageSelected all read: position 0 is the recommend list and position 1
			// the stock list.
			mFragments = new ArrayList<RefrashListFragment>();
			mFragments.add(RefrashListFragment.newInstance("json_brand2/b2c_choose_list_stock_recommend", true));
			mFragments.add(RefrashListFragment.newInstance("json_brand2/b2c_choose_list_stock", false));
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

	@Override
	public void onPageScrollStateChanged(int position) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// The selected position indexes mFragments directly, so it must stay in step with the
		// adapter's page order.
		mFragments.get(position).firstLoad();
	}

	public void changeViewPager(int position) {
		mViewPager.setCurrentItem(position);
	}
}
