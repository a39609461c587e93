/*
 * Lets the user pick a price range and a brand, then returns both to the calling screen as a
 * result. onCreate reads the previous choices from the intent and requests the brand list; when
 * that response arrives, refreshUI builds two list dialogs, one from a price string array and one
 * from the brands with an "all" entry first. The adapters send messages to mHandler, which updates
 * the labels and toggles the dialogs. The done button packs the min and max price, brand id and
 * price position into the result and finishes.
 */
package com.telberex.ishare.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.telberex.ishare.adapter.FilterProductAdapter;
import com.telberex.ishare.common.R;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class FilterProductActivity extends Activity implements View.OnClickListener{

	/**
	 * Message codes and adapter modes at once: mHandler switches on these same values, so they
	 * must stay distinct.
	 */
	public final int PRICE_LIST = 0;
	public final int BRAND_LIST = 1;
	
	private ViewGroup mContentLayout = null;
	private ViewGroup mPriceLayout = null;
	
	private ViewGroup mBrandLayout = null;
	
	private TextView mPriceSelectedTV = null;
	
	private TextView mBrandSelectedTV = null;
	
	private TextView mKeyWordTv  = null;
	
	private ProgressBar mProgress = null;
	
	private Button mDoneBtn = null;
	
	/**
	 * Stays null until refreshUI runs, and onClick checks for that before building a result.
	 */
	private List<String> mPriceData = null;
	
	/**
	 * Brand display names with the localized "all" entry at index 0, so each brand sits one place
	 * after its id in mBrandId.
	 */
	private List<String> mBrandName = null;
	
	private List<String> mBrandId = null;
	
	private FilterProductAdapter mPriceAdapter = null;
	
	private FilterProductAdapter mBrandAdapter = null;
	/**
	 * Parsed brand records; getSelectedData reads the chosen bd_id from here using the adapter
	 * position minus one.
	 */
	private List<HashMap<String,String>> mBrandDetialInfo = null;
	
	private Dialog mPriceDialog = null;
	
	private Dialog mBrandDialog = null;
	
	/**
	 * Empty when the intent carries no bd_id, which matches no id and so preselects the "all"
	 * entry.
	 */
	private String mCurrentBdId = "";
	
	private int mPricePosition = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filter_xml);
		initViews();
		loadBrandInfo();
	}


	public void initViews()
	{
		mPriceLayout = (ViewGroup)findViewById(R.id.choose_price);
		mPriceLayout.setOnClickListener(this);
		mBrandLayout = (ViewGroup)findViewById(R.id.choose_brand);
		mBrandLayout.setOnClickListener(this);
		
		mPriceSelectedTV = (TextView)findViewById(R.id.choosed_price);
		
		mBrandSelectedTV = (TextView)findViewById(R.id.choosed_brand);
		
		mKeyWordTv = (TextView)findViewById(R.id.key_word);
		if (getIntent().getStringExtra("key_word") != null && !getIntent().getStringExtra("key_word").equals(""))
			mKeyWordTv.setText(getIntent().getStringExtra("key_word"));
	
		mDoneBtn =(Button)findViewById(R.id.done_btn);
		
		mDoneBtn.setOnClickListener(this);
		
		mContentLayout = (ViewGroup)findViewById(R.id.content);
		
		mProgress =(ProgressBar)findViewById(R.id.center_progress);
		
		// Index that refreshUI preselects and reads with get, so it must be a valid index into the
		// price array.
		mPricePosition = getIntent().getIntExtra("price_position", 0);
		
		mCurrentBdId = getIntent().getStringExtra("bd_id") != null ? getIntent().getStringExtra("bd_id") : "";
		
	}

	public void loadBrandInfo()
	{
		String url = StringUtil.getUrlPath("json_brand/brand_list");
		mProgress.setVisibility(View.VISIBLE);
		// onSuccess only stores the body; onFinish runs after success or failure and hands it on,
		// so a failed request passes null.
		IShareClient.get(url, new AsyncHttpResponseHandler(){

			
			// Null unless onSuccess ran before onFinish.
			private String content;

			@Override
			public void onFinish() {
				processLoadBrand(content);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				content = new String(responseBody);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				
			}});
	}
	
	public void processLoadBrand(String content)
	{
		// The spinner and content are switched whatever the outcome; with null or empty content no
		// lists or dialogs are built, so the toggles and the done button do nothing.
		mProgress.setVisibility(View.INVISIBLE);
		mContentLayout.setVisibility(View.VISIBLE);
		if (content != null && !content.equals(""))
		{
			mBrandDetialInfo = SaxJson.getListMap4JsonArray(content, null);
			mBrandName = new ArrayList<String>();
			mBrandId = new ArrayList<String>();
			mBrandName.add(getString(R.string.all_text));
			for (int i = 0; i < mBrandDetialInfo.size(); ++i)
			{
				mBrandName.add(mBrandDetialInfo.get(i).get("display_name"));
				mBrandId.add(mBrandDetialInfo.get(i).get("bd_id"));
			}
			refreshUI();
		}
	}
	
	public void refreshUI()
	{
		mPriceData = Arrays.asList(getResources().getStringArray(R.array.filter_price_array));
		ListView list = new ListView(this);
		list.setCacheColorHint(0);
		list.setBackgroundColor(Color.WHITE);
		mPriceDialog = new Dialog(this);
		mPriceDialog.setTitle(R.string.price_text);
		mPriceAdapter = new FilterProductAdapter(this,mPriceData,PRICE_LIST,mPricePosition);
		mPriceAdapter.setHandler(mHandler);
		list.setAdapter(mPriceAdapter);
		mPriceDialog.setContentView(list);
		mPriceSelectedTV.setText(mPriceData.get(mPricePosition));
		int i = 0;
		
		// Shift by one for the "all" entry: if mCurrentBdId equals mBrandId[2], i becomes 3; an
		// unknown or empty id leaves i at 0.
		if (mBrandId.indexOf(mCurrentBdId) != -1)
			i = mBrandId.indexOf(mCurrentBdId) + 1;
		ListView brandList = new ListView(this);
		brandList.setCacheColorHint(0);
		brandList.setBackgroundColor(Color.WHITE);
		mBrandDialog = new Dialog(this);
		mBrandAdapter = new FilterProductAdapter(this, mBrandName,BRAND_LIST,i);
		mBrandAdapter.setHandler(mHandler);
		brandList.setAdapter(mBrandAdapter);
		mBrandDialog.setTitle(R.string.brand_text);
		mBrandDialog.setContentView(brandList);
		mBrandSelectedTV.setText(mBrandName.get(i));
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.done_btn) {//确定筛选
			// Both lists are set only after a successful brand load, so an earlier click is
			// ignored.
			if (mPriceData != null && mBrandName != null)
				getSelectedData();
		} else if (id == R.id.choose_price) {//展示价格选择菜单
			priceToggle();
		} else if (id == R.id.choose_brand) {//展示品牌选择菜单
			brandToggle();
		}
	}
	
	public void getSelectedData()
	{
		String minPrice = "";
		String maxPrice = "";
		String price = mPriceData.get(mPriceAdapter.getCurrentPosition());
		
		// The last price option takes its minimum from its text without the final two characters,
		// with a fixed maximum of 99999.
		if (mPriceAdapter.getCurrentPosition() == mPriceData.size() - 1)//判断是否是最后一个选项
		{
			minPrice = price.substring(0, price.length() - 2);
			maxPrice = "99999";
		}
		
		// An option with exactly one hyphen overrides both bounds, e.g. "100-200" gives min 100
		// and max 200; an option matching neither rule leaves both empty.
		String [] prices = price.split("-");
		if (prices.length == 2)
		{
			minPrice = prices[0];
			maxPrice = prices[1];
		}
		
		Intent intent = new Intent();
		// Position 0 is the "all" entry and sends an empty id; position 3 sends the bd_id of
		// record 2.
		if (mBrandAdapter.getCurrentPosition() == 0)
			intent.putExtra("bd_id", "");
		else
			intent.putExtra("bd_id", mBrandDetialInfo.get(mBrandAdapter.getCurrentPosition() - 1).get("bd_id"));
		intent.putExtra("max_price", maxPrice);
		intent.putExtra("min_price", minPrice);
		intent.putExtra("price_position", mPriceAdapter.getCurrentPosition());
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * Does nothing until refreshUI has built the dialog; brandToggle follows the same rule.
	 */
	public void priceToggle()
	{
		if (mPriceDialog != null)
		{
			if (!mPriceDialog.isShowing())
			{
				mPriceDialog.show();
			}
			else
			{
				mPriceDialog.dismiss();
			}
		}
	}
	
	public void brandToggle()
	{
		if (mBrandDialog != null)
		{
			if (!mBrandDialog.isShowing())
			{
				mBrandDialog.show();
			}
			else
			{
				mBrandDialog.dismiss();
			}
		}
	}
	
	/**
	 * Receives the codes from both adapters; each label is refreshed from that adapter's current
	 * position before its dialog is toggled.
	 */
	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PRICE_LIST:
				mPriceSelectedTV.setText(mPriceData.get(mPriceAdapter.getCurrentPosition()));
				priceToggle();
				break;
			case BRAND_LIST:
				mBrandSelectedTV.setText(mBrandName.get(mBrandAdapter.getCurrentPosition()));
				brandToggle();
				break;
			default:
				break;
			}
			
		};
	};
	
}
