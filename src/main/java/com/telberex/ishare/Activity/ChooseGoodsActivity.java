/*
 * Lets the user find a product by its number and either return it to the caller or open its detail
 * page. On start it fetches a brand list, shows the first brand and offers every brand in a picker
 * dialog. searchProduct posts the trimmed number to a check endpoint. searchImmediately first asks
 * for a mall from the same brand names, then posts the number plus that brand's bd_id. Every
 * response passes through HttpResponseHandler, which buffers the body and dispatches it by request
 * type in onFinish, and results fill a Gallery through ImageAdapter. A visible progress bar acts
 * as a busy flag for searchProduct, showMoreBrand and addGoods.
 */
package com.telberex.ishare.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telberex.ishare.common.R;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.StringUtil;
import com.telberex.ishare.util.SystemUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 搜索商品
 * 
 */
public class ChooseGoodsActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener{
	/**请求父品牌*/
	private final int SEARCH_BRAND_REQUEST = 0;
	/**搜索商品请求*/
	private final int SEARCH_GOODS_REQUEST = 1;
	/**立即搜索商品*/
	private final int SEARCH_GOODS_IMMEDIATE_REQUEST = 2;
    /**根布局*/
    private ViewGroup mContentView = null;
    /**选择品牌背景区域*/
    private ViewGroup mSelectBrandBgLayout = null;
    /** 搜索前显示的区域 */
    private ViewGroup mSearchBeforeLayout = null;
    /** 搜索结果 */
    private ViewGroup mSearchResultLayout = null;
    /** 搜索失败 */
    private ViewGroup mSearchNoResultLayout = null;
    /**搜索按钮*/
    private ImageButton mSearchBtn = null;
	/**品牌图片*/
	private ImageView mBrandPicIv = null;
    /**添加商品按钮*/
    private Button mAddBtn = null;
    /**选择品牌*/
    private TextView mSelectedBrandTv = null;
    /**显示商品编号*/
    private TextView mShowGoodsIdTv = null;
    /**输入商品编号*/
    private EditText mSearchGoodsIdEt = null;
    /**进度条*/
    private ProgressBar mProgress = null;
	/**搜索提示*/
	private TextView mExplainGoodsId = null;

	/**画廊*/
	private Gallery mGallery = null;
	/**立即搜索*/
	private Button mSearchImmediatelyBtn = null;
	
    /**品牌内容*/
    private List<HashMap<String, String>> mBrandDetialInfo = null;
    /**搜索结果*/
    private List<HashMap<String, String>> mResultGoods = null;
    /**品牌名称*/    
    private String[] mBrandName = null;
    /**
     * Rebuilt on each non-empty search result so the Gallery picks up the new mResultGoods.
     */
    private ImageAdapter mImageAdapter = null;
    
    /**
     * Read from the "isTag" extra; the value "istag" hides the add button once results arrive.
     */
    String isTag;
    /**
     * Values a caller may put in the "type" extra; only FROM_SEARCH_GOODS is checked here, where
     * it hides the add button and turns on gallery taps.
     */
    public static final int FROM_SEARCH_GOODS = 3;
    public static final int FROM_SHARE_GOODS = 4;
    
    /**bp_id*/
    ArrayList<String> idList = new ArrayList<String>();
    /**缩略图地址*/
    ArrayList<String> picList = new ArrayList<String>();
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_goods);
		initViews();
		loadBrandInfo();
		
		// Read after the brand request is only queued, and processResult is the only reader, so it
		// is set before any search result can arrive.
		isTag=this.getIntent().getStringExtra("isTag");
	}
	
    /**初始化控件*/
	public void initViews() {
        Button backBtn = (Button)findViewById(R.id.top_bar_left_btn);
		backBtn.setBackgroundResource(R.drawable.back_btn_selector);
        backBtn.setOnClickListener(this);
        TextView topTitleTv = (TextView)findViewById(R.id.top_bar_title);
        topTitleTv.setText(R.string.choose_single_goods);

        mContentView = (ViewGroup)findViewById(R.id.content);
        mSelectBrandBgLayout = (ViewGroup)findViewById(R.id.select_brand_bg);
        mSelectBrandBgLayout.setOnClickListener(this);
        mSearchBeforeLayout = (ViewGroup)findViewById(R.id.search_before_layout);
        mSearchResultLayout = (ViewGroup)findViewById(R.id.search_result_layout);
        mSearchNoResultLayout = (ViewGroup)findViewById(R.id.search_no_result_layout);
        mBrandPicIv = (ImageView)findViewById(R.id.brand_pic);
        mSearchGoodsIdEt = (EditText)findViewById(R.id.search_goods_id);
        mSearchGoodsIdEt.setOnEditorActionListener(this);
        mShowGoodsIdTv = (TextView)findViewById(R.id.show_goods_id_text);
        mSearchBtn = (ImageButton)findViewById(R.id.search_btn);
        mSearchBtn.setOnClickListener(this);
        mAddBtn = (Button)findViewById(R.id.add_goods_btn);
        mAddBtn.setOnClickListener(this);
        mSelectedBrandTv = (TextView)findViewById(R.id.selected_brand_name);
		mExplainGoodsId = (TextView)findViewById(R.id.explain_goods_id); 
		mSearchImmediatelyBtn = (Button)findViewById(R.id.search_immediately);
		mSearchImmediatelyBtn.setOnClickListener(this);
        mProgress = (ProgressBar)findViewById(R.id.center_progress);
        mGallery = (Gallery)findViewById(R.id.gallery);
        
        // The extra defaults to 0, so without an explicit FROM_SEARCH_GOODS the add button stays
        // visible and gallery taps are ignored.
        if(getIntent().getIntExtra("type", 0) == FROM_SEARCH_GOODS){
        	mAddBtn.setVisibility(View.INVISIBLE);
        	mGallery.setOnItemClickListener(this);
        }
 	}
	
	/**
	 * 加载品牌目录
	 */
	public void loadBrandInfo(){
		String url = StringUtil.getUrlPath("json_brand/brand_num_pic_list");
        mProgress.setVisibility(View.VISIBLE);
		// The progress bar shown here is hidden again by the handler's onFinish, whether the
		// request succeeds or fails.
		IShareClient.get(url, new HttpResponseHandler(SEARCH_BRAND_REQUEST));
	}
	
	/**
	 * 解析品牌目录返回值
	 */
	public void processLoadBrand(String content){
		// A failed request leaves the handler's content as "", so this returns before
		// mBrandDetialInfo, mBrandName or the UI are touched.
		if(content == null || content.equals(""))
			return;
		mBrandDetialInfo = SaxJson.getListMap4JsonArray(content, null);
		// mBrandName runs parallel to mBrandDetialInfo, so the index from either dialog maps
		// straight back to the same brand map; picking item 2 reads mBrandDetialInfo.get(2).
		mBrandName = new String[mBrandDetialInfo.size()];
		for(int i=0;i < mBrandDetialInfo.size();i++){
			mBrandName[i] = mBrandDetialInfo.get(i).get("display_name");
		}
		refreshUI(); 
	}
	
	/**
	 * 刷新UI
	 */
   public void refreshUI(){
	   mContentView.setVisibility(View.VISIBLE);
	   // The first brand in the response becomes the initial selection shown on screen.
	   if(mBrandDetialInfo != null && !mBrandDetialInfo.isEmpty()){
	      mSelectedBrandTv.setText(mBrandDetialInfo.get(0).get("display_name"));
		  ImageLoader.getInstance().displayImage(StringUtil.getPictureUrlPath(mBrandDetialInfo.get(0).get("pic_url")), mBrandPicIv);
	   }
   }
   
    /**事件响应*/
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.top_bar_left_btn){
			finish();
		}else if(id == R.id.search_btn){
		   //搜索商品
	       searchProduct();
		}else if(id == R.id.select_brand_bg){
		  //点击品牌
		  showMoreBrand();
		}else if(id == R.id.add_goods_btn){
			addGoods();
		}else if(id == R.id.search_immediately){
			searchImmediately();
		}
	}
	
	/**立即搜索*/
	public void searchImmediately(){
		// The dialog lists mBrandName, and the chosen index selects that brand's bd_id. The
		// response goes to processResult, the same path as a normal search.
		new AlertDialog.Builder(this)
		.setTitle("选择商城")
		.setItems(mBrandName, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				String chooseMallId = mBrandDetialInfo.get(which).get("bd_id");
				Map<String, String> map = new HashMap<String, String>();
				map.put("item[num]", mSearchGoodsIdEt.getText().toString().trim());
				map.put("item[brand_id]", chooseMallId);
				String url = StringUtil.getUrlPath("json_brand2/publish_product");
				IShareClient.post(url, new RequestParams(map), new HttpResponseHandler(SEARCH_GOODS_IMMEDIATE_REQUEST));
				// Shown after the post is queued; onFinish hides it once the response or failure
				// is handled.
				mProgress.setVisibility(View.VISIBLE);
			}
		}).create().show();
	}
	
	 /**搜索商品*/
	public void searchProduct(){
			// Skips the search while a request is running or when the input trims to empty; input
			// of "  " sends nothing.
			if(mProgress.getVisibility() != View.VISIBLE && !mSearchGoodsIdEt.getText().toString().trim().equals("")){
				  //隐藏键盘
				  SystemUtil.hideInputMethod(mSearchGoodsIdEt);
				  Map<String, String> map = new HashMap<String, String>();
				  map.put("item[num]", mSearchGoodsIdEt.getText().toString().trim());
				  String url = StringUtil.getUrlPath("json_brand2/check_product_exist");
				  mProgress.setVisibility(View.VISIBLE);
				  IShareClient.post(url, new RequestParams(map), new HttpResponseHandler(SEARCH_GOODS_REQUEST));
			}		
			
	}

    /**解析搜索结果*/
	public void processResult(String content){
	    // Hidden here and again in onFinish, so the bar is already down before the layout
	    // switches.
	    mProgress.setVisibility(View.INVISIBLE);
	    // Both an empty body and a "data" array that is missing or empty lead to the same
	    // no-result state: the pre-search area and hint go away, and only the no-result layout
	    // shows.
	    if(content == null || content.equals("")){
	    	mSearchBeforeLayout.setVisibility(View.GONE);
	    	mExplainGoodsId.setVisibility(View.INVISIBLE); 
	        mSearchResultLayout.setVisibility(View.GONE);
	        mSearchNoResultLayout.setVisibility(View.VISIBLE);
	    }else{
	    	mResultGoods = SaxJson.getListMap4JsonArray(content,"data");
	    	if(mResultGoods == null || mResultGoods.isEmpty()){
	    		mSearchBeforeLayout.setVisibility(View.GONE);
	    		mExplainGoodsId.setVisibility(View.INVISIBLE); 
	    		mSearchResultLayout.setVisibility(View.GONE);
	    		mSearchNoResultLayout.setVisibility(View.VISIBLE);
	    	}else{
	    		// Echoes the number currently in the input box, which the user may have edited
	    		// since the search was sent.
	    		mShowGoodsIdTv.setText("商品号为"+mSearchGoodsIdEt.getText().toString().trim()+"的商品");
	    		mImageAdapter = new ImageAdapter();
	    		mGallery.setAdapter(mImageAdapter);
	    		
	    		// The add button is hidden when the caller passed "istag", and shown otherwise.
	    		if("istag".equals(isTag)){
					mAddBtn.setVisibility(View.GONE);
				}else{
					mAddBtn.setVisibility(View.VISIBLE);
				}
	    		
	    		mSearchBeforeLayout.setVisibility(View.GONE);
	    		mExplainGoodsId.setVisibility(View.GONE); 
	    		mSearchResultLayout.setVisibility(View.VISIBLE);
	    		mSearchNoResultLayout.setVisibility(View.GONE);
	        }
	    }
	}
	
	/**
	 * Opens a dialog of brand names while no request is running. Picking one updates the name and
	 * the brand picture.
	 */
	public void showMoreBrand(){
		if(mProgress.getVisibility() != View.VISIBLE){
			 new AlertDialog.Builder(this).setItems(mBrandName
  		           , new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mSelectedBrandTv.setText(mBrandDetialInfo.get(which).get("display_name"));
							// Resets to the placeholder first, so the previous brand's picture
							// does not stay visible while the new one loads.
							mBrandPicIv.setImageResource(R.drawable.goods_loading);
							ImageLoader.getInstance().displayImage(StringUtil.getPictureUrlPath(mBrandDetialInfo.get(which).get("pic_url")), mBrandPicIv);
						}
  		            })
			       .setTitle(R.string.choose_brand_text)
			       .create().show();
		}
	}
	
    /**
     * Appends the centred gallery item's bp_id and thumb to idList and picList, returns both lists
     * as RESULT_OK extras under those keys, then finishes.
     */
    public void addGoods(){
    	if(mProgress.getVisibility() != View.VISIBLE){
    	   Intent intent = new Intent();
    	   idList.add(mResultGoods.get(mGallery.getSelectedItemPosition()).get("bp_id"));
    	   picList.add(mResultGoods.get(mGallery.getSelectedItemPosition()).get("thumb"));
    	   intent.putStringArrayListExtra("bp_id", idList);
    	   intent.putStringArrayListExtra("thumb", picList);
    	   setResult(RESULT_OK, intent);
    	   finish();
    	}
    }
	
    /**
     * One handler per request, tagged with a request type. The body is stored in onSuccess and
     * processed in onFinish, so processing runs exactly once per request, after success or
     * failure.
     */
    class HttpResponseHandler extends AsyncHttpResponseHandler{
    	String content = "";
    	int type = 0;
    	public HttpResponseHandler(int type){
        	this.type = type;
        }
		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
		}
		@Override
		public void onFinish() {
			switch(type){
			   case SEARCH_BRAND_REQUEST:
				   processLoadBrand(content);
				   break;
			   case SEARCH_GOODS_REQUEST:
			   case SEARCH_GOODS_IMMEDIATE_REQUEST:
				   processResult(content);
				   break;
			}
			// Runs after dispatch, so the busy flag clears for every request type.
			mProgress.setVisibility(View.INVISIBLE);
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			// Decodes the bytes with the platform default charset.
			content = new String(responseBody);
		}
    }

	@Override
	public void onResume() {
		super.onResume();
		// Reports this screen's resume and pause to the MobclickAgent analytics session.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A tap opens SingleGoodsActivity only when it lands on the item the Gallery already has
		// selected.
		if(mGallery.getSelectedItemPosition() == position){
			Intent intent = new Intent(this, SingleGoodsActivity.class);
			intent.putExtra("bp_id", mResultGoods.get(position).get("bp_id"));
			startActivity(intent);
		}
	}
	
	/**
	 * Caches one item view's children in its tag, so recycled views skip findViewById.
	 */
	class ViewHolder{
        private ImageView mSearchGoodsIv = null;
        private TextView mSearchGoodsName = null;
        private TextView mSearchGoodsPrice = null;
    }
	
	// Gallery适配器
	class ImageAdapter extends BaseAdapter{
		public int getCount(){
			// Returns 0 before any search has filled mResultGoods.
			return mResultGoods == null ? 0 : mResultGoods.size();
		}

		@Override
		public Object getItem(int position) {
			return mResultGoods.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null){
				convertView = LayoutInflater.from(ChooseGoodsActivity.this).inflate(R.layout.choose_goods_item, null);
				holder = new ViewHolder();
				holder.mSearchGoodsIv = (ImageView) convertView.findViewById(R.id.goods_pic);
				holder.mSearchGoodsName = (TextView) convertView.findViewById(R.id.goods_name);
				holder.mSearchGoodsPrice = (TextView) convertView.findViewById(R.id.goods_price);
				
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.mSearchGoodsIv.getLayoutParams();
				// The picture width is the screen width minus a third of it, using integer
				// division: 1080 gives 1080 − 360 = 720, and 1000 gives 1000 − 333 = 667.
				params.width = SystemUtil.getScreenWidth(ChooseGoodsActivity.this) - SystemUtil.getScreenWidth(ChooseGoodsActivity.this)/3;
				holder.mSearchGoodsIv.setLayoutParams(params);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}

			// Each result map supplies "pic" for the image, "name" and "i_price".
			ImageLoader.getInstance().displayImage(StringUtil.getPictureUrlPath(mResultGoods.get(position).get("pic")), holder.mSearchGoodsIv);
			holder.mSearchGoodsName.setText(mResultGoods.get(position).get("name"));
			holder.mSearchGoodsPrice.setText(mResultGoods.get(position).get("i_price"));
			return convertView;
		}
	}

	/**搜索*/
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The keyboard's search action takes the same path, with the same guards, as the search
		// button.
		if(actionId == EditorInfo.IME_ACTION_SEARCH){
			searchProduct();
		}
		// Returning false leaves the action unconsumed, so the default editor handling still runs.
		return false;
	}
}
