/*
 * Starts code-based login from a phone number. Tapping Next checks that the trimmed number is
 * non-empty and 11 characters long, then asks the server whether it is registered. If the reply's
 * state is "ok", the user is told to register first. Otherwise a dialog shows the number;
 * confirming it opens WriteCodeActivity with the number and asks the server to send a code.
 * tempPhone carries the number from the click through the dialog to getCode.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.telberex.ishare.common.R;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.ShowUtil;
import com.telberex.ishare.util.StringUtil;

import java.util.HashMap;

import org.apache.http.Header;

public class LoginByCode extends Activity {

	public static LoginByCode instance = null;
	TextView cancel_textView;
	EditText phone_editText;
	Button next_btn;
	
	/**
	 * Set on each Next tap. The dialog text, the WriteCodeActivity extra and getCode all read this
	 * value later.
	 */
	String tempPhone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_by_code);
		instance = this;
		init();
		setEvent();
	}
	
	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
	
	private void init(){
		cancel_textView = (TextView) findViewById(R.id.cancel_textView);
		phone_editText = (EditText) findViewById(R.id.phone_editText);
		next_btn = (Button) findViewById(R.id.next_btn);
	}
	
	private void setEvent(){
		cancel_textView.setOnClickListener(CancelOnClickLisener);
		next_btn.setOnClickListener(nextOnClickLisener);
		phone_editText.addTextChangedListener(phoneChangeListener);
	}
	
	private View.OnClickListener CancelOnClickLisener = new View.OnClickListener() {
		public void onClick(View arg0) {
			finish();
		}
	};

	
	/**
	 * Only changes the Next button's background, which is active when the field is non-empty. The
	 * button itself stays clickable either way.
	 */
	TextWatcher phoneChangeListener = new TextWatcher() {
		private CharSequence temp;
		int editStart;
		int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			// Stores the new text, which afterTextChanged (called next) reads to pick the
			// background.
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			next_btn.setBackgroundResource(R.drawable.button_bg2);
		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = phone_editText.getSelectionStart();
			editEnd = phone_editText.getSelectionEnd();
			if (temp.length() > 0) {
				next_btn.setBackgroundResource(R.drawable.button_bg);
			}else {
				next_btn.setBackgroundResource(R.drawable.button_bg2);
			}
		}
	};

	private View.OnClickListener nextOnClickLisener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			tempPhone = phone_editText.getText().toString().trim();
			// Empty input only shows a toast. Only the length is checked after that, so any
			// 11-character trimmed input is sent to the server.
			if(null == tempPhone || "".equals(tempPhone))
			{
				Toast.makeText(getApplicationContext(), "请输入手机号码！", Toast.LENGTH_SHORT).show();
			}
			else
			{
				if(11 == tempPhone.length()){
					
					String url = StringUtil.getUrlPath("json_profile/check_register_state/",tempPhone);
					
					// Passes the reply body to testRegisterPhone, which decides whether to show
					// the confirmation dialog.
					IShareClient.get(url, new AsyncHttpResponseHandler() {
						
						String content = "";
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							content = new String(responseBody);
							testRegisterPhone(content);
						}
						
						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
								Throwable error) {
							Toast.makeText(getApplicationContext(), "网络连接失败，请稍后重试！", Toast.LENGTH_SHORT).show();
							
						}
					});
					
					
				}
				else
				{
					Toast.makeText(getApplicationContext(), "请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
				}
				
			}
		}
	};
	
	private void nextShowDialog() {
		Context context = null;

		// Uses the parent activity as the dialog context when this activity is hosted inside one.
		if(this.getParent() == null){
			context = LoginByCode.this;
		}else{
			context = this.getParent();
		}
		View view = getLayoutInflater().inflate(R.layout.login_by_code_dialog, null);

		AlertDialog.Builder b = new AlertDialog.Builder(context);
		b.setView(view);
		b.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{  
			public void onClick(DialogInterface dialog, int id){ 
			   dialog.dismiss();
			}
		});
		b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
		{  
			public void onClick(DialogInterface dialog, int id){ 
				// Opens the code-entry screen and starts the code request together; neither waits
				// for the other.
				Intent intent = new Intent(LoginByCode.this,WriteCodeActivity.class);
				intent.putExtra("phone", tempPhone);
				startActivity(intent);
				getCode();
			}
		});
		b.show();
		
		// The text is set after show(), on the same inflated view the dialog displays.
		final TextView showPhone =  (TextView) view.findViewById(R.id.phone_textView);
		showPhone.setText(tempPhone);
	}
	
	public void getCode(){
		
		// Skips the request when no number has been stored yet.
		if(null != tempPhone && !"".equals(tempPhone))
		{
			String url = StringUtil.getUrlPath("json_profile/send_code", tempPhone);
			IShareClient.get(url, new getCodeHandler());
		}
		
	}
	
	/**
	 * A successful reply is ignored; only a failure produces feedback.
	 */
	class getCodeHandler extends AsyncHttpResponseHandler {
		@Override
		public void onFinish() {
			ShowUtil.progressDismiss();
		}
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			Toast.makeText(getApplicationContext(), "验证码发送失败，请稍后重试！", Toast.LENGTH_SHORT).show();
			
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			
		}
	}
	
	
	public void testRegisterPhone(String json){
		@SuppressWarnings("unchecked")
		HashMap<String, String> map = (HashMap<String, String>) SaxJson.getMap4JsonObject(json);
		if(map != null){
			// State "ok" means the number is not registered. Any other value, or a missing state,
			// opens the confirmation dialog. If the reply does not parse into a map, nothing
			// happens.
			if(map.containsKey("state") && "ok".equals(map.get("state")))
			{
				Toast.makeText(this, "手机号未注册，请先注册！", Toast.LENGTH_SHORT).show();
			}
			else
			{
				nextShowDialog();
			}
		}
	}
}
