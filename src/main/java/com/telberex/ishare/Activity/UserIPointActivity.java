/*
 * Two-tab screen whose ViewPager holds a history fragment and an expect fragment, with a
 * RadioGroup kept in step with it. Checking a radio button moves the pager, and swiping selects
 * the matching button; each time page 1 is selected, firstLoad is called on the expect fragment.
 */
package com.telberex.ishare.Activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.telberex.ishare.common.R;
import com.telberex.ishare.fragment.IPointExpectFragment;
import com.telberex.ishare.fragment.IPointHistoryFragment;

import java.util.ArrayList;
import java.util.List;

public class UserIPointActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {
	
	private ViewPager mViewPager = null ;
	private ImageButton mBackBtn = null ;
	private RadioGroup mRadioGroup = null ;
	private IPointPageAdapter mAdapter = null ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.i_point);
		initViews() ;
	}
	
	public void initViews(){
		mViewPager = (ViewPager) findViewById(R.id.viewpager) ;
		mBackBtn = (ImageButton) findViewById(R.id.back) ;
		mBackBtn.setOnClickListener(this);
		mRadioGroup = (RadioGroup) findViewById(R.id.radio_group) ;
		mRadioGroup.setOnCheckedChangeListener(this);
		
		// The first two radio buttons are labelled in the same order as the fragments in the list
		// below.
		RadioButton button1 = (RadioButton) mRadioGroup.getChildAt(0) ;
		button1.setText(R.string.total_money);
		RadioButton button2 = (RadioButton) mRadioGroup.getChildAt(1) ;
		button2.setText(R.string.except_i_point);
		
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new IPointHistoryFragment()) ;
		fragments.add(new IPointExpectFragment()) ;
		// The position of each fragment in this list is its page index, which onPageSelected and
		// onCheckedChanged depend on.
		mAdapter = new IPointPageAdapter(getSupportFragmentManager(), fragments) ;
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.back) {
			finish(); 
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		switch (position) {
		case 0:{
			// Checking the button fires onCheckedChanged, which calls setCurrentItem with the page
			// already shown.
			mRadioGroup.check(R.id.first_tab) ;
		}break;
		case 1:{
			mRadioGroup.check(R.id.second_tab) ;
			// instantiateItem returns the fragment the pager holds for this page. firstLoad runs
			// every time this page is selected, so repeated calls must be harmless.
			IPointExpectFragment expect = (IPointExpectFragment) mAdapter.instantiateItem(mViewPager, 1) ;
			expect.firstLoad() ;
		}break;
		}
	}
	
	class IPointPageAdapter extends FragmentPagerAdapter{
		
		private List<Fragment> mList = null ;

		public IPointPageAdapter(FragmentManager fm, List<Fragment> list) {
			super(fm);
			mList = list ;
		}

		@Override
		public Fragment getItem(int index) {
			// A null list gives no pages and a count of 0.
			return mList==null?null:mList.get(index);
		}

		@Override
		public int getCount() {
			return mList==null?0:mList.size();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The first tab maps to page 0 and the second to page 1; other ids are ignored.
		if (checkedId==R.id.first_tab) {
			mViewPager.setCurrentItem(0);
		}else if (checkedId==R.id.second_tab) {
			mViewPager.setCurrentItem(1);
		}
	}
}
