/*
 * Shows the signed-in user's own shares as a paged, pull-to-refresh list and lets them like,
 * delete or open each one, or publish a new picture or video. Pages come from "myshare/search"
 * through ShareDetailHttp, which replaces or appends rows in listData and then calls refreshUI;
 * MyShareListViewAdapter binds those rows through setView. Publishing goes from showDialog to
 * either the album or camera, then the crop screen, then ShareByPicturesOrVideo, or to the video
 * chooser. Upload progress lives in the static ReceiverConstants.percent and
 * UploadService.existUpload, which the handler, onResume, onClick and VideoOrPicReceiver all read
 * and reset. Both receivers are registered in onCreate and must be unregistered in onDestroy.
 */
package com.telberex.ishare.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telberex.ishare.common.R;
import com.telberex.ishare.model.ImageOptionsHelper;
import com.telberex.ishare.model.User;
import com.telberex.ishare.network.BaseHttpResponseHandler;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.service.UploadService;
import com.telberex.ishare.util.FileUtil;
import com.telberex.ishare.util.ReceiverConstants;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.ShowUtil;
import com.telberex.ishare.util.StringUtil;
import com.telberex.ishare.util.SystemUtil;
import com.telberex.ishare.view.RefreshListView;
import com.telberex.ishare.view.RefreshListView.RefreshListViewListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareDetail extends Activity implements OnClickListener, RefreshListViewListener {

	/**
	 * Sent as the "fragmentType" extra when opening a row's detail, and matched against the "type"
	 * extra that LikeReceiverRefresh receives.
	 */
	public static final String SHAREDETAIL_RECOMMEND = "share_detail_recommend";
	public static final String SHAREDETAIL_VIDEO = "share_detail_video";
	
	/**
	 * Tells ShareDetailHttp whether to replace or append listData, and tells refreshUI which
	 * RefreshListView indicator to stop.
	 */
	protected static final int REFRESH = 1;
	protected static final int LOAD_MORE = 2;
	
	/**
	 * Sent as the "tag" extra to ShareByPicturesOrVideo once a cropped picture is ready.
	 */
	public static final int PICTURE_TAG = 1234;
	public static final int VIDEO_TAG = 1235;
	
	/**
	 * One map per server item; rows are read through the keys type, picOrVideoId, cover,
	 * publisher, stream_time, content, like_count and user_like_it. The adapter reads this list
	 * directly, so every change here must be followed by notifyDataSetChanged or refreshUI.
	 */
	private List<HashMap<String,String>> listData = new ArrayList<HashMap<String,String>>();
	
	private ProgressBar mLoadProgressBar;
	private ImageView uploadUserPhoto;
	private Button btnLeft;
	private Button btnRight;
	private TextView title;
	private RefreshListView listViewContent;
	private MyShareListViewAdapter adapter;
	private Context context;
	/**
	 * The 1-based page number sent to the server; the page size is mPageCount and mTotalPage comes
	 * from the response's page_count.
	 */
	private int mCurrentPage = 1;
	private int mPageCount = 5;
	private int mTotalPage = 0;
	/**
	 * Row position refreshUI scrolls to after a load: 0 after a refresh, or the old list size
	 * before a load-more, so the first appended row comes into view.
	 */
	private int selectionNum = 0;
	
	/**
	 * Lets only the first ShareDetailHttp show the loading dialog; later loads rely on the list's
	 * own indicators.
	 */
	private boolean isFirst = true;
	private LinearLayout noContent;
	
	private VideoOrPicReceiver videoOrPicReceiver = new VideoOrPicReceiver();
	private LikeReceiverRefresh likeReceiverRefresh = new LikeReceiverRefresh();

	/**
	 * ABLUM_PHOTO (0) and TAKE_PHOTO (1) also match the item indexes of the chooser in
	 * showPicSelect.
	 */
	public final int ABLUM_PHOTO = 0;
	public final int TAKE_PHOTO = 1;
	public final int REQUEST_CROP = 2;
	private final int SELECT_VIDEO_REQUEST_CODE = 3;
	/**
	 * Holds the camera output URI made in tackPhoto or the URI picked from the album; it must stay
	 * set until onActivityResult hands it to startPhotoZoom.
	 */
	private Uri mPhotoUri = null;
	/**
	 * Directory prefix that startPhotoZoom joins with a timestamped name to get the crop output
	 * file.
	 */
	String tempFilePath = FileUtil.getOrderReturnPath();
	private ProgressBar progressBar;
	private RelativeLayout relativeLayoutPublish;
	
	/**
	 * Copies the shared percent into the progress bar. At 100 it hides the publish panel,
	 * broadcasts the stop-service action and clears percent and existUpload, so the next publish
	 * from onClick is not treated as still running.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The bar takes the static percent, not any value in the message; callers only send
			// empty messages as a signal to redraw.
			progressBar.setProgress(ReceiverConstants.percent);
			if (ReceiverConstants.percent == 100) {
				Log.i("zff", "--handleMessage---percent:"+ReceiverConstants.percent);
				relativeLayoutPublish.setVisibility(View.GONE);
				sendBroadcast(new Intent("com.telberex.share.stop.service"));
				ReceiverConstants.percent = 0;
				Log.i("zff", "--handleMessage---percent:"+ReceiverConstants.percent);
				UploadService.existUpload = false;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_share_detail);
		context = this;
		mLoadProgressBar = (ProgressBar) findViewById(R.id.center_progress);
		uploadUserPhoto = (ImageView) findViewById(R.id.iv_upload_userphoto);
		btnLeft = (Button) findViewById(R.id.btn_back_common);
		btnRight = (Button) findViewById(R.id.btn_rigth_common);
		title = (TextView) findViewById(R.id.tv_title);
		noContent = (LinearLayout) findViewById(R.id.ll_consult_no_content);
		title.setText("我的分享");
		title.setTextSize(20);
		btnRight.setBackgroundColor(Color.parseColor("#00ffffff"));
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setBackgroundResource(R.drawable.pub_btn_selector);

		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);

		progressBar = (ProgressBar) findViewById(R.id.pb_share);
		relativeLayoutPublish = (RelativeLayout) findViewById(R.id.rl_share_publish);
		listViewContent = (RefreshListView) findViewById(R.id.lv_myshare);
		adapter = new MyShareListViewAdapter();
		// The list reports pulls back to onRefresh and onLoadMore on this activity.
		listViewContent.setRefreshListViewListener(this);
        // Upload progress or failure arrives on "com.telberex.share.video.picture", and like changes
        // made on the detail screen arrive on "com.telberex.goods.likes".
        registerReceiver(videoOrPicReceiver, new IntentFilter("com.telberex.share.video.picture"));
        registerReceiver(likeReceiverRefresh, new IntentFilter("com.telberex.goods.likes"));
		// The first page is fetched through the load-more path.
		listViewContent.startLoadMore();//当一进入该界面时加载
		
	}
	
	private void loadData(int loadType) {
		// The current page number and the page size become path segments of the search URL;
		// loadType is handed to the handler so the response knows whether to replace or append.
		String url = StringUtil.getAPIUrlPath("myshare/search",String.valueOf(mCurrentPage),String.valueOf(mPageCount));
		IShareClient.get(url, new ShareDetailHttp(loadType));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the bar with whatever progress the upload reached while this screen was not in
		// front.
		handler.sendEmptyMessage(0);
		Log.i("zff", "-----onResume---percent:"+ReceiverConstants.percent);
		// The publish panel shows only while an upload is flagged as running.
		if (UploadService.existUpload) {
			relativeLayoutPublish.setVisibility(View.VISIBLE);
		}else{
			relativeLayoutPublish.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the two registerReceiver calls in onCreate.
		unregisterReceiver(videoOrPicReceiver);
		unregisterReceiver(likeReceiverRefresh);
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Redraws the progress bar when the activity is brought back with a new intent.
		handler.sendEmptyMessage(0);
		Log.i("zff", "--onNewIntent---percent:"+ReceiverConstants.percent);
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back_common) {
			finish();
		} else if (id == R.id.btn_rigth_common) {
			// While an upload is flagged, the publish menu opens only if
			// SystemUtil.canUploadVideoReference returns true; the running upload is then stopped
			// and the shared state cleared. Otherwise a toast appears and no menu is shown.
			if (UploadService.existUpload) {
				if (SystemUtil.canUploadVideoReference(this)) {//判断是否在上传
					showDialog();
					sendBroadcast(new Intent("com.telberex.share.stop.service"));
					ReceiverConstants.percent = 0;
					UploadService.existUpload = false;
				}else {
					ShowUtil.shortShow("正在上传中");
				}
			}else {
				showDialog();
			}
		}
	}
	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		// With an empty adapter the page number stays as it is, so the first page is requested;
		// otherwise it moves on one page, for example from 1 to 2 once five rows are shown.
		// Pull-to-refresh is turned off while the list is empty and turned back on by refreshUI
		// after a load-more.
		noContent.setVisibility(View.GONE);
		if (adapter.getCount() != 0) {
			mCurrentPage++;
		}else {
			listViewContent.setPullRefreshEnable(false);
		}
		selectionNum = listData.size();
		loadData(LOAD_MORE);
	}

	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		noContent.setVisibility(View.GONE);
		// A refresh always starts over at page 1 and scrolls back to the top.
		mCurrentPage = 1;
		selectionNum = 0;
		loadData(REFRESH);
	}


	/**
	 * Shows the user's head icon, sets the adapter again and scrolls to selectionNum, then stops
	 * the indicator that matches loadType. Load-more stays enabled only while pages remain: with
	 * mTotalPage 3, page 2 keeps it on and page 3 turns it off.
	 */
	public void refreshUI(int loadType) {
		String photoUrl = User.getInstance().getHeadIconUrl();
		ImageLoader.getInstance().displayImage(photoUrl, uploadUserPhoto, ImageOptionsHelper.mHeadImageOptions);//用户头像

		listViewContent.setAdapter(adapter);//主页面listview的适配器
		listViewContent.setSelection(selectionNum);
		if (loadType == REFRESH) {
			listViewContent.stopRefresh();
		} else {
			listViewContent.stopLoadMore();
			listViewContent.setPullRefreshEnable(true);
		}
		if(mTotalPage > mCurrentPage && mTotalPage != 0){
			listViewContent.setPullLoadEnable(true);
		}else{
			listViewContent.setPullLoadEnable(false);
		}
	}
	

	
	
	/**
	 * listview的item布局文件里控件
	 */
	class ViewHolder{
		
		public ImageView mMainListUserPhoto;//发布人的头像
		public TextView mMainListUsername;//发布人的姓名
		public TextView mMainListTime;//发布时间（前区与时间）
		public TextView mMainListTitle;//正文部分内容
		
		public RelativeLayout mMainListRelative_video;//视频图片整体控件
		public ImageView mMainListVideo1;//第一个视频缩略图
		public ImageView mMainListVideo2;//第二个视频缩略图
		public ImageView mMainListVideo3;//第三个视频缩略图
		public View mMainListVideo4;
		
		public ImageView mMainListGoodsPic;//商品图片
		public Button mMainListLike;//喜欢按钮
		public Button mMainListDetail;//查看详情
		public TextView mDelete;//删除
	}
	

	/**
	 * Binds one row. Views are recycled, so every visibility, text and listener is set again on
	 * each call rather than only on first inflation.
	 */
	public void setView(final ViewHolder viewHolder, final int position) {
		String coverPath = StringUtil.getPictureUrlPath(SaxJson.getNonNullValue(listData.get(position), "cover"));//封面图片
		ImageLoader.getInstance().displayImage(coverPath, viewHolder.mMainListGoodsPic, ImageOptionsHelper.mBigGoodsImageOptions);
		
		// The row map is captured so that the delete confirmation can find the row again by
		// identity.
		final String dataType = listData.get(position).get("type");
		final HashMap<String,String> item = listData.get(position);
		// Recommend rows hide the three video thumbnails and the divider view; video rows show
		// them.
		if (dataType.equals("recommend")) {
			viewHolder.mMainListVideo1.setVisibility(View.GONE);
			viewHolder.mMainListVideo2.setVisibility(View.GONE);
			viewHolder.mMainListVideo3.setVisibility(View.GONE);
			viewHolder.mMainListVideo4.setVisibility(View.GONE);
		}else if (dataType.equals("video")) {
			viewHolder.mMainListVideo1.setVisibility(View.VISIBLE);
			viewHolder.mMainListVideo2.setVisibility(View.VISIBLE);
			viewHolder.mMainListVideo3.setVisibility(View.VISIBLE);
			viewHolder.mMainListVideo4.setVisibility(View.VISIBLE);
		}
		
		viewHolder.mDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(ShareDetail.this)
				.setTitle("我的分享")
				.setMessage("确定是否删除此分享？")
				.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The index is looked up again at confirm time from the item bound to
						// this row.
						int index = listData.indexOf(item);
						// Rows may have moved since this listener was set, through deletions or a
						// refresh. -1 means the item has already left the list, and then no delete
						// request is sent.
						if (index != -1) {
							deleteMyShare(dataType, index);
						}
					}
				}).setNegativeButton("取消", null)
				.show();
			}
		});
		
		// The publisher is a nested JSON string that is parsed on each bind to get the head icon
		// path and nickname.
		String publisher = listData.get(position).get("publisher");//发表类
		HashMap<String,String> hashMap = SaxJson.getMap4JsonObject(publisher);
		String userHeadPath = StringUtil.getPictureUrlPath(SaxJson.getNonNullValue(hashMap, "user_head"));//头像url
		ImageLoader.getInstance().displayImage(userHeadPath, viewHolder.mMainListUserPhoto, ImageOptionsHelper.mHeadImageOptions);
		
		viewHolder.mMainListUsername.setText(SaxJson.getNonNullValue(hashMap, "nickname"));//发布人的用户昵称
		viewHolder.mMainListTime.setText(listData.get(position).get("stream_time"));//前端与日期时间
		viewHolder.mMainListTitle.setText(listData.get(position).get("content"));//正文内容
		
		viewHolder.mMainListLike.setText(listData.get(position).get("like_count")+"喜欢");//商品图片上的按钮喜欢
		// Boolean.parseBoolean gives false for null or any text other than "true", so the like
		// button shows as not selected when the flag is missing.
		boolean isLike = Boolean.parseBoolean(listData.get(position).get(
				"user_like_it"));
		if (isLike) {
			viewHolder.mMainListLike.setSelected(true);
		} else {
			viewHolder.mMainListLike.setSelected(false);
		}

		// Uses the position captured at bind time; the like URL is chosen by the row's type, and
		// for any other type it stays null.
		viewHolder.mMainListLike.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = null;
				String type = listData.get(position).get("type");
				String picOrVideoId = listData.get(position).get("picOrVideoId");//单个商品推荐或扫视频的id
				if (type.equals("recommend")) {
					url = StringUtil.getAPIUrlPath("recommend/like", picOrVideoId);//单个商品推荐
				}else if (type.equals("video")) {
					url = StringUtil.getAPIUrlPath("video/like", picOrVideoId);//视频推荐
				}
				refreshLike(url, position);//刷新喜欢点赞 请求的URL
				
			}
		});

		viewHolder.mMainListDetail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toSingleGoodsVideoActivity(position);

			}
		});
		
		viewHolder.mMainListRelative_video.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toSingleGoodsVideoActivity(position);
			}
		});
	}
	

	/**
	 * 删除我的图片
	 * @param dataType
	 * @param position
	 */
	public void deleteMyShare(String dataType,final int position) {
		// The spinner is hidden again in both onFinish and onFailure.
		mLoadProgressBar.setVisibility(View.VISIBLE);
		String url = null;
		// The row is captured before the request so that a successful response removes this exact
		// map, even if indices have shifted in the meantime.
		final HashMap<String,String> item = listData.get(position);
		String id = listData.get(position).get("picOrVideoId");//单个商品推荐或视频推荐的id
		if (dataType.equals("recommend")) {
			url = StringUtil.getAPIUrlPath("recommend/del", id);//删除单个商品推荐
		}else if (dataType.equals("video")) {
			url = StringUtil.getAPIUrlPath("video/del", id);//删除视频推荐
		}
		IShareClient.get(url, new AsyncHttpResponseHandler(){
			
			@Override
			public void onFinish() {
				super.onFinish();
				mLoadProgressBar.setVisibility(View.GONE);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String backString = SaxJson.parseSaxConnectFirst(new String(responseBody));
				HashMap<String, String> map = SaxJson.getMap4JsonObject(backString);
				// The row is removed only when the response's "del" value is "success"; any other
				// reply leaves the list unchanged.
				if (SaxJson.getNonNullValue(map, "del").equals("success")) {
					listData.remove(item);
					adapter.notifyDataSetChanged();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				mLoadProgressBar.setVisibility(View.GONE);
			}
		});
	}
	
	
	/**
	 * Opens the detail screen with the row's type turned into a SHAREDETAIL_* constant and its
	 * picOrVideoId as "id".
	 */
	public void toSingleGoodsVideoActivity(int position) {
		Intent intent = new Intent(this,SingleGoodsVideoActivity.class);
		String type = listData.get(position).get("type");
		if (type.equals("recommend")) {
			intent.putExtra("fragmentType", SHAREDETAIL_RECOMMEND);
		}else if (type.equals("video")) {
			intent.putExtra("fragmentType", SHAREDETAIL_VIDEO);
		}
		intent.putExtra("id", listData.get(position).get("picOrVideoId"));
		startActivity(intent);
	}
	

	/**
	 * Requests a like URL and writes the returned user_like_it and like_count into the row at
	 * position, then shows the server's msg. A missing key throws JSONException, which is caught;
	 * user_like_it is written before like_count, so a row can end up half updated.
	 */
	public void refreshLike(String url,final int position) {
		IShareClient.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after both success and failure, so the row always redraws, with the old
				// values if nothing changed.
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				JSONObject jsonObject = null;
				try {
					String backString = SaxJson.parseSaxConnectFirst(new String(responseBody));
					if (backString != null) {
						jsonObject = new JSONObject(backString);
						listData.get(position).put("user_like_it",jsonObject.getString("user_like_it"));
						listData.get(position).put("like_count",jsonObject.getString("like_count"));
						ShowUtil.shortShow(jsonObject.getString("msg"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {}
		});
	}
	
	/**
	 * Reads listData directly and uses the row position as the item id; all binding is done in
	 * setView.
	 */
	class MyShareListViewAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new view is inflated only when the list has nothing to recycle; the holder is
			// stored as the view's tag so later calls can skip the findViewById lookups.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(ShareDetail.this).inflate(R.layout.share_content_item, null);
				
				viewHolder.mMainListTime = (TextView) convertView.findViewById(R.id.tv_share_time);//发布时间
				viewHolder.mMainListTitle = (TextView) convertView.findViewById(R.id.list_fragment_title);//正文部分内容
				viewHolder.mMainListUserPhoto = (ImageView) convertView.findViewById(R.id.iv_userphoto);//发布人的头像
				viewHolder.mMainListUsername = (TextView) convertView.findViewById(R.id.tv_username);//发布人的姓名

				viewHolder.mDelete = (TextView) convertView.findViewById(R.id.tv_del);//删除
				
				viewHolder.mMainListRelative_video = (RelativeLayout) convertView.findViewById(R.id.fragment_item_video);//视频图片整体控件
				viewHolder.mMainListGoodsPic = (ImageView) convertView.findViewById(R.id.iv_goods_pic);//商品图片
				
				viewHolder.mMainListVideo1 = (ImageView) convertView.findViewById(R.id.iv_video_1);//第一个视频
				viewHolder.mMainListVideo2 = (ImageView) convertView.findViewById(R.id.iv_video_2);//第二个视频
				viewHolder.mMainListVideo3 = (ImageView) convertView.findViewById(R.id.iv_video_3);//第三个视频
				viewHolder.mMainListVideo4 = (View) convertView.findViewById(R.id.view_video_4);//视频图片中间
				
				viewHolder.mMainListLike = (Button) convertView.findViewById(R.id.btn_fragment_like);//喜欢
				viewHolder.mMainListDetail = (Button) convertView.findViewById(R.id.btn_fragment_goods_detail);//查看详情按钮
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			setView(viewHolder, position);
			return convertView;
		}
	}

	public class VideoOrPicReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if (intent.getAction().equals("com.telberex.share.video.picture")) {
					String tag = intent.getStringExtra("tag");
					String fail = intent.getStringExtra("fail");
					if (fail != null && fail.equals("fail")) {
						relativeLayoutPublish.setVisibility(View.GONE);
						ReceiverConstants.percent = 0;
					}else {
						if (tag != null && tag.equals("video")) {
							int mPercent = intent.getIntExtra("percent", 0);
							ShowUtil.showsSpecialToast("分享进度："+mPercent+"%", 500);
						}
						handler.sendEmptyMessage(0);
					}
				}
			}
		}
	}
	//前一个广播页面查看详情后刷新
	class LikeReceiverRefresh extends BroadcastReceiver{
		/**
		 * Looks for the row whose picOrVideoId equals the broadcast id and requests that row's
		 * like URL through refreshLike, so the row takes the state the server returns. The whole
		 * list is scanned and the last match wins. Nothing is sent when type or id is empty, when
		 * type is neither SHAREDETAIL constant, or when no row matches.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if (intent.getAction().equals("com.telberex.goods.likes")) {
					String type = intent.getStringExtra("type");
					String id = intent.getStringExtra("id");
					String url = null;
					int position = -1;
					if (type != null && !type.equals("") && id != null && !id.equals("")) {
						if (type.equals(SHAREDETAIL_RECOMMEND)) {
							for(int i=0;i<listData.size();i++){
								if (listData.get(i).get("picOrVideoId").equals(id)) {
									position = i;
									url = StringUtil.getAPIUrlPath("recommend/like", id);//单个商品推荐								
								}
							}
						}else if (type.equals(SHAREDETAIL_VIDEO)) {
							for(int i=0;i<listData.size();i++){
								if (listData.get(i).get("picOrVideoId").equals(id)) {
									position = i;
									url = StringUtil.getAPIUrlPath("video/like", id);//视频推荐								
								}
							}
						}
						if (url != null && position != -1) {
							refreshLike(url, position);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Builds a full-width bottom menu: y is set to the display height and the width to
	 * FILL_PARENT, and touching outside the menu closes it. Each of its two options dismisses it
	 * after starting its own flow.
	 */
	private void showDialog() {
		View view = getLayoutInflater().inflate(R.layout.share_dialog, null);

		final Dialog popDialog = new Dialog(context, R.style.transparentFrameWindowStyle);
		popDialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));//内容，布局
		Window window = popDialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.FILL_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		popDialog.onWindowAttributesChanged(wl);
		popDialog.setCanceledOnTouchOutside(true);
		popDialog.show();

		LinearLayout btn_pic=(LinearLayout) view.findViewById(R.id.ll_share_dialog_pic);
		LinearLayout btn_video=(LinearLayout) view.findViewById(R.id.ll_share_dialog_video);
		btn_pic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPicSelect();
				popDialog.dismiss();
			}
		});
		btn_video.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, YkUploadVideoChooserActivity.class);
				intent.putExtra("fromShareDetail","fromShareDetail");
				// When the video chooser comes back with RESULT_OK, onActivityResult finishes this
				// activity.
				startActivityForResult(intent, SELECT_VIDEO_REQUEST_CODE);
				popDialog.dismiss();
			}
		});
	}
	
	public void showPicSelect() {
		// Item 0 is the album and any other item is the camera, matching the check against
		// ABLUM_PHOTO below.
		CharSequence[] items = { getString(R.string.photo_ablum),getString(R.string.take_picture) };
		AlertDialog dlg = new AlertDialog.Builder(context).setTitle(getString(R.string.choose_picture)).setItems(items, 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) { 
						if (item == ABLUM_PHOTO) {
							pickPhoto();
						} else {
							tackPhoto();
						}

					}
				}).create();
		dlg.show();
	}

	public void pickPhoto() {
		Intent i = new Intent(Intent.ACTION_PICK, null);
		i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
		startActivityForResult(i, ABLUM_PHOTO); 
	}

	public void tackPhoto() {
		Intent i = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		ContentValues values = new ContentValues();
		// An empty MediaStore row gives the camera a URI to write the full-size photo to; it is
		// kept in mPhotoUri for when the result comes back.
		mPhotoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		i.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
		startActivityForResult(i,TAKE_PHOTO);

	}
	private String mPicPath;
	/**
	 * Asks the system crop screen for a square cut (10:10) scaled to 800x800 and written as JPEG
	 * to mPicPath instead of being returned as data. The REQUEST_CROP branch of onActivityResult
	 * forwards that same path.
	 */
	public void startPhotoZoom(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 10);
		intent.putExtra("aspectY", 10);
		intent.putExtra("outputX", 800);
		intent.putExtra("outputY", 800);
		intent.putExtra("scale", true);

		//使用mPhotoUri，则原图中截图的是大图片；使用return-data，则原图中截图的是小图片
		mPicPath = tempFilePath + getPhotoFileName();
		intent.putExtra("output", Uri.fromFile(new File(mPicPath)));
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat",Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, REQUEST_CROP);

	}
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// Gives names of the form IMG_yyyyMMdd_HHmmss.jpg; two crops made within the same second
		// get the same file name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, such as a cancel, are ignored for all four request codes.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == ABLUM_PHOTO) {
				if (data == null) {
					ShowUtil.longShow(getString(R.string.pick_pic_error));
				} else {
					// A null intent or a null data URI from the album both end in the same error
					// toast instead of starting the crop.
					mPhotoUri = data.getData();
					Log.i("zff", "mPhotoUri："+mPhotoUri);
					if (mPhotoUri == null) {
						ShowUtil.longShow(getString(R.string.pick_pic_error));
					} else {
						startPhotoZoom(mPhotoUri);
					}
				}
			} else if (requestCode == TAKE_PHOTO) {
				// The camera writes into the URI created in tackPhoto, so the result intent is not
				// read here.
				startPhotoZoom(mPhotoUri);
			} else if (requestCode == REQUEST_CROP) {
				Intent intent = new Intent(context, ShareByPicturesOrVideo.class);
				intent.putExtra("picPath", mPicPath);
				intent.putExtra("tag", PICTURE_TAG);
				intent.putExtra("fromShareDetail", "tag_fromShareDetail");
				startActivity(intent);
			}else if (requestCode == SELECT_VIDEO_REQUEST_CODE) {
				finish();
				return;
			}

		}


	}
	
	/**
	 * Handles one page response. The loadType given to the constructor decides replace or append,
	 * and loaded records whether a load-more actually added data.
	 */
	public class ShareDetailHttp extends BaseHttpResponseHandler{
		private int loadType;
		private boolean loaded = false;
		public ShareDetailHttp(int loadType){
			if (isFirst) {
				isFirst = false;
				super.showHttpLoadDialog(ShareDetail.this);
			}else {
				super.hideHttpLoadDialog();
			}
			this.loadType = loadType;
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String backString = SaxJson.parseSaxConnectFirst(new String(responseBody));
			if (backString != null) {
				// page_count sets mTotalPage, which refreshUI uses to enable load-more and which
				// shows the empty view when it is 0.
				mTotalPage = Integer.parseInt(SaxJson.getMap4JsonObject(backString).get("page_count"));
				List<HashMap<String,String>> newData = SaxJson.getListMapByJSON(backString, "items");
				if (mTotalPage == 0) {
					noContent.setVisibility(View.VISIBLE);
				}else {
					noContent.setVisibility(View.INVISIBLE);
				}
				if (loadType == REFRESH) {//刷新
					if (listData.size() != 0 && newData.size() != 0) {
						// When the newest row's content matches the first row already shown, the
						// user is told the data is already up to date; the list is replaced either
						// way.
						if (listData.get(0).get("content").equals(newData.get(0).get("content"))) {
							ShowUtil.shortShow("已经是最新数据了");
						}
					}
					listData.clear();
					listData.addAll(newData);
				}else if (loadType == LOAD_MORE) {
					listData.addAll(newData);
					loaded = true;

				}
			}
		} 

		@Override
		public void onFinish() {
			// A load-more that never reached the append step gives back its page increment. For
			// example, a failed request for page 3 returns mCurrentPage to 2, so the next pull
			// asks for page 3 again. Page 1 is never decremented.
			if (loadType == LOAD_MORE && !loaded && mCurrentPage > 1) {
				mCurrentPage--;
			}
			// refreshUI runs after every response, success or not, so the list's indicators are
			// always stopped.
			refreshUI(loadType);
			super.onFinish();
		}
	}
}
