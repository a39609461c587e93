/*
 * Registers an account from a phone number, a password entered twice, and a verification code.
 * When the phone field loses focus, the server is asked whether the number is already registered,
 * and the code button is greyed out or restored. Tapping the code button validates the input with
 * isLegal, starts a one-second Timer that feeds a countdown through handler to the UI thread, and
 * requests a code. The bottom next button calls registAccount. Its response goes first to
 * processLogin, which stores the user and may open MainActivity, and then, in onFinish, to
 * processRegistResult, which closes the screen on msg_type "1".
 */
package com.telberex.ishare.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.telberex.ishare.common.R;
import com.telberex.ishare.model.User;
import com.telberex.ishare.model.UserState;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.util.PreferencesUtil;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.ShowUtil;
import com.telberex.ishare.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.apache.http.Header;

/**
 * 注册类
 *
 */
public class RegisterActivity extends Activity implements View.OnClickListener {

	/**
	 * Value of the "log" intent extra that processLogin compares against shake to skip opening
	 * MainActivity.
	 */
	protected static final int SHAKELOG = 35;

	/** 返回按钮 */
	private ImageButton backBtn = null;
	/** 下一步按钮 */
	private Button nextBtn = null;
	/** 账号编辑框 */
	private EditText accountEt = null;
	/** 密码编辑框 */
	private EditText passwordEt = null;
	/**确认密码框*/
	private EditText sure_pwd;
	/** 获取确认码 */
	private Button  get_code_btn;
	/** 验证码 */
	private EditText code_editText;
	private TextView nextbtnBottom;
	/**
	 * State of the agreement tick box. It starts true, and registAccount is only reached while it
	 * is true.
	 */
	private Boolean hoo_k=true;
	private ImageView hook;
	private int shake;
	private TextView userprotcol;
	private Handler handler;
	/**
	 * Set true when a countdown starts and set false when the count drops below zero or the code
	 * request fails. handleMessage reads it on every tick to choose between showing seconds and
	 * resetting.
	 */
	private Boolean begined;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		shake= getIntent().getIntExtra("log",0);
		initViews();
	}

	/**
	 * 初始化组件
	 */
	public void initViews(){
		backBtn = (ImageButton) findViewById(R.id.back);
		backBtn.setOnClickListener(this);
		nextBtn = (Button) findViewById(R.id.next_btn);
		nextBtn.setOnClickListener(this);
		sure_pwd=(EditText) findViewById(R.id.user_sure_password);
		accountEt = (EditText) findViewById(R.id.user_name);
		passwordEt = (EditText) findViewById(R.id.user_password);
		get_code_btn=(Button) findViewById(R.id.get_code_btn);
		get_code_btn.setOnClickListener(this);
		code_editText= (EditText)findViewById(R.id.code_editText);
		nextbtnBottom=(TextView) findViewById(R.id.next_btn_bottom);
		nextbtnBottom.setOnClickListener(this);
		hook=(ImageView) findViewById(R.id.hook);
		hook.setOnClickListener(this);
		userprotcol=(TextView)findViewById(R.id.user_protcol);
		userprotcol.setOnClickListener(this);
		setText();
		setEvent();
	}
	//获取验证码
	private Timer timer;
	/**
	 * Seconds left in the countdown. countDown decrements it and the handler resets it to 60 when
	 * the countdown stops.
	 */
	int time = 60;
	private void setText() {
		// The Handler is created on the UI thread, so handleMessage can change the button even
		// though messages come from the Timer thread. The else branch both stops the Timer and
		// restores the button.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(begined){
					get_code_btn.setText("大约需要\n"+msg.what+"秒");
					get_code_btn.setClickable(false);
					get_code_btn.setBackgroundColor(getResources().getColor(R.color.gray));
				}else{
					timer.cancel();
					time=60;
					get_code_btn.setText("获取\n验证码");
					get_code_btn.setClickable(true);
					get_code_btn.setBackgroundColor(getResources().getColor(R.color.red));
				}
			}
		};
	}
	public void setEvent(){
		//判断手机号是否注册
		accountEt.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					String phone = accountEt.getText().toString().trim();
					if(!"".equals(phone) && phone!= null){
						// Only the length is checked here. isLegal applies the full pattern later.
						if(11 != phone.length()){
							Toast.makeText(getApplicationContext(), "手机号不正确！", Toast.LENGTH_SHORT).show();
						}else{
							String url = StringUtil.getUrlPath("json_profile/check_register_state/", phone);
							// The reply is handed to testRegisterPhone. A failed request leaves
							// the code button as it was.
							IShareClient.get(url, new AsyncHttpResponseHandler(){
								String content = "";
								@Override
								public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
									content = new String(responseBody);
									testRegisterPhone(content);
								}

								@Override
								public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {}
							});
						}
					}else{
						Toast.makeText(getApplicationContext(), "手机号不能为空！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/**
	 * The rules are checked in order, and only the first one that fails is shown. For example,
	 * "12345678901" with the password "abc12" passes the phone and character checks but is 5
	 * characters long, so password_less is shown and false is returned. The confirmation field is
	 * compared with passwordEt's text rather than the parameter; both callers pass that same text.
	 */
	public boolean isLegal(String account,String password){
		boolean flag = false;
		if(!account.equals("") && !password.equals("")){
			// Pattern.matches must match the whole string, so exactly 11 digits beginning with 1
			// pass.
			String phoneRegex="^[1][\\d]{10}";//以1开头的11位数字

			if(!Pattern.matches(phoneRegex, account)){
				ShowUtil.shortShow(getString(R.string.account_illegal));
			}else{
				String pwdRegex="^[a-zA-Z0-9]+$";//任意数字或者字母,不考虑特殊符号的状况
				if(!Pattern.matches(pwdRegex, password)){
					ShowUtil.shortShow(getString(R.string.password_illegal));
				}else{
					if(password.length()<6){
						ShowUtil.shortShow(getString(R.string.password_less));
					}else{
						//判断两次密码是否相同
						String tempPwd=sure_pwd.getText().toString();
						if(!passwordEt.getText().toString().equals(tempPwd)){
							ShowUtil.shortShow(getString(R.string.is_pwd_equal));
						}else{
							flag=true;
						}
					}

				}
			}
		}else{
			ShowUtil.shortShow(getString(R.string.account_password_empty));
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back) {
			finish();
		} else if (id == R.id.next_btn_bottom) {
			// With a code entered but the box unticked, the tap does nothing.
			if(code_editText.getText().toString().equals("")){
				ShowUtil.shortShow(getString(R.string.complete_info));
			}
			else if(hoo_k){
				registAccount();
			}
		} else if (id == R.id.get_code_btn) {
			//获取验证码并开始倒计时
			if(isLegal(accountEt.getText().toString(), passwordEt.getText().toString())){
				begined = true;
				// Any earlier Timer is cancelled so two countdowns never post ticks at once.
				if(timer != null){
					timer.cancel();
				}
				timer = new Timer();
				// The first tick comes after 1 s, then one every second. The ticks carry 60, 59, …
				// 0. The next tick yields -1, which sets begined false so the handler resets the
				// button: about 62 seconds in all.
				timer.schedule(new TimerTask() {
					public void run() {
						Message message = new Message();
						message.what = countDown();
						handler.sendMessage(message);
					}
				},1000, 1000);
				// The request is sent after the countdown starts. If it fails, getCodeHandler
				// clears begined and the next tick resets the button.
				getCode();
			}
		} else if (id == R.id.hook) {//勾选框
			if(hoo_k){
				hoo_k=false;
				hook.setImageResource(R.drawable.addcancel);
			}else{
				hoo_k=true;
				hook.setImageResource(R.drawable.addconfirm);
			}
		} else if (id == R.id.user_protcol) {//点击跳转到用户注册协议
			Intent intent=new Intent(this,NounInterpretActivity.class);
			intent.putExtra("type", 5);
			startActivity(intent);
		}
	}

	/**
	 * Kept in fields so setUserInfo can save the credentials once the asynchronous reply arrives.
	 */
	String strAccount;
	String strPassword;
	public void registAccount(){
		strAccount = accountEt.getText().toString();
		strPassword = passwordEt.getText().toString();
		String code=code_editText.getText().toString();
		if(isLegal(strAccount,strPassword)){
			String url = StringUtil.getUrlPath("json_profile/register_new3", strAccount,strPassword,code);
			ShowUtil.progressShow(this, null, getString(R.string.loading));
			IShareClient.get(url, new AsyncHttpResponseHandler(){
				// Captured in onSuccess so onFinish, which runs after either outcome, can pass it
				// to processRegistResult.
				String content = "";
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					content = new String(responseBody);
					processLogin(content);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					ShowUtil.shortShow("注册失败，请检查网络后重试");
				}

				@Override
				public void onFinish() {
					ShowUtil.progressDismiss();
					processRegistResult(content);
				}

			});
		}
	}

	/**
	 * Rejects an empty or non-11-character number, then requests a code and shows the server's
	 * "msg" text.
	 */
	public void preparaUploadPhone(){
		String phone = accountEt.getText().toString().trim();
		if(phone.equals("")){
			ShowUtil.shortShow("请填写手机号码");
			return;
		}else if(phone.length() != 11){
			ShowUtil.shortShow("请填写11位手机号码");
			return;
		}
		String url = StringUtil.getUrlPath("json_profile/send_code", phone);
		IShareClient.get(url, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				ShowUtil.shortShow(SaxJson.getMap4JsonObject(new String(responseBody)).get("msg"));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}
	public void processUploadPhoneData(String content){
		HashMap<String, String> map = SaxJson.getMap4JsonObject(content);
		ShowUtil.shortShow(map.get("msg"));
	}
	/**
	 * msg_type "1" closes the screen, and "msg" is shown in either case. A null map shows nothing.
	 */
	public void processRegistResult(String content){
		HashMap<String, String> map = SaxJson.getMap4JsonObject(content);
		if (map != null) {
			String str = map.get("msg");
			//如果是1 返回
			//如果不为1 不返回
			if(map.containsKey("msg_type")){
				if(map.get("msg_type").equals("1")){
					this.finish();

				}
			}
			ShowUtil.shortShow(str);
		}
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first, non-repeated back press finishes. The event still goes to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Stopping the Timer and clearing queued messages keeps ticks from reaching handleMessage
		// after the views are gone.
		if(timer != null){
			timer.cancel();
		}
		if(handler != null){
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}
	public void getCode(){
		String url = StringUtil.getUrlPath("json_profile/send_code", accountEt.getText().toString());
		 IShareClient.get(url, new getCodeHandler());
	}
	/**
	 * Only failure matters here: it ends the countdown early and tells the user.
	 */
	class getCodeHandler extends AsyncHttpResponseHandler{
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			begined = false;
			ShowUtil.shortShow("获取验证码失败，请稍后重试");
		}

		@Override
		public void onFinish() {
			ShowUtil.progressDismiss();
		}

	}

	int tempTime;

	//倒计时递减，计到负数时停止
	private int countDown() {
		tempTime = time--;
		if (tempTime < 0) {
			begined = false;
		}
		return tempTime;
	}
	/**
	 * "type" "0" only shows msg. Otherwise msg_type "0" shows msg, and msg_type "1" shows msg,
	 * stores the user and opens MainActivity unless the screen came from the SHAKELOG flow.
	 */
	public void processLogin(String json) {
		HashMap<String, String> map = SaxJson.getMap4JsonObject(json);
		if (map != null) {
			if ("0".equals(map.get("type"))) {
				String str = map.get("msg");
				Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
			} else {
				if("0".equals(map.get("msg_type"))){
					String str = map.get("msg");
					Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
				}else if ("1".equals(map.get("msg_type"))) {
					String str = map.get("msg");
					Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
					Log.i("www", "注册map:" + map);
					setUserInfo(map);
					//从摇一摇进入时不跳转主页
					if(shake!=SHAKELOG){
						Intent intent=new Intent(this,MainActivity.class);
						startActivity(intent);
					}

				}
			}
		}
	}
	/**
	 * Its only caller passes a map whose msg_type is "1", so parseInt receives that value.
	 */
	public void setUserInfo(HashMap<String, String> map) {
		PreferencesUtil.saveString(this, "default_account", strAccount);
		PreferencesUtil.saveString(this, "default_pw", strPassword);
		User.getInstance().setUserName(strAccount);
		User.getInstance().setState(
				UserState.getState(Integer.parseInt(map.get("msg_type"))));
		User.getInstance().setNickName(map.get("nickname"));
	}
	//判断手机号是否注册
	public void testRegisterPhone(String json){
		HashMap<String, String> map = SaxJson.getMap4JsonObject(json);
		if (map != null) {
			if (map.containsKey("state") && "exist".equals(map.get("state"))) {
				Toast.makeText(this, "手机号已注册！", Toast.LENGTH_SHORT).show();
				get_code_btn.setClickable(false);
				get_code_btn.setBackgroundColor(getResources().getColor(R.color.gray));
			}else{
				get_code_btn.setClickable(true);
				get_code_btn.setBackgroundColor(getResources().getColor(R.color.red));
			}
		}
	}
}
