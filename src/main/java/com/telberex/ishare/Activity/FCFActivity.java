/*
 * Shows a paged list of users (friends, followed users or followers) for the account named in the
 * intent. onCreate gets the server path and title from the jump type through getInterface, binds
 * the views, and firstLoad asks for page one. Each request goes through prepareLoadData, whose
 * onFinish passes the collected body to processLoadData. That method appends rows to the adapter,
 * steps the page counter back when nothing parses, or posts NO_CONTENT to mHandler to show a
 * placeholder when the server reports zero pages. refreshUI then allows pull-to-load-more only
 * while pages remain, and onLoadMore drives each further request.
 */
package com.telberex.ishare.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telberex.ishare.adapter.FCFListAdapter;
import com.telberex.ishare.common.R;
import com.telberex.ishare.model.User;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.StringUtil;
import com.telberex.ishare.view.RefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * 好友、关注、粉丝
 *
 */
public class FCFActivity extends Activity implements View.OnClickListener, RefreshListView.RefreshListViewListener, AdapterView.OnItemClickListener{
	private Button mBackBtn = null;
	private RefreshListView mFCFListView = null;
	private FCFListAdapter mAdapter = null;
	private ImageView mNoContentIv = null;
	private TextView mTitleNameTv = null;
	private ProgressBar mLoadPBar = null;
	/**
	 * A 1-based page index sent with each request; onLoadMore advances it before requesting, and
	 * processLoadData steps it back when a response yields nothing.
	 */
	private int mCurrentPage = 1;
	private int mPageCount = 20;
	/**
	 * The page count reported by the server; it stays 0 until the first response is processed.
	 */
	private int mTotalPage = 0;
	/**
	 * NO_CONTENT is a message code for mHandler, while the three JUMP values are the jump types
	 * read from the "jump_type" extra.
	 */
	public static final int NO_CONTENT = 1;
	public static final int FRIEND_JUMP = 2;
	public static final int CONCERN_JUMP = 3;
	public static final int FANS_JUMP = 4;
	private String mUserName = null;
	private String mNickName = null;
	private String mTitleText;
	private String mCurrentUrl = null;
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case NO_CONTENT:
					mLoadPBar.setVisibility(View.INVISIBLE);
					// msg.obj carries the placeholder picture URL; with zero pages there is
					// nothing more to load, so pull-to-load is switched off.
					ImageLoader.getInstance().displayImage((String)msg.obj, mNoContentIv);
					mFCFListView.setPullLoadEnable(false);
					break;
				default:
					break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fcf_list);
		mUserName = getIntent().getStringExtra("username");
		mNickName = getIntent().getStringExtra("nickname");
		int currentType = getIntent().getIntExtra("jump_type", FCFActivity.FRIEND_JUMP);
		// Must run before initViews, because getInterface also fills mTitleText, which initViews
		// writes into the title bar; an unknown type leaves both the path and the title null.
		mCurrentUrl = getInterface(currentType);
		initViews();
		firstLoad();
	}
	
	public void initViews() {
		mFCFListView = (RefreshListView) findViewById(R.id.fcf_list);
		mAdapter = new FCFListAdapter(this);
		mFCFListView.setOnItemClickListener(this);
		mFCFListView.setAdapter(mAdapter);
		mFCFListView.setRefreshListViewListener(this);
		mFCFListView.removeHeaderView();
		mBackBtn = (Button) findViewById(R.id.top_bar_left_btn);
		mBackBtn.setBackgroundResource(R.drawable.back_btn_selector);
		mBackBtn.setOnClickListener(this);
		mTitleNameTv = (TextView) findViewById(R.id.top_bar_title);
		mTitleNameTv.setText(mTitleText);
		mNoContentIv = (ImageView) findViewById(R.id.no_content);
		mLoadPBar = (ProgressBar) findViewById(R.id.center_progress);
	}
	
	public void firstLoad() {
		// Without a user name no request is made, so the spinner never appears and the list stays
		// empty.
		if (mUserName != null && !mUserName.equals("")) {
			mLoadPBar.setVisibility(View.VISIBLE);
			prepareLoadData();
		}
	}
	
	/**
	 * 请求数据前的准备
	 */
	public void prepareLoadData() {
		String url = StringUtil.getUrlPath(mCurrentUrl, mUserName, String.valueOf(mCurrentPage), String.valueOf(mPageCount));
		IShareClient.get(url, new AsyncHttpResponseHandler() {
			// Starts empty and is replaced only on success, so after a failure onFinish still
			// calls processLoadData, with "" as the body.
			String content = "";
			
			@Override
			public void onFinish() {
				processLoadData(content);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				content = new String(responseBody);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				
			}
		});
	}
	
	/**
	 * 处理加载到的数据
	 * @param content
	 */
	public void processLoadData(String content) {
		List<HashMap<String, String>> datas = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> result = com.telberex.ishare.util.SaxJson.getMap4JsonObject(content);
		if (result != null && !result.isEmpty()){
			// page_count drives both paging and the empty state: 0 means the user has no entries
			// of this kind.
			mTotalPage = Integer.parseInt(result.get("page_count"));
			if (mTotalPage != 0) {
				datas = SaxJson.getListMap4JsonArray(content, "data");
			} else {
				String noCommentUrl = StringUtil.getPictureUrlPath(result.get("pic_url"));
				Message msg = new Message();
				msg.obj = noCommentUrl;
				msg.what = NO_CONTENT;
				mHandler.sendMessage(msg);
			}
		} else {
			// Undoes the increment made by onLoadMore so the same page is asked for next time,
			// without going below 1; page 3 becomes 2, and page 1 stays 1.
			mCurrentPage = mCurrentPage > 1 ? (mCurrentPage - 1) : 1;
		}
		// Nothing is appended when page_count is 0, because datas is then still the empty list
		// created above.
		if (datas != null && datas.size() != 0)
			mAdapter.addData(datas);
		refreshUI();
	}
	
	/**
	 * 刷新UI
	 */
	public void refreshUI() {
		if (mLoadPBar.getVisibility() == View.VISIBLE) {
			mLoadPBar.setVisibility(View.INVISIBLE);
		}
		// Load-more stays on only while pages remain; with 3 pages it is enabled on pages 1 and 2
		// and disabled on page 3.
		if (mCurrentPage == mTotalPage || mTotalPage == 0) {
			mFCFListView.setPullLoadEnable(false);
		} else {
			mFCFListView.setPullLoadEnable(true);
		}
	}
	
	/**
	 * 根据类型返回对应的接口路径
	 * @param type
	 * @return
	 */
	public String getInterface(int type) {
		String url = null;
		switch (type) {
			case FRIEND_JUMP:
				// When the list is the signed-in user's own, the title is a fixed string resource;
				// for anyone else it is their nickname followed by a suffix for the list type.
				if (User.getInstance().getNickName() != null
						&& User.getInstance().getNickName().equals(mNickName)) {
					mTitleText = getResources().getString(R.string.my_friend);
				} else {
					mTitleText = mNickName+"的好友";
				}
				url = "json_friend/get_user_friend_list";
				break;
			case CONCERN_JUMP:
				if (User.getInstance().getNickName() != null
						&& User.getInstance().getNickName().equals(mNickName)) {
					mTitleText = getResources().getString(R.string.my_concern);
				} else {
					mTitleText = mNickName+"的关注";
				}
				url = "json_friend/get_user_concern";
				break;
			case FANS_JUMP:
				if (User.getInstance().getNickName() != null
						&& User.getInstance().getNickName().equals(mNickName)) {
					mTitleText = getResources().getString(R.string.my_fans);
				} else {
					mTitleText = mNickName+"的粉丝";
				}
				url = "json_friend/get_concern_user";
				break;
		}
		return url;
	}
	
	/*
	 * 控件的响应事件
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.top_bar_left_btn) {
			finish();
		}
	}
	
	
	/*
	 * 对刷新的监听
	 * (non-Javadoc)
	 * @see com.telberex.ishare.view.RefreshListView.RefreshListViewListener#onRefresh()
	 */
	@Override
	public void onRefresh() {
		
	}
	
	/*
	 * 对加载更多的监听
	 * (non-Javadoc)
	 * @see com.telberex.ishare.view.RefreshListView.RefreshListViewListener#onLoadMore()
	 */
	@Override
	public void onLoadMore() {
		// processLoadData appends the new page's rows to the adapter instead of replacing them.
		mCurrentPage ++;
		prepareLoadData();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The clicked item is cast to a map, and its "username" and "nickname" values open that
		// user's home page.
		HashMap<String, String> object = (HashMap<String, String>) parent.getAdapter().getItem(position);
		String userName = object.get("username");
		String nickName = object.get("nickname");
		Intent intent = new Intent(this, UserHomePageActivity.class);
		intent.putExtra("username", userName);
		intent.putExtra("nickname", nickName);
		startActivity(intent);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reports the page session to the analytics agent, paired with the call in onPause below.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
