/*
 * Shows paged goods in a waterfall grid and opens a single-goods or multi-goods screen when a cell
 * is tapped. onRefresh, onLoadMore and refresh start an asynchronous GET. RecommendResponseHandler
 * passes the body to processRecommendData, which builds Goods with setData, fills the adapter
 * through updateWaterFall and sets the pull states in refreshUI. When the url is
 * "json_profile/my_like", a broadcast receiver records that the likes changed, and the next
 * onResume reloads page 1. The receiver is registered in onCreate and removed in onDestroy.
 */
package com.telberex.ishare.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telberex.ishare.Activity.MultiGoodsActivity;
import com.telberex.ishare.Activity.SingleGoodsActivity;
import com.telberex.ishare.adapter.WaterFallAdapter;
import com.telberex.ishare.common.R;
import com.telberex.ishare.model.Goods;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.util.Logger;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.StringUtil;
import com.telberex.ishare.view.WaterFallView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * 瀑布流布局
 */
public class WaterFallFragment extends Fragment implements WaterFallView.RefreshListViewListener, PLA_AdapterView.OnItemClickListener {

	/** 是否为我喜欢的瀑布流，进入单品再返回即刷新 */
	private boolean isLiked = false;
	/** 瀑布流需要刷新 */
	private boolean isRefresh = false;
	/** 喜欢广播接收器 */
	private LikeReceiver mLikeReceiver = null;
	
	/**
	 * The receiver only records the flag, and only for the liked list and the matching action. The
	 * reload itself waits for onResume.
	 */
	public class LikeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && isLiked && "com.telberex.goods.likes".equals(intent.getAction())) {
				isRefresh = intent.getBooleanExtra("refresh", false);
			}
		}
	};
	
	
	/** 当前加载类型 */
	private int mCurrentLoadType = REFRESH;
	/** 布局实例 */
	private View mMainView = null;
	/** 瀑布流view */
	private WaterFallView mWaterFallView = null;
	/** 适配器 */
	private WaterFallAdapter mAdapter = null;
	/** 当前页码 */
	private int mCurrentPage = 1;
	/** 每页数据数量 */
	private int mPageCount = 30;
	/** 总页数 */ 
	private int mTotalPage = 0;
	/** 无数据图片 */
	private ImageView mEmptyIv = null;
	/** 无数据图片url */
	private String mEmptyUrl = null;
	
	/** 刷新Id */
	protected static final int REFRESH = 2;
    /** 加载Id */
    protected static final int LOAD_MORE = 3;
    
    
    /** 请求url */
    private String mUrl = null;
    /** 是否自动加载 */
    private boolean mAutoLoad = false;
	
	public static final WaterFallFragment newInstance(String url, boolean onlyInit) {
		
		WaterFallFragment bfragment = new WaterFallFragment();
		
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putBoolean("auto_load", onlyInit);
		bfragment.setArguments(bundle);
		return bfragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		mUrl = getArguments() != null ? getArguments().getString("url") : "";
		// isLiked controls whether the receiver acts and whether resume reloads the list.
		isLiked = "json_profile/my_like".equals(mUrl);
		mAutoLoad = getArguments() != null ? getArguments().getBoolean("auto_load", false) : false;
		mLikeReceiver = new LikeReceiver();
		// The receiver is registered with the activity, so onDestroy must still find that activity
		// attached in order to unregister it.
		getActivity().registerReceiver(mLikeReceiver, new IntentFilter("com.telberex.goods.likes"));
	}

	@Override
	public void onDestroy() {
		if (mLikeReceiver != null) {
			getActivity().unregisterReceiver(mLikeReceiver);
			mLikeReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	
		// As in the list fragment, the view is inflated once and detached from any old parent
		// before it is returned.
		if (mMainView == null) {
			
			mMainView = inflater.inflate(R.layout.waterfall, container, false);
			initViews();
		}
		
		ViewGroup parent = (ViewGroup) mMainView.getParent();
		
		if (parent != null) {
			
			parent.removeView(mMainView);
		}
		
		return mMainView;
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		Logger.i("comes/" + isLiked + "/" + isRefresh);
		// The flag is cleared before reloading, so one broadcast causes only one reload.
		if (isLiked && isRefresh) {
			isRefresh = false;
			refresh();
		}
	}
	
	public void refresh() {
		
		// refresh builds the page 1 URL directly instead of going through loadTab, and always
		// handles the reply as REFRESH.
		mWaterFallView.refresh();
		mCurrentPage = 1;
		String url = StringUtil.getUrlPath(mUrl, String.valueOf(1), String.valueOf(mPageCount));
		IShareClient.get(url, new RecommendResponseHandler(REFRESH));
		Log.i("www", "~~~~~~~~~~~~~~" + url);
	}
	
	/**
	 * 初始化界面
	 */
	public void initViews() {
		
		mWaterFallView = (WaterFallView)mMainView.findViewById(R.id.waterfall);
		mWaterFallView.setPullLoadEnable(true);
		mWaterFallView.setRefreshListViewListener(this);
		mAdapter = new WaterFallAdapter(getActivity());
		mWaterFallView.setAdapter(mAdapter);
		mWaterFallView.setOnItemClickListener(this);
		mEmptyIv = (ImageView)mMainView.findViewById(R.id.empty_icon);
		if (mAutoLoad) {
			
			firstLoad();
		}
	}
	
	/**
	 * 供外界最先加载调用
	 */
	public void firstLoad() {
		
		// Callers may run this before any view exists. It returns when there is nothing to build
		// into, and builds the views if only the adapter is missing.
		if (mAdapter == null) {
			
			if (mMainView == null) {
				return;
			}
			initViews();
		}
		
		// Load-more is started only when the grid is still empty, so repeated calls do not reload
		// shown data.
		if (mAdapter.getCount() == 0) {
			
			// 如果为自动加载，在第一次更多开始刷新状态
			mWaterFallView.startLoadMore();	
		}
	}
	
	/**
	 * 执行加载Tab 推荐动作
	 */
	public void loadTab() {
		if (mUrl != null && mUrl.equals("")) {
		}

		// The URL is built from the shared page counter, which onRefresh or onLoadMore have
		// already set.
		String url = StringUtil.getUrlPath(mUrl, String.valueOf(mCurrentPage), String.valueOf(mPageCount));
		IShareClient.get(url, new RecommendResponseHandler(mCurrentLoadType));
	}
	
	/**
	 * 处理请求推荐回调数据
	 * @param content 推荐数据
	 * @param loadType 加载类型：刷新或更多
	 */
	public void processRecommendData(String content, int loadType) {

		HashMap<String, String> map = SaxJson.getMap4JsonObject(content);
		// An empty map is treated like a parse failure: the page step is undone, and the spinner
		// still stops in refreshUI.
		if (map != null && !map.isEmpty()) {
			
			List<Goods> result = setData(map);
			updateWaterFall(result, loadType, mAdapter);
		}
		else {
			
			mCurrentPage = mCurrentPage > 1 ? mCurrentPage - 1 : 1;
		}
		
		refreshUI(loadType, mWaterFallView, mTotalPage, mCurrentPage);
	}
	
	/**
	 * 刷新瀑布流
	 * @param result 数据
	 * @param loadType 刷新或更多
	 * @param adapter 适配器
	 */
	public void updateWaterFall(List<Goods> result, int loadType, WaterFallAdapter adapter) {

		// The empty image is hidden on every update and shown again only when the total is 0 and
		// the server sent a picture.
		mEmptyIv.setVisibility(View.INVISIBLE);
		if (loadType == REFRESH) {

			adapter.addRefreshItem(result);
		}
		else if(loadType == LOAD_MORE) {

			adapter.addLoadedItem(result);
		}

		adapter.notifyDataSetChanged();
		
		if (mTotalPage == 0 && mEmptyUrl != null) {
			
			mEmptyIv.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(StringUtil.getPictureUrlPath(mEmptyUrl), mEmptyIv);
		}
	}
	
	/**
	 * 初始化数据Goods
	 * @param map
	 * @return
	 */
	public List<Goods> setData(HashMap<String, String> map) {
		
		List<Goods> datas = new ArrayList<Goods>();
		
		if (map != null) {
			
			// page_count goes through Integer.parseInt, so a missing or non-numeric value throws
			// here. A total of 0 stores the empty picture and adds no goods.
			mTotalPage = Integer.parseInt(map.get("page_count"));
			if (mTotalPage == 0) {
				
				mEmptyUrl = map.get("pic");
			}
			else {
				
				List<HashMap<String, String>> maps = SaxJson.getListMap4JsonArray(map.get("data"), null);
				if (maps != null) {
					
					for (HashMap<String, String> singleMap : maps) {
						
						Goods goods = new Goods();
						String url; 
						
						// Liked lists read pic and type. A URL counts as liked when it equals
						// "json_profile/my_like" or its part before the last '/' is
						// "json_friend/user_like", as in "json_friend/user_like/12". Other lists
						// read bp_thumb and leave the type unset.
						if (mUrl.equals("json_profile/my_like") 
								|| mUrl.subSequence(0, mUrl.lastIndexOf("/")).equals("json_friend/user_like")) {
							
							url = StringUtil.getUrlPath(singleMap.get("pic"));
							goods.setGoodsType(singleMap.get("type"));
						}
						else {
							
							url = StringUtil.getUrlPath(singleMap.get("bp_thumb"));
						}
						
						goods.setPicUrl(url);
						goods.setId(singleMap.get("id"));
						// The picture width and height must be integer strings.
						goods.setPicWidth(Integer.parseInt(singleMap.get("pic_width")));
						goods.setPicHeight(Integer.parseInt(singleMap.get("pic_height")));
						datas.add(goods);
					}
				}
			}
		}

		return datas;
	}
	
	/**
	 * 刷新UI界面回调
	 * @param loadType 加载类型
	 * @param lv 瀑布流视图
	 * @param totalPage 总页码
	 * @param currentPage 当前页码
	 */
	public void refreshUI(int loadType, WaterFallView lv, int totalPage, int currentPage) {

		if (loadType == REFRESH) {

			lv.stopRefresh();
		}
		else {

			lv.stopLoadMore();
			lv.setPullRefreshEnable(true);
		}

		// Load-more is turned off only when the current page equals the total or the total is 0.
		// For example, total 5 with page 5 turns it off.
		if (totalPage == currentPage || totalPage == 0) {

			lv.setPullLoadEnable(false);
		} 
		else {

			lv.setPullLoadEnable(true);
		}
		
		mWaterFallView.setOnItemClickListener(this);
	}
	
	public WaterFallAdapter getAdapter() {
		
		return mAdapter;
	}

	@Override
	public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
		
		// Position 0 opens nothing.
		if (position != 0) {
			
			Object ob = parent.getAdapter().getItem(position);
			String goodId = ((Goods)ob).getId();
			String type = ((Goods)ob).getGoodsType();
			Intent intent;
			// A type that is set and is not "msg" opens the single-goods screen with bp_id. A null
			// type, which every non-liked list has, or "msg" opens the multi-goods screen with
			// goods_id.
			if (type != null && !type.equals("msg")) {
				
				intent = new Intent(getActivity(), SingleGoodsActivity.class);
				intent.putExtra("bp_id", goodId);
			}
			else {
				
				intent = new Intent(getActivity(), MultiGoodsActivity.class);
				intent.putExtra("goods_id", goodId);
				Log.i("www", "id:" + id);
			}
			
			startActivity(intent);
		}
	}


	@Override
	public void onLoadMore() {

		mCurrentLoadType = LOAD_MORE;
		// The empty-adapter case matches the list fragment: the page stays at 1 and
		// pull-to-refresh is off until refreshUI runs.
		if (mAdapter.getCount() != 0) {
			
			mCurrentPage++;
		}
		else {
			
			mWaterFallView.setPullRefreshEnable(false);
		}
		loadTab();
	}

	@Override
	public void onRefresh() {

		mCurrentLoadType = REFRESH;
		mCurrentPage = 1;
		loadTab();
	}
    
	
	class RecommendResponseHandler extends AsyncHttpResponseHandler {
		
		private String content;
		private int loadType;
		
		public RecommendResponseHandler(int loadType) {

			this.loadType = loadType;
			this.content = "";
		}

        @Override  
        public void onFinish() {  
        	
        	// onFinish follows both success and failure. After a failure content is still "", and
        	// processRecommendData handles that.
        	processRecommendData(content, loadType);
        	Log.i("zff", "推荐数据---RecommendResponseHandler------------" + content);
        }  
        
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        	
            content = new String(responseBody);
        }

        /**
         * Nothing is done here, because stopping the spinners is left to the processing in
         * onFinish.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        }
	}
}
