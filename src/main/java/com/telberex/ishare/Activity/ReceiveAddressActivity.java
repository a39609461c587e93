/*
 * Lets the user enter a delivery address, pick province, city and zone from three linked wheels,
 * and save it, either as a signed-in user or as a guest who verifies a phone number with an SMS
 * code. On start it requests the stored address and, for offline users, converts a located or
 * saved province, city and district into the city field. Touching the city field starts a chain of
 * province, city and zone requests, each reply requesting the next for the first entry, until the
 * wheel dialog opens. Saving posts the form; a successful reply either returns address and name to
 * the caller, or, for guests, first logs in with the code. Every network reply comes back through
 * ReceiveAddressResponseHandler, which routes it by request type to the matching process method.
 */
package com.telberex.ishare.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.telberex.ishare.adapter.ArrayWheelAdapter;
import com.telberex.ishare.common.R;
import com.telberex.ishare.model.MyApplication;
import com.telberex.ishare.model.User;
import com.telberex.ishare.model.UserState;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.util.PreferencesUtil;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.ShowUtil;
import com.telberex.ishare.util.StringUtil;
import com.telberex.ishare.util.SystemUtil;
import com.telberex.ishare.view.OnWheelScrollListener;
import com.telberex.ishare.view.WheelView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * Listens to its own buttons and to touches on the city field; the request types below route each
 * reply to the matching process method.
 */
public class ReceiveAddressActivity extends Activity implements
		View.OnClickListener, View.OnTouchListener {

	/**
	 * Request types given to ReceiveAddressResponseHandler: replies for 0, 4 and 87 are handled in
	 * onFinish, the others in onSuccess. TEMP_USER_LOGIN is also the request code for
	 * LoginActivity, though onActivityResult checks only the result code.
	 */
	private static final int LOAD_ADDRESS_REQUEST = 0;
	private static final int LOAD_PROVINCE_REQUEST = 1;
	private static final int LOAD_CITY_REQUEST = 2;
	private static final int LOAD_ZONE_REQUEST = 3;
	private static final int SAVE_ADDRESS_REQUEST = 4;
	private static final int SEND_PHONE_PWD = 5;
	private static final int TEMP_USER_LOCATION = 86;
	private static final int TEMP_USER_LOGIN = 87;
	private static final int SAVE_LOGIN_ADDRESS_REQUEST = 8;

	private Button mBackBtn = null;
	private Button mSaveAddressBtn = null;
	private EditText mReceiverNameEt = null;
	private EditText mReceiverCityEt = null;
	private EditText mReceiverAddressEt = null;
	private EditText mPostalCodeEt = null;
	private EditText mContactNumberEt = null;
	private EditText mContactPwdNumberEt = null;
	private LinearLayout mLoginPwdBtn = null;
	private Button mSendPhoneBtn = null;

	/**
	 * Names and ids are parallel: the wheel's current index picks both, so mProvinceIds[i] is the
	 * id sent when mProvinces[i] is chosen.
	 */
	private String[] mProvinces = null;
	private String[] mProvinceIds = null;
	/**
	 * Replaced whole on each city reply; same index pairing as the province arrays.
	 */
	private String[] mCitys = null;
	private String[] mCityIds = null;
	/**
	 * Zone names only; no zone id is kept.
	 */
	private String[] mZones = null;
	private String mCurrentProvince = null;
	private String mCurrentCity = null;
	private String mCurrentZone = null;
	/**
	 * Address shown in the form, from the server's saved address or, for guests, from the located
	 * or stored one.
	 */
	private HashMap<String, String> mAddressInfo = null;
	/**
	 * False while a wheel scrolls; set back to true only when a later non-empty zone list arrives,
	 * and the dialog's OK button waits for it.
	 */
	private boolean mIsScrollFinished = true;
	/**
	 * Guest mode from the isUserTemp extra; selects the code fields, the guest save URL and the
	 * code login.
	 */
	private boolean isUserTemp = false;
	/**
	 * True means the next non-empty zone reply builds and shows a new dialog; false means it
	 * refreshes the wheels already shown.
	 */
	private boolean mIsFirst = true;

	private WheelView mCategory1 = null;
	private WheelView mCategory2 = null;
	private WheelView mCategory3 = null;
	private String tempAdress;
	private String tempCity;
	/**
	 * Countdown state for the SMS button: time counts down from 60, begined marks the countdown as
	 * running, tempTime holds the last value sent to the handler.
	 */
	private Timer timer;
	int time = 60;
	private Boolean begined;
	private String stempPhone;
	/**
	 * Last saved street and name, returned to the caller by onActivityResult when result code 4
	 * arrives.
	 */
	private String address;
	/**
	 * SMS code read at save time and reused by both code-login requests.
	 */
	String code;
	private String name;
	Boolean isture = false;
	Boolean is_stratAddress;
	Handler handler;
	int tempTime;

	private String longitude;
	private String latitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mail_address);
		// Read before initViews, which uses it to show or hide the guest fields.
		isUserTemp = getIntent().getBooleanExtra("isUserTemp", false);
		initViews();//初始化布局
		// Both replies can write the city field; whichever arrives later decides what is shown.
		prepareLoad();//加载收货地址
		preparaUploadLocation();//获取定位位置
	}

	public void processLogin(String content) {
		HashMap<String, String> map = SaxJson.getMap4JsonObject(content);
		if (null != map) {
			String city = map.get("city");
			String dis = map.get("district");
			String pro = map.get("province");
			String street = map.get("street");
		}
	}

	/**
	 * Sends province, city and district to the location convert endpoint, only while the user is
	 * offline; the reply fills the city field in onSuccess. Uses the located map in MyApplication
	 * when present, else values saved in preferences, with empty-string defaults.
	 */
	private void preparaUploadLocation() {
		MyApplication application = (MyApplication) getApplication();
		HashMap<String, String> tempMap = MyApplication.mAddress;
		if (tempMap != null && !"".equals(tempMap)) {
			RequestParams requestParams = new RequestParams();

			// All three parts must be present; otherwise a failure toast is shown and nothing is
			// sent, with no fallback to preferences.
			if (tempMap.get("province") != null
					&& tempMap.get("city") != null
					&& tempMap.get("district") != null) {

				requestParams.put("item[province]",
						tempMap.get("province"));
				requestParams.put("item[city]", tempMap.get("city"));
				requestParams.put("item[zone]", tempMap.get("district"));
				String url = StringUtil
						.getUrlPath("/json_brand2/baidu_location_convert");
				if (User.getInstance().getState() == UserState.USER_OFF_LINE) {
					IShareClient.post(url, requestParams,
							new ReceiveAddressResponseHandler(TEMP_USER_LOCATION));
				}
			} else {
				ShowUtil.shortShow("地理位置获取失败，请检查网络！");
			}

		} else {
			RequestParams requestParams = new RequestParams();

			requestParams.put(
					"item[province]",
					PreferencesUtil.getString(getApplicationContext(),
							"province", ""));
			requestParams.put("item[city]", PreferencesUtil.getString(
					getApplicationContext(), "city", ""));
			requestParams.put("item[zone]", PreferencesUtil.getString(
					getApplicationContext(), "district", ""));

			String url = StringUtil
					.getUrlPath("/json_brand2/baidu_location_convert");
			if (User.getInstance().getState() == UserState.USER_OFF_LINE) {
				IShareClient.post(url, requestParams,
						new ReceiveAddressResponseHandler(TEMP_USER_LOCATION));
			}
		}
	}

	/**
	 * Binds views and listeners, then applies the guest or regular layout; is_stratAddress set
	 * here picks the save path in onClick.
	 */
	public void initViews() {
		TextView topBarTv = (TextView) findViewById(R.id.top_bar_title);

		mBackBtn = (Button) findViewById(R.id.top_bar_left_btn);
		mBackBtn.setBackgroundResource(R.drawable.back_btn_selector);
		mBackBtn.setOnClickListener(this);

		mLoginPwdBtn = (LinearLayout) findViewById(R.id.text_login);
		mLoginPwdBtn.setOnClickListener(this);

		mSendPhoneBtn = (Button) findViewById(R.id.contactpwd_btn);
		mSendPhoneBtn.setOnClickListener(this);

		mSaveAddressBtn = (Button) findViewById(R.id.complete_btn);
		mSaveAddressBtn.setOnClickListener(this);

		mReceiverNameEt = (EditText) findViewById(R.id.receiver_name);
		mReceiverCityEt = (EditText) findViewById(R.id.receiver_city);
		mReceiverCityEt.setOnTouchListener(this);
		mReceiverAddressEt = (EditText) findViewById(R.id.receiver_address);
		mPostalCodeEt = (EditText) findViewById(R.id.postal_code);
		mContactNumberEt = (EditText) findViewById(R.id.contact_number);
		mContactPwdNumberEt = (EditText) findViewById(R.id.contactpwd_edit_number);
		// Must run before any SMS countdown, since it creates the handler the timer posts to.
		setText();

		if (isUserTemp) {
			is_stratAddress = false;
			mSendPhoneBtn.setVisibility(View.VISIBLE);
			mLoginPwdBtn.setVisibility(View.VISIBLE);
			mContactPwdNumberEt.setVisibility(View.VISIBLE);
			mContactNumberEt.setHint("收件人手机号码");
			topBarTv.setText("免登录直接购买");
		} else {
			is_stratAddress = true;
			topBarTv.setText(getString(R.string.mail_address));
		}

	}

	private void setText() {
		mReceiverCityEt.setText(tempCity);
		mReceiverAddressEt.setText(tempAdress);
		// new Handler() binds to the calling thread's looper; called from onCreate, that is the
		// main thread, so timer ticks update the button on the UI thread.
		handler = new Handler() {//获取验证码handler
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// begined is set to true before the timer is scheduled and turns false only in
				// countDown(), so the countdown branch runs until the value goes below zero.
				if (begined) {
					mSendPhoneBtn.setText("接收短信大约需要" + msg.what + "秒");
					mSendPhoneBtn.setClickable(false);
					mSendPhoneBtn.setBackgroundColor(getResources().getColor(
							R.color.gray));
				} else {
					// Reached on the tick where countDown returns -1; resetting time lets the next
					// click start again from 60.
					timer.cancel();
					time = 60;
					mSendPhoneBtn.setText("获取验证码");
					mSendPhoneBtn.setClickable(true);
					mSendPhoneBtn.setBackgroundColor(getResources().getColor(
							R.color.orange));
				}
			}
		};
	}

	/**
	 * Builds and shows the picker dialog from the current arrays, so it is only called once all
	 * three are filled, as processZoneData does. Scrolling the province wheel reloads cities and
	 * then the first city's zones; scrolling the city wheel reloads zones.
	 */
	public void initWheelView() {

		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle(getString(R.string.choose_address));

		LinearLayout.LayoutParams lp1 = null;
		LinearLayout.LayoutParams lp2 = null;
		LinearLayout.LayoutParams lp3 = null;
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		mCategory1 = new WheelView(this);
		mCategory1.setVisibleItems(5);
		mCategory1.setCyclic(false);
		mCategory1.setAdapter(new ArrayWheelAdapter<String>(mProvinces));

		mCategory2 = new WheelView(this);
		mCategory2.setVisibleItems(5);
		mCategory2.setCyclic(false);
		mCategory2.setAdapter(new ArrayWheelAdapter<String>(mCitys));
		mCategory3 = new WheelView(this);
		mCategory3.setVisibleItems(5);
		mCategory3.setCyclic(false);
		mCategory3.setAdapter(new ArrayWheelAdapter<String>(mZones));
		// Weights 0.35, 0.3 and 0.3 give the province wheel the widest share of the row.
		lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp1.weight = 0.35f;
		lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp2.weight = 0.3f;
		lp3.weight = 0.3f;
		ll.addView(mCategory1, lp1);
		ll.addView(mCategory2, lp2);
		ll.addView(mCategory3, lp3);

		mCategory1.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				mIsScrollFinished = false;
			}

			public void onScrollingFinished(WheelView wheel) {
				// The city reply requests zones of the first city, and processZoneData then swaps
				// both lower wheels' adapters.
				loadCityInfo(mProvinceIds[wheel.getCurrentItem()]);
			}

		});
		mCategory2.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				mIsScrollFinished = false;
			}

			public void onScrollingFinished(WheelView wheel) {
				loadZoneInfo(mCityIds[wheel.getCurrentItem()]);
			}
		});

		dialog.setButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// With any empty list the click changes nothing in the field; a list
							// that is still null throws here and the exception is only printed.
							if (mProvinces.length != 0 && mCitys.length != 0
									&& mZones.length != 0) {
								if (mIsScrollFinished) {
									String cat1_value = mProvinces[mCategory1
											.getCurrentItem()];
									mCurrentProvince = cat1_value.trim();
									String cat2_value = mCitys[mCategory2
											.getCurrentItem()];
									mCurrentCity = cat2_value.trim();
									String cat3_value = mZones[mCategory3
											.getCurrentItem()];
									mCurrentZone = cat3_value.trim();
									// Joined with single spaces because saveAddress and
									// startSaveAddress split the field on one space back into
									// province, city and zone.
									mReceiverCityEt.setText(mCurrentProvince
											+ " " + mCurrentCity + " "
											+ mCurrentZone);
									// Sets the private mShowing flag declared in the dialog
									// class's superclass through reflection; if that field is
									// absent, the exception is caught below.
									Field field = dialog.getClass()
											.getSuperclass()
											.getDeclaredField("mShowing");
									field.setAccessible(true);
									// 将mShowing变量设为true，表示对话框已经关闭
									field.set(dialog, true);
								} else {
									// Taken while mIsScrollFinished is false, that is, a scroll
									// began and its zone reply has not yet refreshed the wheels.
									Field field = dialog.getClass()
											.getSuperclass()
											.getDeclaredField("mShowing");
									field.setAccessible(true);
									// 将mShowing变量设为false，表示对话框为打开
									field.set(dialog, false);
									ShowUtil.shortShow("请等待数据加载完成");
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		// Cancel leaves the city field as it was.
		dialog.setButton2(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							Field field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							// 将mShowing变量设为true，表示对话框已经关闭
							field.set(dialog, true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

		dialog.setView(ll);
		dialog.show();
	}

	/**
	 * Fetches the saved address; the reply is handled in onFinish, so processLoadAddressData also
	 * runs with an empty body when the request fails.
	 */
	public void prepareLoad() {
		String url = StringUtil.getUrlPath("json_brand/push_user_logist_info");
		IShareClient.get(url, new ReceiveAddressResponseHandler(
				LOAD_ADDRESS_REQUEST));
	}

	/**
	 * Loads the saved address when msg is "1"; otherwise online users stop here and the rest
	 * continue, so guests still get a located address.
	 */
	public void processLoadAddressData(String content) {
		HashMap<String, String> map = SaxJson.getMap4JsonObject(content);
		if (null != map && "1".equals(map.get("msg"))) {
			mAddressInfo = SaxJson.getMap4JsonObject(map.get("data"));
		} else {
			if (User.getInstance().getState() == UserState.USER_ON_LINE) {
				return;
			}

		}

		// Guests ignore the server address and use the located map, or a map built from
		// preferences with province, city and district.
		if (isUserTemp) {
			MyApplication application = (MyApplication) getApplication();
			if ((MyApplication.mAddress != null) && !(MyApplication.mAddress.equals(""))) {

				application = (MyApplication) getApplication();
				mAddressInfo = MyApplication.mAddress;

			} else {
				// 使用本地保存的定位信息
				mAddressInfo = new HashMap<String, String>();
				mAddressInfo.put("province",
						PreferencesUtil.getString(this, "province", ""));
				mAddressInfo.put("city",
						PreferencesUtil.getString(this, "city", ""));
				mAddressInfo.put("district",
						PreferencesUtil.getString(this, "district", ""));
			}
			if (!(mAddressInfo.isEmpty()) && mAddressInfo != null) {
				// Only the street is written for guests; the city field is left to the location
				// convert reply.
				mReceiverAddressEt.setText(mAddressInfo.get("street"));
			}
		} else if (mAddressInfo != null) {
			mReceiverNameEt.setText(mAddressInfo.get("name"));
			// Shown as "province city zone" so the save methods can split it on spaces.
			mReceiverCityEt.setText(mAddressInfo.get("province") + " "
					+ mAddressInfo.get("city") + " " + mAddressInfo.get("zone"));
			mReceiverAddressEt.setText(mAddressInfo.get("street"));
			mContactNumberEt.setText(mAddressInfo.get("phone"));
			mPostalCodeEt.setText(mAddressInfo.get("postcode"));
		}
	}

	/**
	 * First link of the province, city, zone chain; each reply is handled in onSuccess and
	 * failures are ignored, so a failed step ends the chain with no dialog.
	 */
	public void loadProvinceInfo() {
		String url = StringUtil.getUrlPath("json_brand/province_list");
		IShareClient.get(url, new ReceiveAddressResponseHandler(
				LOAD_PROVINCE_REQUEST));
	}

	public void processProviceData(String content) {
		List<HashMap<String, String>> provices = SaxJson
				.getListMap4JsonArray(content, null);
		mProvinces = new String[provices.size()];
		mProvinceIds = new String[provices.size()];
		for (int i = 0; i < provices.size(); i++) {
			mProvinces[i] = provices.get(i).get("ba_name");
			mProvinceIds[i] = provices.get(i).get("ba_id");
		}
		// Example: entries A (id 11) and B (id 12) give mProvinces [A, B], mProvinceIds [11, 12]
		// and a city request for 11. An empty list stops the chain.
		if (mProvinceIds.length > 0) {
			loadCityInfo(mProvinceIds[0]);
		}
	}

	public void loadCityInfo(String provinceId) {
		String url = StringUtil.getUrlPath("json_brand/province_get_city",
				provinceId);
		IShareClient.get(url, new ReceiveAddressResponseHandler(
				LOAD_CITY_REQUEST));
	}

	public void processCityData(String content) {
		List<HashMap<String, String>> cities = SaxJson.getListMap4JsonArray(
				content, null);
		mCitys = new String[cities.size()];
		mCityIds = new String[cities.size()];
		for (int i = 0; i < cities.size(); i++) {
			mCitys[i] = cities.get(i).get("ba_name");
			mCityIds[i] = cities.get(i).get("ba_id");
		}
		// Zones are preloaded for the first city, matching the city wheel's starting position.
		if (mCityIds.length > 0) {
			loadZoneInfo(mCityIds[0]);
		}
	}

	public void loadZoneInfo(String cityId) {
		String url = StringUtil.getUrlPath("json_brand/send_zone", cityId);
		IShareClient.get(url, new ReceiveAddressResponseHandler(
				LOAD_ZONE_REQUEST));
	}

	public void processZoneData(String content) {
		List<HashMap<String, String>> zones = SaxJson.getListMap4JsonArray(
				content, null);
		mZones = new String[zones.size()];
		for (int i = 0; i < zones.size(); i++) {
			mZones[i] = zones.get(i).get("ba_name");
		}
		// An empty zone list leaves the dialog unbuilt or the wheels unchanged, and
		// mIsScrollFinished as it was.
		if (mZones.length > 0) {
			if (mIsFirst) {
				initWheelView();
				mIsFirst = false;
			} else {
				// Both lower wheels get fresh adapters, since a province change has replaced
				// mCitys as well.
				mCategory2.setAdapter(new ArrayWheelAdapter<String>(mCitys));
				mCategory3.setAdapter(new ArrayWheelAdapter<String>(mZones));
				mIsScrollFinished = true;
			}
		}
	}

	/**
	 * Guest save path, called from onClick only when the code field has text; it adds item[code]
	 * and posts to the guest URL. City, street, name and phone must be non-empty; postcode may be
	 * empty.
	 */
	public void saveAddress() {
		String url;
		if (isUserTemp) {
			url = StringUtil.getUrlPath("json_brand2/nologin_order_userinfo");
		} else {
			url = StringUtil.getUrlPath("json_brand/save_user_logist_info");
		}

		RequestParams requestParams = new RequestParams();
		String city = mReceiverCityEt.getText().toString().trim();
		String address = mReceiverAddressEt.getText().toString().trim();
		String name = mReceiverNameEt.getText().toString().trim();
		String contactNumber = mContactNumberEt.getText().toString().trim();

		code = mContactPwdNumberEt.getText().toString().trim();
		if (!city.equals("") && !address.equals("") && !name.equals("")
				&& !contactNumber.equals("")) {
			if (isUserTemp && code.equals("")) {
				ShowUtil.shortShow("请输入验证码");
			}
			// Splits on single spaces: "A B C" gives A, B, C; "A B" gives zone ""; "A  B" gives A,
			// "" and B.
			String[] _city = city.split(" ");
			requestParams.put("item[province]", _city[0]);
			requestParams.put("item[city]", _city.length > 1 ? _city[1] : "");
			requestParams.put("item[zone]", _city.length > 2 ? _city[2] : "");
			requestParams.put("item[street]", address);
			requestParams.put("item[name]", name);
			requestParams.put("item[phone]", contactNumber);
			requestParams.put("item[postcode]", mPostalCodeEt.getText()
					.toString().trim());
			if (isUserTemp) {

				requestParams.put("item[code]", code);
			}

			// Also kept in fields for onActivityResult, which has no handler to carry them.
			this.address = address;
			this.name = name;
			IShareClient.post(url, requestParams,
					new ReceiveAddressResponseHandler(SAVE_ADDRESS_REQUEST,
							address, name));
		} else {
			ShowUtil.shortShow(getString(R.string.complete_address_info));
		}
	}

	/**
	 * Regular save path: same checks and parameters as saveAddress but without the code, and the
	 * phone is kept in stempPhone.
	 */
	public void startSaveAddress() {
		String url;
		if (isUserTemp) {
			url = StringUtil.getUrlPath("json_brand2/nologin_order_userinfo");
		} else {
			url = StringUtil.getUrlPath("json_brand/save_user_logist_info");
		}

		RequestParams requestParams = new RequestParams();
		String city = mReceiverCityEt.getText().toString().trim();
		String address = mReceiverAddressEt.getText().toString().trim();
		String name = mReceiverNameEt.getText().toString().trim();
		stempPhone = mContactNumberEt.getText().toString().trim();

		code = mContactPwdNumberEt.getText().toString().trim();
		if (!city.equals("") && !address.equals("") && !name.equals("")
				&& !stempPhone.equals("")) {

			String[] _city = city.split(" ");

			requestParams.put("item[province]", _city[0]);
			requestParams.put("item[city]", _city.length > 1 ? _city[1] : "");
			requestParams.put("item[zone]", _city.length > 2 ? _city[2] : "");
			requestParams.put("item[street]", address);
			requestParams.put("item[name]", name);
			requestParams.put("item[phone]", stempPhone);
			requestParams.put("item[postcode]", mPostalCodeEt.getText()
					.toString().trim());

			this.address = address;
			this.name = name;
			IShareClient.post(url, requestParams,
					new ReceiveAddressResponseHandler(SAVE_ADDRESS_REQUEST, address, name));
		} else {
			ShowUtil.shortShow(getString(R.string.complete_address_info));
		}
	}

	/**
	 * type "0" is a rejection whose msg is shown; otherwise only msg_type "2" moves on, and any
	 * other value leaves the activity open with no message.
	 */
	public void processSaveData(String content, String address, String name) {
		HashMap<String, String> map = SaxJson.getMap4JsonObject(content);
		if (null != map) {
			if ("0".equals(map.get("type"))) {
				Toast.makeText(getApplicationContext(), map.get("msg"),
						Toast.LENGTH_LONG).show();
				return;
			} else {
				isture = true;
				if ("2".equals(map.get("msg_type"))) {
					if (isUserTemp) {

						// Uses the phone from the reply, not the form, together with the code
						// typed at save time.
						String url = StringUtil.getUrlPath(
								"json_profile/login_with_code",
								map.get("phone"), code);
						IShareClient.get(url,
								new ReceiveAddressResponseHandler(
										TEMP_USER_LOGIN, address, name));

					} else {
						Intent intent = new Intent();
						intent.putExtra("address", address);
						intent.putExtra("name", name);
						setResult(RESULT_OK, intent);
						this.finish();
					}
				}
			}
		}
	}

	/**
	 * msg_type "0" shows the error and stays; any other value stores the user, posts the code
	 * login to the API and finishes in its onFinish.
	 */
	public void processTempLogin(String content, String address, String name) {
		///json_profile/login_with_code
		HashMap<String, String> map = SaxJson.getMap4JsonObject(content);
		if (null != map) {
			if ("0".equals(map.get("msg_type"))) {
				String msg = map.get("msg");
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			} else {
				// msg_type becomes the user's state, so it must be numeric here.
				setUserInfo(map);

				String url = StringUtil.getAPIUrlPath("user/code_login");

				RequestParams requestParams = new RequestParams();

				requestParams.put("username", mContactNumberEt.getText()
						.toString().trim());
				requestParams.put("code", code);
				IShareClient.post(url, requestParams,
						new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {

							}

							// onFinish runs after success and failure alike, so the address is
							// returned and the activity closes whatever the API answers.
							@Override
							public void onFinish() {
								super.onFinish();

								Intent intent = new Intent();
								intent.putExtra("address", address);
								intent.putExtra("name", name);
								setResult(RESULT_OK, intent);
								ReceiveAddressActivity.this.finish();
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
							}

						});

			}
		}
	}

	/**
	 * Returns the trimmed phone even when invalid; the toasts are the only effect of a failed
	 * check, so callers check the result themselves.
	 */
	public String getPhone() {
		stempPhone = mContactNumberEt.getText().toString().trim();
		if (stempPhone.equals("")) {
			ShowUtil.shortShow("请填写手机号码");
		} else if (stempPhone.length() != 11) {
			ShowUtil.shortShow("请填写11位手机号码");
		}
		return stempPhone;
	}

	/**
	 * Requests an SMS code; the toasts do not stop the request. onClick starts the countdown
	 * before calling it.
	 */
	public void preparaUploadPhone() {

		String phone = mContactNumberEt.getText().toString().trim();
		if (phone.equals("")) {
			ShowUtil.shortShow("请填写手机号码");
		} else if (phone.length() != 11) {
			ShowUtil.shortShow("请填写11位手机号码");
		}
		String url = StringUtil.getUrlPath("json_profile/send_code", phone);
		IShareClient.get(url,
				new ReceiveAddressResponseHandler(SEND_PHONE_PWD));
	}

	/**
	 * Shows the server's msg for the code request.
	 */
	public void processUploadPhoneData(String content) {
		HashMap<String, String> map = SaxJson.getMap4JsonObject(content);
		ShowUtil.shortShow(map.get("msg"));
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.top_bar_left_btn) {
			// Hides the keyboard for each text field before closing.
			SystemUtil.hideInputMethod(mReceiverNameEt);
			SystemUtil.hideInputMethod(mReceiverAddressEt);
			SystemUtil.hideInputMethod(mPostalCodeEt);
			SystemUtil.hideInputMethod(mContactNumberEt);
			finish();
		} else if (id == R.id.complete_btn) {
			// is_stratAddress is true for regular users. Their save is posted and the reply closes
			// the activity with the address.
			if (is_stratAddress) {
				// getPhone runs up to three times here, each with its own toasts: a 10-digit
				// number shows the 11-digit toast three times, then the final one.
				if (!"".equals(getPhone()) && null != getPhone()
						&& 11 == getPhone().length()) {
					startSaveAddress();
				} else {
					ShowUtil.shortShow("请输入正确的手机号码！");
				}
			} else {
				isture = true;
				if (isture) {
					// Guests save only when the code field has text; an empty code makes this
					// click do nothing.
					String s1 = mContactPwdNumberEt.getText().toString();
					if (!"".equals(s1)) {
						saveAddress();
					}
				}
			}
		} else if (id == R.id.contactpwd_btn) {

			String tempTell = mContactNumberEt.getText().toString();
			if (!"".equals(tempTell) && 11 == tempTell.length()) {
				// Set before scheduling so the first tick, one second later, shows the countdown;
				// any running timer is cancelled so two never count at once.
				begined = true;
				if (timer != null) {
					timer.cancel();
				}
				timer = new Timer();
				// Ticks every second on the timer thread; handler carries each value to the UI
				// thread.
				timer.schedule(new TimerTask() {// 计时，通知handler
							@Override
							public void run() {
								Message message = new Message();
								message.what = countDown();
								handler.sendMessage(message);
							}
						}, 1000, 1000);
				preparaUploadPhone();
			} else {
				ShowUtil.shortShow("请输入正确的手机号码！");
			}

		} else if (id == R.id.text_login) {
			Intent intent = new Intent(this, LoginActivity.class);

			startActivityForResult(intent, TEMP_USER_LOGIN);
		}
	}

	/**
	 * Blocks the keyboard for the city field and, on finger up, restarts the chain that opens the
	 * picker; returning false leaves the event to normal handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		SystemUtil.banInputMethod(mReceiverCityEt);
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Forces a new dialog, since the earlier one's wheels are not reused.
			mIsFirst = true;
			loadProvinceInfo();
		}
		return false;
	}

	/**
	 * Acts only on result code 4, for any request code, returning the address and name kept by the
	 * last save, which are null if none was made.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 4) {
			Intent intent = new Intent();
			intent.putExtra("address", address);
			intent.putExtra("name", name);
			setResult(RESULT_OK, intent);
			this.finish();
		}
	}

	/**
	 * One handler per request, with type picking the process method. In this HTTP library
	 * onSuccess runs before onFinish, so content holds the body when onFinish reads it and stays
	 * "" when the request failed.
	 */
	class ReceiveAddressResponseHandler extends AsyncHttpResponseHandler {
		private int type;
		private String content;
		private String address;
		private String name;

		public ReceiveAddressResponseHandler(int type) {
			this.type = type;
			this.content = "";
		}

		public ReceiveAddressResponseHandler(int type, String address,
				String name) {
			this.type = type;
			this.content = "";
			this.address = address;
			this.name = name;
		}

		/**
		 * type defaults to 0, which onFinish treats as LOAD_ADDRESS_REQUEST.
		 */
		public ReceiveAddressResponseHandler() {

		}

		public void onFinish() {
			if (type == LOAD_ADDRESS_REQUEST) {
				processLoadAddressData(content);
			} else if (type == SAVE_ADDRESS_REQUEST) {
				processSaveData(content, address, name);
			} else if (type == TEMP_USER_LOGIN) {
				processTempLogin(content, address, name);
			}

		}

		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			// Decoded with the platform's default charset.
			content = new String(responseBody);
			if (type == LOAD_PROVINCE_REQUEST) {
				processProviceData(content);
			} else if (type == LOAD_CITY_REQUEST) {
				processCityData(content);
			} else if (type == LOAD_ZONE_REQUEST) {
				processZoneData(content);
			} else if (type == TEMP_USER_LOCATION) {

				// An empty body clears the city field.
				if (!content.equals("") && content != null) {

					HashMap<String, String> datas = SaxJson
							.getMap4JsonObject(content);

					mReceiverCityEt.setText(datas.get("province") + " "
							+ datas.get("city") + " " + datas.get("zone"));
				} else {
					mReceiverCityEt.setText("");
				}

			}

			else if (type == SEND_PHONE_PWD) {

				processUploadPhoneData(content);

			}

		}

		public void onFailure(int statusCode, Header[] headers, byte[] body,
				Throwable error) {

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so the Umeng analytics agent records this page's session.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown so no tick posts to the handler after the activity is gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Returns the value before decrementing: ticks give 60, 59 and so on down to 0, then -1, which
	 * clears begined so the handler restores the button on the 62nd tick.
	 */
	private int countDown() {
		tempTime = time--;
		if (tempTime < 0) {
			begined = false;
		}
		return tempTime;
	}

	/**
	 * Saves the typed phone as default account and user name and sets the state from msg_type;
	 * Integer.parseInt throws on a non-numeric value.
	 */
	public void setUserInfo(HashMap<String, String> map) {
		PreferencesUtil.saveString(this, "default_account",
				mContactNumberEt.getText().toString().trim());
		User.getInstance().setUserName(
				mContactNumberEt.getText().toString().trim());
		User.getInstance().setState(
				UserState.getState(Integer.parseInt(map.get("msg_type"))));
	}

	/**
	 * Same as above but leaves the user's state unchanged.
	 */
	public void setUserInfo() {
		PreferencesUtil.saveString(this, "default_account",
				mContactNumberEt.getText().toString().trim());
		User.getInstance().setUserName(
				mContactNumberEt.getText().toString().trim());
	}
}
