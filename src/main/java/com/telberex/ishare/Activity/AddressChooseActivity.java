/*
 * Shows the user's saved addresses loaded from the "address/search" API and hands the tapped one
 * back to the calling screen as its result. onCreate builds the views and then starts the request.
 * A successful response replaces addressData and rebinds the list adapter, and the progress bar
 * hides once the request ends, whether it succeeded or failed. The add link and the "编辑" button
 * open AddressChangeAddActivity or AddressManagerActivity for a result, and any RESULT_OK that
 * comes back reloads the list.
 */
package com.telberex.ishare.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.telberex.ishare.adapter.AddressItemAdapter;
import com.telberex.ishare.common.R;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.StringUtil;
import com.telberex.ishare.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class AddressChooseActivity extends Activity implements OnClickListener, OnItemClickListener {

    private Button btnRight;
    private Button mBackBtn;
    private TextView topTitle;

    private TextView addText = null;

    private ProgressBar progressBar;

    private AddressItemAdapter addAdapter = null;
    /**
     * Starts empty and is replaced on each successful load; onItemClick indexes it by list
     * position, which matches because the adapter is always rebuilt from this same list.
     */
    private List<HashMap<String, String>> addressData = null;
    /**
     * Request codes for the two child screens; onActivityResult never checks the request code, so
     * these only label the calls.
     */
    private int addressChangeAdd = 0;
    private int addressManager = 1;

    private ListViewForScrollView listView;

    /**
     * Sent as the "tag_choose" extra so AddressManagerActivity knows to finish with RESULT_OK
     * after a change instead of reloading its own list.
     */
    public static String ADDRESS_CHOOSE = "address_choose";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_address_choose);
        initView();
        setDate();
    }

    private void initView() {
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        // Stays visible until the request started in setDate reaches onFinish.
        progressBar.setVisibility(View.VISIBLE);

        addressData = new ArrayList<HashMap<String, String>>();
        addText = (TextView) findViewById(R.id.add_newadd);
        addText.setOnClickListener(this);
        listView = (ListViewForScrollView) findViewById(R.id.listview_address);
        listView.setOnItemClickListener(this);

        mBackBtn = (Button) findViewById(R.id.btn_back_common);
        topTitle = (TextView) findViewById(R.id.tv_title);
        topTitle.setText("选择地址");
        topTitle.setTextSize(18);

        mBackBtn.setBackgroundResource(R.drawable.back_btn_selector);
        mBackBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnRight = (Button) findViewById(R.id.btn_rigth_common);
        // The alpha of 00 makes the background fully transparent, so only the white text shows on
        // the title bar.
        btnRight.setBackgroundColor(Color.parseColor("#00ffffff"));
        btnRight.setText("编辑");
        btnRight.setTextColor(Color.parseColor("#ffffff"));
        btnRight.setTextSize(16);

        btnRight.setVisibility(View.VISIBLE);
        btnRight.setOnClickListener(this);
    }

    /**
     * Called from onCreate and again after any child screen returns RESULT_OK, so each call
     * refetches the whole list.
     */
    private void setDate() {

        String urlAddress = StringUtil.getAPIUrlPath("address/search");
        IShareClient.get(urlAddress, new AsyncHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // If parsing yields null, addressData keeps its previous contents and the adapter
                // below is still rebuilt from them.
                String backString = SaxJson.parseSaxConnectFirst(new String(responseBody));
                if (backString != null) {
                    addressData = SaxJson.getListMapByJSON(backString, "items");
                }
                addAdapter = new AddressItemAdapter(AddressChooseActivity.this, addressData, AddressItemAdapter.FROM_ADDRESSCHOOSE);
                listView.setAdapter(addAdapter);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure the list and adapter are left as they were; only the toast is shown.
                Toast.makeText(AddressChooseActivity.this, "地址加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        //添加地址
        if (viewId == R.id.add_newadd) {
            Intent i = new Intent(AddressChooseActivity.this, AddressChangeAddActivity.class);
            i.putExtra("tag", "add");
            startActivityForResult(i, addressChangeAdd);
        } else if (viewId == R.id.btn_rigth_common) {
            Intent in = new Intent(AddressChooseActivity.this, AddressManagerActivity.class);
            in.putExtra("tag_choose", ADDRESS_CHOOSE);
            startActivityForResult(in, addressManager);
        } else if (viewId == R.id.btn_back_common) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String s = addressData.get(position).get("addr_id");
        Intent i = new Intent();
        // The three parts are joined with single spaces, so "A", "B" and "C" give "A B C"; a
        // missing key appears as the text "null" because of string concatenation.
        i.putExtra("address", addressData.get(position).get("province") + " " + addressData.get(position).get("city") + " " + addressData.get(position).get("zone"));
        i.putExtra("street", addressData.get(position).get("street"));
        i.putExtra("id", addressData.get(position).get("addr_id"));
        // The caller reads "address", "street" and "id" from this intent.
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as the user backing out, leaves the current list
        // untouched.
        if (resultCode == RESULT_OK) {
            setDate();
        }

    }

}
