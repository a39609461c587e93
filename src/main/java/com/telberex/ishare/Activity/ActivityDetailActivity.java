/*
 * Shows one promotional topic as swipeable pages of products. onCreate reads the tag extra, builds
 * the views, then firstLoad fetches the topic by its topic_id extra. When that request finishes,
 * processDetailData parses the pages into mListData and installs ActivityPageAdapter. Each page is
 * inflated from one of three layouts chosen by its tpl_id, and setData fills its product slots,
 * each of which opens SingleGoodsActivity when tapped. A disabled SeekBar serves as a page
 * indicator whose thumb bitmap shows the current page number. The back button and the back key
 * both relaunch MainActivity when tag is "3".
 */
package com.telberex.ishare.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telberex.ishare.common.R;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.util.BitmapUtil;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.StringUtil;

import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * @ClassName: ActivityDetailActivity
 * @Description:活动详情页面
 */
public class ActivityDetailActivity extends Activity implements
		ViewPager.OnPageChangeListener {

	private ViewPager mViewPager = null;
	private SeekBar mSeekBar = null;
	private Button mBackBtn = null;
	private ProgressBar mCenterProgress = null;
	private ViewGroup mContentLayout = null;

	/**
	 * Holds one map per page, taken from the response's data array. It is set in processDetailData
	 * and read by the adapter.
	 */
	private List<HashMap<String, String>> mListData = null;
	/**
	 * Holds the products of the page most recently instantiated. Every instantiateItem call
	 * overwrites it, so it describes the page just built, which need not be the visible one.
	 */
	private List<HashMap<String, String>> mProductData = null;

	/**
	 * The current seek bar thumb. onPageSelected reads its bounds to centre the replacement thumb
	 * before swapping it out.
	 */
	private Drawable mOldThumbDrable = null;
	private String mTopicId = null;
	private String mTitle = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		// tag decides where back leads: when it is "3", back relaunches MainActivity with type
		// "back" instead of only finishing.
		tag=this.getIntent().getStringExtra("tag");
		initViews();
		firstLoad();
	}

	public void initViews() {
		mTitle = getIntent().getStringExtra("title");
		TextView topBarTitleTv = (TextView) findViewById(R.id.top_bar_title);
		// Falls back to the activities_text string when no title extra was passed.
		topBarTitleTv.setText(mTitle != null ? mTitle : ActivityDetailActivity.this.getString(R.string.activities_text));

		mCenterProgress = (ProgressBar) findViewById(R.id.center_progress);
		mContentLayout = (ViewGroup) findViewById(R.id.content);
		mBackBtn = (Button) findViewById(R.id.top_bar_left_btn);
		mBackBtn.setBackgroundResource(R.drawable.back_btn_selector);
		mBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only tag "3" takes the MainActivity path; "3".equals already rejects both null
				// and empty.
				if(!"".equals(ActivityDetailActivity.this.tag)&&(ActivityDetailActivity.this.tag)!=null&&"3".equals(ActivityDetailActivity.this.tag)){
					Intent intent =new Intent();
					intent.setClass(ActivityDetailActivity.this, MainActivity.class);
					intent.putExtra("type", "back");
					ActivityDetailActivity.this.startActivity(intent);
					ActivityDetailActivity.this.finish();
					
				}else{
					ActivityDetailActivity.this.finish();
				}
			}
		});

		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPager.setOnPageChangeListener(this);
		mSeekBar = (SeekBar) findViewById(R.id.seek_bar);
		// Disabled so the user cannot drag it; it only mirrors the pager's position.
		mSeekBar.setEnabled(false);
		// The first thumb shows "1", matching the pager's first page.
		Bitmap bitmap = BitmapUtil.drawIPointOnBitmap(
				R.drawable.activity_seek_bar_thumb, "1");
		mOldThumbDrable = new BitmapDrawable(getResources(), bitmap);
		mSeekBar.setThumb(mOldThumbDrable);
		mSeekBar.setThumbOffset(0);
	}
	private String tag;

	public void firstLoad() {
		mTopicId = getIntent().getStringExtra("topic_id");
		// Without a topic_id no request is sent and no pages are loaded.
		if (mTopicId != null) {

			String url = StringUtil.getUrlPath("json_brand/topic_detail",
					mTopicId);
			mCenterProgress.setVisibility(View.VISIBLE);
			IShareClient.get(url, new AsyncHttpResponseHandler() {

				// Holds the body set in onSuccess and keeps its initial value if the request
				// fails.
				String content = "";

				@Override
				public void onFinish() {
					// onFinish runs after either outcome, so parsing happens here with whatever
					// content holds, and the spinner is hidden in both cases.
					processDetailData(content);
					mCenterProgress.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					content = new String(responseBody);
				}
			});
		}
	}

	public void processDetailData(String content) {

		HashMap<String, String> map = SaxJson.getMap4JsonObject(content);
		// A null map leaves the content layout's visibility unchanged and sets no adapter.
		if (map != null) {
			mContentLayout.setVisibility(View.VISIBLE);
			mListData = SaxJson.getListMap4JsonArray(map.get("data"), null);
			mViewPager.setAdapter(new ActivityPageAdapter());
			// The range 0..size-1 matches the zero-based page positions. For example, 4 pages give
			// a max of 3, and selecting page index 2 sets progress 2.
			mSeekBar.setMax(mListData.size() - 1);
		}
	}

	/**
	 * 填充活动页面中的商品
	 **/
	public void setData(int position, View view, String type) {
		// Slot ids in page order; product i fills slot i.
		int[] resIds = { R.id.first_item, R.id.second_item, R.id.third_item,
				R.id.fourth_item };

		for (int i = 0; i < mProductData.size(); i++) {
			View itemView = view.findViewById(resIds[i]);
			// Each slot's listener gets the slot index i and the product list as it stands while
			// this page is built.
			itemView.setOnClickListener(new ActivityItemClick(i, mProductData));

			ImageView itemIv = (ImageView) itemView
					.findViewById(R.id.activity_item_pic);
			ImageView itemEmptyIv = (ImageView) itemView
					.findViewById(R.id.activity_item_pic_empty);
			TextView itemDes = (TextView) itemView
					.findViewById(R.id.activity_item_description);
			TextView itemPrice = (TextView) itemView
					.findViewById(R.id.activity_item_price);
			// Template "2" shows its first slot with the big picture and template "3" its fourth;
			// every other slot uses the mid picture.
			if (type.equals("2") && i == 0) {// 显示大图
				ImageLoader
						.getInstance()
						.displayImage(
								StringUtil.getPictureUrlPath(mProductData.get(i)
										.get("big")), itemIv);
			} else if (type.equals("3") && i == 3) {
				ImageLoader
						.getInstance()
						.displayImage(
								StringUtil.getPictureUrlPath(mProductData.get(i)
										.get("big")), itemIv);
			} else {
				ImageLoader
						.getInstance()
						.displayImage(
								StringUtil.getPictureUrlPath(mProductData.get(i)
										.get("mid")), itemIv);
			}

			// Any is_uprack value other than "1" gives the slot the out-of-stock overlay.
			if (!mProductData.get(i).get("is_uprack").equals("1")) {
				itemEmptyIv
						.setBackgroundResource(R.drawable.out_stock_icon);
			}
			itemDes.setText(mProductData.get(i).get("name"));
			itemPrice.setText("¥" + mProductData.get(i).get("i_price"));
		}
	}

	/**
	 * Builds pages on demand from mListData. Each page's view is also its key object, which is why
	 * isViewFromObject checks identity.
	 */
	class ActivityPageAdapter extends PagerAdapter {

		@Override
		public int getCount() {

			return mListData.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = null;

			String type = mListData.get(position).get("tpl_id");
			// tpl_id "1" and "2" each pick their own layout; any other value, including "3", uses
			// the third layout.
			if (type.equals("1")) {
				view = (View) LayoutInflater.from(ActivityDetailActivity.this)
						.inflate(R.layout.activity_detail_item_one, null);
			} else if (type.equals("2")) {
				view = (View) LayoutInflater.from(ActivityDetailActivity.this)
						.inflate(R.layout.activity_detail_item_two, null);
			} else {
				view = (View) LayoutInflater.from(ActivityDetailActivity.this)
						.inflate(R.layout.activity_detail_item_three, null);
			}
			// The shared field must be set before setData reads it. Because the pager may build
			// neighbouring pages ahead of time, the field ends up holding whichever page was built
			// last.
			mProductData = SaxJson.getListMap4JsonArray(mListData.get(position)
					.get("product"), null);
			setData(position, view, type);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// The old bounds are read before the thumb is replaced, so the new thumb can be centred on
		// the same spot.
		Rect oldbound = mOldThumbDrable.getBounds();
		Bitmap bitmap = BitmapUtil.drawIPointOnBitmap(
				R.drawable.activity_seek_bar_thumb,
				String.valueOf(position + 1));
		mOldThumbDrable = new BitmapDrawable(getResources(), bitmap);
		int width = mOldThumbDrable.getIntrinsicWidth();
		int height = mOldThumbDrable.getIntrinsicHeight();
		// Keeps the midpoint fixed. For example, old bounds 10..50 with a new width of 30 give
		// left = (10+50-30)/2 = 15, so the new thumb spans 15..45 around the same centre, 30.
		int left = (oldbound.left + oldbound.right - width) / 2;
		int top = (oldbound.top + oldbound.bottom - height) / 2;
		Rect newbound = new Rect(left, top, left + width, top + height);
		mOldThumbDrable.setBounds(newbound);

		mSeekBar.setThumb(mOldThumbDrable);
		mSeekBar.setThumbOffset(0);
		mSeekBar.setProgress(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	class ActivityItemClick implements View.OnClickListener {

		int position = 0;
		List<HashMap<String, String>> listData = null;

		public ActivityItemClick(int position,
				List<HashMap<String, String>> list) {
			this.position = position;
			this.listData = list;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ActivityDetailActivity.this,
					SingleGoodsActivity.class);
			// Passes the tapped product's bp_id together with a fixed mark extra.
			intent.putExtra("bp_id", listData.get(position).get("bp_id"));
			intent.putExtra("mark", "hdDetail");
			startActivity(intent);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys other than back get the default handling.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		if(!"".equals(tag)&&(tag)!=null&&"3".equals(tag)){
			Intent intent =new Intent();
			intent.setClass(this, MainActivity.class);
			intent.putExtra("type", "back");
			startActivity(intent);
			this.finish();
			
		}else{
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
