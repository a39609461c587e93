/*
 * Runs password login and the reset-password dialog for phone-number accounts. login() checks the
 * input, shows a progress dialog and POSTs to user/login. Any success then triggers a GET in
 * loginOld(), whose reply goes to processLogin(). After a successful login, the code saves the
 * credentials to preferences and fills the User singleton. Depending on the "log" and "name"
 * extras and on userTemp, it then finishes at once, opens the notification centre, or binds push
 * and syncs the phone code. The binding reply can close the screen. LoginResponseHander routes
 * each reply by its request code, and the static instance points at the live activity.
 */
package com.telberex.ishare.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.telberex.ishare.common.R;
import com.telberex.ishare.model.PushMessageReceiver;
import com.telberex.ishare.model.User;
import com.telberex.ishare.model.UserState;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.util.PreferencesUtil;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.ShowUtil;
import com.telberex.ishare.util.StringUtil;
import com.telberex.ishare.util.SystemUtil;
import com.telberex.ishare.view.EditTextWithDel;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.apache.http.Header;

public class LoginActivity extends Activity implements View.OnClickListener{
	private Button mRegisterBtn = null;
	private ImageButton mBackBtn = null;
	private Button mLoginBtn = null;
	private EditTextWithDel mAccountEt = null;
	private EditTextWithDel mPasswordEt = null;
	private String account;
	private String password;
	private String name;
	/**
	 * Holds the "log" extra. When it equals SHAKELOG, a successful login only sets RESULT_CODE and
	 * finishes.
	 */
	private int Shake;
	/**
	 * LOGIN_REQUEST, RESET_PW_REQUEST and BINDING_REQUEST also choose the branch in
	 * LoginResponseHander.onSuccess.
	 */
	public final static int LOGIN_REQUEST       = 0;
	public final static int RESET_PW_REQUEST    = 1;
	public final static int LIKE_REQUEST        = 2;
	public final static int MORE_REQUEST        = 3;
	public final static int RESULT_CODE         = 4;
	public final static int TEMP_CART_REQUEST   = 5;
	public final static int BINDING_REQUEST	    = 7;
    public final static int SHAKELOG            = 35;

	/**
	 * Set in onCreate and cleared in onDestroy only while it still refers to this object, so an
	 * older instance being destroyed cannot clear a newer one.
	 */
	public static LoginActivity instance = null;
	/**
	 * When true, a successful login still binds push but skips the phone-code sync and finishes
	 * right away with RESULT_CODE.
	 */
	private boolean userTemp = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		instance = this;
		userTemp = getIntent().getBooleanExtra("userTemp", false);
		// May be null when the extra is absent; only the value "1" sends the user to
		// NotifyCenterActivity after login.
		name = getIntent().getStringExtra("name");
		Shake =  getIntent().getIntExtra("log",0);
		initViews();
	}
	
	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
	
	public void initViews(){
		mRegisterBtn = (Button)findViewById(R.id.register_btn);
		mRegisterBtn.setOnClickListener(this);
		mBackBtn = (ImageButton)findViewById(R.id.back);
		mBackBtn.setOnClickListener(this);
		mLoginBtn = (Button)findViewById(R.id.login_btn);
		mLoginBtn.setOnClickListener(this);
	
		mAccountEt = (EditTextWithDel)findViewById(R.id.user_name);
		mPasswordEt = (EditTextWithDel)findViewById(R.id.user_password);
		// Each field gets its own watcher, but every watcher checks both fields, so editing either
		// one updates the login button.
		mAccountEt.addTextChangedListener(new MyTextWatcher());
		mPasswordEt.addTextChangedListener(new MyTextWatcher());
		
		find_pwd_btn=(TextView)findViewById(R.id.find_pwd_btn);
		find_pwd_btn.setOnClickListener(new ButtonsOnClickListener());
		
		login_by_yanzhengma_btn=(TextView)findViewById(R.id.login_by_yanzhengma_btn);
		login_by_yanzhengma_btn.setOnClickListener(new ButtonsOnClickListener());
	}
	
	public void login(){
		account = mAccountEt.getText().toString().trim();
		password = mPasswordEt.getText().toString().trim();
		if(isLegal(account,password)){
			// If this activity is hosted inside a parent activity, the progress dialog is attached
			// to the parent.
			if(this.getParent() == null){
				ShowUtil.progressShow(this, "", getString(R.string.login_loading));
			}else{
				ShowUtil.progressShow(this.getParent(), "", getString(R.string.login_loading));
			}
			
			String url = StringUtil.getAPIUrlPath("user/login");
			RequestParams params = new RequestParams();
			params.put("username", account);
			params.put("password", password);
			
			// Two-step login: the body of this POST is not read, and any success status leads to
			// loginOld(). The progress dialog is dismissed here on failure, or by
			// LoginResponseHander.onFinish after the second request.
			IShareClient.post(url, params, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					loginOld();
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					ShowUtil.progressDismiss();
					ShowUtil.shortShow("登录失败，请稍后重试");
				}
			});
			
		}
	}
	
	
	
	public void loginOld(){
		// Uses the account and password fields set in login(), so loginOld() must run only after
		// login() has filled them.
		String url = StringUtil.getUrlPath("json_profile/login_check_device_token",account,password);
		IShareClient.get(url, new LoginResponseHander(LOGIN_REQUEST));
	}
	
	public void processLogin(String json){
		@SuppressWarnings("unchecked")
		HashMap<String, String> map = (HashMap<String, String>) SaxJson.getMap4JsonObject(json);
		if(map != null){
			// msg_type "0" means failure: the server's msg is shown and nothing is saved. Any
			// other value counts as success and is also parsed into a UserState.
			if(map.get("msg_type").equals("0")){
				String str = map.get("msg");
				Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
			}else{
				setUserInfo((HashMap<String, String>)map);
				SystemUtil.hideInputMethod(mAccountEt);
				SystemUtil.hideInputMethod(mPasswordEt);
				if(Shake == SHAKELOG){
					setResult(LoginActivity.RESULT_CODE);
                    this.finish();
				}else{
					// Example: name "1" opens NotifyCenterActivity and this screen stays open. A
					// null name fails both equals checks and takes the push-binding branch.
					if(!"".equals(name)&&"1".equals(name)){
						Intent intent = new Intent();
				    	intent.setClass(LoginActivity.this, NotifyCenterActivity.class);
				    	startActivity(intent);
					}else{
						// userId comes from PushMessageReceiver.UserId. getPushHandler ignores the
						// reply, so a failed binding does not affect login.
						userId = PushMessageReceiver.UserId;
						String pushUrl = StringUtil.getUrlPath("baidu_push/bind_uid",userId);
						if(!"".equals(pushUrl)&&pushUrl != null){
							IShareClient.get(pushUrl, new getPushHandler());
						}
						
						if(!userTemp){
							// The reply goes to processBinding, which closes this screen only when
							// the reply's type is "1".
							String url = StringUtil.getUrlPath("json_brand2/sync_phonecode/",User.getInstance().getPhoneImse());
							IShareClient.get(url, new LoginResponseHander(BINDING_REQUEST));
						}else{
							setResult(LoginActivity.RESULT_CODE);
		                    this.finish();
						}
					}
				}
			}
		}
	}
	
	public void setUserInfo(HashMap<String, String> map){
		// The account is saved trimmed, but the password is saved exactly as typed.
		PreferencesUtil.saveString(this, "default_account", mAccountEt.getText().toString().trim());
		PreferencesUtil.saveString(this, "default_pw", mPasswordEt.getText().toString());
		
		User.getInstance().setUserName(mAccountEt.getText().toString().trim());
		// msg_type, user_ipoint and cart_count must be integer strings; Integer.parseInt throws
		// NumberFormatException otherwise.
		User.getInstance().setState(UserState.getState(Integer.parseInt(map.get("msg_type"))));
		User.getInstance().setIPoint(Integer.parseInt(map.get("user_ipoint")));
		User.getInstance().setNickName(map.get("nickname"));
		User.getInstance().setCartCount(Integer.parseInt(map.get("cart_count")));
		User.getInstance().setHeadIconUrl(StringUtil.getPictureUrlPath(map.get("avatar")));
	}
	
	public void backToCurrentTab(){
		// Sets both MainActivity login flags to true, then returns RESULT_CODE.
		// overridePendingTransition must follow finish() for the exit animation to apply.
		MainActivity.mLikeLogin = true;
		MainActivity.mMoreLogin = true;
		setResult(LoginActivity.RESULT_CODE);
		this.finish();
		this.overridePendingTransition(R.anim.incoming_stay_in, R.anim.outgoing_bottom_out);
	}
	
	public void forgetPW(){
		Context context = null;

		// Uses the parent activity as the dialog context when this activity is hosted inside one.
		if(this.getParent() == null){
			context = LoginActivity.this;
		}else{
			context = this.getParent();
		}
		View view = getLayoutInflater().inflate(R.layout.reset_password, null);
		new AlertDialog.Builder(context)
		.setTitle(getString(R.string.reset_password))
		.setView(view) 
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
		{  
			public void onClick(DialogInterface dialog, int id){ 
			   // Passes the inflated dialog view so resetPW can read the account the user typed
			   // into it.
			   resetPW(view);
			}
		}
		)
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{  
			public void onClick(DialogInterface dialog, int id){ 
			   dialog.dismiss();
			}
		}
		).show();
	}
	
	public void resetPW(View view){
		EditText accountText = (EditText)view.findViewById(R.id.reset_password_account);
		String account = accountText.getText().toString();
		if(account != null && !account.equals("")){
			// 1\d{10}
			String regex = "^[1][\\d]{10}";
			// The account must be exactly 11 digits starting with 1; for example, 13812345678
			// passes and 1381234567 fails. Bad or empty input shows a message and reopens this
			// dialog through forgetPW, so the user can retry.
			if (!Pattern.matches(regex, account)) {
				ShowUtil.shortShow(getString(R.string.account_illegal));
				forgetPW();
			}else{
				String url = StringUtil.getUrlPath("json_profile/forget_psw",account);
				IShareClient.get(url, new LoginResponseHander(RESET_PW_REQUEST));
			}
		}else{
			ShowUtil.shortShow(getString(R.string.reset_password_account_empty));
			forgetPW();
		}
	}
	public void processBinding(String content){
		@SuppressWarnings("unchecked")
		HashMap<String, String> map = (HashMap<String, String>) SaxJson.getMap4JsonObject(content);
		String result = SaxJson.getNonNullValue(map, "type");
		// Only type "1" closes the screen. Any other reply leaves the user here, with the progress
		// dialog already dismissed by onFinish.
		if("1".equals(result)){
			backToCurrentTab();
		}
	}
	
	public void processResetPW(String result){
		@SuppressWarnings("unchecked")
		HashMap<String, String> map = (HashMap<String, String>) SaxJson.getMap4JsonObject(result);
		if(map != null){
			String str = map.get("msg");
			// Type "0" shows the message and reopens the reset dialog for another try; any other
			// type only shows the message.
			if(map.get("type").equals("0")){
				Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
				forgetPW();
			}else{
				Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	public void backToLastTab(){
		this.finish();
		this.overridePendingTransition(R.anim.incoming_stay_in, R.anim.outgoing_bottom_out);
	}
	
	/**
	 * Shared by the login check, the password reset and the phone-code sync; the type given to the
	 * constructor picks the method that parses the reply.
	 */
	class LoginResponseHander extends AsyncHttpResponseHandler {
		private int type;
		public LoginResponseHander(int type){
			super();
			this.type = type;
		}
		@Override
		public void onFinish() {
			// onFinish runs after either onSuccess or onFailure, so the progress dialog from
			// login() closes whatever the outcome.
			ShowUtil.progressDismiss();
		}
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			ShowUtil.shortShow("网络连接失败，请稍后重试");
			
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// Decodes the reply with the platform's default charset.
			String content = new String(responseBody);
			switch(type){
			case LOGIN_REQUEST:
				processLogin(content);
				break;
			case RESET_PW_REQUEST:
				processResetPW(content);
				break;
				
			case BINDING_REQUEST:
				processBinding(content);
				break;

				
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back press (repeat count 0) finishes with the slide-out animation; the
		// event is still passed on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			backToLastTab();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if(id == R.id.login_btn){
			login();
		}
		else if(id == R.id.register_btn){
            Intent intent=new Intent(this,RegisterActivity.class);
            // 35 equals SHAKELOG and is passed to RegisterActivity as the same "log" extra this
            // screen reads.
            intent.putExtra("log",35);
            startActivity(intent);
		}else if(id == R.id.back){
			backToLastTab();
		}
	}
	
	// Checks the account and password format
	public boolean isLegal(String account,String password){
		// The checks run in order, and the first one that fails shows its message and returns
		// false. Example: "13812345678" with "abc123" returns true. An empty password fails the
		// alphanumeric pattern before the empty check, so it gets password_illegal.
		boolean Sign = false;
		if(account == null || account.trim().equals("")){
			ShowUtil.shortShow(getString(R.string.account_password_empty));
		}else{
			String regex = "^[1][\\d]{10}";
			if (!Pattern.matches(regex, account)) {
				ShowUtil.shortShow(getString(R.string.account_illegal));
			}else{
				if(!Pattern.matches("^[a-zA-Z0-9]+$", password)){
					ShowUtil.shortShow(getString(R.string.password_illegal));
				}else{
					if(password == null || password.trim().equals("")){
						ShowUtil.shortShow(getString(R.string.account_password_empty));
					}else{
						Sign = true;
					}
				}
			}	
		}
		return Sign;
	}
	
	private TextView find_pwd_btn,login_by_yanzhengma_btn;
	/**
	 * Set in processLogin just before the push-binding request is built from it.
	 */
	private String userId;
	private LayoutInflater inflater;
	private PopupWindow popupWindow;
	

	private View popupWindowView;
	
	
	
	/**
	 * Handles the two text links: forgot-password opens the reset dialog, and the other opens
	 * LoginByCode.
	 */
	private class ButtonsOnClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (id == R.id.find_pwd_btn) {
				forgetPW();
			} else if (id == R.id.login_by_yanzhengma_btn) {
				
				Intent intent = new Intent(LoginActivity.this,LoginByCode.class);
				LoginActivity.this.startActivity(intent);
				
			}
		}
	}
	
	
	
	/**
	 * Both callbacks are empty, so the push-binding result is never used.
	 */
	class getPushHandler extends AsyncHttpResponseHandler{

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			
		}
		
	}
	
	class MyTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			// Lengths are taken before trimming, so spaces alone enable the button; login() trims
			// before isLegal checks. Example: an account typed with an empty password leaves the
			// button grey and disabled.
			boolean Sign2 = mAccountEt.getText().length() > 0;
			boolean Sign3 = mPasswordEt.getText().length() > 0;
			if (Sign2 & Sign3) {
				mLoginBtn.setBackgroundResource(R.color.orange);
				mLoginBtn.setEnabled(true);
			} else {
				mLoginBtn.setBackgroundResource(R.color.i_known);
				mLoginBtn.setEnabled(false);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {}
	}
	 
}
