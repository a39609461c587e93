/*
 * Shows how far a return has progressed as up to three stacked steps, each with a label and a
 * date. onCreate reads the exchange id from the intent, wires both buttons, shows a loading dialog
 * and calls loadData. loadData fills listProcessString with step labels from preferences and then
 * requests the progress from the server, with onSuccess filling data with one map per reached
 * step. onFinish then dismisses the dialog and calls setShowView, which pairs the label at index i
 * with the date at index i.
 */
package com.telberex.ishare.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.telberex.ishare.common.R;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.util.PreferencesUtil;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.StringUtil;
import com.telberex.ishare.util.SystemUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderReturnProgress extends Activity implements View.OnClickListener {

	private LinearLayout itemTop;
	private LinearLayout itemCenter;
	private LinearLayout itemBottom;
	private TextView tvTopName;
	private TextView tvTopData;
	private TextView tvCenterName;
	private TextView tvCenterData;
	private TextView tvBottomName;
	private TextView tvBottomData;
	private Button btnOk;
	private Button btnBack;


	/**
	 * One map per reached step, in step order, each holding "add_date" and "week". It is written
	 * only by onSuccess and read by setShowView.
	 */
	private List<HashMap<String,String>> data=new ArrayList<HashMap<String,String>>();
	private String exchangeId=null;
	/**
	 * Step labels whose indexes line up with data. setShowView reads as many labels as data has
	 * entries.
	 */
	private List<String> listProcessString=new ArrayList<String>();
	private Dialog dialog=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_return_progress);
		// The id goes into the request path in loadData.
		exchangeId=getIntent().getStringExtra("exchange_id");
		itemTop=(LinearLayout)findViewById(R.id.ll_order_return_progress_top);
		itemCenter=(LinearLayout)findViewById(R.id.ll_order_return_progress_center);
		itemBottom=(LinearLayout)findViewById(R.id.ll_order_return_progress_bottom);
		tvTopName=(TextView)findViewById(R.id.tv_order_return_progress_top_title);
		tvTopData=(TextView)findViewById(R.id.tv_order_return_progress_top_time);
		tvCenterName=(TextView)findViewById(R.id.tv_order_return_progress_center_title);
		tvCenterData=(TextView)findViewById(R.id.tv_order_return_progress_center_time);
		tvBottomName=(TextView)findViewById(R.id.tv_order_return_progress_bottom_title);
		tvBottomData=(TextView)findViewById(R.id.tv_order_return_progress_bottom_time);
		btnOk=(Button)findViewById(R.id.btn_progress_i_know);
		btnBack=(Button)findViewById(R.id.btn_back_common);
		btnOk.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		// The dialog stays up until onFinish dismisses it.
		dialog=SystemUtil.createLoadingDialog(this, "努力加载中");
		dialog.show();
		loadData();
	}

	private void loadData() {
		try {
			// If the stored text is not a JSON array, the JSONException is only printed and
			// listProcessString keeps whatever was added before the failure.
			String jsonArray=PreferencesUtil.getString(this, "return_process", "");
			JSONArray returnProcess=new JSONArray(jsonArray);
			for(int i=0;i<returnProcess.length();i++){
				listProcessString.add(returnProcess.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String urlProgress=StringUtil.getAPIUrlPath("return/progress", exchangeId);
		IShareClient.get(urlProgress, new AsyncHttpResponseHandler(){

			@Override
			public void onFinish() {
				super.onFinish();
				dialog.dismiss();
				setShowView();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// A null result from SaxJson.parseSaxConnectFirst skips parsing and leaves data
				// empty.
				String backString=SaxJson.parseSaxConnectFirst(new String(responseBody));
				if(backString!=null){
					try {
						JSONArray jsonArray=new JSONArray(backString);
						// The array length sets the number of steps. Element 0 gives its date from
						// "add_date", element 1 from "verify_date" and element 2 from
						// "process_date". All three are stored under the key "add_date" so
						// setShowView reads a single key. A length of 0 or more than 3 adds
						// nothing.
						if(jsonArray.length()==1){
							JSONObject jsonObject=jsonArray.getJSONObject(0);
							HashMap<String, String> hashMap=new HashMap<String, String>();
							hashMap.put("add_date",jsonObject.getString("add_date"));
							hashMap.put("week",jsonObject.getString("week"));
							data.add(hashMap);
						}else if(jsonArray.length()==2){
							HashMap<String, String> hashMap=new HashMap<String, String>();
							hashMap.put("add_date",jsonArray.getJSONObject(0).getString("add_date"));
							hashMap.put("week",jsonArray.getJSONObject(0).getString("week"));
							data.add(hashMap);
							HashMap<String, String> hashMap2=new HashMap<String, String>();
							hashMap2.put("add_date",jsonArray.getJSONObject(1).getString("verify_date"));
							hashMap2.put("week",jsonArray.getJSONObject(1).getString("week"));
							data.add(hashMap2);
						}else if(jsonArray.length()==3){
							HashMap<String, String> hashMap=new HashMap<String, String>();
							hashMap.put("add_date",jsonArray.getJSONObject(0).getString("add_date"));
							hashMap.put("week",jsonArray.getJSONObject(0).getString("week"));
							data.add(hashMap);
							HashMap<String, String> hashMap2=new HashMap<String, String>();
							hashMap2.put("add_date",jsonArray.getJSONObject(1).getString("verify_date"));
							hashMap2.put("week",jsonArray.getJSONObject(1).getString("week"));
							data.add(hashMap2);
							HashMap<String, String> hashMap3=new HashMap<String, String>();
							hashMap3.put("add_date",jsonArray.getJSONObject(2).getString("process_date"));
							hashMap3.put("week",jsonArray.getJSONObject(2).getString("week"));
							data.add(hashMap3);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(OrderReturnProgress.this, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Rows fill from the bottom up: the first step goes to the bottom row, the second to the
	 * center and the third to the top, and unused rows are set to GONE. For example, a size of 2
	 * shows the bottom and center rows and hides the top. A size of 0 or more than 3 changes no
	 * visibility.
	 */
	public void setShowView(){
		if(data.size()==1){
			itemBottom.setVisibility(View.VISIBLE);
			itemCenter.setVisibility(View.GONE);
			itemTop.setVisibility(View.GONE);
			tvBottomName.setText(listProcessString.get(0));
			tvBottomData.setText(data.get(0).get("add_date")+" "+data.get(0).get("week"));
		}else if(data.size()==2){
			itemBottom.setVisibility(View.VISIBLE);
			itemCenter.setVisibility(View.VISIBLE);
			itemTop.setVisibility(View.GONE);
			tvBottomName.setText(listProcessString.get(0));
			tvBottomData.setText(data.get(0).get("add_date")+" "+data.get(0).get("week"));
			tvCenterName.setText(listProcessString.get(1));
			tvCenterData.setText(data.get(1).get("add_date")+" "+data.get(1).get("week"));
		}else if(data.size()==3){
			itemBottom.setVisibility(View.VISIBLE);
			itemCenter.setVisibility(View.VISIBLE);
			itemTop.setVisibility(View.VISIBLE);
			tvBottomName.setText(listProcessString.get(0));
			tvBottomData.setText(data.get(0).get("add_date")+" "+data.get(0).get("week"));
			tvCenterName.setText(listProcessString.get(1));
			tvCenterData.setText(data.get(1).get("add_date")+" "+data.get(1).get("week"));
			tvTopName.setText(listProcessString.get(2));
			tvTopData.setText(data.get(2).get("add_date")+" "+data.get(2).get("week"));
		}
	}
	@Override
	public void onClick(View v) {
		int id=v.getId();
		if(id==R.id.btn_progress_i_know){
			finish();
		}else if(id==R.id.btn_back_common){
			finish();
		}
	}
}
