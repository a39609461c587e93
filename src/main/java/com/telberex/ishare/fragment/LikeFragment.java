/*
 * Hosts a two-page ViewPager of WaterFallFragment lists titled "favorite" and "follow". The
 * adapter's constructor builds the pages and stores them in the outer mFragments list, which the
 * page listener also reads. Selecting a page updates the top tabs of the host LikeActivity and
 * calls firstLoad on that page. When the view is re-created while MainActivity.mLikeLogin is set,
 * each page's data is cleared. notifyDataSetChanged then makes getItemPosition reload the current
 * page.
 */
package com.telberex.ishare.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telberex.ishare.Activity.LikeActivity;
import com.telberex.ishare.Activity.MainActivity;
import com.telberex.ishare.adapter.WaterFallAdapter;
import com.telberex.ishare.common.R;

import java.util.ArrayList;

/**
 * 动态Fragment
 */
public class LikeFragment extends Fragment implements OnPageChangeListener {

    private ViewPager mViewPager = null; // 收藏界面的滑动控件
    private View mLikeView = null;//主视图
    private LikePagerAdapter mAdapter = null; //适配器
    /**
     * Null until initViews creates the adapter; index 0 is the liked list, index 1 is the concern
     * list.
     */
    private ArrayList<WaterFallFragment> mFragments = null; // 水流Fragment集合
    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
    }
    /**
	 * 第一步生成 View
	 */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
      // Inflated once; later calls reuse the view and can only clear data.
      if (mLikeView == null) {
      	// 生成自定义View
      	mLikeView = inflater.inflate(R.layout.viewpager_fragment, container, false);
      	// 设置Activity 登录成功与否的标志为false
      	MainActivity.mLikeLogin = false;
      	initViews(); // 初始化控件
      } else {
      	// 判断标签是否 发生了改变，若有改变重新加载
      	if (MainActivity.mLikeLogin) {
      		// The flag is reset before clearing, so one flag change produces one clear.
      		MainActivity.mLikeLogin = false;
      		// 清空数据
      		if (mAdapter != null) {
      			mAdapter.clearData();
			}
      	}
      }
      // 防止View重复添加
      ViewGroup parent = (ViewGroup) mLikeView.getParent();
      if (parent != null) {
        parent.removeView(mLikeView);
      }
      return mLikeView;
    }

	/**
	 * 加载Fragment的控件
	 */
	public void initViews() {
		
		mViewPager = (ViewPager) mLikeView.findViewById(R.id.viewpager);
		// 为控件设置Adapter
		mAdapter = new LikePagerAdapter(getChildFragmentManager());
		mViewPager.setAdapter(mAdapter);
		// 设置页卡成员的改变监听
		mViewPager.setOnPageChangeListener(this);
	}

	/**
	 * The cast requires LikeActivity as host; position matches the mFragments index.
	 */
	@Override
	public void onPageSelected(int position) {
		// 设置top按钮的状态
		((LikeActivity) getActivity()).changeTopTabState(position);
		// 位置改变加载数据
		mFragments.get(position).firstLoad();
	}

	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {}
	
	/**
	 * 用来切换 页卡
	 * @param position 要切换成的 页卡位置
	 */
	public void changeViewPager(int position) {
		// ViewPager calls onPageSelected when the item actually changes, which updates the tabs
		// and loads that page.
		mViewPager.setCurrentItem(position);
	}
	
	
	/**
	 * 一个继承自 FragmentPagerAdapter的Adapter来管理各个页卡显示
	 */
	public class LikePagerAdapter extends FragmentPagerAdapter {

		/**
		 * Indexed in parallel with mFragments; a position above 1 throws
		 * ArrayIndexOutOfBoundsException.
		 */
		private String[] mTitles = {"favorite", "follow"};

		public LikePagerAdapter(FragmentManager fm) {
			super(fm);
			// 初始化Fragment列表
			mFragments = new ArrayList<WaterFallFragment>();
			mFragments.add(WaterFallFragment.newInstance(
					"json_profile/my_like", true));
			mFragments.add(WaterFallFragment.newInstance(
					"json_profile/my_concern_msg_list", false));
		}

		@Override
		public int getCount() {
			// 返回 Fragment列表项数
			return mFragments == null ? 0 : mFragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			// 返回指定位置的Fragment
			return mFragments.get(position);
		}
		
		@Override
		public CharSequence getPageTitle(int position) {

			return mTitles[position];
		}
		
			@Override
		public int getItemPosition(Object object) {
				// ViewPager calls this for each page during notifyDataSetChanged; only the current
				// page reloads, and the inherited result keeps pages in place.
				if (getItem(mViewPager.getCurrentItem()) == object) {
					((WaterFallFragment)object).firstLoad();
				}
				return super.getItemPosition(object);
		}
			
			public void clearData() {
       // A page whose adapter is still null has not built its list yet, so it is skipped.
       for (int i = 0; i < getCount(); ++i) {
    	  WaterFallAdapter adapter = ((WaterFallFragment)getItem(i)).getAdapter();
    	  if (adapter != null) {
				adapter.clearData();
		  }
       }
       // 通知更新
       notifyDataSetChanged();
    }
		
	}

}
