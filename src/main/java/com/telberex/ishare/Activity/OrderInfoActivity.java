/*
 * Shows three order lists, pending, processed and history, as pages of a ViewPager that stays in
 * step with a radio group. Each page is an OrderFragment built with its own endpoint, a boolean
 * flag and its page index. Checking a radio button moves the pager. Selecting a page checks the
 * matching radio button and calls firstLoad on that page's fragment. The back button closes the
 * activity.
 */
package com.telberex.ishare.Activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telberex.ishare.common.R;
import com.telberex.ishare.fragment.OrderFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * All of order activity, when the user click any one item in "my order".
 * This activity has three parts, pending order, processed order 
 * and history order.
 */
public class OrderInfoActivity extends FragmentActivity 
implements RadioGroup.OnCheckedChangeListener,ViewPager.OnPageChangeListener,View.OnClickListener {

    private ViewPager mViewPager = null;
    private RadioGroup mRadioGroup =null;
    private Button mBackBtn = null;
    private TextView topTitle = null;
    private List<Fragment> mFragmentList = null;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_center);
        initViews();
    }

    public void initViews() {
        // The order of this list sets the page indices 0 to 2. That order must match the radio
        // buttons' order in the group and the ids mapped in onCheckedChanged.
        mFragmentList = new ArrayList<Fragment>();
        // Only the pending list gets true for the flag. The last argument is the page index.
        mFragmentList.add(OrderFragment.newInstance("json_brand2/untreated_order_list", true, 0));
        mFragmentList.add(OrderFragment.newInstance("json_brand2/treated_order_list", false, 1));
        mFragmentList.add(OrderFragment.newInstance("orders", false, 2));
        mBackBtn = (Button)findViewById(R.id.btn_back_common);
        topTitle = (TextView)findViewById(R.id.tv_title);
        topTitle.setText(R.string.my_order);
        mBackBtn.setBackgroundResource(R.drawable.back_btn_selector);
        mBackBtn.setOnClickListener(this);
        mViewPager = (ViewPager)findViewById(R.id.viewpager);
        mViewPager.setAdapter(new OrderFragmentAdapter(getSupportFragmentManager()));
        mViewPager.setOnPageChangeListener(this);

        mRadioGroup = (RadioGroup)findViewById(R.id.order_group);
        mRadioGroup.setOnCheckedChangeListener(this);
    }

    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Any checked id other than these three leaves the pager where it is.
        if (checkedId == R.id.pending_order_btn) {
            mViewPager.setCurrentItem(0);
        } else if (checkedId == R.id.processed_order_btn) {
            mViewPager.setCurrentItem(1);
        } else if (checkedId == R.id.history_order_btn) {
            mViewPager.setCurrentItem(2);
        }
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * getChildAt(position) expects the group's first children to be the radio buttons in page
     * order. Checking one calls onCheckedChanged again, which sets the pager to the page it is
     * already on.
     */
    public void onPageSelected(int position) {
        ((RadioButton)mRadioGroup.getChildAt(position)).setChecked(true);
        ((OrderFragment)mFragmentList.get(position)).firstLoad();
    }

    public void onPageScrollStateChanged(int state) {
    }

    class OrderFragmentAdapter extends FragmentPagerAdapter {

        public OrderFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns the fragment instances held in mFragmentList, so the fragment that
         * onPageSelected calls firstLoad on is the one shown.
         */
        public Fragment getItem(int index) {
            // only three fragments in viewPager, use a simple solution
            return (mFragmentList == null) ? null : mFragmentList.get(index);
        }

        public int getCount() {
            return (mFragmentList == null) ? 0 : mFragmentList.size();
        }

    }

    public void onClick(View view) {
        finish();
    }
}
