/*
 * Lets a logged-in user send a question about one product, identified by the bp_id extra. When
 * bp_id is present, onCreate wires the views and initGoodsPic fetches the product's question list.
 * From that list, processLoadCommentData takes the album pictures and shows them in a one-row
 * GridView through ImageAdapter. Sending goes through sendConsultContent, which sends offline
 * users to LoginActivity and rejects empty text before sendConsultRequest posts the question.
 * onResume and onPause report the screen to MobclickAgent.
 */
package com.telberex.ishare.Activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telberex.ishare.common.R;
import com.telberex.ishare.model.User;
import com.telberex.ishare.model.UserState;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.util.BitmapUtil;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.ShowUtil;
import com.telberex.ishare.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * @ClassName: AddConsultActivity
 * @Description: 咨询界面
 */
public class AddConsultActivity extends Activity implements View.OnClickListener {
	private Button mBackBtn = null, mSendBtn = null, mCallBtn;
	private TextView mContentTv = null;
	private String mBpId = null;
	private GridView gridView = null;
	private List<String> mGoodsPicList = null;
	private ImageAdapter mImageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_consult);

		mBpId = this.getIntent().getStringExtra("bp_id");
		// Without bp_id no listeners are attached and no pictures load, so the buttons in the
		// layout do nothing.
		if (mBpId != null) { // 商品id不为空，在显示咨询页面
			initViews();
			// 显示底部要发送咨询问题的商品图片
			initGoodsPic();
		}
	}

	public void initViews() {
		TextView topBarTitle = (TextView) findViewById(R.id.top_bar_title);
		topBarTitle.setTextSize(18);
		topBarTitle.setText(R.string.add_consult);
		mBackBtn = (Button) findViewById(R.id.top_bar_left_btn);
		mBackBtn.setBackgroundResource(R.drawable.back_btn_selector);
		mBackBtn.setOnClickListener(this);
		mSendBtn = (Button) findViewById(R.id.btn_add_consult);
		mSendBtn.setOnClickListener(this);
		mContentTv = (TextView) findViewById(R.id.add_consult_content);
		gridView = (GridView) findViewById(R.id.add_consult_goods_show);
		mCallBtn = (Button) findViewById(R.id.btn_call);
		mCallBtn.setOnClickListener(this);
	}

	public void initGoodsPic() {
		String url_pic = StringUtil.getUrlPath("user_question/question_list",
				mBpId);
		IShareClient.get(url_pic, new AsyncHttpResponseHandler() {

			// Keeps its initial value if the request fails; onFinish passes it on in either case.
			String content2 = "";

			@Override
			public void onFinish() {
				processLoadCommentData(content2);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				content2 = new String(responseBody);
			}
		});
	}

	public void processLoadCommentData(String content) {
		// Collects the pic field of each album_info entry into a list of picture paths.
		mGoodsPicList = SaxJson.getListByFiled4JsonArray(content, "album_info",
				"pic");
		// The grid is 125dp wide per picture and has one column per picture, so all pictures sit
		// in a single row. For example, 3 pictures give a 375dp-wide grid with 3 columns, leaving
		// each 120dp cell 5dp to spare.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mGoodsPicList.size()
				* BitmapUtil.dip2px(this, 125), LinearLayout.LayoutParams.WRAP_CONTENT);
		gridView.setLayoutParams(params);
		gridView.setNumColumns(mGoodsPicList.size());
		mImageAdapter = new ImageAdapter();
		gridView.setAdapter(mImageAdapter);

	}

	class ImageAdapter extends BaseAdapter {

		public int getCount() {
			return mGoodsPicList.size();
		}

		public Object getItem(int position) {
			return mGoodsPicList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			// Reuses a recycled view when the grid offers one; new views are 120x100dp and stretch
			// their picture to fill.
			if (convertView == null) {
				imageView = new ImageView(AddConsultActivity.this);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setLayoutParams(new AbsListView.LayoutParams(BitmapUtil
						.dip2px(AddConsultActivity.this, 120), BitmapUtil
						.dip2px(AddConsultActivity.this, 100)));
			} else {
				imageView = (ImageView) convertView;
			}
			// Resetting to the placeholder first also clears a recycled view's old picture until
			// ImageLoader delivers the new one.
			imageView.setImageResource(R.drawable.goods_loading);
			ImageLoader.getInstance().displayImage(
					StringUtil.getPictureUrlPath(mGoodsPicList
							.get(position)), imageView);
			return imageView;
		}
	}

	public void sendConsultContent() {
		// The login check comes first, so an offline user is sent to LoginActivity even when text
		// has been typed.
		if (User.getInstance().getState() == UserState.USER_OFF_LINE) {
			ShowUtil.shortShow(getString(R.string.not_login));
			startActivity(new Intent(this, LoginActivity.class));
			// overridePendingTransition must follow startActivity to apply to that transition.
			overridePendingTransition(R.anim.incoming_bottom_in,
					R.anim.outgoing_stay_out);
		} else {
			String content = mContentTv.getText().toString();
			// Only an exactly empty string is rejected; text made only of spaces is still sent.
			if (content.equals("")) {
				ShowUtil.shortShow(getString(R.string.empty_content));
			} else {
				sendConsultRequest(content);
			}
		}
	}

	public void sendConsultRequest(String content) {
		String url = StringUtil.getUrlPath("user_question/add_question");
		RequestParams params = new RequestParams();
		// The bracketed keys send both fields nested under item.
		params.put("item[bp_id]", mBpId);
		params.put("item[content]", content);
		// The dialog stays up until onFinish dismisses it.
		ShowUtil.progressShow(this, "", getString(R.string.send_loading));
		IShareClient.post(url, params, new AsyncHttpResponseHandler() {

			// onFinish runs after success or failure, so the dialog is dismissed either way. The
			// screen closes with RESULT_OK only when the server accepts the question; otherwise
			// it stays open with the typed text.
			@Override
			public void onFinish() {
				ShowUtil.progressDismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				ShowUtil.shortShow(getString(R.string.send_fail));
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				HashMap<String, String> map = SaxJson
						.getMap4JsonObject(new String(responseBody));
				if (map != null) {
					ShowUtil.shortShow(map.get("msg"));
					// Any other type still shows the server's msg but keeps the screen open.
					if ("1".equals(map.get("type"))) {
						setResult(RESULT_OK);
						AddConsultActivity.this.finish();
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.top_bar_left_btn) {
			finish();
		} else if (id == R.id.btn_add_consult) {
			sendConsultContent();
		} else if (id == R.id.btn_call){
			call();
		}
	}

	/**
	 * 调用拨打电话界面
	 * */
	public void call() {
		// android.intent.action.CALL places the call directly instead of opening the dialer, which
		// on Android requires the CALL_PHONE permission.
		Intent intent = new Intent("android.intent.action.CALL", Uri
				.parse("tel:4000000000"));
		startActivity(intent);
	}
	@Override
	public void onResume() {
		super.onResume();
		// 友盟app调用
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 友盟app调用
		MobclickAgent.onPause(this);
	}
}
