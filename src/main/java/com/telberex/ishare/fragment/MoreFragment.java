/*
 * Builds and keeps the user-center page: one inflated view with a profile header, count buttons,
 * three menu lists and a recommended-app list. onCreateView inflates the layout only the first
 * time or when MainActivity.mMoreLogin is set, then initViews binds the widgets and setInfoData
 * requests the profile; onResume refreshes the cart badge and repeats that request.
 * MoreResponseHander parses the answer into the count fields and the shared User singleton, then
 * refreshUI rebuilds the adapters, sizes the list borders and fills the header. For an online user
 * refreshUI also fetches system messages to show or hide a marker on the second list. Header
 * clicks and list rows open other activities, and onActivityResult handles two request codes.
 */
package com.telberex.ishare.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telberex.ishare.Activity.AboutIshareActivity;
import com.telberex.ishare.Activity.AddFriendActivity;
import com.telberex.ishare.Activity.AddressManagerActivity;
import com.telberex.ishare.Activity.FCFActivity;
import com.telberex.ishare.Activity.BaseActivity;
import com.telberex.ishare.Activity.LikeActivity;
import com.telberex.ishare.Activity.MainActivity;
import com.telberex.ishare.Activity.ModifyProfileActivity;
import com.telberex.ishare.Activity.NotifyCenterActivity;
import com.telberex.ishare.Activity.OrderInfoActivity;
import com.telberex.ishare.Activity.OrderReturnActivity;
import com.telberex.ishare.Activity.SettingActivity;
import com.telberex.ishare.Activity.ShareDetail;
import com.telberex.ishare.Activity.UserIPointActivity;
import com.telberex.ishare.Activity.UserShareActivity;
import com.telberex.ishare.adapter.MoreListAdapter;
import com.telberex.ishare.adapter.RecommendAppAdapter;
import com.telberex.ishare.common.R;
import com.telberex.ishare.db.DaoFactory;
import com.telberex.ishare.model.ImageOptionsHelper;
import com.telberex.ishare.model.MyApplication;
import com.telberex.ishare.model.SexState;
import com.telberex.ishare.model.User;
import com.telberex.ishare.model.UserState;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.util.PreferencesUtil;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.StringUtil;
import com.telberex.ishare.view.BadgeView;
import com.telberex.ishare.view.ViewGroupForListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * Serves as the click listener for the header buttons and for all four lists; onItemClick tells
 * the lists apart by the adapter instance handed back.
 */
public class MoreFragment extends Fragment implements 
		View.OnClickListener, ViewGroupForListView.OnItemClickListener{

	//用户修改头像请求码
	public static final int MODIFY_AVATAR = 0;
	//用户登出请求码
	public static final int LOGOUT = 1;
	
	/**
	 * btnRigth anchors the cart badge; btnRigthSecond is made invisible in initViews yet still
	 * gets this fragment as its click listener.
	 */
	private Button btnLeft, btnRigth, btnRigthSecond;
	private TextView tvTitle;
	
	/**
	 * Lives as long as the current mMoreView; while it is null, initCartButton builds a new one on
	 * the right title button.
	 */
	private BadgeView mBadgeView;
	/**
	 * Reassigned from getActivity() each time the layout is inflated.
	 */
	private FragmentActivity context;
	
	/**
	 * Label and number pairs for the header; refreshUI sets both halves of each pair.
	 */
	private TextView mIpoint, mIpointNum, mFollow, mFollowNum, mFans, mFansNum, mFrient, mFrientNum;
	/**
	 * Side borders of the first, second and recommended list groups; setLeftAndRightBorder
	 * stretches each to its list's height. The third list has none.
	 */
	private ImageView mFirstLeftBorderView = null, mFirstRightBorderView = null, mSecondLeftBorderView = null,
			mSecondRightBorderView = null, mRecAppLeftBorderView = null, mRecAppRightBorderView = null;
	//整个更多页面View
	private View mMoreView = null;
	/**
	 * Made visible in MoreResponseHander.onFinish once a profile request has ended.
	 */
	private ScrollView mMoreScrollView = null;
	
	//用户头像ImageView
	private ImageView mHeadIconIv = null;
	//用户昵称TextView
	private TextView mNickNameTv = null;
	//用户帐号TextView
	private TextView mUserNameTv = null;
	//用户好友按钮
	private LinearLayout mUserFriendBtn = null;
	//用户关注按钮
	private LinearLayout mUserFollowBtn = null;
	//用户粉丝按钮
	private LinearLayout mUserFansBtn = null;
	//用户积分按钮
	private LinearLayout mUserIPointBtn = null;
	
	//Loading动画
	private ProgressBar mCenterProgress = null;
	
	//用户中心的第一分组ListView
	private ViewGroupForListView mUserFirstListView = null;
	//用户中心的第二分组ListView
	private ViewGroupForListView mUserSecondListView = null;
	//用户中心的第三分组ListView
	private ViewGroupForListView mUserThirdListView = null;
	//第一分组的ListView对应的Adapter
	private MoreListAdapter mFirstMoreAdapter = null;
	//第二分组的ListView对应的Adapter
	private MoreListAdapter mSecondMoreAdapter = null;
	//第三分组的ListView对应的Adapter
	private MoreListAdapter mThirdMoreAdapter = null;
	
	//推荐应用的ListView
	private ViewGroupForListView mRecommendAppListView = null;
	//推荐应用对应的Adapter
	private RecommendAppAdapter mRecommendAppAdapter = null;
	//推荐应用信息的数组
	private List<HashMap<String, String>> mAppInfo = null;
	//用户的好友数量
	private int mFriendCount = 0;
	//用户的关注数量
	private int mConcernCount = 0;
	//用户的粉丝数量
	private int mFansCount = 0;
	//用户的积分数量
	private int mIPointCount = 0;
	/**
	 * Filled from the profile's message_count field.
	 */
	private int mShareCount = 0;
	/**
	 * Rebuilt from each non-empty system-message response; processLoadData scans it for unread
	 * entries.
	 */
	private List<HashMap<String, String>> mNotifyInfoList = null;
	
	/**
	 * Clickable area over the avatar; its click opens profile editing for a result.
	 */
	private RelativeLayout user_head_icon_Substitute = null;
	/**
	 * Icon i belongs to row i of the first list, whose positions 0 to 3 onItemClick maps to the
	 * address, order, return and share screens. The bitmaps are decoded through the application
	 * context when the fragment object is built, so they exist before any activity is attached.
	 */
	private Bitmap[] mFirstMoreListBitmap = new Bitmap[] {
			BitmapFactory.decodeResource(MyApplication.getContext().getResources(), R.drawable.more_goodsaddress),
			BitmapFactory.decodeResource(MyApplication.getContext().getResources(), R.drawable.more_myorder),
			BitmapFactory.decodeResource(MyApplication.getContext().getResources(), R.drawable.more_changegoodsmanager),
			BitmapFactory.decodeResource(MyApplication.getContext().getResources(), R.drawable.share)
	};
	/**
	 * Icons for the second list in row order, matching onItemClick positions 0 to 2.
	 */
	private Bitmap[] mSecondMoreListBitmap = new Bitmap[] {
			BitmapFactory.decodeResource(MyApplication.getContext().getResources(), R.drawable.more_center),
			BitmapFactory.decodeResource(MyApplication.getContext().getResources(), R.drawable.more_setup),
			BitmapFactory.decodeResource(MyApplication.getContext().getResources(), R.drawable.more_friends)
	};
	/**
	 * Icons for the third list; only its row 0 has a click action.
	 */
	private Bitmap[] mThirMoreListBitmap = new Bitmap[] {
			BitmapFactory.decodeResource(MyApplication.getContext().getResources(), R.drawable.more_declare),
			BitmapFactory.decodeResource(MyApplication.getContext().getResources(), R.drawable.more_application)
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("king", "生命周期--：onCreate");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i("king", "生命周期--：onCreateView");
		// The view is cached across onCreateView calls so the page keeps its widgets and data when
		// the fragment is shown again. It is rebuilt only the first time or after
		// MainActivity.mMoreLogin was set, and the flag is cleared so one set causes one rebuild.
		if(mMoreView == null || MainActivity.mMoreLogin) {
			MainActivity.mMoreLogin = false;
			mMoreView = inflater.inflate(R.layout.more, container, false);
			context = getActivity();
			// The new view's cart button gets its own badge in initCartButton.
			mBadgeView = null;
			initViews();
			// Together with the call in onResume, a fresh inflate sends two profile requests.
			setInfoData();
		}
		// A cached view may still sit in the container of an earlier onCreateView call; it has to
		// be detached first, because the framework refuses to add a view that already has a
		// parent.
		ViewGroup parent = (ViewGroup) mMoreView.getParent();
        if (parent != null) {  
        	parent.removeView(mMoreView);  
        } 
		return mMoreView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// initCartButton needs btnRigth, which initViews has bound in onCreateView before onResume
		// runs.
		initCartButton();
		Log.i("king", "生命周期--：onResume");
		// mUserIPointBtn is non-null only after initViews, so this guard means the views are
		// bound. The header shows the points held in User, not mIPointCount.
		if(mUserIPointBtn != null) {
			mIpoint.setText(getString(R.string.money));
			mIpointNum.setText(String.valueOf(User.getInstance().getIPoint()));
		}
		// Each resume asks for the profile again, so counts changed on other screens appear on
		// return.
		setInfoData();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("king", "生命周期--：onDestroy");
	}
	
	/*
	 * 判断是否有通知信息
	 */
	public void checkNoitfy(){
		prepareLoadData();
	}
	
	/**
	 * Asks for system messages, passing 1 and 20 as the extra path parts of the URL.
	 */
	public void prepareLoadData(){
		String url = StringUtil.getUrlPath("sys/get_all_sys_msg", "" + 1, "" + 20);
		IShareClient.get(url, new  AsyncHttpResponseHandler() {
			// The body is held in the handler's own field and passed on from onFinish, so a failed
			// request hands processLoadData an empty string.
			String content = "";
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				content = new String(responseBody);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
			
			@Override
			public void onFinish() {
				// onFinish follows both success and failure, so processLoadData runs once per
				// request.
				processLoadData(content);
			}
		});
	}
	public void processLoadData(String content){
		HashMap<String, String> map = SaxJson.getMap4JsonObject(content);
		if(map == null || map.isEmpty()){
			return ;
		}
		// Only a response whose type is "1" is examined; a total_count of 0 leaves the marker as
		// it was, and any other type does nothing.
		if(map.get("type").equals("1")){
			int mTotalCount = Integer.parseInt(map.get("total_count"));
			if(mTotalCount == 0){
				return ;
			}
			mNotifyInfoList = new ArrayList<HashMap<String, String>>();
			mNotifyInfoList.addAll(SaxJson.getListMap4JsonArray(map.get("content"), null));
			// mSecondMoreAdapter exists here because refreshUI creates it before calling
			// checkNoitfy. The loop stops at the first message whose is_read is "0" and shows the
			// marker; each read message before it hides the marker. Example: is_read values 1, 1,
			// 0 give two hides, then a show and the return, so the marker ends hidden only when
			// every listed message is read.
			for (int i = 0; i < mNotifyInfoList.size(); i++) {
				HashMap<String, String> hash = new HashMap<String, String>();
				hash = mNotifyInfoList.get(i);
				Log.i("king", "hash:" + hash.toString());
				if(hash.get("is_read").equals("0")){
					mSecondMoreAdapter.setvisible();
					return;
				}else{
					mSecondMoreAdapter.setInvisible();
				}
			}
		}else{
			if(map.containsKey("pic")){
				
			}
		}
	}
	
	/**
	 * Requires mMoreView to be inflated. The four list groups share child ids, so each list and
	 * its borders are looked up inside their own container view.
	 */
	public void initViews() {
		
		btnLeft = (Button) mMoreView.findViewById(R.id.btn_back_common);
		btnRigth = (Button) mMoreView.findViewById(R.id.btn_rigth_common);
		btnRigthSecond = (Button) mMoreView.findViewById(R.id.btn_rigth_common_second);
		btnRigthSecond.setVisibility(View.INVISIBLE);
		btnRigthSecond.setOnClickListener(this);
		
		btnLeft.setOnClickListener(this);
		btnRigth.setOnClickListener(this);
		
		// A fresh empty list per inflate; loadAppInfo fills it only while it is non-null, so it
		// must exist before the first profile response arrives.
		mAppInfo = new ArrayList<HashMap<String, String>>();
		
		mMoreScrollView = (ScrollView) mMoreView.findViewById(R.id.more_scrollview);
		
		//用户头像
		user_head_icon_Substitute = (RelativeLayout) mMoreView.findViewById(R.id.user_head_icon_Substitute);
		user_head_icon_Substitute.setOnClickListener(this);
		//用户昵称
		mNickNameTv = (TextView) mMoreView.findViewById(R.id.user_nickname);
		//用户帐号
		mUserNameTv = (TextView) mMoreView.findViewById(R.id.user_username);
		//用户头像
		mHeadIconIv = (ImageView) mMoreView.findViewById(R.id.user_head_icon);
		mHeadIconIv.setOnClickListener(this);
		//好友按钮
		mUserFriendBtn = (LinearLayout) mMoreView.findViewById(R.id.user_frient_btn);
		mUserFriendBtn.setOnClickListener(this);
		//关注按钮
		mUserFollowBtn = (LinearLayout) mMoreView.findViewById(R.id.user_follow_btn);
		mUserFollowBtn.setOnClickListener(this);
		//粉丝按钮
		mUserFansBtn = (LinearLayout) mMoreView.findViewById(R.id.user_fans_btn);
		mUserFansBtn.setOnClickListener(this);
		//积分按钮
		mUserIPointBtn = (LinearLayout) mMoreView.findViewById(R.id.user_i_point_btn);
		mUserIPointBtn.setOnClickListener(this);
		//Loading加载动画
		mCenterProgress = (ProgressBar) mMoreView.findViewById(R.id.center_progress);
		
		//第一分组ListView
		View userFirstListLayout = mMoreView.findViewById(R.id.user_first_list);
		mUserFirstListView = (ViewGroupForListView) userFirstListLayout.findViewById(R.id.constant_list);
		mUserFirstListView.setOnItemClickListener(this);
		mFirstLeftBorderView = (ImageView) userFirstListLayout.findViewById(R.id.more_list_left_border);
		mFirstRightBorderView = (ImageView) userFirstListLayout.findViewById(R.id.more_list_right_border);
		//个人中心ListView
		View userSecondListLayout = mMoreView.findViewById(R.id.user_second_list);
		mUserSecondListView = (ViewGroupForListView) userSecondListLayout.findViewById(R.id.constant_list);
		mUserSecondListView.setOnItemClickListener(this);
		mSecondLeftBorderView = (ImageView) userSecondListLayout.findViewById(R.id.more_list_left_border);
		mSecondRightBorderView = (ImageView) userSecondListLayout.findViewById(R.id.more_list_right_border);
		
		View userThirdListLayout = mMoreView.findViewById(R.id.user_third_list);
		mUserThirdListView = (ViewGroupForListView) userThirdListLayout.findViewById(R.id.constant_list);
		// No border views are fetched for the third list, so setLeftAndRightBorder leaves it out.
		mUserThirdListView.setOnItemClickListener(this);
		
		View userRecommendListLayout = mMoreView.findViewById(R.id.recommend_app_list);
		mRecommendAppListView = (ViewGroupForListView) userRecommendListLayout.findViewById(R.id.constant_list);
		mRecommendAppListView.setOnItemClickListener(this);
		mRecAppLeftBorderView = (ImageView) userRecommendListLayout.findViewById(R.id.more_list_left_border);
		mRecAppRightBorderView = (ImageView) userRecommendListLayout.findViewById(R.id.more_list_right_border);
		//积分显示(赚钱 )
		mIpoint = (TextView) mMoreView.findViewById(R.id.user_i_point);
		mIpointNum = (TextView) mMoreView.findViewById(R.id.user_i_point_num);
		//关注
		mFollow = (TextView) mMoreView.findViewById(R.id.user_follow);
		mFollowNum = (TextView) mMoreView.findViewById(R.id.user_follow_num);
		//粉丝
		mFans = (TextView) mMoreView.findViewById(R.id.user_fans);
		mFansNum = (TextView) mMoreView.findViewById(R.id.user_fans_num);
		//好友
		mFrient = (TextView) mMoreView.findViewById(R.id.user_frient);
		mFrientNum = (TextView) mMoreView.findViewById(R.id.user_frient_num);
	}
	
	/**
	 * Shows the spinner and requests the profile; refreshUI hides it when the request ends, unless
	 * MainActivity.isBackAll is set at that moment.
	 */
	public void setInfoData() {
		
		mCenterProgress.setVisibility(View.VISIBLE);
		String url = StringUtil.getUrlPath("profile/set_profile_info_v3_0");
		IShareClient.get(url, new MoreResponseHander());
	}

	/**
	 * For an offline user the cart count is read from the local database and written into User
	 * first, so both badge branches read the count from User.
	 */
	public void initCartButton(){
		if (User.getInstance().getState() == UserState.USER_OFF_LINE) {
			int count = DaoFactory.getCartGoodsDao().getGoodsCount();
			User.getInstance().setCartCount(count);
		}
		// The badge is created once per view and anchored to the right title button, so initViews
		// must have run first. It is then hidden whenever the count is 0, even right after show().
		if (mBadgeView == null) {
			mBadgeView = new BadgeView(getActivity(), btnRigth);
			mBadgeView.setText(String.valueOf(User.getInstance().getCartCount()));
			mBadgeView.setTextSize(getResources().getDimension(R.dimen.badge_view_textsize));
			mBadgeView.setBadgeMargin(getResources().getInteger(R.integer.badgeViewMargin));
			mBadgeView.show();
		} else {
			mBadgeView.setText(String.valueOf(User.getInstance().getCartCount()));
			mBadgeView.show();
		}
		if (User.getInstance().getCartCount() == 0) {
			mBadgeView.hide();
		}
	}
	
	/**
	 * These lifecycle overrides call super and then log under the "king" tag; they change no
	 * behavior.
	 */
	@Override
	public void onPause() {
		super.onPause();
		Log.i("king", "生命周期--：onPause");
	}
	@Override
	public void onStop() {
		super.onStop();
		Log.i("king", "生命周期--：onStop");
	}
	@Override
	public void onStart() {
		super.onStart();
		Log.i("king", "生命周期--：onStart");
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.i("king", "生命周期--：onAttach");
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.i("king", "生命周期--：onDestroyView");
	}
	@Override
	public void onDetach() {
		super.onDetach();
		Log.i("king", "生命周期--：onDetach");
	}
	
	/**
	 * 处理Json数据，获得个人资料和推荐应用信息
	 * @param json
	 */
	public void processProfileInfo(String json) {

		// Logs the whole raw profile response.
		Log.i("king", "login:  " + json);
		HashMap<String, String> profileMap = SaxJson.getMap4JsonObject(json);
		
		// An unparsable or empty response leaves the previous counts and User untouched, while
		// refreshUI still runs from onFinish and shows those older values.
		if(profileMap == null || profileMap.isEmpty()) {
			
			return ;
		}
		// loadAppInfo does not read the map; it only resets the fixed app list.
		loadUserProfile(profileMap);
		loadAppInfo(profileMap);
	}
	
	/**
	 * 将Map信息用户信息
	 * @param profileMap
	 */
	public void loadUserProfile(HashMap<String, String> profileMap) {
		
		// Each named key must be present with a number: a missing key yields null and
		// Integer.parseInt throws NumberFormatException. like_count fills mFriendCount, which
		// refreshUI shows under the like label.
		mFriendCount = Integer.parseInt(profileMap.get("like_count"));
		mConcernCount = Integer.parseInt(profileMap.get("concern_count"));
		mFansCount = Integer.parseInt(profileMap.get("be_concern_count"));
		mShareCount = Integer.parseInt(profileMap.get("message_count"));
		mIPointCount = Integer.parseInt(profileMap.get("imoney_total"));
		
		// user_info is a nested JSON object parsed into its own map; its fields overwrite the User
		// singleton that refreshUI and the click handlers read back.
		HashMap<String, String> userInfo = SaxJson.getMap4JsonObject(profileMap.get("user_info"));
		User.getInstance().setId(Integer.parseInt(userInfo.get("id")));
		User.getInstance().setNickName(userInfo.get("nickname"));
		User.getInstance().setHeadIconUrl(StringUtil.getPictureUrlPath(userInfo.get("avatar")));
		User.getInstance().setSexState(SexState.getState(Integer.parseInt(userInfo.get("sex"))));
		User.getInstance().setUserName(userInfo.get("username"));
		User.getInstance().setBirthdayYear(userInfo.get("birthday_y"));
		User.getInstance().setBirthdayMonth(userInfo.get("birthday_m"));
		User.getInstance().setBirthdayDay(userInfo.get("birthday_d"));
		User.getInstance().setSignature(userInfo.get("signature"));
		
		// The push choice comes from local preferences, true by default, not from the server
		// response.
		boolean push = PreferencesUtil.getBoolean(getActivity(), "allow_push", true);
		User.getInstance().setAcceptPush(push);
	}
	
	/**
	 * 获得推荐应用信息
	 * @param profileMap
	 */
	public void loadAppInfo(HashMap<String, String> profileMap) {
		
		// Fills two fixed entries with name and intro keys, ignoring the response; their order
		// must match positions 0 and 1 in onItemClick's recommended-app branch.
		if(mAppInfo != null) {

			// Cleared first so repeated profile loads keep two entries instead of appending more.
			mAppInfo.clear();

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("name", "360手机市场");
			map.put("intro", "您手机上的软件管家");
			mAppInfo.add(map);

			map = new HashMap<String, String>();
			map.put("name", "豌豆荚");
			map.put("intro", "豌豆荚是安卓应用游戏资源最全的手机娱乐中心。");
			mAppInfo.add(map);
		}
	}
	
	public void refreshUI() {

		// While MainActivity.isBackAll is set nothing is refreshed, the spinner included.
		// Otherwise every call rebuilds all four adapters, and onItemClick compares against these
		// new instances by reference.
		if (MainActivity.isBackAll) {

		} else {

			mCenterProgress.setVisibility(View.INVISIBLE);
			
			mRecommendAppAdapter = new RecommendAppAdapter(getActivity(), mAppInfo);
			mRecommendAppListView.setAdapter(mRecommendAppAdapter);
			
			
			// The second adapter must exist before checkNoitfy below, whose response shows or
			// hides its marker.
			mSecondMoreAdapter = new MoreListAdapter(getActivity(), getResources()
					.getStringArray(R.array.more_second_list), mSecondMoreListBitmap);
			mUserSecondListView.setAdapter(mSecondMoreAdapter);
			
			mFirstMoreAdapter = new MoreListAdapter(getActivity(), getResources()
					.getStringArray(R.array.more_first_list), mFirstMoreListBitmap);
			mUserFirstListView.setAdapter(mFirstMoreAdapter);
			
			mThirdMoreAdapter = new MoreListAdapter(getActivity(), getResources()
					.getStringArray(R.array.more_third_list), mThirMoreListBitmap);
			mUserThirdListView.setAdapter(mThirdMoreAdapter);
			
			// Only online users request system messages.
			if(User.getInstance().getState().equals(UserState.USER_ON_LINE)){
				checkNoitfy();
			}
			// The borders are sized only after all list adapters are in place.
			setLeftAndRightBorder();
			
			ImageLoader.getInstance().displayImage(User.getInstance().getHeadIconUrl(), 
					mHeadIconIv, ImageOptionsHelper.mHeadImageOptions);
			mNickNameTv.setText(User.getInstance().getNickName());
			mUserNameTv.setText("帐号: " + User.getInstance().getUserName());
			mFrient.setText(R.string.like_text);
			mFrientNum.setText(String.valueOf(mFriendCount));
			mFollow.setText(R.string.concern);
			mFollowNum.setText(String.valueOf(mConcernCount));
			mFans.setText(R.string.fans);
			mFansNum.setText(String.valueOf(mFansCount));
			mIpoint.setText(getString(R.string.money));
			// Points come from User, matching the value onResume writes.
			mIpointNum.setText(String.valueOf(User.getInstance().getIPoint()));
		}
	}
	
	
	/**
	 * 设置列表边框
	 * 
	 */
	public void setLeftAndRightBorder(){
		// Each left border takes its list's height and the matching right border copies it, so
		// both sides of a group stay equal. The changed LayoutParams are set back with
		// setLayoutParams so the view lays itself out again.
		ViewGroup.LayoutParams paramsLeft = mFirstLeftBorderView.getLayoutParams();
		paramsLeft.height = mUserFirstListView.getViewHeight();
		mFirstLeftBorderView.setLayoutParams(paramsLeft);
		mFirstLeftBorderView.setBackgroundResource(R.drawable.more_list_left_border);
		
		ViewGroup.LayoutParams paramsRight = mFirstRightBorderView.getLayoutParams();
		paramsRight.height = paramsLeft.height;
		mFirstRightBorderView.setLayoutParams(paramsRight);
		mFirstRightBorderView.setBackgroundResource(R.drawable.more_list_right_border);
		
		paramsLeft = mSecondLeftBorderView.getLayoutParams();
		paramsLeft.height = mUserSecondListView.getViewHeight();
		mSecondLeftBorderView.setLayoutParams(paramsLeft);
		mSecondLeftBorderView.setBackgroundResource(R.drawable.more_list_left_border);
		
		paramsRight = mSecondRightBorderView.getLayoutParams();
		paramsRight.height = paramsLeft.height;
		mSecondRightBorderView.setLayoutParams(paramsRight);
		mSecondRightBorderView.setBackgroundResource(R.drawable.more_list_right_border);
		
		paramsLeft = mRecAppLeftBorderView.getLayoutParams();
		paramsLeft.height = mRecommendAppListView.getViewHeight();
		mRecAppLeftBorderView.setLayoutParams(paramsLeft);
		mRecAppLeftBorderView.setBackgroundResource(R.drawable.more_list_left_border);
		
		paramsRight = mRecAppRightBorderView.getLayoutParams();
		paramsRight.height = paramsLeft.height;
		mRecAppRightBorderView.setLayoutParams(paramsRight);
		mRecAppRightBorderView.setBackgroundResource(R.drawable.more_list_right_border);
	}
	
	@Override
	public void onClick(View v) {
		// Views are told apart by id; an id without a branch does nothing.
		int id = v.getId();
		if(id == R.id.user_head_icon_Substitute){

			Intent intent = new Intent(getActivity(), ModifyProfileActivity.class);
			// Started for a result so onActivityResult can redraw the avatar and names when
			// is_modify comes back true.
			startActivityForResult(intent, MODIFY_AVATAR);
		}
		else if (id == R.id.share_btn) {
			
			Intent intent = new Intent(getActivity(), UserShareActivity.class);
			startActivity(intent);
		} else if (id == R.id.user_frient_btn) {

			Intent intent = new Intent(getActivity(), LikeActivity.class);
			startActivity(intent);
		} else if (id == R.id.user_follow_btn) {

			Intent intent = new Intent(getActivity(), FCFActivity.class);
			intent.putExtra("username", User.getInstance().getUserName());
			intent.putExtra("nickname", User.getInstance().getNickName());
			// jump_type 3 here and 4 in the fans branch are the only difference between the follow
			// and fans buttons.
			intent.putExtra("jump_type", 3);
			startActivity(intent);
		} else if (id == R.id.user_fans_btn) {

			Intent intent = new Intent(getActivity(), FCFActivity.class);
			intent.putExtra("username", User.getInstance().getUserName());
			intent.putExtra("nickname", User.getInstance().getNickName());
			intent.putExtra("jump_type", 4);
			startActivity(intent);
		} else if (id == R.id.user_i_point_btn) {
			
			Intent intent = new Intent(getActivity(), UserIPointActivity.class);
			startActivity(intent);
		}else if(id == R.id.btn_back_common){
			// The host activity must be a BaseActivity, or this cast throws ClassCastException.
			BaseActivity mainActivity = (BaseActivity) getActivity();
			mainActivity.toggle();
		}else if(id == R.id.btn_rigth_common){
			FragmentUtil.getCartInfo(getActivity());
		}
	}

	/**
	 * Handles the profile request from setInfoData; as an inner class it reaches the fragment's
	 * fields and getActivity directly.
	 */
	class MoreResponseHander extends AsyncHttpResponseHandler {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			// The body is decoded with the platform default charset. A fragment that has already
			// left its activity skips the answer.
			if (getActivity() == null) {
				return;
			}
			processProfileInfo(new String(responseBody));
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
		}

		@Override
		public void onFinish() {
			// This runs whether the request succeeded or failed. On failure refreshUI shows the
			// counts from the previous load, or 0 before any load. A fragment that has left its
			// activity is not refreshed.
			if (getActivity() == null) {
				return;
			}
			mMoreScrollView.setVisibility(View.VISIBLE);
			refreshUI();
		}
	}

	/**
	 * Positions without a case do nothing; for example row 1 of the third list has an icon but no
	 * action. Rows only match while these fields hold the adapters refreshUI last set.
	 */
	@Override
	public void onItemClick(int position, ListAdapter adapter) {
		
		if (adapter == mFirstMoreAdapter) {
			
			switch (position) {
			case 0:
				
				Intent addIntent = new Intent(getActivity(), AddressManagerActivity.class);
				startActivity(addIntent);
				break;
			case 1:
				
				Intent orderIntent = new Intent(getActivity(), OrderInfoActivity.class);
				startActivity(orderIntent);
				break;
			case 2:
				
				Intent chgOrderIntent = new Intent(getActivity(), OrderReturnActivity.class);
				chgOrderIntent.putExtra("tag", "moreFragment");
				startActivity(chgOrderIntent);
				break;
			case 3:
				Intent shareIntent = new Intent(getActivity(), ShareDetail.class);
				startActivity(shareIntent);
				break;
			}
		} else if (adapter == mSecondMoreAdapter) {

			switch (position) {
			case 0:
				
				Intent intent = new Intent(getActivity(), NotifyCenterActivity.class);
				startActivity(intent);
				break;
			case 1:
				
				Intent settingIntent = new Intent(getActivity(), SettingActivity.class);
				startActivity(settingIntent);
				break;
			case 2:
				
				Intent addFriendIntent = new Intent(getActivity(), AddFriendActivity.class);
				startActivity(addFriendIntent);
				break;
			}
		} else if (adapter == mRecommendAppAdapter) {

			switch (position) {
			case 0:
				
				// The two recommended rows open fixed web addresses through an ACTION_VIEW intent,
				// so whichever installed app handles such addresses opens them; row order follows
				// loadAppInfo.
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");    
				Uri contentUrl = Uri.parse("http://openbox.mobilem.360.cn/channel/getUrl?src=cp&app=360box");   
				intent.setData(contentUrl);   
				startActivity(intent);
				break;
			case 1:
				
				Intent wandouIntent = new Intent();
				wandouIntent.setAction("android.intent.action.VIEW");    
				Uri wandouUri = Uri.parse("http://dl.wandoujia.com/files/phoenix/latest/wandoujia-wandoujia_web.apk");   
				wandouIntent.setData(wandouUri);   
				startActivity(wandouIntent);
				break;
			}
		} else if (adapter == mThirdMoreAdapter) {

			switch (position) {
			case 0:

				Intent aboutIntent = new Intent(getActivity(), AboutIshareActivity.class);
				startActivity(aboutIntent);
				break;
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The avatar branch refreshes the header from the User singleton, not from fields in the
		// returned Intent.
		if(requestCode == MODIFY_AVATAR) {

			boolean isModified = data.getBooleanExtra("is_modify", false);
			if(isModified) {

				ImageLoader.getInstance().displayImage(User.getInstance().getHeadIconUrl(), 
						mHeadIconIv, ImageOptionsHelper.mHeadImageOptions);
				mNickNameTv.setText(User.getInstance().getNickName());
				mUserNameTv.setText("帐号: " + User.getInstance().getUserName());
			}
		} else if(requestCode == LOGOUT) {

			// When is_logout is true the host BaseActivity is asked to switch to its default tab.
			boolean isLogout = data.getBooleanExtra("is_logout", false);
			if(isLogout) {

				((BaseActivity)getActivity()).setDefaultTab();
			}
		}
	}
}
