/*
 * Shows one posted item and its publisher in a list header, then fetches that item's comments and
 * lets a logged-in user post a new one. onCreate reads the item map from the intent. initViews
 * builds the list and its header, and loadInfo fills the header and requests the comments. Every
 * server reply goes through one inner handler class, which calls processLoadComment or
 * processSubmitComment according to the request type it was built with. A posted comment is added
 * to the local list straight away, so the list is not fetched again.
 */
package com.telberex.ishare.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telberex.ishare.adapter.GoodsCommentAdapter;
import com.telberex.ishare.common.R;
import com.telberex.ishare.model.ImageOptionsHelper;
import com.telberex.ishare.model.User;
import com.telberex.ishare.model.UserState;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.util.AppConstants;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.ShowUtil;
import com.telberex.ishare.util.StringUtil;
import com.telberex.ishare.util.SystemUtil;
import com.telberex.ishare.view.RefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class MultiGoodsCommentActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Request type codes given to MultiGoodsCommentHandler, so one handler class can send each
	 * reply to the right process method.
	 */
	private final static int LOAD_COMMENT_REQUEST = 0;
	private final static int SUBMIT_COMMENT_REQUEST = 1;
	
	private ImageView mHeadIcon = null;
	private TextView mPublisherName = null;
	private TextView mGoodsContent = null;
	private ImageView mGoodsView = null;
	private TextView mPublishTime = null;
	private TextView mCommentTotal = null;
	private Button mBackBtn = null;
	private ImageButton mSendBtn = null;
	private EditText mCommentText = null;
	private RefreshListView mCommentList = null;
	private GoodsCommentAdapter mCommentAdapter = null;
	private HashMap<String, String> mInfoMap = null;
	/**
	 * Rows behind the adapter. It stays null until a load succeeds or the first comment is posted.
	 */
	private List<HashMap<String, String>> mCommentMap = null;
	/**
	 * Page number and page size go into the comment URL. Only the first page is ever asked for
	 * here.
	 */
	private int mCurrentPage = 1;
	private int mPageCount = 20;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multi_goods_comment);
		// The "data" extra holds JSON object strings under "user" and "message", plus plain
		// "msg_id" and "total_count" values.
		mInfoMap = (HashMap<String, String>)getIntent().getSerializableExtra("data");
		
		initViews();
		loadInfo(mInfoMap);
	}
	
	/**
	 * 组件初始化操作
	 */
	public void initViews() {
		// Inflated with no parent, because the view is later attached to the list as a header row.
		View commentHeader = LayoutInflater.from(this).inflate(R.layout.comment_list_header, null);
		
		TextView topBarTv = (TextView) findViewById(R.id.top_bar_title);
		topBarTv.setText(R.string.comment_text);
		
		mBackBtn = (Button) findViewById(R.id.top_bar_left_btn);
		mBackBtn.setBackgroundResource(R.drawable.back_btn_selector);
		mBackBtn.setOnClickListener(this);
		
		mSendBtn = (ImageButton) findViewById(R.id.comment_publish_btn);
		mSendBtn.setOnClickListener(this);
		
		mCommentText = (EditText) findViewById(R.id.comment_content);
		
		mCommentList = (RefreshListView) findViewById(R.id.comment_list);
		mCommentList.addHeaderView(commentHeader);
		
		mCommentAdapter = new GoodsCommentAdapter(this, mCommentMap);
		mCommentList.setAdapter(mCommentAdapter);
		// Pull-to-refresh is turned off and the footer removed, so the list shows one fetched page
		// and does not page further.
		mCommentList.setPullRefreshEnable(false);
		mCommentList.removeFooterView();
		
		initCommentHeader(commentHeader);
	}
	
	public void initCommentHeader(View v) {
		mHeadIcon = (ImageView) v.findViewById(R.id.comment_head_icon);
		mPublisherName = (TextView) v.findViewById(R.id.comment_publisher_name);
		mGoodsContent = (TextView) v.findViewById(R.id.comment_goods_description);
		mGoodsView = (ImageView) v.findViewById(R.id.comment_goods_show);
		mPublishTime = (TextView) v.findViewById(R.id.comment_goods_time);
		// Looked up in the activity layout, not in the header view v.
		mCommentTotal = (TextView) findViewById(R.id.comment_total);
	}
	
	public void loadInfo(HashMap<String, String> map) {
		HashMap<String, String> userMap = SaxJson.getMap4JsonObject(map.get("user"));
		HashMap<String, String> goodsMap = SaxJson.getMap4JsonObject(map.get("message"));
		
		ImageLoader.getInstance().displayImage(StringUtil.getPictureUrlPath(userMap.get("avatar")), mHeadIcon, ImageOptionsHelper.mHeadImageOptions);
		ImageLoader.getInstance().displayImage(StringUtil.getPictureUrlPath(goodsMap.get("pic")), mGoodsView);
		
		mPublisherName.setText(userMap.get("nickname"));
		mGoodsContent.setText(goodsMap.get("content"));
		// Keeps only the text before the first space, so the header shows the date part without
		// the time.
		mPublishTime.setText(goodsMap.get("publish_date").split(" ")[0]);
		mCommentTotal.setText("共" + mInfoMap.get("total_count") + "条评论");
		
		// Comments are requested only when the item has a non-empty msg_id.
		if (map.get("msg_id") != null && !map.get("msg_id").equals("")) {
			loadComment(map.get("msg_id"));
		}
	}
	
	public void loadComment(String bpId) {
		// The path is followed by the item id, the page number and the page size.
		String url = StringUtil.getUrlPath("json_message/msg_detail", bpId, String.valueOf(mCurrentPage), String.valueOf(mPageCount));
		IShareClient.get(url, new MultiGoodsCommentHandler(LOAD_COMMENT_REQUEST, null));
	}
	
	public void processLoadComment(String content) {
		HashMap<String, String> resultMap = SaxJson.getMap4JsonObject(content);
		if (resultMap == null || resultMap.isEmpty()) {
			// An empty or unparsable reply steps the page back, but never below 1. Since only page
			// 1 is requested here, the page stays at 1.
			mCurrentPage = mCurrentPage > 1 ? mCurrentPage - 1 : 1;
		} else {
			mCommentTotal.setText("共" + resultMap.get("total_count") + "条评论");
			mCommentMap = SaxJson.getListMap4JsonArray(resultMap.get("comment"), null);
			// A fresh adapter is set, not notified, because mCommentMap now points at a new list.
			mCommentAdapter = new GoodsCommentAdapter(this, mCommentMap);
			mCommentList.setAdapter(mCommentAdapter);
		}
	}
	
	public void sendComment() {
		String content = mCommentText.getText().toString();
		if (content.trim().equals("")) {
			ShowUtil.shortShow(getString(R.string.empty_content));
		} else {
			String url = StringUtil.getUrlPath("json_message/add_msg_comment");	
			RequestParams params = new RequestParams();
			// Form fields use the item[...] bracket names in the request body.
			params.put("item[content]", content);
			params.put("item[message_id]", mInfoMap.get("msg_id"));
			// The progress dialog is closed in the handler's onFinish, which runs after both
			// success and failure.
			ShowUtil.progressShow(this, "", getString(R.string.send_loading));
			IShareClient.post(url, params, new MultiGoodsCommentHandler(SUBMIT_COMMENT_REQUEST, content));
		}
	}
	
	public void processSubmitComment(String content, String comment) {
		HashMap<String, String> map = SaxJson.getMap4JsonObject(content);
		// Any reply that parses shows the server's "msg" text and adds a local row. The new
		// comment then appears at once.
		if (map != null) {
			ShowUtil.shortShow(map.get("msg"));
			HashMap<String, String> map2 = new HashMap<String, String>();
			String headUrl = User.getInstance().getHeadIconUrl();
			// The full head icon URL has its first BASE_URL.length() characters dropped, which
			// leaves the part after the base URL. A null URL is stored as an empty string.
			map2.put("avatar", headUrl == null ? "" : headUrl.substring(AppConstants.BASE_URL.length(), headUrl.length()));
			map2.put("username", User.getInstance().getNickName());
			map2.put("content", comment);
			map2.put("add_date", "刚刚");
			// If no comments were ever loaded, a list and adapter are made here so that the new
			// row has somewhere to go.
			if (mCommentMap == null) {
				mCommentMap = new ArrayList<HashMap<String, String>>();
				mCommentAdapter = new GoodsCommentAdapter(this, mCommentMap);
				mCommentList.setAdapter(mCommentAdapter);
			}
			// Index 0 puts the newest comment at the top.
			mCommentMap.add(0, map2);
			mCommentAdapter.notifyDataSetChanged();
			mCommentText.setText("");
		}
		
		// The keyboard is hidden whatever the reply was.
		SystemUtil.hideInputMethod(mCommentText);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.comment_publish_btn) {
			// Offline users are sent to login, and this screen is finished, so login does not
			// return here.
			if (User.getInstance().getState() == UserState.USER_OFF_LINE) {
				ShowUtil.shortShow(getString(R.string.not_login));
				startActivity(new Intent(this, LoginActivity.class));
				this.overridePendingTransition(R.anim.incoming_bottom_in, R.anim.outgoing_stay_out);
				finish();
			} else {
				sendComment();
			}
		} else if (id == R.id.top_bar_left_btn) {
			finish();
		}
	}
	
	/**
	 * Holds the request type and, for submissions, the text that was sent, so onSuccess can build
	 * the local row without reading the input box again.
	 */
	class MultiGoodsCommentHandler extends AsyncHttpResponseHandler {
		
		private int type;
		private String comment;
		
		public MultiGoodsCommentHandler(int type, String comment) {
			this.type = type;
			this.comment = comment;
		}
		
		@Override
		public void onFinish() {
			ShowUtil.progressDismiss();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			// The body is decoded with the platform default charset.
			String content = new String(responseBody); 
			
			if (type == LOAD_COMMENT_REQUEST) {
				processLoadComment(content);
			} else if (type == SUBMIT_COMMENT_REQUEST) {
				processSubmitComment(content, this.comment);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			// Load failures show nothing. Only a failed submission tells the user.
			if (type == SUBMIT_COMMENT_REQUEST) {
				ShowUtil.shortShow("评论发送失败");
			}
		}
		
	}
	
	/**
	 * 友盟统计
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking, paired with MobclickAgent.onPause in onPause.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
