/*
 * Collects a recipient's name, region, street, phone and postcode, and either posts them as a new
 * address or edits or deletes an existing one, chosen by the intent's "tag" and "addressId"
 * extras. Touching the region field starts a chained load (provinces, then the first province's
 * cities, then the first city's zones), and only the zone result opens the three-wheel picker
 * dialog. Later wheel scrolls rerun the lower part of that chain and refresh the city and zone
 * wheels in place. Every server call goes through one response handler class, which routes its
 * result by the request code it was created with.
 */
package com.telberex.ishare.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.telberex.ishare.adapter.ArrayWheelAdapter;
import com.telberex.ishare.common.R;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.ShowUtil;
import com.telberex.ishare.util.StringUtil;
import com.telberex.ishare.util.SystemUtil;
import com.telberex.ishare.view.EditTextWithDel;
import com.telberex.ishare.view.OnWheelScrollListener;
import com.telberex.ishare.view.WheelView;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for adding or modifying an address. When the address is touched by
 * the user, loadProvinceInfo() func will be called. Once the province, city
 * and zone data are loaded, initWheelView() func creates a window to show the
 * province, city, zone information.
 * 
 * TEMP_USER_LOCATION = 86 ; LOAD_ADDRESS_REQUEST = 0 ;LOAD_PROVINCE_REQUEST =
 * 1 ;LOAD_CITY_REQUEST = 2;LOAD_ZONE_REQUEST = 3 ;SAVE_ADDRESS_REQUEST = 4
 * ;SAVE_MODIFY_ADDRESS_REQUEST = 5; SINGLE_ADDRESS = 6; SINGLE_ADDRESS_DELETE =
 * 7;
 */
public class AddressChangeAddActivity extends Activity implements
		View.OnTouchListener , View.OnClickListener{

	/**
	 * Request codes passed to ReceiveAddressResponseHandler; onSuccess compares against them to
	 * pick the processing branch, so each value must stay distinct.
	 */
	private static final int LOAD_ADDRESS_REQUEST = 0;
	private static final int LOAD_PROVINCE_REQUEST = 1;
	private static final int LOAD_CITY_REQUEST = 2;
	private static final int LOAD_ZONE_REQUEST = 3;
	private static final int SAVE_ADDRESS_REQUEST = 4;
	private static final int SAVE_MODIFY_ADDRESS_REQUEST = 5; // 修改地址时保存信息
	private static final int SINGLE_ADDRESS = 6;
	private static final int SINGLE_ADDRESS_DELETE = 7; // 删除单个地址的返回值

	private static final int TEMP_USER_LOCATION = 86;

	private WheelView mCategory1 = null;
	private WheelView mCategory2 = null;
	private WheelView mCategory3 = null;

	/**
	 * mProvinces and mProvinceIds are parallel arrays: index i of the province wheel maps to the
	 * id at index i, which the city request needs.
	 */
	private String[] mProvinces;
	private String[] mProvinceIds;
	/**
	 * Replaced whole on every city load, so wheel indexes refer to the most recent province's
	 * list.
	 */
	private String[] mCitys;
	private String[] mCityIds;
	private String[] mZones;
	/**
	 * True from a tap on the region field until the next zone result; it decides whether that
	 * result builds a new dialog or only refreshes the wheels.
	 */
	private boolean mIsFirst;
	private String mCurrentProvince;
	private String mCurrentCity;
	private String mCurrentZone;
	/**
	 * False from the moment a wheel starts scrolling until the matching zone list arrives; while
	 * false the OK button refuses to copy the selection.
	 */
	private boolean mIsScrollFinished = true;

	private EditText address;
	private ProgressBar centerProgressBar;
	private Button btnLeft, btnRight; // 左右按钮
	private EditTextWithDel name, address_more, phone, postcode;

	private TextView saveInfo = null;
	private TextView title;
	private String addressId;
	private String tag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_add_address);
		// Expected to be "add" or "modify"; any other value leaves the title unset and the right
		// button in its layout default.
		tag = this.getIntent().getStringExtra("tag"); // tag标明操作类型是修改还是添加
		addressId = this.getIntent().getStringExtra("addressId");
		this.initView();
	}

	/**
	 * Initialize the View and the corresponding listeners.
	 */
	private void initView() {
		centerProgressBar = (ProgressBar) this.findViewById(R.id.center_progress);
		btnLeft = (Button) this.findViewById(R.id.btn_back_common); // 返回
		btnRight = (Button) this.findViewById(R.id.btn_rigth_common); // 删除

		btnRight.setOnClickListener(this);
		btnLeft.setOnClickListener(this);

		title = (TextView) findViewById(R.id.tv_title);
		title.setTextSize(18);

		name = (EditTextWithDel) this.findViewById(R.id.edit_receiver_name);
		address = (EditText) this.findViewById(R.id.edit_receiver_address);
		address.setOnTouchListener(this);
		address_more = (EditTextWithDel) this
				.findViewById(R.id.edit_receiver_address_more);
		phone = (EditTextWithDel) this.findViewById(R.id.edit_receiver_phone);
		postcode = (EditTextWithDel) this
				.findViewById(R.id.edit_receiver_postcode);
		saveInfo = (TextView) this.findViewById(R.id.save_address_info);
		saveInfo.setOnClickListener(this);

		// In modify mode the right button becomes the delete button, and the stored address is
		// fetched to pre-fill the form; with no addressId the form stays empty.
		if (tag.equals("add")) {
			title.setText("添加地址");
			btnRight.setVisibility(View.INVISIBLE);
		} else if (tag.equals("modify")) {
			title.setText("修改地址");
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setBackgroundResource(R.drawable.address_del_btn_selector);
			if (addressId != null) {
				String getSingleAddress = StringUtil.getAPIUrlPath(
						"address/search", addressId);
				IShareClient.get(getSingleAddress,new ReceiveAddressResponseHandler(SINGLE_ADDRESS)) ;
			}
		}
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false below so the touch still reaches the view's normal handling. Each finger
		// lift restarts the whole province, city and zone chain and so opens a fresh picker
		// dialog.
		SystemUtil.banInputMethod(address);
		if (event.getAction() == MotionEvent.ACTION_UP) {
			mIsFirst = true;
			loadProvinceInfo();
		}
		return false;
	}

	/**
	 * Load the data of the province information from the server.
	 */
	public void loadProvinceInfo() {
		String url = StringUtil.getUrlPath("json_brand/province_list");
		IShareClient.get(url,new ReceiveAddressResponseHandler(LOAD_PROVINCE_REQUEST)) ;
	}
	/**
	 * Load the data of the city information from the server.
	 * 
	 * @param provinceId The province id.
	 */
	public void loadCityInfo(String provinceId) {
		String url = StringUtil.getUrlPath("json_brand/province_get_city",
				provinceId);
		IShareClient.get(url,new ReceiveAddressResponseHandler(LOAD_CITY_REQUEST)) ;
	}
	/**
	 * Load the data of the zone information from the server.
	 * 
	 * @param cityId The city id.
	 */
	public void loadZoneInfo(String cityId) {
		String url = StringUtil.getUrlPath("json_brand/send_zone", cityId);
		IShareClient.get(url,new ReceiveAddressResponseHandler(LOAD_ZONE_REQUEST)) ;
	}

	/**
	 * Process the JSON data of the province.
	 * 
	 * @param content JSON data.
	 */
	public void processProviceData(String content) {
		 // Each map holds one array element; "ba_name" is the shown label and "ba_id" the key for
		 // the next level.
		 List<HashMap<String, String>> maps = SaxJson.getListMap4JsonArray(
		 content, null);
		mProvinces = new String[maps.size()];
		mProvinceIds = new String[maps.size()];
		for (int i = 0; i < maps.size(); i++) {
			mProvinces[i] = maps.get(i).get("ba_name");
			mProvinceIds[i] = maps.get(i).get("ba_id");
		}
		// Cities of the first province are loaded straight away because the city wheel starts at
		// index 0. An empty province list ends the chain, so no dialog appears.
		if (mProvinceIds.length > 0) {
			loadCityInfo(mProvinceIds[0]);
		}
	}

	/**
	 * Process the JSON data of the city.
	 * 
	 * @param content JSON data.
	 */
	public void processCityData(String content) {
		List<HashMap<String, String>> maps = SaxJson.getListMap4JsonArray(
				content, null);

		mCitys = new String[maps.size()];
		mCityIds = new String[maps.size()];
		for (int i = 0; i < maps.size(); i++) {
			mCitys[i] = maps.get(i).get("ba_name");
			mCityIds[i] = maps.get(i).get("ba_id");
		}
		// Same step one level down. With no cities the zone request is never sent, so
		// mIsScrollFinished stays false after a province scroll and OK keeps refusing.
		if (mCityIds.length > 0) {
			loadZoneInfo(mCityIds[0]);
		}
	}

	/**
	 * Process the JSON data of the zone.
	 * 
	 * @param content JSON data.
	 */
	public void processZoneData(String content) {
		List<HashMap<String, String>> maps = SaxJson.getListMap4JsonArray(
				content, null);
		mZones = new String[maps.size()];
		for (int i = 0; i < maps.size(); i++) {
			mZones[i] = maps.get(i).get("ba_name");
		}
		// An empty zone list changes nothing: no dialog on the first load, and no wheel refresh or
		// readiness flag later.
		if (mZones.length > 0) {
			if (mIsFirst) {
				mIsScrollFinished = true;
				initWheelView();
				mIsFirst = false;
			} else {
				// Reached after any province or city scroll. Both lower wheels are reset because a
				// province change replaced mCitys too; for a city scroll the city adapter is
				// rebuilt from the same array.
				mCategory2.setAdapter(new ArrayWheelAdapter<String>(mCitys));
				mCategory3.setAdapter(new ArrayWheelAdapter<String>(mZones));
				mIsScrollFinished = true;
			}
		}
	}

	/**
	 * Initialize the WheelView component.
	 */
	public void initWheelView(){
		// The three wheels are fields so that processZoneData can swap their adapters while this
		// dialog stays open.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle(getString(R.string.choose_address));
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
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The province column gets weight 0.35 against 0.3 for each of the other two, so it is
		// slightly wider.
		lp1.weight = 0.35f;
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp2.weight = 0.3f;
		lp3.weight = 0.3f;
		ll.addView(mCategory1, lp1);
		ll.addView(mCategory2, lp2);
		ll.addView(mCategory3, lp3);
		mCategory1.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				mIsScrollFinished = false;
			}
			@Override
			public void onScrollingFinished(WheelView wheel) {
				// Only the city request is sent here; the zone request follows from
				// processCityData, and that zone result turns mIsScrollFinished back to true.
				loadCityInfo(mProvinceIds[wheel.getCurrentItem()]);
			}
		});
		mCategory2.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				mIsScrollFinished = false;
			}
			@Override
			public void onScrollingFinished(WheelView wheel) {
				int index = wheel.getCurrentItem();
				// The index is checked because mCityIds may already have been replaced by a
				// shorter list from a newer province load.
				if (index < mCityIds.length) {
					loadZoneInfo(mCityIds[index]);
				}
			}
		});

		dialog.setButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							// If any level is empty there is nothing valid to copy, so the click
							// ends without touching the field.
							if (mProvinces.length == 0 || mCitys.length == 0
									|| mZones.length == 0) {
								return;
							}

							// Indexes are read only after the latest zone data has arrived, so
							// each wheel position matches the array it indexes.
							if (mIsScrollFinished) {
								String cat1 = mProvinces[mCategory1
										.getCurrentItem()];
								mCurrentProvince = cat1.trim();
								String cat2 = mCitys[mCategory2
										.getCurrentItem()];
								mCurrentCity = cat2.trim();
								String cat3 = mZones[mCategory3
										.getCurrentItem()];
								mCurrentZone = cat3.trim();

								// Stored as "province city zone" joined by single spaces;
								// setRequestParams splits on that same separator.
								address.setText(mCurrentProvince + " "
										+ mCurrentCity + " " + mCurrentZone);
								// The superclass field mShowing is written by reflection before
								// the click handler returns: true on this path and on cancel,
								// false on the waiting path below. The two paths therefore leave
								// the dialog in different states for its own dismissal after the
								// click.
								Field field = dialog.getClass().getSuperclass()
										.getDeclaredField("mShowing");
								field.setAccessible(true);
								// 设置mShowing的值为true，表示dialog没有被dismiss关闭
								field.set(dialog, true);
							} else {
								Field field = dialog.getClass().getSuperclass()
										.getDeclaredField("mShowing");
								field.setAccessible(true);
								// 设置mShowing的值为false，表示dialog被dismiss关闭
								field.set(dialog, false);

								ShowUtil.shortShow("请等待数据加载完成");
							}
						} catch (Exception e) {
							// A missing field or blocked access is only printed; the region text
							// set above has already been written by then.
							e.printStackTrace();
						}
					}
				});
		dialog.setButton2(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							Field field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							// 设置mShowing的值为true 表示dialog没有被dismiss关闭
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
	 * This function is set for the address modification.
	 * 
	 * @param content The JSON data of the address.
	 */
	public void initEditTextByModify(String content) {
		// Pre-fills every field from the fetched record. The region goes in the same space-joined
		// format the picker produces, so an unchanged form splits back into three parts when
		// saved.
		String backString = SaxJson.parseSaxConnectFirst(content);
		if (backString != null) {
			HashMap<String, String> hashMap = SaxJson
					.getMap4JsonObject(backString);
			name.setText(hashMap.get("name"));
			address.setText(hashMap.get("province") + " " + hashMap.get("city")
					+ " " + hashMap.get("zone"));
			address_more.setText(hashMap.get("street"));
			phone.setText(hashMap.get("phone"));
			postcode.setText(hashMap.get("postcode"));
		}
	}
	
	/**
	 * Fills the params the request needs from the input fields.
	 * 
	 * @param requestParams The RequestParams to fill.
	 */
	public void setRequestParams(RequestParams requestParams) {
		requestParams.put("name", name.getText().toString());
		// The region is sent only when the text splits into exactly three parts. For example "A B
		// C" gives province A, city B, zone C, but a name that contains a space makes four parts
		// and all three keys are left out.
		String[] addre = address.getText().toString().split(" ");
		if(addre.length == 3){
			requestParams.put("province", addre[0]);
			requestParams.put("city", addre[1]);
			requestParams.put("zone", addre[2]);
		}
		requestParams.put("street", address_more.getText().toString());
		requestParams.put("phone", phone.getText().toString());
		requestParams.put("postcode", postcode.getText().toString());
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if(viewId == R.id.save_address_info){
			String nameString = name.getText().toString() ;
			String addressString = address.getText().toString() ;
			String addressMoreString = address_more.getText().toString() ;
			String phoneString = phone.getText().toString() ;
			String postcodeString = postcode.getText().toString() ;
			// Checks run in a fixed order and only the first empty field is reported, so one tap
			// shows at most one message.
			if (nameString == null || nameString.trim().equals("")) {
				ShowUtil.shortShow("收货人姓名为空");
			} else if (addressString == null
					|| addressString.trim().equals("")) {
				ShowUtil.shortShow("收货人地址为空");
			} else if (addressMoreString == null
					|| addressMoreString.trim().equals("")) {
				ShowUtil.shortShow("收货人详细地址为空");
			} else if (phoneString == null
					|| phoneString.trim().equals("")) {
				ShowUtil.shortShow("收货人电话号码为空");
			} else if (postcodeString == null
					|| postcodeString.trim().equals("")) {
				ShowUtil.shortShow("收货人邮编为空");
			} else{
				// Pattern.matches must match the whole string, so this accepts exactly six digits:
				// "100000" passes, while "10000" and "1000001" fail.
				String regexPostcode = "^[\\d]{6}" ;
				if(!Pattern.matches(regexPostcode, postcodeString)){
					ShowUtil.shortShow("邮编不正确");
				}else{
					// Again a whole-string match: an 11-digit string starting with 1, such as
					// "13800000000", passes, and "23800000000" or a 10-digit number fails.
					String regex = "^[1][\\d]{10}" ; // 正则表达式
					if(!Pattern.matches(regex, phoneString)){
						ShowUtil.shortShow("电话号码不正确");
					}else{
						// The handler's onFinish hides this bar again whatever the outcome. In
						// modify mode with a null addressId it stays visible because no request is
						// sent.
						centerProgressBar.setVisibility(View.VISIBLE);
						if (tag.equals("add")) {
							String urlAdd = StringUtil
									.getAPIUrlPath("address/new");
							RequestParams requestParams = new RequestParams();
							setRequestParams(requestParams);
							IShareClient.post(urlAdd,requestParams , new ReceiveAddressResponseHandler(SAVE_ADDRESS_REQUEST));
						} else if (tag.equals("modify")) {
							if(addressId != null){
								String urlModify = StringUtil.getAPIUrlPath("address/editor");
								RequestParams requestParams = new RequestParams();
								// The edit request names the record by "addr_id" on top of the
								// same field set that an add sends.
								requestParams.put("addr_id", addressId);
								setRequestParams(requestParams);
								IShareClient.post(urlModify, requestParams,new ReceiveAddressResponseHandler(SAVE_MODIFY_ADDRESS_REQUEST));
							}
						}
					}
					
				}
			}
		}else if(viewId == R.id.btn_back_common){
			showBackDialog() ;
		}else if(viewId == R.id.btn_rigth_common){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("删除");
			builder.setMessage("是否删除该地址！");
			builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
									// Sends the removal as a GET with the id in the path; the
									// handler finishes the activity whatever the reply says.
									centerProgressBar.setVisibility(View.VISIBLE);
									String urlDel = StringUtil
											.getAPIUrlPath("address/remover",
													addressId);
									IShareClient.get(urlDel,new ReceiveAddressResponseHandler(SINGLE_ADDRESS_DELETE)) ;

							}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
								builder.create().cancel();
							}
			});
			builder.create().show();
		}
	}
	/**
	 * Finishes straight away only when every field is blank after trimming; otherwise it asks
	 * before discarding the input. Both the back button and the back key come here.
	 */
	public void showBackDialog() {
		String nameString = name.getText().toString();
		String addressString = address.getText().toString();
		String addressMoreString = address_more.getText().toString();
		String phoneString = phone.getText().toString();
		String postcodeString = postcode.getText().toString();
		if (nameString.trim().equals("") && addressString.trim().equals("")
				&& addressMoreString.trim().equals("")
				&& phoneString.trim().equals("")
				&& postcodeString.trim().equals("")) {
			// 且均为空，则将进行返回操作
			AddressChangeAddActivity.this.finish();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			AlertDialog alertDialog = builder
					.setTitle("退出")
					.setMessage("不保存退出？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// 退出当前Activity
									AddressChangeAddActivity.this.finish();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									builder.create().cancel();
								}
							}).create();
			alertDialog.show();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed (returns true) so the confirmation can run instead of the
		// default finish; all other keys pass to the superclass.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				showBackDialog();
				return true;
			default:
				break;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * The HTTP request asynchronous call.
	 */
	class ReceiveAddressResponseHandler extends AsyncHttpResponseHandler {
		private int type;
		public ReceiveAddressResponseHandler(int type) {
			this.type = type;
		}
		@Override
		public void onFinish() {
			// Runs after success or failure for every request, including the address-data loads
			// that never showed the bar.
			centerProgressBar.setVisibility(View.GONE);
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			// Decoded with the platform default charset.
			String content = new String(responseBody);
			if(type==LOAD_PROVINCE_REQUEST){
				processProviceData(content);
			}else if(type==LOAD_CITY_REQUEST){
				processCityData(content);
			}else if(type==LOAD_ZONE_REQUEST){
				processZoneData(content);
			}else if(type==SAVE_ADDRESS_REQUEST){
				try {
					JSONObject object = new JSONObject(content);
					// getBoolean throws when the key is missing or not a boolean; that case is
					// only printed, and the activity stays open with no message.
					boolean isSuccess = object.getBoolean("is_successful");
					if (isSuccess) {
						ShowUtil.shortShow("保存成功");
						AddressChangeAddActivity.this
								.setResult(RESULT_OK);
						AddressChangeAddActivity.this
								.finish();
					} else {
						ShowUtil.shortShow("保存失败");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(type==SAVE_MODIFY_ADDRESS_REQUEST){
				try {
					JSONObject object = new JSONObject(content);
					boolean isSuccess = object.getBoolean("is_successful");
					if (isSuccess) {
						ShowUtil.shortShow("修改成功");
						AddressChangeAddActivity.this
								.setResult(RESULT_OK);
						AddressChangeAddActivity.this
								.finish();
					} else {
						ShowUtil.shortShow("修改失败");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(type==SINGLE_ADDRESS){
				initEditTextByModify(content) ;
			}else if(type==SINGLE_ADDRESS_DELETE){
				try {
					JSONObject object = new JSONObject(content);
					boolean isSuccess = object.getBoolean("is_successful");
					if (isSuccess) {
						ShowUtil.shortShow("删除成功");
					} else {
						ShowUtil.shortShow("删除失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after the try block, so a delete reply that says failure or fails to parse
				// still returns RESULT_OK and closes the screen.
				AddressChangeAddActivity.this
						.setResult(RESULT_OK);
				AddressChangeAddActivity.this
						.finish();
			}
		}
		/**
		 * Failed requests produce no message and change no state; the user sees only the progress
		 * bar vanish through onFinish.
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
		}
		
	}
}
