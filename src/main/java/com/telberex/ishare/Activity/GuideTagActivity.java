/*
 * Guide step that loads tags for the sex code passed in by the previous screen and lets the user
 * mark them in a grid. Each tap toggles the item's isselect value in the adapter's own map and
 * redraws the grid. The confirm button requires the adapter to report a selection, has the adapter
 * submit it, and on a callback value of 1 stores false under FIRST_INSTALL and opens MainActivity.
 */
package com.telberex.ishare.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.telberex.ishare.adapter.GuideTagAdapter;
import com.telberex.ishare.common.R;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.util.PreferencesUtil;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class GuideTagActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{

	protected final int GET_TAG_CODE = 2;
	
	private GridView mGridView;
    private Button mConfirmBtn;
    private GuideTagAdapter mAdapter;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guidetag_acitivity);
		initView();
	}
	
	private void initView() {
		mConfirmBtn = (Button) findViewById(R.id.guide_btn_confirm);
		mGridView = (GridView) findViewById(R.id.guide_gridtag);
		mAdapter = new GuideTagAdapter(this);
		mGridView.setAdapter(mAdapter);
		initListener();
	}
	
	private void initListener() {
		mConfirmBtn.setOnClickListener(this);
		mGridView.setOnItemClickListener(this);
		initData();
	}

	private void initData() {
		String url = StringUtil.getUrlPath("json_brand2/select_tag");
		// The code is appended as a path segment; a missing extra is concatenated as the text
		// null.
		url = url +"/" + getIntent().getStringExtra("sex_code");
		IShareClient.get(url, new GuideTagResponseHander(GET_TAG_CODE));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		@SuppressWarnings("unchecked")
		HashMap<String,String> datasPosition = 
			   (HashMap<String,String>) mAdapter.getItem(position);
		// Only "1" switches to "2"; any other value, including a missing key, becomes "1".
		String tags = datasPosition.get("isselect");
        if ("1".equals(tags)){
        	datasPosition.put("isselect", "2");
        } else {
        	datasPosition.put("isselect", "1");
        }
        // The map is the adapter's own item changed in place; notifyDataSetChanged makes the grid
        // redraw it.
        mAdapter.refreshItem(datasPosition, position);
        mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.guide_btn_confirm){
			if (mAdapter.isSelect()){
				mAdapter.setTagDataForServer(new GuideTagAdapter.CallBackInterface() {
					
					@Override
					public void callBackFunction(int i) {
						// Any other callback value leaves the user on this screen.
						if (i == 1){
						    setGuided();
						    Intent intent = new Intent(GuideTagActivity.this, MainActivity.class);
						    startActivity(intent);
						    finish();
						}
					}
				});
				
			}else{
				// A duration of 0 equals Toast.LENGTH_SHORT.
				Toast.makeText(GuideTagActivity.this, "请先至少选择任意一项", 0).show();
			}
		}
	}
	
	private void setGuided() {	
		// Written only after the tag submission reports success.
		PreferencesUtil.saveBoolean(this,PreferencesUtil.FIRST_INSTALL, false);
	}
	
	
	private void processGetTag(String content) {
		// The parsed rows go straight to the adapter, which adds them to the grid.
		List<HashMap<String,String>> datas = SaxJson.getListMap4JsonArray(content, null);
		mAdapter.addRefreshItem(datas);
	}
	
	private class GuideTagResponseHander extends AsyncHttpResponseHandler{

		private int type;
		public GuideTagResponseHander(int type){
			this.type = type;
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			// Only GET_TAG_CODE is issued here; any other code is ignored.
			switch (type) {

			case GET_TAG_CODE:
				processGetTag(new String(responseBody));
				break;
			default:
				break;
			}
		}

		/**
		 * On failure a short message is shown.
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			Toast.makeText(GuideTagActivity.this, "标签加载失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
		}
    }

    @Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
