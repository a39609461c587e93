/*
 * Hosts a five-tab bottom bar whose tabs are built from three parallel lists that initFragment
 * fills and initTabs reads by index, so initViews and initFragment must run before initTabs. The
 * fourth tab (index 3) is selected on creation and again on every new intent. onTabChanged
 * switches the top bar between a plain title and one of three two-button radio groups, chosen by
 * the tab tag. onCheckedChanged passes each radio choice on to the visible fragment's pager.
 * Clicks on tabs 3 and 4 send logged-out users to LoginActivity, and onActivityResult then opens
 * the tab they asked for, while onResume keeps a cart-count badge on the top-right button current.
 */
package com.telberex.ishare.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.telberex.ishare.common.R;
import com.telberex.ishare.db.DaoFactory;
import com.telberex.ishare.fragment.ActivityFragment;
import com.telberex.ishare.fragment.ChoicenessFragment;
import com.telberex.ishare.fragment.LikeFragment;
import com.telberex.ishare.fragment.MoreFragment;
import com.telberex.ishare.fragment.RecommendFragment;
import com.telberex.ishare.model.User;
import com.telberex.ishare.model.UserState;
import com.telberex.ishare.util.ShowUtil;
import com.telberex.ishare.view.BadgeView;

import java.util.ArrayList;
import java.util.List;

public class LikeActivity extends BaseActivity implements TabHost.OnTabChangeListener,
        View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    public final int ABLUM_PHOTO = 0;
    public final int TAKE_PHOTO = 1;

    private FragmentTabHost mBottomHost = null;
    private View mLikeView = null;
    private View mMoreView = null;
    private TextView mTitleTv = null;
    private RadioGroup mRecRadioGroup = null;
    private RadioGroup mLikeRadioGroup = null;
    private RadioGroup mChoicenessGroup = null;
    private Button mMenuBtn = null;
    private Button mCartBtn = null;

    /**
     * Both flags are set to true together in onActivityResult when login returns result code 4;
     * they are static, so every instance shares the same value.
     */
    public static boolean mMoreLogin = false;
    public static boolean mLikeLogin = false;

    /**
     * Created lazily in the first onResume, because it is anchored to mCartBtn, which initViews
     * must already have found.
     */
    private BadgeView mBadgeView = null;

    /**
     * Index i in each of these three lists describes bottom tab i, so they must keep the same
     * length and order. Each tab's tag is its display text, which onTabChanged and
     * onCheckedChanged compare against.
     */
    private List<Class<?>> mFragmentList = null;
    private List<String> mTagText = null;
    private List<Integer> mTabItemViewResId = null;

    private long mLastTime = 0;
    private long mIntervalTime = 2000;

    public LikeActivity() {
        super(R.string.app_name);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.like);
        // initViews must come first, because initTabs writes to the title view and radio groups it
        // looks up.
        initViews();
        initFragment();
        initTabs();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Each new intent resets the bottom bar to tab 3, whichever tab was showing before.
        setDefaultTab();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Offline users have no cart count from elsewhere, so it is read from the local cart
        // table; online, the count already held in User is used unchanged.
        if (User.getInstance().getState() == UserState.USER_OFF_LINE) {
            int count = DaoFactory.getCartGoodsDao().getGoodsCount();
            User.getInstance().setCartCount(count);
        }

        // The badge is built only once, then only updated on later resumes.
        if (mBadgeView == null) {
            mBadgeView = new BadgeView(LikeActivity.this, mCartBtn);
            mBadgeView.setText(String.valueOf(User.getInstance().getCartCount()));
            mBadgeView.setTextSize(getResources().getDimension(R.dimen.badge_view_textsize));
            mBadgeView.setBadgeMargin(getResources().getInteger(R.integer.badgeViewMargin));
            mBadgeView.show();
        } else {
            mBadgeView.setText(String.valueOf(User.getInstance().getCartCount()));
            mBadgeView.show();
        }

        // A count of zero is still shown first and then hidden, so an empty cart shows no badge.
        if (User.getInstance().getCartCount() == 0) {
            mBadgeView.hide();
        }
    }

    public void initViews() {
        // Looks up the top bar views and makes this activity the listener for all three radio
        // groups and both top buttons; the left button finishes the activity and the right one
        // opens the cart.
        mTitleTv = (TextView) findViewById(R.id.top_bar_title);

        mRecRadioGroup = (RadioGroup) findViewById(R.id.radio_group);
        mRecRadioGroup.setOnCheckedChangeListener(this);

        mLikeRadioGroup = (RadioGroup) findViewById(R.id.radio_group1);
        mLikeRadioGroup.setOnCheckedChangeListener(this);

        mChoicenessGroup = (RadioGroup) findViewById(R.id.radio_group2);
        mChoicenessGroup.setOnCheckedChangeListener(this);

        mMenuBtn = (Button) findViewById(R.id.top_bar_left_btn);
        mMenuBtn.setBackgroundResource(R.drawable.back_btn_normal);
        mMenuBtn.setOnClickListener(this);

        mCartBtn = (Button) findViewById(R.id.top_bar_right_btn);
        mCartBtn.setBackgroundResource(R.drawable.cart_btn_selector);
        mCartBtn.setVisibility(View.VISIBLE);
        mCartBtn.setOnClickListener(this);
    }

    public void initFragment() {
        // Fragment classes, tab texts and icon selectors are added in the same order: activities,
        // recommend, choiceness, like, more.
        mFragmentList = new ArrayList<Class<?>>();
        mFragmentList.add(ActivityFragment.class);
        mFragmentList.add(RecommendFragment.class);
        mFragmentList.add(ChoicenessFragment.class);
        mFragmentList.add(LikeFragment.class);
        mFragmentList.add(MoreFragment.class);

        mTagText = new ArrayList<>();
        mTagText.add(getString(R.string.activities_text));
        mTagText.add(getString(R.string.recommend_text));
        mTagText.add(getString(R.string.choiceness_text));
        mTagText.add(getString(R.string.like_text));
        mTagText.add(getString(R.string.more_text));

        mTabItemViewResId = new ArrayList<Integer>();
        mTabItemViewResId.add(R.drawable.activity_btn_selector);
        mTabItemViewResId.add(R.drawable.recomment_btn_selector);
        mTabItemViewResId.add(R.drawable.choiceness_btn_selector);
        mTabItemViewResId.add(R.drawable.like_btn_selector);
        mTabItemViewResId.add(R.drawable.more_btn_selector);
    }

    public void initTabs() {
        mBottomHost = (FragmentTabHost) findViewById(R.id.tabhost);
        // setup must be called before any addTab; fragments are placed into the realtabcontent
        // container.
        mBottomHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        mBottomHost.getTabWidget().setBackgroundColor(Color.WHITE);

        //创建底部Fragment
        for (int i = 0; i < mTagText.size(); i++) {
            TabHost.TabSpec tabSpec = mBottomHost.newTabSpec(mTagText.get(i))
                    .setIndicator(getTabItemView(mTabItemViewResId.get(i), i));
            // No arguments bundle is given, so each fragment is created without arguments.
            mBottomHost.addTab(tabSpec, mFragmentList.get(i), null);
        }

        // The top bar is set up here by hand for tab 3, because the tab-change listener is not yet
        // registered when setDefaultTab runs below.
        mTitleTv.setText(mTagText.get(3));
        mTitleTv.setVisibility(View.GONE);
        mLikeRadioGroup.setVisibility(View.VISIBLE);
        mChoicenessGroup.setVisibility(View.GONE);
        mRecRadioGroup.setVisibility(View.GONE);

        ((RadioButton) mLikeRadioGroup.getChildAt(0)).setText(R.string.like_follow_text);
        ((RadioButton) mLikeRadioGroup.getChildAt(1)).setText(R.string.like_favorite_text);

        // Runs before the listener is registered, so onTabChanged is not called for this first
        // selection.
        setDefaultTab();

        mBottomHost.setOnTabChangedListener(this);

        // The tab widget's child at index 3 is the indicator view built by getTabItemView with id
        // 3. Giving it this activity as click listener replaces the tab widget's own switching, so
        // tabs 3 and 4 are only reached through the login check in showLikeView and showMoreView.
        mLikeView = mBottomHost.getTabWidget().getChildAt(3);
        mLikeView.setOnClickListener(this);
        mMoreView = mBottomHost.getTabWidget().getChildAt(4);
        mMoreView.setOnClickListener(this);
    }

    /**
     * Shows one of three radio groups for tabs 1 to 3, relabelling its two buttons each time. Any
     * other tag (tabs 0 and 4) shows the plain title set to the tab text. It then sets the sliding
     * menu's touch mode.
     */
    @Override
    public void onTabChanged(String tabId) {
        //根据当前Fragment来切换顶部的标题节点

        if (tabId.equals(mTagText.get(1))) {
            mTitleTv.setVisibility(View.GONE);
            mLikeRadioGroup.setVisibility(View.GONE);
            mRecRadioGroup.setVisibility(View.VISIBLE);
            mChoicenessGroup.setVisibility(View.GONE);

            ((RadioButton) mRecRadioGroup.getChildAt(0)).setText(R.string.recommend_auth);
            ((RadioButton) mRecRadioGroup.getChildAt(1)).setText(R.string.recommend_original);

        } else if (tabId.equals(mTagText.get(2))) {
            mTitleTv.setVisibility(View.GONE);
            mRecRadioGroup.setVisibility(View.GONE);
            mLikeRadioGroup.setVisibility(View.GONE);
            mChoicenessGroup.setVisibility(View.VISIBLE);

            ((RadioButton) mChoicenessGroup.getChildAt(0)).setText(R.string.choiceness_auth);
            ((RadioButton) mChoicenessGroup.getChildAt(1)).setText(R.string.choiceness_original);

        } else if (tabId.equals(mTagText.get(3))) {
            mTitleTv.setVisibility(View.GONE);
            mRecRadioGroup.setVisibility(View.GONE);
            mLikeRadioGroup.setVisibility(View.VISIBLE);
            mChoicenessGroup.setVisibility(View.GONE);

            ((RadioButton) mLikeRadioGroup.getChildAt(0)).setText(R.string.like_follow_text);
            ((RadioButton) mLikeRadioGroup.getChildAt(1)).setText(R.string.like_favorite_text);

        } else {
            // Tabs 0 and 4 have no radio group, so the tab text itself becomes the title.
            mTitleTv.setVisibility(View.VISIBLE);
            mRecRadioGroup.setVisibility(View.GONE);
            mChoicenessGroup.setVisibility(View.GONE);
            mLikeRadioGroup.setVisibility(View.GONE);

            mTitleTv.setText(tabId);
        }

        // Touch mode 2 is used only when the current tab's group has its second button checked,
        // and mode 1 otherwise; for example, switching to tab 1 while second_tab is checked gives
        // mode 2.
        if ((tabId.equals(mTagText.get(1)) && mRecRadioGroup.getCheckedRadioButtonId() == R.id.second_tab) ||
                (tabId.equals(mTagText.get(2)) && mChoicenessGroup.getCheckedRadioButtonId() == R.id.second_tab2) ||
                (tabId.equals(mTagText.get(3)) && mLikeRadioGroup.getCheckedRadioButtonId() == R.id.second_tab1)) {
            getSlidingMenu().setTouchModeAbove(2);
        } else {
            getSlidingMenu().setTouchModeAbove(1);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        // Cases 3 and 4 match the ids that getTabItemView gives the tab indicators with
        // setId(index). The top-bar buttons are checked separately below by their resource ids.
        switch (v.getId()) {
            case 3:         //点击“喜欢”“更多”Tab
                showLikeView();
                break;
            case 4:
                showMoreView();
                break;
        }

        if (viewId == R.id.top_bar_left_btn) {
            finish();
        } else if (viewId == R.id.top_bar_right_btn) {
            getCartInfo();
        }
    }

    public void showLikeView() {
        // An offline user gets a toast and the login screen under request code 2, which
        // onActivityResult maps back to tab 3. Otherwise the tab is opened directly.
        if (User.getInstance().getState() == UserState.USER_OFF_LINE) {
            ShowUtil.shortShow(getString(R.string.not_login));

            Intent intent = new Intent(LikeActivity.this, LoginActivity.class);

            startActivityForResult(intent, 2);
            overridePendingTransition(R.anim.incoming_bottom_in, R.anim.outgoing_stay_out);

        } else {
            mBottomHost.setCurrentTab(3);
        }
    }

    public void showMoreView() {
        if (User.getInstance().getState() == UserState.USER_OFF_LINE) {
            ShowUtil.shortShow(getString(R.string.not_login));

            Intent intent = new Intent(LikeActivity.this, LoginActivity.class);
            // Only the login for the "more" tab carries a request_type extra, and its request code
            // 3 is mapped to tab 4 in onActivityResult.
            intent.putExtra("request_type", 3);

            startActivityForResult(intent, 3);
            overridePendingTransition(R.anim.incoming_bottom_in, R.anim.outgoing_stay_out);
        } else {
            mBottomHost.setCurrentTab(4);
        }
    }

    public void getCartInfo() {
        Intent intent;

        // Offline users see the cart screen backed by local storage; logged-in users see
        // CartDetailActivity.
        if (User.getInstance().getState() == UserState.USER_OFF_LINE) {
            intent = new Intent(LikeActivity.this, CartTempDetailActivity.class);
        } else {
            intent = new Intent(LikeActivity.this, CartDetailActivity.class);
        }

        startActivity(intent);
    }

    //设置底部处理函数
    private View getTabItemView(int resId, int index) {
        // Inflated without a parent; the tab host attaches the view when the tab is added.
        View view = LayoutInflater.from(this).inflate(R.layout.bottom_tab_widget, null);
        TextView viewIndicator = (TextView) view
                .findViewById(R.id.tab_widget_view);
        viewIndicator.setText(mTagText.get(index));

        ImageView imageView = (ImageView) view
                .findViewById(R.id.tab_widget_iv);
        imageView.setImageResource(resId);

        // The view id equals the tab index, which is what onClick's switch relies on to spot taps
        // on tabs 3 and 4.
        view.setId(index);

        return view;
    }

    //当顶部tab布局显示时，用于正确切换RadioButton
    public void changeTopTabState(int position) {
        // Finds the radio group of the current tab by its tag and checks the button at position,
        // which in turn fires onCheckedChanged. Position 0 sets touch mode 1 and position 1 sets
        // mode 2; other positions leave the mode unchanged.
        if (mBottomHost.getCurrentTabTag().equals(mTagText.get(1))) {
            if (position == 0) {
                getSlidingMenu().setTouchModeAbove(1);
            } else if (position == 1) {
                getSlidingMenu().setTouchModeAbove(2);
            }
            ((RadioButton) mRecRadioGroup.getChildAt(position)).setChecked(true);
        } else if (mBottomHost.getCurrentTabTag().equals(mTagText.get(1))) {
            if (position == 0) {
                getSlidingMenu().setTouchModeAbove(1);
            } else if (position == 1) {
                getSlidingMenu().setTouchModeAbove(2);
            }
            ((RadioButton) mRecRadioGroup.getChildAt(position)).setChecked(true);
        } else if (mBottomHost.getCurrentTabTag().equals(mTagText.get(3))) {
            if (position == 0) {
                getSlidingMenu().setTouchModeAbove(1);
            } else if (position == 1) {
                getSlidingMenu().setTouchModeAbove(2);
            }
            ((RadioButton) mLikeRadioGroup.getChildAt(position)).setChecked(true);
        } else if (mBottomHost.getCurrentTabTag().equals(mTagText.get(2))) {
            if (position == 0) {
                getSlidingMenu().setTouchModeAbove(1);
            } else if (position == 1) {
                getSlidingMenu().setTouchModeAbove(2);
            }
            ((RadioButton) mChoicenessGroup.getChildAt(position)).setChecked(true);
        }
    }

    //处理顶部的radio事件
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // lastCheck is the other button of the same two-button pair, or 0 if checkedId belongs to
        // neither pair.
        int lastCheck = getLastCheckId(checkedId);
        Fragment f;
        if (mBottomHost.getCurrentTabTag() == mTagText.get(1)) {
            f = getSupportFragmentManager().findFragmentByTag(mTagText.get(1));
            // If the tab's fragment has not been found by its tag, the check is moved back to the
            // other button of the pair rather than passed to a pager.
            if (f == null && lastCheck != 0) {
                mRecRadioGroup.check(lastCheck);
            } else {
                // The first button selects pager page 0; any other id in this group selects page
                // 1.
                if (checkedId == R.id.first_tab)
                    ((RecommendFragment) f).changeViewPager(0);
                else
                    ((RecommendFragment) f).changeViewPager(1);
            }
        } else if (mBottomHost.getCurrentTabTag() == mTagText.get(2)) {
            f = getSupportFragmentManager().findFragmentByTag(mTagText.get(2));
            if (f == null && lastCheck != 0) {
                mChoicenessGroup.check(lastCheck);
            } else {
                if (checkedId == R.id.first_tab2)
                    ((ChoicenessFragment) f).changeViewPager(0);
                else
                    ((ChoicenessFragment) f).changeViewPager(1);
            }
        } else if (mBottomHost.getCurrentTabTag() == mTagText.get(3)) {
            f = getSupportFragmentManager().findFragmentByTag(mTagText.get(3));
            if (f == null && lastCheck != 0) {
                mLikeRadioGroup.check(lastCheck);
            } else {
                if (checkedId == R.id.first_tab1)
                    ((LikeFragment) f).changeViewPager(0);
                else
                    ((LikeFragment) f).changeViewPager(1);
            }
        }
    }

    /**
     * Maps each radio id to its partner in the same group, for example first_tab1 to second_tab1
     * and second_tab2 to first_tab2. Any other id returns 0, which onCheckedChanged takes to mean
     * "no partner".
     */
    public int getLastCheckId(int checkedId) {
        int lastCheck = 0;
        if (checkedId == R.id.first_tab) {
            lastCheck = R.id.second_tab;
        } else if (checkedId == R.id.second_tab) {
            lastCheck = R.id.first_tab;
        } else if (checkedId == R.id.first_tab1) {
            lastCheck = R.id.second_tab1;
        } else if (checkedId == R.id.second_tab1) {
            lastCheck = R.id.first_tab1;
        } else if (checkedId == R.id.second_tab2) {
            lastCheck = R.id.first_tab2;
        } else if (checkedId == R.id.first_tab2) {
            lastCheck = R.id.second_tab2;
        }

        return lastCheck;
    }

    public void setDefaultTab() {
        // Tab 3 is the default, used at start-up and by onNewIntent.
        mBottomHost.setCurrentTab(3);
    }

    /**
     * Writes nothing into outState and does not call the superclass, so no tab or fragment state
     * is saved here for recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 4 from the login screen is acted on. Request code 2 opens tab 3,
        // request code 3 opens tab 4, and both flags are set to true whichever tab was requested.
        if (resultCode == 4) {
            if (requestCode == 2) {
                mBottomHost.setCurrentTab(3);
            } else if (requestCode == 3) {
                mBottomHost.setCurrentTab(4);
            }
            mLikeLogin = true;
            mMoreLogin = true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        //通知百度push当前Activity已启动
        PushManager.activityStarted(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        //通知百度push当前Activity已停止
        PushManager.activityStoped(this);
    }
}
