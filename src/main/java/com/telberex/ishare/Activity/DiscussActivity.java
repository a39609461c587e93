/*
 * Shows the comments for one product. onCreate reads the title and product id from the launching
 * intent, intView binds the top bar and list and starts the request at once, and setAction wires
 * the back button. The response's "appraise" array becomes GoodsCommentBean items, collected in
 * mGoodsComment and shown through a GoodsCommentsAdapter. When that array is empty, a placeholder
 * image named in the response is shown instead. Nothing is shown if the request fails or the JSON
 * cannot be parsed.
 */
package com.telberex.ishare.Activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telberex.ishare.adapter.GoodsCommentAdapter;
import com.telberex.ishare.adapter.GoodsCommentsAdapter;
import com.telberex.ishare.common.R;
import com.telberex.ishare.db.GoodsCommentBean;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscussActivity extends Activity{
	

	
	private TextView top_bar_title;					//标题
	private Button top_bar_left_btn;				//返回按钮

	private ListView listView;						//ListView
	private GoodsCommentsAdapter goodsCommentsAdapter;		//Adpater
	

	private Context mContext = null;
	private List<HashMap<String, String>> appraiseData = null;
	private GoodsCommentAdapter mAdapter = null;

	/**
	 * Every parsed comment is appended here, and this same list is handed to the adapter, so the
	 * rows come straight from these entries.
	 */
	List<GoodsCommentBean> mGoodsComment = new ArrayList<GoodsCommentBean>();

	private GoodsCommentBean goodsCommentBean;

	private String title;					
	private String goodsId;											
	private ImageView goods_no_appraise;							//无评论图片显示

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discuss);
		
		title = getIntent().getStringExtra("title");
		// Read before intView runs, because intView calls setDate, which builds the request URL
		// from goodsId; the title bar also needs title to be set already.
		goodsId = getIntent().getStringExtra("id");
	
		intView();//初始化
		setAction();//点击事件
	}
	

	private void intView() {
		//标题
		top_bar_left_btn = (Button) findViewById(R.id.top_bar_left_btn);
		top_bar_left_btn.setBackgroundResource(R.drawable.back_btn_normal);
		top_bar_title = (TextView) findViewById(R.id.top_bar_title);
		top_bar_title.setText(title);
		
		//无评论图片
		goods_no_appraise = (ImageView) findViewById(R.id.goods_no_appraise);
		
		//listView
		listView = (ListView) findViewById(R.id.listView);
		// The request starts only after listView and goods_no_appraise are assigned, so the
		// response callbacks can use both.
		setDate();
	}

	private void setAction() {
		
		top_bar_left_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DiscussActivity.this.finish();
			}
		});
		
	}


	// 设置数据
	private void setDate() {
		
		String url = StringUtil.getUrlPath("json_brand/product_detail", goodsId);
		Log.i("www", "url:" + url);
		IShareClient.get(url, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String content = new String(responseBody);
				Log.i("www", "需解析的json:" + content);
				if (!("".equals(content)) && content != null) {
					try {
						JSONObject jSonObject = new JSONObject(content);
						// getJSONArray throws JSONException when "appraise" is absent, which lands
						// in the catch below, so neither the list nor the placeholder is shown.
						JSONArray jSonArray = jSonObject.getJSONArray("appraise");
						if (jSonArray != null && jSonArray.length() != 0) {
							for (int i = 0; i < jSonArray.length(); i++) {
								// A new bean for each element, so each list entry is a separate
								// object holding that element's fields.
								goodsCommentBean = new GoodsCommentBean();
								jSonObject = jSonArray.getJSONObject(i);
								goodsCommentBean.setHeadPic(jSonObject.getString("avatar"));
								goodsCommentBean.setName(jSonObject.getString("username"));
								goodsCommentBean.setCommentTime(jSonObject.getString("add_date"));
								goodsCommentBean.setCommentContent(jSonObject.getString("content"));
								Log.i("www", "名字:" + goodsCommentBean.getName());
								Log.i("www", "内容:" + goodsCommentBean.getCommentContent());
								Log.i("www", "时间:" + goodsCommentBean.getCommentTime());
								mGoodsComment.add(goodsCommentBean);
								Log.i("www", "mGoodsComment.size:" + mGoodsComment.size());
							}

							// The adapter is built only after the loop, so the list appears once
							// with every parsed comment; for example, a three-element array gives
							// three rows.
							goodsCommentsAdapter = new GoodsCommentsAdapter(getApplicationContext(), mGoodsComment);
							listView.setAdapter(goodsCommentsAdapter);						
						} else {
							goods_no_appraise.setVisibility(View.VISIBLE);
							// The loop did not run, so jSonObject still holds the top-level
							// response and "noComment_pic" is read from it, then passed through
							// StringUtil.getPictureUrlPath before the image loader fetches it.
							ImageLoader.getInstance().displayImage(StringUtil.getPictureUrlPath((String) jSonObject.get("noComment_pic")),
									goods_no_appraise);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			
			}
		});

	}
}
