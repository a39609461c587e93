/*
 * Shows a paged list of server items on a pull-to-refresh list view, adding a province, city and
 * district to each request. The list view calls onRefresh or onLoadMore, which set
 * mCurrentLoadType and mCurrentPage and then call setChoicenessData to start an asynchronous GET.
 * ChoicenessResponseHandler keeps the response body and passes it to processChoicenessData when
 * the request finishes. processChoicenessData parses the page, drops items the adapter already
 * holds on load-more, and hands the rest to the adapter. refreshUI then stops the spinner and
 * turns load-more on or off by comparing mCurrentPage with mTotalPage.
 */
package com.telberex.ishare.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.frontia.FrontiaApplication;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.telberex.ishare.adapter.ChoicenessAdapter;
import com.telberex.ishare.common.R;
import com.telberex.ishare.model.MyApplication;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.util.PreferencesUtil;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.StringUtil;
import com.telberex.ishare.view.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class RefrashListFragment extends Fragment implements RefreshListView.RefreshListViewListener{
	
	private final Boolean Debug = false;
	
	private Context context;
	
	String id_2;
	
	int tempNum;
	
	/**当前页码*/
	private int mCurrentPage = 1;
	/**每页消息数量*/
	private int mPageCount = 5;
	/**总页码数*/
	private int  mTotalPage = 0;
	/**精选listview*/
	private RefreshListView mChoicenessListView = null;
	/**精选本次加载类型*/
	private int mCurrentLoadType = RefrashListFragment.REFRESH;
	/**精选adapter*/
	private ChoicenessAdapter mAdapter = null;
	/**主view*/
	private View mMainView = null;	
	/**刷新id*/
	protected static final int REFRESH     = 1;
	/**加载id*/
	protected static final int LOAD_MORE       = 2;
	
	/**url*/
	private String mUrl = null;	
	
	private boolean mAutoLoad;	
	
	/**
	 * The url and auto-load flag travel in the arguments Bundle, so onCreate can read them back
	 * after the fragment is recreated.
	 */
	public static final RefrashListFragment newInstance(String url, boolean onlyInit) {
		RefrashListFragment bfragment = new RefrashListFragment();
		
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putBoolean("auto_load", onlyInit);
		bfragment.setArguments(bundle);
		return bfragment;
	}	
	
	/**缓存address*/
	HashMap<String, String> mAddress;
	
	List<String> list = new ArrayList<String>();
	List<HashMap<String, String>> datas = new ArrayList<HashMap<String,String>>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without arguments the url is an empty string and auto-load is off.
		mUrl = getArguments() != null ? getArguments().getString("url") : "";
		mAutoLoad = getArguments() != null ? getArguments().getBoolean("auto_load", false) : false;
	}
	/**
	 * This function is used to create the main view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		context = getActivity();
		
		FrontiaApplication.initFrontiaApplication(context);   //这个表示当前类使用到了百度云推送功能

		// The view is inflated only once and kept, so initViews and the adapter's data survive
		// later onCreateView calls.
		if (mMainView == null) {
			mMainView = inflater.inflate(R.layout.choiceness, container, false);
			initViews();
		}
		
		// The cached view may still be attached to its old container, and Android refuses to add a
		// view that already has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup) mMainView.getParent();
		if (parent != null) {
			parent.removeView(mMainView);
		}

		return mMainView;
	}

	/**
	 * This function is used to initialize view.
	 */
	private void initViews() {
	
		mChoicenessListView = (RefreshListView) mMainView.findViewById(R.id.choiceness_list);
		mAdapter	    = new ChoicenessAdapter(getActivity());
		mChoicenessListView.setAdapter(mAdapter);
		mChoicenessListView.setRefreshListViewListener(this);
		
		// With auto-load on, firstLoad puts the list into its load-more state once the views
		// exist.
		if (mAutoLoad) {
			firstLoad();
		}		
	}
	
	// 第一次加载
	public void firstLoad() {
		// 如果为自动加载，在第一次更多开始刷新状态
		mChoicenessListView.startLoadMore();
	}
	
	/*设置精选请求*/
	public void setChoicenessData() {
	
		String url=null;
		
		MyApplication myApplication=(MyApplication) getActivity().getApplication();
		mAddress=myApplication.mAddress;
		
		// An empty or missing located address falls back to the saved preferences, which default
		// to empty strings. A located address sends "0" for each key it lacks.
		if (mAddress==null||mAddress.isEmpty()) {//如果没有定位
			Log.i("www", "-----传保存到本地的地址信息--------");
			url = 
			StringUtil.getUrlPath(
					mUrl, 
					String.valueOf(mCurrentPage),
					String.valueOf(mPageCount),
					PreferencesUtil.getString(context, "province",""),
					PreferencesUtil.getString(context, "city", ""),
					PreferencesUtil.getString(context, "district","")
					);						
		}else if(mAddress!=null&&!mAddress.isEmpty()){//如果定位了
			Log.i("www", "-----传定位后的地址信息--------");
			url = 
			StringUtil.getUrlPath(
					mUrl, 
					String.valueOf(mCurrentPage),
					String.valueOf(mPageCount),
					mAddress.get("province")==null ? "0" :  mAddress.get("province"),
					mAddress.get("city")==null ? "0" :  mAddress.get("city"),
					mAddress.get("district")==null ? "0" : mAddress.get("district")
					);
			
		}
		
		Log.i("www", "设置精选数据url------------" + url);
		// The load type is fixed into the handler when the request starts, so a later change to
		// mCurrentLoadType does not alter how this response is handled.
		IShareClient.get(url, new ChoicenessResponseHandler(mCurrentLoadType));	
			
	
	}


	/**
	 * This function is used to process choiceness data.
	 * @param content the data which is from server.
	 * @param loadType refresh or load more.
	 */
	public void processChoicenessData(String content, int loadType) {
		
		// A null map skips all adapter work and only undoes the page step in the else branch.
		HashMap<String, String> map = SaxJson.getMap4JsonObject(content);
		Log.i("king","精选数据mpa:"+map);
		if (map != null) {			
			datas = SaxJson.getListMap4JsonArray(map.get("data"), null);
			// page_count must be an integer string; a missing or non-numeric value counts as no
			// pages.
			try {
				mTotalPage = Integer.parseInt(map.get("page_count"));
			} catch (NumberFormatException e) {
				mTotalPage = 0;
			}
			Log.i("king","精选数据datas:"+datas);
			
			
			//把精选数据的每一组数据中的bp_id和以前的数据对比，如果有相同的就不添加；
			if(loadType == LOAD_MORE &&(!mAdapter.isEmpty())){
				List<HashMap<String, String>> temporaryListData = new ArrayList<HashMap<String,String>>();  
				List<HashMap<String, String>> temporarydatas = new ArrayList<HashMap<String,String>>(); 
				HashMap<String, String> temporarymap1 = new HashMap<String, String>();
				HashMap<String, String> temporarymap2 = new HashMap<String, String>();
				
				// The adapter's items are copied into a local list, so the comparison reads the
				// copy and not the adapter's own list.
				temporaryListData.addAll(mAdapter.returnListDate());
				temporarydatas.addAll(datas);
				
				datas = new ArrayList<HashMap<String,String>>(); 
				for (int i = 0; i < temporarydatas.size(); i++) {		
					temporarymap1 = new HashMap<String, String>(temporarydatas.get(i));
					String temporaryid1 = (String) temporarymap1.get("bp_id");
					
					for (int j = 0; j < temporaryListData.size(); j++) {
						temporarymap2 = new HashMap<String, String>(temporaryListData.get(j));
						String temporaryid2 = (String) temporarymap2.get("bp_id");					
						Log.i("king","temporaryid1: "+temporaryid1+"temporaryid2:"+temporaryid2+"j: "+j);
						if(temporaryid1.equals(temporaryid2)){
							break;
						}else{
							if(j==(temporaryListData.size()-1)){
								datas.add(temporarymap1);
								break;
							}else{
								continue;
							}							
						}
					}		
				}		
			}
			
			// Refresh results go to addRefreshItem; every other load type goes to addLoadedItem.
			if(loadType == REFRESH) {

				mAdapter.addRefreshItem(datas);
			}
			else {

				mAdapter.addLoadedItem(datas);				
				
				// On load-more the adapter's city is filled from the application's address only
				// while it is still null or empty, and only if that address exists.
				if(mAdapter.getCurrentCity() == null || "".equals(mAdapter.getCurrentCity())){
					if(Debug){Log.i("www", "获得当前城市1："+mAdapter.getCurrentCity());}
					MyApplication application = (MyApplication) getActivity().getApplication();
					if (MyApplication.mAddress != null) {														
						mAdapter.setCurrentCity( ((MyApplication)  getActivity().getApplication()).mAddress );
					}
					Log.i("www", "获得当前城市2："+mAdapter.getCurrentCity());
				}
				
			}
			
			// On page 1 the city is set from the application address even when that address is
			// null.
			if (mCurrentPage == 1) {
				if (mAdapter.getCurrentCity() == null || "".equals(mAdapter.getCurrentCity())) {
					mAdapter.setCurrentCity( MyApplication.mAddress );
				}
			}

			mAdapter.notifyDataSetChanged();
		}
		else {			
			// A failed parse undoes the increment made in onLoadMore but never goes below 1. For
			// example, page 3 becomes 2, and page 1 stays 1.
			mCurrentPage = mCurrentPage > 1 ? mCurrentPage - 1 : 1;			
		}
		
		refreshUI(loadType);
			
	}
	

	/**
	 * This function is used to refresh UI.
	 * @param loadType refresh or load more.
	 */
	public void refreshUI(int loadType) {
		if(loadType == REFRESH) {

			mChoicenessListView.stopRefresh();
		}
		else {

			mChoicenessListView.stopLoadMore();
			mChoicenessListView.setPullRefreshEnable(true);
		}
		
		// Load-more is turned off once the current page reaches or passes the total, or when the
		// total is 0. With a total of 4, page 4 turns it off and page 3 leaves it on.
		if(mTotalPage <= mCurrentPage || mTotalPage == 0) {
			
			mChoicenessListView.setPullLoadEnable(false);
		} else {
			
			mChoicenessListView.setPullLoadEnable(true);
		}
	}
	

	/**
	 * The call-back function of list view loading data.
	 */
	@Override
	public void onLoadMore() {
		
		mCurrentLoadType = RefrashListFragment.LOAD_MORE;
		// With an empty adapter the page is not advanced, so the first load asks for page 1.
		// Pull-to-refresh stays off until refreshUI or onFailure turns it back on.
		if(mAdapter.getCount() != 0) {

			mCurrentPage++;
		}
		else {
			
			mChoicenessListView.setPullRefreshEnable(false);
		}
		setChoicenessData();
	}
	
	/**
	 * The call-back function of list view refresh data.
	 */
	@Override
	public void onRefresh() {	
		
		mCurrentLoadType = RefrashListFragment.REFRESH;
		// A refresh always restarts from page 1.
		mCurrentPage = 1;
		setChoicenessData();		
	}


	/**
	 * This class is used to process the result of choiceness request.
	 */
	class ChoicenessResponseHandler  extends AsyncHttpResponseHandler {
		
		private int loadType;
		private String content;
		
		public ChoicenessResponseHandler(int loadType) {
			
			this.loadType = loadType;
			this.content = "";
		}

		/**
		 * onFinish runs after both success and failure. content stays "" unless onSuccess ran
		 * first.
		 */
		@Override  
        public void onFinish() {  
			// A fragment that has already left its activity is not refreshed.
			if (getActivity() == null) {
				return;
			}
			processChoicenessData(content, loadType);
        }  
		
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        	
            // The body is decoded with the platform's default charset.
            content = new String(responseBody);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        	
        	if (loadType == REFRESH) {
        		
        		mChoicenessListView.stopRefresh();
        	}
        	else {
        		
    			mChoicenessListView.stopLoadMore();
    			mChoicenessListView.setPullRefreshEnable(true);
        	}
        }
    }
	

	
	@Override
	public void onDestroy() {
		// The adapter has its own receiver, which is unregistered here before the fragment goes
		// away.
		if (mAdapter != null) {
			mAdapter.unregisterReceiver();
		}
		super.onDestroy();
	}

	@Override
	public void onResume(){  
	    super.onResume();  	 
	    Log.i("www", "onResume");
	    
	    	// Once any response has filled datas, each resume requests the current page again.
	    	if (!(datas.isEmpty()||datas.size() == 0)) {
	    		Log.i("www", "刷新");
	    		setChoicenessData();
			}	    	
	}
	
}
