/*
 * Lists the items of one order, identified by the "bpo_id" extra, and opens the product page for a
 * tapped item. initViews gives the list an adapter, reads the id and calls prepareLoadData, which
 * sends one GET request. The anonymous handler keeps the body until onFinish, then hides the
 * progress bar and passes the body to processData. processData takes the "items" array from the
 * parsed response and appends it to the adapter. The back button closes the page.
 */
package com.telberex.ishare.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.telberex.ishare.adapter.OrderDetailAdapter;
import com.telberex.ishare.common.R;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.StringUtil;

import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * All content detail after click one order item
 *
 */
public class OrderDetailActivity extends Activity implements AdapterView.OnItemClickListener,
    View.OnClickListener{
    private ListView mDetailListView = null;
    private ProgressBar mCenterProgress = null;
    private Button mBackBtn = null;
    private OrderDetailAdapter mAdapter = null;
    private List<HashMap<String, String>> mListData = null;
    private String mBpoId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_content_detail);
        initViews();
    }

    public void initViews() {
        mDetailListView = (ListView)findViewById(R.id.order_content_list);
        mDetailListView.setOnItemClickListener(this);
        // mListData is still null at this point. Rows reach the adapter later, through addLoadData
        // in processData.
        mAdapter = new OrderDetailAdapter(this, mListData);
        mDetailListView.setAdapter(mAdapter);
        TextView topTitle = (TextView)findViewById(R.id.top_bar_title);
        topTitle.setText(R.string.order_detail);
        mBackBtn = (Button)findViewById(R.id.top_bar_left_btn);
        mBackBtn.setBackgroundResource(R.drawable.back_btn_selector);
        mBackBtn.setOnClickListener(this);
        mCenterProgress = (ProgressBar)findViewById(R.id.center_progress);
        mBpoId = getIntent().getStringExtra("bpo_id");
        prepareLoadData();
    }

    public void prepareLoadData() {
        // With a null or empty id no request is sent, the progress bar is never shown and the list
        // stays empty.
        if (mBpoId != null && !mBpoId.equals("")) {
            mCenterProgress.setVisibility(View.VISIBLE);
            String url = StringUtil.getAPIUrlPath("order_detail", mBpoId);
            IShareClient.get(url, new AsyncHttpResponseHandler() {
                // Starts empty, so a failed request still hands processData a string instead of
                // null.
                String content = "";
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    content = new String(responseBody);
                }

                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {}

                public void onFinish() {
                    mCenterProgress.setVisibility(View.INVISIBLE);
                    processData(content);
                }
            });
        }
    }

    public void processData(String content) {
        String backString = SaxJson.parseSaxConnectFirst(content);
        // If parsing gives null or no items, the adapter is left as it is. It is not cleared.
        if (backString != null) {
           mListData = SaxJson.getListMap4JsonArray(backString, "items");
           if (mListData != null && !mListData.isEmpty()) {
               mAdapter.addLoadData(mListData);
           }
        }
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
        Intent intent = new Intent(this, SingleGoodsActivity.class);
        // Each adapter item is cast to a row map. Its "product_id" is sent to SingleGoodsActivity
        // under the key "bp_id".
        intent.putExtra("bp_id", (String)((HashMap<String, String>)mAdapter.getItem(position)).get("product_id"));
        startActivity(intent);
    }

    public void onClick(View view) {
        finish();
    }
}
