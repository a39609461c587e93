/*
 * Collects a text description for a share and starts the upload. The selected products' image
 * paths and ids, the picture or video path and a mode tag all arrive in the launching Intent. The
 * products are shown as a one-row grid sized to how many there are. Publishing with non-empty text
 * branches on the tag: a picture share goes straight to UploadService, while a video share first
 * fetches a token pair over HTTP, stores it, and then hands off the same way. Both paths set
 * RESULT_OK and finish, which lets the caller know the share was queued.
 */
package com.telberex.ishare.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telberex.ishare.common.R;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.service.UploadService;
import com.telberex.ishare.util.BitmapUtil;
import com.telberex.ishare.util.ShowUtil;
import com.telberex.ishare.util.StringUtil;
import com.telberex.ishare.util.SystemUtil;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import uploader.Util;

/**
 *  分享：添加描述信息
 */
public class ShareAddDescribe extends Activity {

	private Button btnLeft;
	private Button btnRight;
	private TextView title;
	private EditText editText;
	private GridView gridView;
	private String mVideoPath = null;
	private String mPicPath = null;
	private ArrayList<String> mProductPath;
	private ArrayList<String> mBpIds;
	/**
	 * Request kinds a publishResponseHandler can serve; commitByVideo only ever passes
	 * VIDEO_COMMIT.
	 */
	private int VIDEO_COMMIT = 0;
	private int PICTURE_COMMIT = 1;
	private Intent shareService;
	/**
	 * 1234 marks a picture share and 1235 a video share; any other value, including the default 0
	 * when the extra is absent, makes commit() do nothing.
	 */
	private int tag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_share_add_describe);
		//取得已选商品的图片和id
		mProductPath = getIntent().getStringArrayListExtra("mProductPath");
		mBpIds = getIntent().getStringArrayListExtra("mBpIds");
		
		mVideoPath = getIntent().getStringExtra("videoPath");
		mPicPath = getIntent().getStringExtra("picPath");
		tag = getIntent().getIntExtra("tag", 0);
		btnLeft = (Button) findViewById(R.id.btn_back_common);
		btnRight = (Button) findViewById(R.id.btn_rigth_common);
		title = (TextView) findViewById(R.id.tv_title);
		title.setText("添加描述");
		title.setTextSize(20);
		btnLeft.setBackgroundColor(Color.parseColor("#00ffffff"));
		btnLeft.setText("上一步");
		btnLeft.setTextColor(Color.parseColor("#ffffff"));
		btnLeft.setTextSize(18);
		btnRight.setBackgroundColor(Color.parseColor("#00ffffff"));
		btnRight.setText("发 布");
		btnRight.setTextColor(Color.parseColor("#ffffff"));
		btnRight.setTextSize(18);
		btnRight.setVisibility(View.VISIBLE);
		
		editText = (EditText) findViewById(R.id.et_describe);
		gridView = (GridView) findViewById(R.id.goods_show);
		// The caller must supply mProductPath, because its size is read here. The width is the
		// count times 125dp in pixels, for example 3 products gives 375dp, and there is one column
		// per product, so every item sits in a single row.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				mProductPath.size() * BitmapUtil.dip2px(this, 125), LinearLayout.LayoutParams.WRAP_CONTENT);
		gridView.setLayoutParams(params);//宽度随商品数量变化,高度包裹内容
		gridView.setNumColumns(mProductPath.size());
		MyGVAdapter adapter = new MyGVAdapter();
		gridView.setAdapter(adapter);
		
		btnLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The check uses the untrimmed text, so a description of only spaces gets past it
				// and is sent as an empty string after trim().
				if(editText.getText().toString().equals("")){
					ShowUtil.shortShow("描述还没有填写！");
				}else{
					SystemUtil.canUploadVideoReference(ShareAddDescribe.this);
					commit();
				}
			}
		});
	}
	
	public void commit() {
		// The tag chooses the upload path; unknown tags leave the screen open with nothing sent.
		if (tag == 1234) {
			//添加的是图片
			commitByPic();
		} else if (tag == 1235) {
			//添加的是视频
			commitByVideo();
			
		}
	}

	
	
	/**
	 * The service receives everything it needs in the Intent extras, so this screen can finish at
	 * once while the upload carries on in the service.
	 */
	public void commitByPic() {
		String content = editText.getText().toString().trim();
		shareService = new Intent(ShareAddDescribe.this,UploadService.class);
		shareService.putExtra("tag", "pic");
		shareService.putExtra("content", content);
		shareService.putExtra("mPath", mPicPath);
		shareService.putStringArrayListExtra("pro_ids", mBpIds);
		startService(shareService);
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * This path is asynchronous: the handoff to UploadService happens in
	 * publishResponseHandler.onSuccess, and the screen stays open until the response arrives.
	 */
	public void commitByVideo() {
		String url_token = StringUtil.getUrlPath("youku/push_token");
		IShareClient.get(url_token, new publishResponseHandler(VIDEO_COMMIT));
	}
	class MyGVAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mProductPath.size();
		}
		@Override
		public Object getItem(int position) {
			return mProductPath.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			// A recycled convertView is reused as is; only new views get the 90dp square size and
			// FIT_XY scaling.
			if (convertView == null) {
				imageView = new ImageView(ShareAddDescribe.this);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setLayoutParams(new GridView.LayoutParams(
						BitmapUtil.dip2px(ShareAddDescribe.this, 90), 
						BitmapUtil.dip2px(ShareAddDescribe.this, 90)));
			} else {
				imageView = (ImageView) convertView;
			}
			// The placeholder is set first so a recycled view doesn't keep showing the previous
			// product while the new image loads.
			imageView.setImageResource(R.drawable.goods_loading);
			ImageLoader.getInstance().displayImage(StringUtil.getPictureUrlPath(mProductPath.get(position)),imageView);
			return imageView;
		}
	}
	class publishResponseHandler extends AsyncHttpResponseHandler{
		int mType;
		public publishResponseHandler(int type) {
			super();
			mType = type;
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			if (mType == VIDEO_COMMIT) {
				try {
					// The body must be a JSON object with both access_token and refresh_token; if
					// either key is missing, getString throws JSONException, which shows the
					// authorization-failed toast.
					JSONObject object = new JSONObject(new String(responseBody));
					String access_token = object.getString("access_token");
					String refresh_token = object.getString("refresh_token");
					if (access_token == null) {
						ShowUtil.shortShow("获取授权失败");
					} else {
						// 保存授权token
						Util.saveValue(getApplicationContext(),
								"access_token", access_token);
						Util.saveValue(getApplicationContext(),
								"refresh_token", refresh_token);
						String content = editText.getText().toString().trim();
						StringBuffer proIds=new StringBuffer();
						for (int i = 0; i < mBpIds.size(); i++) {
							proIds.append(mBpIds.get(i)+" ");
						}
						// Same extras as commitByPic, except the tag is "video" and mPath carries
						// the video path.
						shareService = new Intent(ShareAddDescribe.this,UploadService.class);
						shareService.putExtra("tag", "video");
						shareService.putExtra("content", content);
						shareService.putExtra("mPath", mVideoPath);
						shareService.putStringArrayListExtra("pro_ids", mBpIds);
						startService(shareService);
						setResult(RESULT_OK);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ShowUtil.shortShow("获取授权失败");
				}
			} else if (mType == PICTURE_COMMIT) {
				
				
			}
		}
		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
		}
	}
}
