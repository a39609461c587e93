/*
 * Lets the user manage subscribed brand tags on one screen with two lists, of which only one is
 * visible at a time. The edit list holds the current subscriptions (adapter mode 1, delete
 * button), and the add list holds search results (adapter mode 2, add button). Every request uses
 * SubscribeCenterResponseHandler tagged with a request type, and its onFinish passes the body to
 * the matching process method. Adding or deleting posts the selected tag names and then reloads
 * the subscriptions. back2UpLevel, reached from the back key, returns from the add list to the
 * edit list before it closes the screen.
 */
package com.telberex.ishare.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.telberex.ishare.adapter.SubscribeListAdapter;
import com.telberex.ishare.common.R;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.StringUtil;
import com.telberex.ishare.util.SystemUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * 品牌订阅中心
 * 
 */
public class SubscribeCenterActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/** 响应请求标纪－加载品牌编辑的数据 */
	private static final int LOAD_LABEL_REQUEST = 0;

	/** 响应请求标纪－搜索品牌标签的数据 */
	private static final int SEARCH_LABEL_REQUEST = 1;

	/** 响应请求标纪－添加品牌订阅的数据 */
	private static final int ADD_LABEL_REQUEST = 2;

	/** 响应请求标纪－删除品牌订阅的数据 */
	private static final int DELETE_LABEL_REQUEST = 3;

	/** 显示编辑品牌标签列表 */
	private ListView mSubscribeEditListView = null;

	/** 显示增加品牌标签的列表 */
	private ListView mSubscribeAddListView = null;

	/** 删除要订阅的品牌标签按钮 */
	private ImageButton mDeleteBtn = null;

	/** 增加要订阅的品牌标签按钮 */
	private ImageButton mAddBtn = null;

	/** 编辑品牌标签的 Adapter */
	private SubscribeListAdapter mEditAdapter = null;

	/** 增加品牌标签的 Adapter */
	private SubscribeListAdapter mAddAdapter = null;

	/** 编辑品牌标签的数据集合 */
	private List<HashMap<String, String>> mLabelEditList = null;

	/** 增加品牌标签的数据集合 */
	private List<HashMap<String, String>> mLabelAddList = null;

	/** 搜索品牌标签的按钮 */
	private Button mSearchBtn = null;

	/** 搜索输入框 */
	private EditText mSearchContent = null;

	/** 当前页 */
	private int mCurrentPage = 1;

	/** 每页显示标签的个数 */
	private int mPageCount = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subscibe_center);
		// Views must be wired first, because the load handler replaces the edit list's adapter.
		initViews();
		loadSubscribleLabel();
	}

	/**
	 * 对页面进行初始化的操作
	 */
	public void initViews() {
		mDeleteBtn = (ImageButton) findViewById(R.id.delete_subscribe_btn);
		mDeleteBtn.setOnClickListener(this);
		mAddBtn = (ImageButton) findViewById(R.id.add_subscribe_btn);
		mAddBtn.setOnClickListener(this);
		mSearchBtn = (Button) findViewById(R.id.search_btn);
		mSearchBtn.setOnClickListener(this);
		mSearchContent = (EditText) findViewById(R.id.label_search);
		mSubscribeEditListView = (ListView) findViewById(R.id.subscribe_edit_list);
		// 1：删除（编辑）列表
		mEditAdapter = new SubscribeListAdapter(this, mLabelEditList, 1);
		// mLabelEditList is still null here; processLoadLabelData later installs an adapter built
		// on the loaded list.
		mSubscribeEditListView.setAdapter(mEditAdapter);
		mSubscribeEditListView.setOnItemClickListener(this);
		mSubscribeAddListView = (ListView) findViewById(R.id.subscribe_add_list);
		// Both lists share onItemClick, which tells them apart through the adapter of the clicked
		// list.
		mSubscribeAddListView.setOnItemClickListener(this);
	}

	/**
	 * 加载用户订阅的标签
	 */
	public void loadSubscribleLabel() {
		// mCurrentPage and mPageCount are not changed anywhere in this class, so this always asks
		// for page 1 with 20 tags per page.
		String url = StringUtil.getUrlPath("json_profile/my_tags", String.valueOf(mCurrentPage), String.valueOf(mPageCount));
		IShareClient.get(url, new SubscribeCenterResponseHandler(LOAD_LABEL_REQUEST));
	}

	/**
	 * 对从服务器获取的品牌数据进行解析，并更新品牌标签的列表数据
	 * 
	 * @param content
	 */
	public void processLoadLabelData(String content) {
		// An empty body, as left by a failed request, keeps the current list. Otherwise a new
		// adapter is built because the field now refers to a new list object.
		if (!content.equals("")) {
			mLabelEditList = SaxJson.getListMap4JsonArray(content, null);
			mEditAdapter = new SubscribeListAdapter(SubscribeCenterActivity.this, mLabelEditList,
					1);
			mSubscribeEditListView.setAdapter(mEditAdapter);
		}
	}

	/**
	 * 根据用输入的内容搜索品牌
	 */
	public void searchLebal() {
		if (mSearchContent.getText().toString().equals("")) {
			Toast.makeText(this, getString(R.string.empty_label), Toast.LENGTH_SHORT).show();
		} else {
			String url = StringUtil.getUrlPath("json_message/match_tag",
					StringUtil.fileterSpecialString(mSearchContent.getText().toString()));
			IShareClient.get(url, new SubscribeCenterResponseHandler(SEARCH_LABEL_REQUEST));
		}
	}

	/**
	 * 解析服务器返回的搜索到的品牌标签数据
	 * 
	 * @param content
	 */
	public void processSearchLabelData(String content) {
		if (!content.equals("")) {
			// Results replace the previous search rather than extend it.
			mLabelAddList = SaxJson.getListMap4JsonArray(content, null);
			SystemUtil.hideInputMethod(mSearchContent);
			refreshUI();
		}
	}

	/**
	 * 根据新添的数据，更新订阅列表
	 */
	public void refreshUI() {
		// 2：添加列表
		mAddAdapter = new SubscribeListAdapter(this, mLabelAddList, 2);
		// The adapter is rebuilt on every search. The slide-in animation and button swap run only
		// when coming from the edit list, so a repeat search just replaces the results.
		mSubscribeAddListView.setAdapter(mAddAdapter);
		if (mSubscribeEditListView.getVisibility() == View.VISIBLE) {
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.subscribe_right_to_left);
			mSubscribeEditListView.setVisibility(View.INVISIBLE);
			mSubscribeAddListView.setVisibility(View.VISIBLE);
			mAddBtn.setVisibility(View.VISIBLE);
			mDeleteBtn.setVisibility(View.INVISIBLE);
			mSubscribeAddListView.startAnimation(animation);
		}
	}

	/**
	 * 返回上一页面
	 */
	public void back2UpLevel() {
		// The edit list is hidden exactly when the add list is showing, so the first back returns
		// to the edit list and only a second back closes the screen.
		if (mSubscribeEditListView.getVisibility() == View.INVISIBLE) {
			mSubscribeAddListView.setVisibility(View.INVISIBLE);
			mSubscribeEditListView.setVisibility(View.VISIBLE);
			mAddBtn.setVisibility(View.INVISIBLE);
			mDeleteBtn.setVisibility(View.VISIBLE);
		} else {
			finish();
			SystemUtil.hideInputMethod(mSearchContent);
		}
	}

	/**
	 * 删除被选中订阅的品牌标签
	 */
	public void deleteSubscribe() {
		String url = StringUtil.getUrlPath("json_brand/cancel_book_tag");		
		// The adapter's selection is cast to ArrayList and sent as one list under tag_name[]; with
		// nothing selected a prompt is shown and no request is sent.
		ArrayList<String> selectItemList = (ArrayList<String>) mEditAdapter.getSelectedSubscribe();
		if (selectItemList == null || selectItemList.isEmpty()) {
			Toast.makeText(this, getString(R.string.choose_label), Toast.LENGTH_SHORT).show();
			return;
		}
		RequestParams params = new RequestParams();
		params.put("tag_name[]", selectItemList);	
		IShareClient.post(url, params, new SubscribeCenterResponseHandler(DELETE_LABEL_REQUEST));
	}

	/**
	 * 根据从服务器返回的数据，对UI进行更新
	 * 
	 * @param content
	 */
	public void processDeleteLabelData(String content) {
		if (!content.equals("")) {
			HashMap<String, String> temp = SaxJson.getMap4JsonObject(content);
			// The server's msg is shown, then the subscriptions are fetched again so removed tags
			// leave the edit list.
			Toast.makeText(this, temp.get("msg"), Toast.LENGTH_SHORT).show();
			loadSubscribleLabel();
		}
	}

	/**
	 * 添加要订阅的品牌标签
	 */
	public void addSubscribe() {
		String url = StringUtil.getUrlPath("json_brand/book_tag2");
		// mAddAdapter is set only by refreshUI, so adding needs a completed search; otherwise this
		// works like deleteSubscribe.
		ArrayList<String> selectItemList = (ArrayList<String>) mAddAdapter.getSelectedSubscribe();
		if (selectItemList == null || selectItemList.isEmpty()) {
			Toast.makeText(this, getString(R.string.choose_label), Toast.LENGTH_SHORT).show();
			return;
		}
		RequestParams params = new RequestParams();
		params.put("tag_name[]", selectItemList);
		IShareClient.post(url, params, new SubscribeCenterResponseHandler(ADD_LABEL_REQUEST));
	}

	/**
	 * 根据从服务器返回的数据，对UI进行更新
	 * 
	 * @param content
	 */
	public void processAddLabelData(String content) {
		if (!content.equals("")) {
			HashMap<String, String> temp = SaxJson.getMap4JsonObject(content);
			Toast.makeText(this, temp.get("msg"), Toast.LENGTH_SHORT).show();
			// This runs while the add list is showing, so it switches back to the edit list, which
			// the reload then refreshes with the new tags.
			back2UpLevel();
			loadSubscribleLabel();
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.search_btn) {
			searchLebal();
		} else if (viewId == R.id.back) {
			back2UpLevel();
		} else if (viewId == R.id.delete_subscribe_btn) {
			deleteSubscribe();
		} else if (viewId == R.id.add_subscribe_btn) {
			addSubscribe();
		}
	}

	/**
	 * 对品牌订阅的加载数据的网络请求回调进行实现
	 */
	class SubscribeCenterResponseHandler extends AsyncHttpResponseHandler {

		/** 请求类型 */
		private int type = 0;

		private String content = null;

		/**
		 * content starts as "" and stays so when onFailure runs, which is how each process method
		 * recognises a failed request.
		 */
		public SubscribeCenterResponseHandler(int type) {
			this.type = type;
			content = "";
		}

		@Override
		public void onFinish() {
			// onFinish follows both success and failure, so each response is handled only here,
			// and type chooses the process method.
			if (type == LOAD_LABEL_REQUEST) {
				processLoadLabelData(content);
			} else if (type == ADD_LABEL_REQUEST) {
				processAddLabelData(content);
			} else if (type == DELETE_LABEL_REQUEST) {
				processDeleteLabelData(content);
			} else if (type == SEARCH_LABEL_REQUEST) {
				processSearchLabelData(content);
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			content = new String(responseBody);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			Toast.makeText(SubscribeCenterActivity.this, "网络请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held back key is handled here; repeats go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back2UpLevel();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SubscribeListAdapter adapter = (SubscribeListAdapter) parent.getAdapter();
		// A tap toggles the row's entry in the clicked list's mIsSelected map, so the same handler
		// serves both lists.
		if (adapter.mIsSelected.get(position) == false) {
			adapter.mIsSelected.put(position, true);
		} else {
			adapter.mIsSelected.put(position, false);
		}
		showBottomBar(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 根据点击的项来更新底部的按钮是删除按钮还是添加按钮
	 * 
	 * @param adapter
	 */
	public void showBottomBar(SubscribeListAdapter adapter) {
		// mCurrentFlag is the mode the adapter was built with: 2 (add list) shows the add button,
		// and any other value shows the delete button.
		int flag = adapter.mCurrentFlag;
		if (flag == 2) {
			mAddBtn.setVisibility(View.VISIBLE);
			mDeleteBtn.setVisibility(View.INVISIBLE);
		} else {
			mDeleteBtn.setVisibility(View.VISIBLE);
			mAddBtn.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics session tracking, paired with MobclickAgent.onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
