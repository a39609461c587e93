/*
 * Lists the user's saved addresses from the "address/search" API for adding and editing, and shows
 * a loading dialog that the response handler opens in its constructor. The add link opens
 * AddressChangeAddActivity with tag "add", and a tapped row opens it with tag "modify" and that
 * row's addr_id. When either returns RESULT_OK, the list reloads. If AddressChooseActivity started
 * this screen with its ADDRESS_CHOOSE tag, it instead finishes with RESULT_OK so that the chooser
 * reloads.
 */
package com.telberex.ishare.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telberex.ishare.adapter.AddressItemAdapter;
import com.telberex.ishare.common.R;
import com.telberex.ishare.network.BaseHttpResponseHandler;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.StringUtil;
import com.telberex.ishare.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class AddressManagerActivity extends Activity implements OnClickListener, OnItemClickListener {
    private Button mBackBtn;
    private TextView topTitle;
    private TextView addText = null;

    private ProgressBar progressBar;

    private AddressItemAdapter addAdapter = null;
    private List<HashMap<String, String>> addressData = null;

    private ListViewForScrollView listView;
    /**
     * Null when the activity was launched without the "tag_choose" extra.
     */
    private String tag_choose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_manage_address);
        tag_choose = getIntent().getStringExtra("tag_choose");
        initView();
        setDate();
    }

    private void initView() {
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        // Gives onItemClick a non-null list before the first response arrives.
        addressData = new ArrayList<>();
        addText = (TextView) findViewById(R.id.add_newadd);
        addText.setOnClickListener(this);
        listView = (ListViewForScrollView) findViewById(R.id.listview_address);
        listView.setOnItemClickListener(this);

        mBackBtn = (Button) findViewById(R.id.btn_back_common);
        topTitle = (TextView) findViewById(R.id.tv_title);
        topTitle.setText("地址管理");
        topTitle.setTextSize(18);

        mBackBtn.setBackgroundResource(R.drawable.back_btn_selector);
        mBackBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setDate() {
        String urlAddress = StringUtil.getAPIUrlPath("address/search");
        // A new handler is built on every call, and its constructor shows the loading dialog
        // before the request is sent.
        IShareClient.get(urlAddress, new AddressManagerHttp());
    }

    @Override
    public void onClick(View view) {
        //添加地址
        if (view.getId() == R.id.add_newadd) {
            Intent i = new Intent(AddressManagerActivity.this, AddressChangeAddActivity.class);
            i.putExtra("tag", "add");
            // Request codes 0 here and 1 for edits are not told apart in onActivityResult.
            startActivityForResult(i, 0);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the id is passed; AddressChangeAddActivity receives nothing else about the row.
        String addressId = addressData.get(position).get("addr_id");
        Intent intent = new Intent(AddressManagerActivity.this, AddressChangeAddActivity.class);
        intent.putExtra("addressId", addressId);
        intent.putExtra("tag", "modify");
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The null check comes first because calling equals on a missing extra would throw.
            if (tag_choose != null) {
                if (tag_choose.equals(AddressChooseActivity.ADDRESS_CHOOSE)) {
                    // Returns control to AddressChooseActivity, whose own RESULT_OK branch then
                    // refetches the list.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    setDate();
                }
            } else {
                setDate();
            }
        }
    }

    /**
     * An inner, non-static class, so it can reach this activity's addressData and listView
     * directly.
     */
    class AddressManagerHttp extends BaseHttpResponseHandler {

        public AddressManagerHttp() {
            super();
            super.showHttpLoadDialog(AddressManagerActivity.this);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // If parsing yields null, the previous addressData is kept and rebound.
            String backString = SaxJson.parseSaxConnectFirst(new String(responseBody));
            if (backString != null) {
                addressData = SaxJson.getListMapByJSON(backString, "items");
            }
            addAdapter = new AddressItemAdapter(AddressManagerActivity.this, addressData, AddressItemAdapter.FROM_ADDRESSMANAGER);
            listView.setAdapter(addAdapter);
        }

    }

}
