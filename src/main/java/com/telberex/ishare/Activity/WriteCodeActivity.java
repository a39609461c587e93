/*
 * Finishes a login by SMS code. The code sent to the given phone is checked against the old login
 * endpoint, and the returned profile is written to the shared User and to preferences. The new API
 * login, push binding and device-id sync then follow one after another. Each step starts from the
 * previous request's onFinish, so the chain goes on even when a step fails. Only the last request
 * dismisses the progress dialog and closes the login screens.
 */
package com.telberex.ishare.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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

import java.util.HashMap;

import org.apache.http.Header;

/**
 * 验证码登录第二步：输入 LoginByCode 发到手机("phone")的验证码并登录，成功后像 LoginActivity 一样返回
 */
public class WriteCodeActivity extends Activity implements View.OnClickListener {
	private EditText mCodeEt = null;		// 验证码输入框
	private String mPhone = null;			// 手机号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_code);
		mPhone = getIntent().getStringExtra("phone");
		((TextView) findViewById(R.id.write_code_phone)).setText("验证码已发送至" + mPhone);
		mCodeEt = (EditText) findViewById(R.id.write_code_edit);
		findViewById(R.id.write_code_cancel).setOnClickListener(this);
		findViewById(R.id.write_code_login_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any click that is not cancel is taken as the login button, the only other view given
		// this listener.
		if (v.getId() == R.id.write_code_cancel) {
			finish();
			return;
		}
		final String code = mCodeEt.getText().toString().trim();
		// The code is trimmed, so one made of spaces counts as empty and no request is sent.
		if (code.equals("")) {
			ShowUtil.shortShow("请输入验证码");
			return;
		}
		SystemUtil.hideInputMethod(mCodeEt);
		// The dialog stays up through the whole chain and is dismissed on a failed request, on a
		// refused code, or after the last step in bindDevice.
		ShowUtil.progressShow(this, "", getString(R.string.login_loading));
		IShareClient.get(StringUtil.getUrlPath("json_profile/login_with_code", mPhone, code), new FinishHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				processLogin(new String(responseBody), code);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ShowUtil.progressDismiss();
			}
		});
	}

	/**
	 * msg_type "0" 是验证码错误；否则像 LoginActivity 一样保存账号和用户信息，再登录新接口，然后绑定推送与本机
	 */
	public void processLogin(String json, String code) {
		HashMap<String, String> map = SaxJson.getMap4JsonObject(json);
		// msg_type "0" means the code was refused; a response that does not parse also stops here,
		// with no message shown.
		if (map == null || "0".equals(map.get("msg_type"))) {
			ShowUtil.progressDismiss();
			if (map != null) {
				ShowUtil.shortShow(map.get("msg"));
			}
			return;
		}
		PreferencesUtil.saveString(this, "default_account", mPhone);
		// A blank saved password replaces any password remembered from a password login, since
		// this account signed in by code.
		PreferencesUtil.saveString(this, "default_pw", "");
		User.getInstance().setUserName(mPhone);
		// When msg_type is not "0" it also carries the user state number, so one field serves as
		// both the refusal flag and the state.
		User.getInstance().setState(UserState.getState(Integer.parseInt(map.get("msg_type"))));
		User.getInstance().setIPoint(Integer.parseInt(map.get("user_ipoint")));
		User.getInstance().setNickName(map.get("nickname"));
		User.getInstance().setCartCount(Integer.parseInt(map.get("cart_count")));
		User.getInstance().setHeadIconUrl(StringUtil.getPictureUrlPath(map.get("avatar")));
		RequestParams params = new RequestParams();
		params.put("username", mPhone);
		params.put("code", code);
		// The outcome of the new API login is not checked; onFinish moves on to binding either
		// way.
		IShareClient.post(StringUtil.getAPIUrlPath("user/code_login"), params, new FinishHandler() {
			@Override
			public void onFinish() {
				bindDevice();
			}
		});
	}

	/**
	 * 同 LoginActivity：绑定百度推送的 userId 和本机标识，之后返回
	 */
	public void bindDevice() {
		// Without a push user id the bind is skipped, and the sync below still runs.
		if (PushMessageReceiver.UserId != null) {
			IShareClient.get(StringUtil.getUrlPath("baidu_push/bind_uid", PushMessageReceiver.UserId), new FinishHandler());
		}
		// Only this request's onFinish closes the screens, so the login ends once the sync answers
		// or fails.
		IShareClient.get(StringUtil.getUrlPath("json_brand2/sync_phonecode", User.getInstance().getPhoneImse()), new FinishHandler() {
			@Override
			public void onFinish() {
				ShowUtil.progressDismiss();
				backToCurrentTab();
			}
		});
	}

	/**
	 * 关掉登录的各步，登录界面以 LoginActivity.RESULT_CODE 返回给启动它的界面
	 */
	public void backToCurrentTab() {
		MainActivity.mLikeLogin = true;
		MainActivity.mMoreLogin = true;
		// The static instances may be null when a screen is already gone; only LoginActivity hands
		// a result code back to its caller.
		if (LoginActivity.instance != null) {
			LoginActivity.instance.setResult(LoginActivity.RESULT_CODE);
			LoginActivity.instance.finish();
		}
		if (LoginByCode.instance != null) {
			LoginByCode.instance.finish();
		}
		finish();
	}

	/**
	 * 只在结束时做事的回调
	 */
	class FinishHandler extends AsyncHttpResponseHandler {
		/**
		 * The empty bodies mean success and failure are ignored unless a subclass overrides them,
		 * while the base class's onFinish still fires after either.
		 */
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		}
	}
}
