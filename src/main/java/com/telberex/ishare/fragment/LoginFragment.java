/*
 * Collects an account and password, rejects blank input with a toast, and otherwise sends an
 * asynchronous GET through IShareClient while a progress dialog is shown. The response handler
 * parses the JSON body into a string map. A msg_type of "0" shows the server message. Any other
 * value copies the state, points, nickname, cart count and avatar into the User singleton and
 * hides the keyboard. The handler's onFinish closes the dialog after success or failure.
 */
package com.telberex.ishare.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.telberex.ishare.Activity.RegisterActivity;
import com.telberex.ishare.common.R;
import com.telberex.ishare.model.User;
import com.telberex.ishare.model.UserState;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.ShowUtil;
import com.telberex.ishare.util.StringUtil;
import com.telberex.ishare.util.SystemUtil;

import java.util.HashMap;

import org.apache.http.Header;

public class LoginFragment extends Fragment implements OnClickListener{
	private View mLoginView = null; // 布局View
	private Button mRegisterBtn = null; // 注册按钮
	private ImageButton mBackBtn = null; // 返回按钮
	private Button mLoginBtn = null; // 登录按钮
	private EditText mAccountEt = null; // 用户帐号
	private EditText mPasswordEt = null; // 用户密码
	private ImageButton mFindPwBtn = null; // 忘记密码

	/**
	 * Request codes for LoginResponseHander; only LOGIN_REQUEST is acted on.
	 */
	protected static final int LOGIN_REQUEST = 0;
	protected static final int RESET_PW_REQUEST = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 第一步生成 View
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	  	// 生成自定义View
		if (mLoginView == null) {
			// Inflated and bound once; later calls reuse the same view and listeners.
			mLoginView = inflater.inflate(R.layout.login, container, false);
            initViews();
		}
		// 防止View重复添加
		ViewGroup parent = (ViewGroup) mLoginView.getParent();
		if (parent != null) {
			parent.removeView(mLoginView);
		}
		return mLoginView;
	}
	
	/**
	 * 初始化主界面的控件
	 */
	public void initViews() {
		mRegisterBtn = (Button) mLoginView.findViewById(R.id.register_btn);
		mRegisterBtn.setOnClickListener(this);
		mBackBtn = (ImageButton) mLoginView.findViewById(R.id.back);
		mBackBtn.setOnClickListener(this);
		mLoginBtn = (Button) mLoginView.findViewById(R.id.login_btn);
		mLoginBtn.setOnClickListener(this);
		mAccountEt = (EditText) mLoginView.findViewById(R.id.user_name);
		mPasswordEt = (EditText) mLoginView.findViewById(R.id.user_password);
	}
	
	/**
	 * 判断输入的合法性
	 * 如果合法则登录
	 * 否则弹出Toast提示
	 */
	public void login() {
		String account = mAccountEt.getText().toString();
		String password = mPasswordEt.getText().toString();
		// Input made only of spaces counts as empty, so "  " shows the toast.
		if (!isLegal(account, password)) {
			Toast.makeText(getActivity(), getString(R.string.account_password_empty), Toast.LENGTH_SHORT).show();
		} else {
			// Only the account is trimmed; the password is sent exactly as typed.
			String url = StringUtil.getUrlPath("json_profile/login_check_device_token", account.trim(), password);
			// When the activity is nested inside a parent activity, the dialog is attached to the
			// parent instead.
			if (getActivity().getParent() == null) {
	            ShowUtil.progressShow(getActivity(), "", getString(R.string.login_loading));
			} else {
	            ShowUtil.progressShow(getActivity().getParent(), "", getString(R.string.login_loading));
			}
			// Returns at once; the result arrives in the handler, whose onFinish dismisses the
			// dialog.
			IShareClient.get(url, new LoginResponseHander(LOGIN_REQUEST));
		}
	}
	
	/**
	 * 判断合法性
	 * @param account
	 * @param password
	 * @return
	 */
	public boolean isLegal(String account, String password) {
		if (account == null || account.trim().equals("") || password == null || password.trim().equals("")) {
			return false;
		}
		return true;
	}
	
	class LoginResponseHander extends AsyncHttpResponseHandler {
		private int type; // 登录请求

		public LoginResponseHander(int type) {
			this.type = type;
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			// Other request types are ignored on success.
			switch (type) {
			case LOGIN_REQUEST:
				// The body is decoded with the platform default charset before parsing.
				processLogin(new String(responseBody));
				break;
		    }       
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {			
			// The fragment may be detached by the time a response arrives, and a toast needs a
			// Context.
			if (type == LOGIN_REQUEST && getActivity() != null) {
				Toast.makeText(getActivity(), "登录失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
			}
		}
		
		@Override
		public void onFinish() {
			if (type == LOGIN_REQUEST) {
				ShowUtil.progressDismiss();
			}
		}
	}
	
	
	/**
	 * 对登录请求回传信息处理
	 * 
	 * @param json
	 *            表示回传的接收的JSON数据
	 */
	public void processLogin(String json) {
		// A null map, such as from unparsable JSON, leaves the screen unchanged; otherwise
		// msg_type must be present.
		HashMap<String, String> map = SaxJson.getMap4JsonObject(json);
		if (map != null) {
			// 登录失败
			if (map.get("msg_type").equals("0")) {
				String msg = map.get("msg");
				Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
			} else { // 登录成功
				setUserInfo(map);
				// 关闭软键盘
				SystemUtil.hideInputMethod(mAccountEt);
				SystemUtil.hideInputMethod(mPasswordEt);
			}
		}
	}
	
	/**
	 * 将用户的信息加载到缓存中
	 * @param map 保存登录信息的Map
	 */
	public void setUserInfo(HashMap<String, String> map) {
		// msg_type, user_ipoint and cart_count must be integer strings; a non-numeric value throws
		// NumberFormatException.
		User.getInstance().setState(UserState.getState(Integer.parseInt(map.get("msg_type"))));
		User.getInstance().setIPoint(Integer.parseInt(map.get("user_ipoint")));
		User.getInstance().setNickName(map.get("nickname"));
		User.getInstance().setCartCount(Integer.parseInt(map.get("cart_count")));
		User.getInstance().setHeadIconUrl(StringUtil.getPictureUrlPath(map.get("avatar")));
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The back button matches the last branch, which takes no action.
		if (id == R.id.login_btn) {
			login();
		} else if (id == R.id.register_btn) {
			Intent intent = new Intent(getActivity(), RegisterActivity.class);
			startActivity(intent);
		} else if (id == R.id.back) {
		}
	}

}
