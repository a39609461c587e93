/*
 * Shows a paged list of system notifications that grows through load-more. Each fetched page is
 * parsed in processLoadData: a reply of type "1" carries a total count and items to append, and
 * any other reply may carry a picture to show as an empty-state icon. refreshUI then hides the
 * progress bar and decides whether load-more stays on. Tapping a row opens a reply or detail
 * screen for a result. If the tapped item was unread and that screen returns OK, the whole list is
 * reloaded from page 1.
 */
package com.telberex.ishare.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telberex.ishare.adapter.MessageCenterAdapter;
import com.telberex.ishare.common.R;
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
 * 通知中心页面
 */
public class NotifyCenterActivity extends Activity implements View.OnClickListener, 
	 RefreshListView.RefreshListViewListener, AdapterView.OnItemClickListener{
	
	private Button mBackBtn = null;
	private ImageView mEmptyIconIv = null;
	private ProgressBar mCenterProgress = null;
	private RefreshListView mNotifyListView = null;
	private MessageCenterAdapter mAdapter = null;
	private List<HashMap<String, String>> mNotifyInfoList = null;
	/**
	 * Controls only the centred progress bar. Load-more clears it, and a reload sets it again.
	 */
	private boolean mIsFirstLoad = true;
	/**
	 * Position of the tapped row, or -1 until a row is tapped. onActivityResult uses it to check
	 * that row's read state.
	 */
	private int mSelectedPostion = -1;
	
	/**
	 * Set only by a reply that is not type "1" and has "pic". Once set, refreshUI loads this image
	 * and no longer notifies the adapter.
	 */
	private String mEmptyIconUrl = null;
	
	private int mCurrentPage = 1;
	private int mPageCount = 20;
	/**
	 * Total from the server, compared with the adapter count to decide whether more pages exist.
	 */
	private int mTotalCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notify_center);
		
		initViews();
		prepareLoadData();
	}
	
	public void initViews() {
		mNotifyInfoList = new ArrayList<HashMap<String,String>>();
		
		TextView topBarTv = (TextView) findViewById(R.id.top_bar_title);
		topBarTv.setText(getString(R.string.notify_center));
		
		mBackBtn = (Button) findViewById(R.id.top_bar_left_btn);
		mBackBtn.setBackgroundResource(R.drawable.back_btn_selector);
		mBackBtn.setOnClickListener(this);
		
		mEmptyIconIv = (ImageView) findViewById(R.id.empty_msg_icon);
		mCenterProgress = (ProgressBar) findViewById(R.id.center_progress);
		mNotifyListView = (RefreshListView) findViewById(R.id.notify_center_list);
		mAdapter = new MessageCenterAdapter(this, mNotifyInfoList);
		
		mNotifyListView.setOnItemClickListener(this);
		mNotifyListView.setAdapter(mAdapter);
		mNotifyListView.setRefreshListViewListener(this);
		mNotifyListView.removeHeaderView();
	}
	
	public void prepareLoadData() {
		if (mIsFirstLoad) {
			mCenterProgress.setVisibility(View.VISIBLE);
		}
		
		String url = StringUtil.getUrlPath("sys/get_all_sys_msg", String.valueOf(mCurrentPage),
				 String.valueOf(mPageCount));

		IShareClient.get(url, new AsyncHttpResponseHandler() {
			
			// The body is saved on success, and onFinish processes it after both success and
			// failure. A failed request still reaches refreshUI, which hides the progress bar.
			String content = "";

			@Override
			public void onFinish() {
				processLoadData(this.content);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				this.content = new String(responseBody);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
			}
		});
	}
	
	/**
	 * 处理加载的数据
	 * @param content
	 */
	public void processLoadData(String content) {
		HashMap<String, String> map = SaxJson.getMap4JsonObject(content);
		if (map == null || map.isEmpty()) {
			// Stepping the page back lets the next load-more retry the same page. For example, if
			// page 3 fails, the page drops to 2, and onLoadMore raises it to 3 again.
			mCurrentPage = mCurrentPage > 1 ? (mCurrentPage - 1) : 1;
		} else {
			if (map.get("type").equals("1")) {
				mTotalCount = Integer.parseInt(map.get("total_count"));
				// Items are appended only when the total is non-zero, so earlier pages stay in the
				// list.
				if (mTotalCount != 0) {
					mNotifyInfoList.addAll(SaxJson.getListMap4JsonArray(map.get("content"), null));
				}
			} else {
				if (map.containsKey("pic")) mEmptyIconUrl = StringUtil.getPictureUrlPath(map.get("pic"));
			}
		}
		
		refreshUI();
	}
	
	/**
	 * 刷新UI
	 */
	public void refreshUI() {
		mCenterProgress.setVisibility(View.INVISIBLE);
		
		if (mEmptyIconUrl != null) {
			ImageLoader.getInstance().displayImage(mEmptyIconUrl, mEmptyIconIv);
		} else {
			// The adapter is notified only while no empty-state image is set.
			mAdapter.notifyDataSetChanged();
		}
		
		// Load-more turns off when every item is loaded or nothing is shown. With a page size of
		// 20 and a total of 45, a count of 20 or 40 keeps it on, and 45 turns it off.
		if (mAdapter.getCount() == mTotalCount || mAdapter.getCount() == 0) {
			mNotifyListView.setPullLoadEnable(false);
		} else {
			mNotifyListView.setPullLoadEnable(true);
		}
	}

	@Override
	public void onClick(View v) {
		// Back opens MainActivity with the extra "type" set to "3" and closes this screen, instead
		// of just finishing.
		if (v.getId() == R.id.top_bar_left_btn) {
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			intent.putExtra("type", "3");
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		mCurrentPage++;
		mIsFirstLoad = false;
		prepareLoadData();
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		mSelectedPostion = position;
		Intent intent = new Intent();
		
		// Rows of type "product_question" open the reply screen with the row's id and sys_msg_id.
		// All other rows open the detail screen with only sys_msg_id.
		if (mNotifyInfoList.get(position).get("type") != null
				&& mNotifyInfoList.get(position).get("type").equals("product_question")) {
			intent.putExtra("bp_id", mNotifyInfoList.get(position).get("id"));
			intent.putExtra("msg_id", mNotifyInfoList.get(position).get("sys_msg_id"));
			intent.setClass(this, NotifyCenterReplyQuestionActivity.class);
		} else {
			intent.putExtra("msg_id", mNotifyInfoList.get(position).get("sys_msg_id"));
			intent.setClass(this, NotifyCenterDetailActivity.class);
		}
		
		// Request code 1 is the code that onActivityResult checks.
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			if (mSelectedPostion != -1) {
				// The list is cleared and reloaded from page 1 only when the tapped item had
				// is_read "0". Load-more stays off until refreshUI checks the counts again.
				if (mNotifyInfoList.get(mSelectedPostion).get("is_read").equals("0")) {
					mNotifyInfoList.clear();
					mAdapter.notifyDataSetChanged();
					mCurrentPage = 1;
					mIsFirstLoad = true;
					mNotifyListView.setPullLoadEnable(false);
					prepareLoadData();
				}
			}
		}
	}
	
	/**
	 * 友盟统计
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
