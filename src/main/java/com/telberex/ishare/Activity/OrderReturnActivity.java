/*
 * Lists goods for a return or exchange request in a load-more grid. Each cell has a button that
 * starts a request or opens the progress of an existing one. The "tag" extra picks the source:
 * "orderAdapter" loads the goods of the single order "bpo_id" in one request, and any other tag
 * pages through a return list. Loading is started through gridView.startLoadMore. onLoadMore
 * records the current row count and calls setLoadData. onSuccess appends rows and advances the
 * page, and onFinish refreshes the grid and toggles the empty view. When a started screen returns
 * RESULT_OK, the list is cleared and reloaded from page 1.
 */
package com.telberex.ishare.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telberex.ishare.common.R;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.ShowUtil;
import com.telberex.ishare.util.StringUtil;
import com.telberex.ishare.view.RefreshGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 *	退换货申请界面（选择商品）
 */
public class OrderReturnActivity extends Activity implements RefreshGridView.RefreshListViewListener {
	private MyGridAdapter gridAdapter;
	private RefreshGridView gridView;
	private Button mBackBtn ;
	private LinearLayout noContent;
	private TextView topTitle;
	private ProgressBar progressBar;
	private List<HashMap<String, String>> goodList = new ArrayList<HashMap<String,String>>();
	/**
	 * Page numbers start at 1. The counter is advanced after each page that loads. With mPageCount = 30,
	 * the request after the first loaded page asks for page 2, size 30.
	 */
	private int mCurrentPage = 1;
	private int mPageCount = 30;	
	private int mTotalPage = 0;
	private String mOrderId;
	private String tag;
	/**
	 * The grid position restored after new rows are added. It is set to the row count before each
	 * load, so the view lands on the first new row.
	 */
	private int selectionNum = 0;
	/**
	 * Request code for both detail screens. onActivityResult reloads only for this code.
	 */
	private int BACK = 100;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitivty_order_return);
		mBackBtn = (Button) findViewById(R.id.btn_back_common);
		noContent = (LinearLayout) findViewById(R.id.ll_consult_no_content);
		topTitle = (TextView) findViewById(R.id.tv_title);
		topTitle.setText("退换货申请");
		mBackBtn.setBackgroundResource(R.drawable.back_btn_selector);
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mOrderId = getIntent().getStringExtra("bpo_id");
		// setLoadData and the button handler both call tag.equals, so this extra has to be
		// present.
		tag = getIntent().getStringExtra("tag");
		progressBar = (ProgressBar) findViewById(R.id.center_progress);
		gridView = (RefreshGridView) findViewById(R.id.gv_order);
		gridAdapter = new MyGridAdapter();
		gridView.setAdapter(gridAdapter);
		gridView.setRefreshListViewListener(this);
		// Only load-more is used, so onRefresh is left empty.
		gridView.setPullRefreshEnable(false);
		gridView.setPullLoadEnable(true);
		gridView.startLoadMore();
		
	}
	private void setLoadData() {
		String url;
		if (tag.equals("orderAdapter")) {
			// The order's goods are fetched in one request; once shown there is nothing more to load.
			if (!goodList.isEmpty()) {
				gridView.stopLoadMore();
				return;
			}
			url = StringUtil.getAPIUrlPath("order", mOrderId);
		} else {
			// The page and the page size are sent as path parts. For example, the second load asks
			// for page 2 with size 30.
			url = StringUtil.getAPIUrlPath("return/list", String.valueOf(mCurrentPage), String.valueOf(mPageCount));
		}
		progressBar.setVisibility(View.VISIBLE);
		IShareClient.get(url, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String response = new String(responseBody);
				String backString = SaxJson.parseSaxConnectFirst(response);
				// A null parse changes nothing here, but onFinish still stops the load indicator
				// and updates the empty view.
				if (backString != null) {
					List<HashMap<String, String>> newDoodList = SaxJson
							.getListMap4JsonArray(backString, "items");
					// An empty page after earlier rows only shows the last-page toast and leaves
					// mCurrentPage as it is. An empty first page takes the else branch: it adds
					// nothing, still advances the page, and onFinish then shows noContent.
					if (newDoodList.size() == 0 && goodList.size() != 0) {
						ShowUtil.shortShow("已经到最后一页");
					} else {
						goodList.addAll(newDoodList);
						// Advanced only once a page has loaded, so a failed page is asked for
						// again. In "orderAdapter" mode the URL ignores it.
						mCurrentPage ++;
						gridView.setSelection(selectionNum);
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// mCurrentPage is not changed, so the next load asks for the same page again.
				ShowUtil.shortShow("网络请求失败");
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				gridView.stopLoadMore();
				progressBar.setVisibility(View.INVISIBLE);
				gridAdapter.notifyDataSetChanged();
				if(goodList.size()<1){
					noContent.setVisibility(View.VISIBLE);
				}else{
					noContent.setVisibility(View.GONE);
				}
		
			}
		});
	}
	@Override
	public void onRefresh() {
		
	}
	@Override
	public void onLoadMore() {
		// For example, with 30 rows loaded, selectionNum becomes 30, so after page 2 is appended
		// the grid scrolls to row 30, the first new one.
		selectionNum = gridAdapter.getCount();
		setLoadData();
		
	}
	/**
	 * Reads goodList directly and uses the position as the item id. notifyDataSetChanged in
	 * onFinish makes new rows appear.
	 */
	class MyGridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return goodList.size();
		}
		@Override
		public Object getItem(int item) {
			return goodList.get(item);
		}
		@Override
		public long getItemId(int id) {
			return id;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView = LayoutInflater.from(OrderReturnActivity.this).inflate(R.layout.return_goods_item, null);
				Button defaultButton = (Button) convertView.findViewById(R.id.btn_click);
				// Saves the freshly inflated button's own text colors and background in the view's
				// tag. A recycled cell that was styled blue can then be put back to the default
				// look.
				convertView.setTag(new Object[]{defaultButton.getTextColors(), defaultButton.getBackground()});
			}
				// Rows with a non-empty "type" get the blue "查看进度" style. All others take back the
				// default style from the tag, so a reused cell never keeps another row's look.
				Button button = (Button) convertView.findViewById(R.id.btn_click);
				//点击申请退换货的事件
				if(goodList.get(position).get("type")!=null&&!goodList.get(position).get("type").equals("")){
					button.setText("查看进度");
					button.setTextColor(Color.parseColor("#ffffff"));
					button.setBackgroundResource(R.color.btn_blue);
				}else{
					button.setText("申请退换货");
					Object[] defaultStyle = (Object[]) convertView.getTag();
					button.setTextColor((ColorStateList) defaultStyle[0]);
					button.setBackgroundDrawable((Drawable) defaultStyle[1]);
				}
				ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_return_goods_pic);
				// The "cover" value is turned into a picture URL and loaded into the cell's image
				// view.
				ImageLoader.getInstance().displayImage(StringUtil.getPictureUrlPath(goodList.get(position).get("cover")), imageView);
				button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent;
						// Uses the same "type" test as the styling, so the label and the target
						// screen always agree. The progress screen gets "exchange_id". The detail
						// screen gets "product_id" and an order id, which is mOrderId in
						// "orderAdapter" mode (all rows share it) and the row's own "order_id"
						// otherwise.
						if(goodList.get(position).get("type")!=null&&!goodList.get(position).get("type").equals("")){
							 intent = new Intent(OrderReturnActivity.this, OrderReturnProgress.class);
							 intent.putExtra("exchange_id", goodList.get(position).get("exchange_id"));
						}else{
							 intent = new Intent(OrderReturnActivity.this, OrderReturnDetailActivity.class);
							
						if (tag.equals("orderAdapter")) {
							intent.putExtra("order_id", mOrderId);
						} else {
							intent.putExtra("order_id", goodList.get(position).get("order_id"));
						}
						intent.putExtra("product_id", goodList.get(position).get("product_id"));
						}
						startActivityForResult(intent, BACK);
					}
				});
			return convertView;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Needs both RESULT_OK and the BACK code. Clearing the list also lets the single-order
		// request run again, because setLoadData skips that request while goodList is not empty.
		if (resultCode== Activity.RESULT_OK) {
				if (requestCode == BACK) {
					/*
					 * 刷新信息
					 */
					goodList.clear();
					mCurrentPage = 1;
					gridView.startLoadMore();
				}
		}
	}
	/**
	 * Reports the session resume to the analytics agent. onPause pairs it with the matching pause
	 * call.
	 */
	public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
