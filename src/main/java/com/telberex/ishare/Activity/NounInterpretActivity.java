/*
 * Shows one explanatory text fetched from the server, chosen by the "type" intent extra. A
 * progress bar is visible while the text loads. onCreate reads the type, binds the views and
 * starts a single GET. The user-protocol type fills the item text from a "content" field through
 * userControlHandler. Every other type gathers the response body and hands it to processLoadData
 * when the request finishes, which reads "msg" and, for the privilege type, "title". Tapping the
 * back button or the get button closes the page.
 */
package com.telberex.ishare.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.telberex.ishare.common.R;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.apache.http.Header;

/**
 * Noun Interpret page. 
 * items include about I point, the sale privilege and the user protocol.
 */
public class NounInterpretActivity extends Activity implements View.OnClickListener{

    /**
     * Values of the "type" extra. loadInfo tests only for USER_PROTOCOL and INTERPRET_I_POINT, so
     * any other value, not just 2, loads the privilege text.
     */
    public final static int INTERPRET_I_POINT = 1;
    public final static int INTERPRET_PRIVILEGE = 2;
    public final static int USER_PROTOCOL = 5;
    private Button mBackBtn = null;
    private TextView mGetBtn = null;
    private ProgressBar mCenterProgress = null;
    private TextView mInterpretTitleTv = null;
    private TextView mInterpretItemTv = null;
    private ViewGroup mInterpretContent = null;
    private int mCurrentType = 1;
    private TextView top_bar_title = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.noun_interpret);
        mCurrentType = getIntent().getIntExtra("type", 1);
        // initViews must run before loadInfo, because loadInfo uses mCenterProgress, top_bar_title
        // and mInterpretTitleTv straight away.
        initViews();
        loadInfo();
    }

    public void initViews() {
        mBackBtn = (Button)findViewById(R.id.top_bar_left_btn);
        mBackBtn.setBackgroundResource(R.drawable.back_btn_selector);
        mBackBtn.setOnClickListener(this);
        mGetBtn = (TextView)findViewById(R.id.get_it_btn);
        mGetBtn.setOnClickListener(this);
        mCenterProgress = (ProgressBar)findViewById(R.id.center_progress);
        mInterpretTitleTv = (TextView)findViewById(R.id.interpret_title);
        mInterpretItemTv = (TextView)findViewById(R.id.interpret_item);
        mInterpretContent = (ViewGroup)findViewById(R.id.interpret_content);
        top_bar_title = (TextView)findViewById(R.id.top_bar_title);
    }

    public void loadInfo() {
        mCenterProgress.setVisibility(View.VISIBLE);
        String url;
        if (mCurrentType == USER_PROTOCOL) {
            top_bar_title.setText(R.string.user_protocol);
            url = StringUtil.getUrlPath("com/register_agreement");
            IShareClient.get(url, new userControlHandler());
        } else {
            top_bar_title.setText(R.string.money_return);
            if (mCurrentType == INTERPRET_I_POINT){
                mInterpretTitleTv.setVisibility(View.GONE);
                url = StringUtil.getUrlPath("json_brand/ipoint_introduce");
            } else {
                url = StringUtil.getUrlPath("msg_tips/auth_privilege_android");
            }
            IShareClient.get(url, new AsyncHttpResponseHandler() {
                // Starts empty, so a failed request passes "" rather than null into
                // processLoadData from onFinish.
                String content = "";
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    content = new String(responseBody);
                }

                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {}

                // Runs after success and after failure, so the progress bar is hidden either way.
                public void onFinish() {
                    processLoadData(content);
                }
            }); 
        }
    }

    public void processLoadData(String content) {
        mCenterProgress.setVisibility(View.INVISIBLE);
        HashMap<String, String> resultInfo = SaxJson.getMap4JsonObject(content);
        // If the parse gives null or there is no "msg" key, the text views keep their layout text
        // and only the progress bar changes.
        if (resultInfo != null) {
            if (resultInfo.containsKey("msg")) {
                if (mCurrentType == INTERPRET_PRIVILEGE) {
                    mInterpretTitleTv.setText(resultInfo.get("title"));
                }
                mInterpretItemTv.setText(resultInfo.get("msg"));
            }
        }
    }

    /**
     * Both the back button and the get button register this listener, so either one closes the
     * page.
     */
    public void onClick(View view) {
        finish();
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Handles the user-protocol response. It shows the "content" value through getNonNullValue. A
     * failure leaves the text untouched, and onFinish hides the progress bar whatever the result.
     */
    class userControlHandler extends AsyncHttpResponseHandler {


        @Override
        public void onFinish() {
            super.onFinish();
            mCenterProgress.setVisibility(View.GONE);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            String content = new String(response);
            HashMap<String, String> hashMap = SaxJson.getMap4JsonObject(content);
            mInterpretItemTv.setText(SaxJson.getNonNullValue(hashMap, "content"));
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        }

    }
}
