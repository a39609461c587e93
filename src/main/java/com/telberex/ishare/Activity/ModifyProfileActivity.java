/*
 * Lets the signed-in user edit nickname, sex, birthday and head picture, then posts them to the
 * server. onCreate fills the views from the User singleton. Tapping a sex button or picking a date
 * sets mModify, and so does choosing a picture: album or camera, then a system crop, then
 * setPicToView. Save runs checkIsModify, which calls saveInfo only for a non-empty name that is
 * new or has pending edits; processSaveResponse copies accepted values into User and sets
 * mModified, which back2UpLevel returns to the caller as "is_modify". When launched with extra
 * "log" equal to 35, a logout link is shown; a successful logout blanks the saved account and
 * finishes with result code 100.
 */
package com.telberex.ishare.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telberex.ishare.common.R;
import com.telberex.ishare.model.ImageProcessHelper;
import com.telberex.ishare.model.MyApplication;
import com.telberex.ishare.model.SexState;
import com.telberex.ishare.model.User;
import com.telberex.ishare.model.UserState;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.util.BitmapUtil;
import com.telberex.ishare.util.FileUtil;
import com.telberex.ishare.util.PreferencesUtil;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.ShowUtil;
import com.telberex.ishare.util.StringUtil;
import com.telberex.ishare.util.SystemUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.Header;

public class ModifyProfileActivity extends Activity implements View.OnClickListener, View.OnTouchListener, DatePickerDialog.OnDateSetListener {

	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	/**
	 * Kept apart from REQUEST_CROP (2) so onActivityResult can tell the camera-path crop from the
	 * album-path crop, though both end in setPicToView.
	 */
	private static final int PHOTO_REQUEST_CUT = 3;// 裁剪

	// 请求相册
	public static final int REQUEST_ALBUM = 0;
	// 请求相机
	public static final int REQUEST_CAMERA = 1;
	// 请求截取
	public static final int REQUEST_CROP = 2;
	// 获取yyyy
	private int yearNow;
	// 获得mm
	private int monthNow;
	// 获得dd
	private int dayNow;
	
	private EditText mNameEt = null;
	private EditText mBirthdayEt = null;
	private ImageView mHeadIconIv = null;
	private RadioButton mFemaleBtn = null;
	private RadioButton mMaleBtn = null;
	private Button mBackBtn = null;
	private Button mSaveBtn = null;
	
	/**
	 * Sex shown in the radio buttons; loadOriginalData sets it from User and onClick flips it.
	 */
	private SexState mCurSexSelected = SexState.MALE;
	
	/**
	 * Set by setPicToView; makes saveInfo attach the file at mHeadPath and processSaveResponse
	 * store the returned avatar URL. Cleared after any reply that has msg_type.
	 */
	private boolean mModifyHeadIcon = false;
	/**
	 * True once the server has accepted a save, and never reset here; back2UpLevel returns it as
	 * "is_modify".
	 */
	private boolean mModified = false;
	
	/**
	 * Values posted by saveInfo. The birthday parts are strings, and "0" in any of them is read as
	 * no birthday by loadOriginalData and chooseBirthday.
	 */
	private String mNickName;
	private String mYear;
	private String mMonth;
	private String mDay;

	/**
	 * Marks edits to sex, birthday or picture not yet saved, so checkIsModify posts even when the
	 * name is unchanged; cleared after a reply with msg_type.
	 */
	private boolean mModify = false;

	/**
	 * JPEG written by setPicToView and uploaded as "picture".
	 */
	private String mHeadPath = null;
	
	/**
	 * Image chosen from the album, handed to the crop step.
	 */
	private Uri mPhotoUri = null;
	// 声明一个文件 指向sdcard上的 IMG_***.jpg
	File tempFile = new File(Environment.getExternalStorageDirectory(),
			getPhotoFileName());
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_profile_info);
		// Must follow initViews, because loadOriginalData writes into the views found there.
		initViews();
		loadOriginalData();
	}
	
	public void initViews() {
		mHeadIconIv = (ImageView)findViewById(R.id.head_icon);
		mHeadIconIv.setOnClickListener(this);
		
		mNameEt = (EditText)findViewById(R.id.name_edit);
		mBirthdayEt = (EditText)findViewById(R.id.birthday_edit);
		mBirthdayEt.setOnTouchListener(this);
		mFemaleBtn = (RadioButton)findViewById(R.id.female_btn);
		mFemaleBtn.setOnClickListener(this);
		mMaleBtn = (RadioButton)findViewById(R.id.male_btn);
		mMaleBtn.setOnClickListener(this);
		
		TextView topBarTv = (TextView)findViewById(R.id.top_bar_title);
		topBarTv.setText(R.string.my_profile);
		mBackBtn = (Button)findViewById(R.id.top_bar_left_btn);
		mBackBtn.setBackgroundResource(R.drawable.back_btn_selector);
		mBackBtn.setOnClickListener(this);
		mSaveBtn = (Button)findViewById(R.id.top_bar_right_btn);
		mSaveBtn.setBackgroundResource(R.color.transparent);
		mSaveBtn.setText(R.string.save_text);
		mSaveBtn.setTextColor(Color.parseColor("#ffffff"));
		mSaveBtn.setVisibility(View.VISIBLE);
		mSaveBtn.setOnClickListener(this);
		logout=(TextView)findViewById(R.id.exitlogin_shake);
		// The link shows only when "log" is 35; a missing extra reads as 0 and hides it.
		shake=getIntent().getIntExtra("log", 0);
		if(shake==35){
			logout.setVisibility(View.VISIBLE);
			logout.setOnClickListener(this);
		}else{
			logout.setVisibility(View.GONE);
		}
		// Today's date is captured once here so onDateSet can refuse dates after it.
		initTimeData();
	}
	private void initTimeData(){
		Calendar c = Calendar.getInstance();  
		yearNow=c.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, the same as the monthOfYear that onDateSet compares
		// against it.
		monthNow=c.get(Calendar.MONTH);
		dayNow=c.get(Calendar.DAY_OF_MONTH);
		
		
	}
	public void loadOriginalData() {
		mNickName = User.getInstance().getNickName();
		
		mYear = User.getInstance().getBirthdayYear();
		mMonth = User.getInstance().getBirthdayMonth();
		mDay = User.getInstance().getBirthdayDay();
		
		ImageLoader.getInstance().displayImage(User.getInstance().getHeadIconUrl(), mHeadIconIv);
		mNameEt.setText(mNickName);
		
		// The birthday text is set only when every birthday part is present; the sex buttons are
		// set either way.
		if (null != mMonth && null != mYear && null != mDay) {
			// A "0" in any part means no birthday is set, so the hint is shown instead.
			if (mMonth.equals("0") || mYear.equals("0") || mDay.equals("0")) {
				mBirthdayEt.setText(getString(R.string.choose_birthday_hint));
			} else {			
				// E.g. 1990, 5, 3 shows as "1990年5月3日".
				mBirthdayEt.setText(mYear + "年" + mMonth + "月" + mDay + "日");
			}
		}
		
		// Any value other than FEMALE, unset included, checks the male button.
		if (User.getInstance().getSexState() == SexState.FEMALE) {
			mFemaleBtn.setChecked(true);
			mCurSexSelected = SexState.FEMALE;
		} else {
			mMaleBtn.setChecked(true);
			mCurSexSelected = SexState.MALE;
		}
	}
	
	public void saveInfo() {
		// Every field is sent on each save, changed or not.
		String url = StringUtil.getUrlPath("profile/set_profile_info_v3_0_submit3");
		RequestParams params = new RequestParams();
		params.put("item[nickname]", mNickName);
		params.put("item[sex]", String.valueOf(SexState.parseSex2Int(mCurSexSelected)));
		params.put("item[birthday_y]", mYear);
		params.put("item[birthday_m]", mMonth);
		params.put("item[birthday_d]", mDay);
		
		// The picture is attached only after a crop produced it; if the file cannot be opened, the
		// trace is printed and the post goes out without it.
		if (mModifyHeadIcon) {
			try {
				params.put("picture", new File(mHeadPath));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		// onFinish dismisses this dialog, whether the request succeeds or fails.
		ShowUtil.progressShow(this, "", getString(R.string.loading));
		IShareClient.post(url, params, new AsyncHttpResponseHandler(){ 
			 @Override
			 public void onFinish() {
				 ShowUtil.progressDismiss();
			 }
			 
			 @Override 
			 public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				 processSaveResponse(new String(responseBody));
			 }
			 
			 @Override 
			 public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				 ShowUtil.shortShow("保存失败，请检查网络");
			 }
	 });
	}
	public void processSaveResponse(String content) {
		HashMap<String, String> map = SaxJson.getMap4JsonObject(content);
		if (null != map) {
			// Only a parsed reply with msg_type goes on, and "1" means the server accepted the
			// change.
			if (map.containsKey("msg_type")) {
				if (map.get("msg_type").equals("1")) {
					if (mModifyHeadIcon) {
						// The reply's avatar path is turned into a full URL for later display.
						User.getInstance().setHeadIconUrl(StringUtil.getPictureUrlPath(map.get("avatar")));						
					}
					
					mModified = true;
					
					// The nickname comes from the server's reply, while the birthday and sex come
					// from the local values that were sent.
					User.getInstance().setNickName(map.get("nickname"));
					User.getInstance().setBirthdayYear(mYear);
					User.getInstance().setBirthdayMonth(mMonth);
					User.getInstance().setBirthdayDay(mDay);
					User.getInstance().setSexState(mCurSexSelected);
				}
				// Both flags clear whatever msg_type is, so after a rejected save an edit to sex,
				// birthday or picture is not sent again unless it is redone or the name differs.
				mModify = false;
				mModifyHeadIcon = false;
				ShowUtil.shortShow(map.get("msg"));
				if ("修改信息成功。".equals(map.get("msg"))) {
				}
			}
		}
	}

	public void modifyHeadIcon() {
		// Index 0 opens the album and index 1 the camera, as the listener below checks.
		CharSequence[] items = { getString(R.string.photo_ablum), getString(R.string.take_picture) };
		AlertDialog dlg = new AlertDialog.Builder(this)
		.setTitle(getString(R.string.choose_picture))
		.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// 这里item是根据选择的方式，
				// 在items数组里面定义了两种方式，拍照的下标为1所以就调用拍照方法
				if (item == 0) {
					pickPhoto();
				} else {
					tackPhoto();

				}
			}
		}).create();
		dlg.show();
	}
	//  打开相册
	public void pickPhoto(){
	    Intent intent = new Intent(Intent.ACTION_PICK,null);
	    // 如果要限制上传到服务器的图片类型时可以直接写如："image/jpeg 、 image/png等的类型"
	    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
	    // The result comes back in onActivityResult, which passes it to doPhoto.
	    startActivityForResult(intent, REQUEST_ALBUM);
	}
	
	// 拍照获取图片
	public void tackPhoto(){
	    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    // 下面这句指定调用相机拍照后的照片存储的路径
	    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
	    startActivityForResult(intent, REQUEST_CAMERA);
	}

	// 判断图片来源哪里来
	public void doPhoto(Intent data, int type) {
		// For an album result the picked Uri is stored first; a missing intent or Uri shows an
		// error and stops before cropping.
		if (type == REQUEST_ALBUM) {
			if (data == null) {
				ShowUtil.longShow(getString(R.string.pick_pic_error));
				return;
			}

			mPhotoUri = data.getData();
			Log.i("www", "mPhotoUri："+mPhotoUri );
			
			if (mPhotoUri == null) {
				ShowUtil.longShow(getString(R.string.pick_pic_error));
				return;
			}
		}
		startPhotoZoom(mPhotoUri);
	}

	// 开始截图
	public void startPhotoZoom(Uri uri) {
		// Asks for a square crop sized by BitmapUtil.dip2px(this, 90), returned inline in the
		// extra "data" because return-data is true.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 开启剪裁功能
		intent.putExtra("crop", "true");
		// 设置 X Y 的比例,一般都是 1:1
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 返回的图片大小
		intent.putExtra("outputX", BitmapUtil.dip2px(this, 90));
		intent.putExtra("outputY", BitmapUtil.dip2px(this, 90));
		
		// 回传结果
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CROP);
	}
	
	/**
	 * Camera path: the size is given in raw pixels (150 from onActivityResult), and the result
	 * comes back under PHOTO_REQUEST_CUT.
	 */
	private void startPhotoZoom(Uri uri, int size) {
	    Intent intent = new Intent("com.android.camera.action.CROP");
	    intent.setDataAndType(uri, "image/*");
	    intent.putExtra("crop", "true");

	    intent.putExtra("aspectX", 1);
	    intent.putExtra("aspectY", 1);

	    intent.putExtra("outputX", size);
	    intent.putExtra("outputY", size);
	    intent.putExtra("return-data", true);
	    startActivityForResult(intent, PHOTO_REQUEST_CUT);
	  }
	
	private void setPicToView(Intent picdata) {
	    Bundle extras = picdata.getExtras();
	    
	    if (extras != null) {
	        // The cropped bitmap arrives in "data" because the crop intents set return-data.
	        Bitmap photo = extras.getParcelable("data");

	        ByteArrayOutputStream stream = new ByteArrayOutputStream();
	        // The plain crop is saved at JPEG quality 60 for upload; only the copy shown on screen
	        // gets the frame and rounded corners.
	        photo.compress(Bitmap.CompressFormat.JPEG, 60, stream);
	        byte[] bytes = stream.toByteArray();
	        
	        // A fixed file name, so each new crop overwrites the last one.
	        mHeadPath = FileUtil.getHeadPath()+"headIcon.jpg";
	        
	        FileUtil.saveBitmap(mHeadPath, bytes);
	        Bitmap avatar = BitmapFactory.decodeResource(MyApplication.getContext().getResources(), R.drawable.more_head_frame);
	        
	        photo = BitmapUtil.mixBitmap(avatar, photo);
	        
	        ImageProcessHelper processHelper = new ImageProcessHelper();
	        photo = processHelper.getRoundedCornerBitmap(photo, BitmapUtil.dip2px(MyApplication.getContext(), 5));
	        
	        mHeadIconIv.setImageBitmap(photo);
	        // Setting both flags makes the next save post and attach the picture.
	        mModify = true;
	        mModifyHeadIcon = true;
	    }
	}
	
	public void back2UpLevel() {
		SystemUtil.hideInputMethod(mNameEt);
		
		// Returns the launching intent with is_modify and RESULT_OK, even when nothing was saved.
		Intent intent = getIntent();
		intent.putExtra("is_modify", mModified);
		setResult(RESULT_OK, intent);
		finish();
	}
	public void checkIsModify() {
		// An empty name stops the save with a toast. Otherwise it posts only if the name differs
		// from User's or other edits are pending; if neither holds, it does nothing.
		String name = mNameEt.getText().toString();
		if (!name.equals("")) {
			if (!name.equals(User.getInstance().getNickName()) || mModify) {
				mNickName = mNameEt.getText().toString();
				mModify = true;
				saveInfo();
			}
		} else {
			Toast.makeText(this, getString(R.string.name_empty), Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.female_btn) {
			// It changes only when the other sex was selected, so tapping the checked button again
			// marks no change.
			if (mCurSexSelected == SexState.MALE) {
				mCurSexSelected = SexState.FEMALE;
				mModify = true;
			}
		} else if (id == R.id.male_btn) {
			if (mCurSexSelected == SexState.FEMALE) {
				mCurSexSelected = SexState.MALE;
				mModify = true;
			}
		} else if (id == R.id.top_bar_right_btn) {
			checkIsModify();
		} else if (id == R.id.top_bar_left_btn) {
			back2UpLevel();
		} else if (id == R.id.head_icon) {
			modifyHeadIcon();
		} else if (id == R.id.exitlogin_shake) {
			logout();
		}
	}
	protected static final int SHAKELOG=0x00023;
	private int shake;
	private TextView logout;
	
	public void logout() {
		String url = StringUtil.getUrlPath("json_profile/logout");
		ShowUtil.progressShow(this, "", getString(R.string.loading));
		// Type 0 sends the reply to processLogout.
		IShareClient.get(url, new SettingResponseHander(0));
	}
	public void processLogout(String content) {
		HashMap<String, String> map = SaxJson.getMap4JsonObject(content);
		if (null != map) {
			if (map.get("msg_type").equals("1")) {
				ShowUtil.longShow("注销成功");
				User.getInstance().setState(UserState.USER_OFF_LINE);
				// The stored account and password are blanked on a successful logout.
				PreferencesUtil.saveString(this, "default_account", "");
				PreferencesUtil.saveString(this, "default_pw", "");
				// Result code 100 tells the caller a logout happened, unlike the RESULT_OK set by
				// back2UpLevel.
				setResult(100);
				finish();
			}
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    // Cancelled or failed results from the picker, camera or crop are ignored.
	    if (resultCode == RESULT_OK) {
		    switch (requestCode) {
			    
			    case REQUEST_ALBUM:
			    	doPhoto(data, requestCode);
			    	
			    	break;
			    
			    case REQUEST_CAMERA:// 如果是调用相机拍照时
			    	// The camera photo in tempFile is cropped to 150 px, which returns under
			    	// PHOTO_REQUEST_CUT.
			    	startPhotoZoom(Uri.fromFile(tempFile), 150);
			    	
			    	break;
			    	
			    case REQUEST_CROP:
			    	if (null != data) {
			    		setPicToView(data);
			    	}
			    	break;
			    
			    case PHOTO_REQUEST_CUT:// 取得裁剪后的图片
			    	if (null != data) {
			    		setPicToView(data);
			    	}			    	
			    	break;

			    default:
			    	break;
		    }
	    }
	    
	}
	
	public void chooseBirthday() {
		String year = mYear;
		String month = mMonth;
		String day = mDay;
		// A missing year or one below 1980, including the "0" placeholder, is raised to 1980.
		// After that, a missing or "0" month or day resets the whole date to 1980-1-1.
		if (null == year || Integer.parseInt(year) < 1980 ) {
			year = "1980";
		}
		if (year.equals("0") || null == month || null == day || month.equals("0") || day.equals("0")) {
			year = "1980";
			month = "1";
			day = "1";
		}
		
		// The month is lowered by 1 because DatePickerDialog counts months from 0; this activity
		// receives onDateSet.
		DatePickerDialog dateDialog = new DatePickerDialog(this, this, Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));
		dateDialog.show();
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// A date is taken only if it is not after today: an earlier year, the same year and an
		// earlier month, or the same month and a day up to today. E.g. if today is month index 4,
		// day 10, then month 4 day 11 is refused with a toast.
		if(year<yearNow){
			mYear = String.valueOf(year);
			// monthOfYear从0开始，显示时要+1
			mMonth = String.valueOf(monthOfYear + 1);
			mDay = String.valueOf(dayOfMonth);
			
			mBirthdayEt.setText(mYear + "年" + mMonth + "月" + mDay + "日");
			mModify = true;
		}else if(year==yearNow && monthOfYear<monthNow){
			mYear = String.valueOf(year);
			mMonth = String.valueOf(monthOfYear + 1);
			mDay = String.valueOf(dayOfMonth);
			
			mBirthdayEt.setText(mYear + "年" + mMonth + "月" + mDay + "日");
			mModify = true;
		}else if(year==yearNow && monthOfYear==monthNow && dayOfMonth<=dayNow){
			mYear = String.valueOf(year);
			mMonth = String.valueOf(monthOfYear + 1);
			mDay = String.valueOf(dayOfMonth);
			
			mBirthdayEt.setText(mYear + "年" + mMonth + "月" + mDay + "日");
			mModify = true;
		}else{
			ShowUtil.shortShow("选择时间超过当前时间");
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// TYPE_NULL keeps the keyboard from opening; the picker opens on ACTION_UP, and returning
		// false lets the EditText handle the touch too.
		mBirthdayEt.setInputType(InputType.TYPE_NULL);
		 if (event.getAction() == MotionEvent.ACTION_UP) {
			 chooseBirthday();
		 }
		return false;
	}
	
	/**
	 * Handles replies by the type given to the constructor; only type 0 (logout) is acted on. A
	 * failure only dismisses the progress dialog, in onFinish.
	 */
	class SettingResponseHander extends  AsyncHttpResponseHandler {
		
		private int type;
		
		public SettingResponseHander(int t) {
			type = t;
		}
		
		@Override
		public void onFinish() {
			ShowUtil.progressDismiss();
		}
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {			
			
			if (0 == type) {
				processLogout(new String(responseBody));
			} 
			
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// The first Back press goes through back2UpLevel so the caller still gets is_modify;
		// repeats and other keys use the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back2UpLevel();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		
		return flag;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reports the page's resume and pause to the Umeng analytics agent.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// "IMG" is quoted as a literal, so names take the form IMG_yyyyMMdd_HHmmss.jpg.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}
}
