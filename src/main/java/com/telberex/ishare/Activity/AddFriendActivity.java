/*
 * Shows a two-tab screen for finding friends: one tab lists phone contacts matched by the server,
 * the other lists social apps for sending invites. On creation the views are built, and the
 * contacts load starts at once if the user agreed before; otherwise a dialog asks first. The load
 * posts the phone's contacts and shows a progress bar. AddFriendResponseHandler hides the bar and
 * merges the returned user arrays into the list behind the contacts adapter. The progress bar's
 * visibility is shared state: while it is visible, the WeChat invite in onItemClick is blocked.
 * The search button opens SearchFriendActivity with the typed name.
 */
package com.telberex.ishare.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.telberex.ishare.adapter.ContactsFriendAdapter;
import com.telberex.ishare.adapter.SNSAppAdapter;
import com.telberex.ishare.adapter.SNSFriendAdapter;
import com.telberex.ishare.common.R;
import com.telberex.ishare.model.ContactsHelper;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.util.PreferencesUtil;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.ShowUtil;
import com.telberex.ishare.util.StringUtil;
import com.telberex.ishare.util.SystemUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * 加好友界面AddFriendActivity
 */
public class AddFriendActivity extends Activity implements TabHost.OnTabChangeListener ,
        View.OnClickListener,AdapterView.OnItemClickListener{
    /**
     * Tag handed to AddFriendResponseHandler so its callbacks know which request finished; it is
     * the only tag used here.
     */
    private final static  int LOAD_CONTACTS_REQUEST = 2;
    public final static int  WEI_BO = 0;
    /**
     * Position in the SNS app list that onItemClick matches to start a WeChat invite.
     */
    public final static int WEI_XIN = 0;
    public static String token;

    private TabHost   mAddFriendHost = null;
    private ListView  mContactsFriendListView = null;//通信录
    private ListView  mSNSListView            = null;
    private Button    mSearchBtn              = null;
    private EditText  mSearchContent          = null;
    private ImageButton  mInviteAllBtn        = null;

    private ViewGroup   mSnsBottomLayout      = null;
    private ProgressBar mCenterProgress       = null;

    private ContactsFriendAdapter  mContactsAdapter     = null;
    private SNSFriendAdapter       mSnsFriendAdapter    = null;
    private SNSAppAdapter          mSnsAppAdapter       = null;

    /**
     * The same list object is given to mContactsAdapter, and processLoadContacts appends to it in
     * place, so it must not be reassigned after initViews.
     */
    private List<HashMap<String, String>> mContactsFriendList = null;
    private List<HashMap<String, String>> mSnsFriendList      = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_friend);
        // initViews must run first, because loadContactData uses mCenterProgress and
        // mContactsAdapter, which are null until then.
        initViews();
        loadContactData();
    }

    /**
     * 初始化视图控件
     */
    public void initViews(){
        mAddFriendHost = (TabHost)findViewById(R.id.add_friend_tab_host);
        // initTab needs mAddFriendHost, so it runs after the lookup above.
        initTab();
        mContactsFriendList = new ArrayList<HashMap<String, String>>();
        mContactsAdapter      = new ContactsFriendAdapter(this,mContactsFriendList);
        mContactsFriendListView = (ListView)findViewById(R.id.contacts_friend_list);
        mContactsFriendListView.setAdapter(mContactsAdapter);
        mSNSListView            = (ListView)findViewById(R.id.sns_friend_list);
        mSNSListView.setOnItemClickListener(this);
        mCenterProgress = (ProgressBar)findViewById(R.id.center_progress);
        mSnsBottomLayout   = (ViewGroup)findViewById(R.id.sns_bottom_layout);
        mSearchBtn = (Button)findViewById(R.id.search_btn);
        mSearchBtn.setOnClickListener(this);
        mSearchContent = (EditText)findViewById(R.id.friend_search_text);
    }

    /**
     * 初始化Tab视图控件 设置顶部的Tab控件
     */
    public void initTab(){
        // A TabHost found with findViewById needs setup() before any addTab call.
        mAddFriendHost.setup();
        // The tab tag is the localized string, and onTabChanged compares tabId with this same
        // string to detect the SNS tab.
        TabHost.TabSpec contactsFriend = mAddFriendHost.newTabSpec(getString(R.string.contacts_friend));
        View contactsTabView = LayoutInflater.from(this).inflate(R.layout.top_tab_widget,null);
        TextView contactsTv = (TextView)contactsTabView.findViewById(R.id.tab_widget_text);
        contactsTv.setText(getString(R.string.contacts_friend));
        contactsFriend.setIndicator(contactsTabView);
        contactsFriend.setContent(R.id.contacts_friend_list);
        mAddFriendHost.addTab(contactsFriend);
        TabHost.TabSpec SNSFriend   = mAddFriendHost.newTabSpec(getString(R.string.sns_friends));
        View SNSTabView = LayoutInflater.from(this).inflate(R.layout.top_tab_widget,null);
        TextView snsTv = (TextView)SNSTabView.findViewById(R.id.tab_widget_text);
        snsTv.setText(getString(R.string.sns_friends));
        SNSFriend.setIndicator(SNSTabView);
        SNSFriend.setContent(R.id.sns_app_content);
        mAddFriendHost.addTab(SNSFriend);
        mAddFriendHost.setCurrentTab(0);
        // The listener is registered last, so selecting the first tab during setup does not
        // trigger onTabChanged.
        mAddFriendHost.setOnTabChangedListener(this);
    }

    /**
     * 加载通信录数据
     */
    public void loadContactData(){
         // Stored consent: once the user accepts, later visits skip the dialog. Declining stores
         // false, so the dialog appears again next time.
         if(PreferencesUtil.getBoolean(this, "read_contacts", false)){
             sentLoadContactsRequst();
         }else{
             showDialog();
         }
    }

    /**
     * 弹出窗口，请求用户授权读取通信录好友
     */
    public void showDialog(){
        new AlertDialog.Builder(this).setMessage(getString(R.string.contacts_load_tips)).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PreferencesUtil.saveBoolean(AddFriendActivity.this, "read_contacts", true);
                sentLoadContactsRequst();
            }
        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PreferencesUtil.saveBoolean(AddFriendActivity.this, "read_contacts", false);
            }
        }).show();
    }

    //发起请求　读取用户好友信息
    public void sentLoadContactsRequst(){
       // The bar stays visible until the handler's onFinish hides it.
       mCenterProgress.setVisibility(View.VISIBLE);//显示进度
       String url = StringUtil.getUrlPath("json_profile/update_address_list_back_all");
       RequestParams params = new RequestParams();
       // The phone contacts are sent in a single "values" field, and the server replies with the
       // matching users.
       params.put("values",ContactsHelper.getPhoneContacts(this));
       IShareClient.post(url,params,new AddFriendResponseHandler(LOAD_CONTACTS_REQUEST));//给服务器发起请求
    }

    //解析返回的请求数据结果
    public void processLoadContacts(String json){
        // The map may be null, and each key is checked separately. For example,
        // {"no_users":[a,b],"r_users":[c]} appends a, b, c in that order, because the keys are
        // read in the array's order. Entries are appended to what the list already holds.
        HashMap<String ,String> map = SaxJson.getMap4JsonObject(json);
        String[] names = {"no_users","r_users"};
        for(String str:names){
            if (map != null && map.containsKey(str)) {
             List<HashMap<String,String>> list = SaxJson.getListMap4JsonArray(map.get(str), null);
              mContactsFriendList.addAll(list);
            }
        }
        mContactsAdapter.notifyDataSetChanged();
    }


    /**
     * 调用sharesdk接口邀请微信好友
     */
    public void inviteWeixinFriend(){
        // Builds share parameters and hands them to the WeChat platform through ShareSDK.
        Platform  platform = ShareSDK.getPlatform(this,Wechat.NAME);
        Platform.ShareParams  wechat = new Platform.ShareParams();
        wechat.setText("享买下载");
        wechat.setImageUrl("http://www.shopapp.example/upload/logo.jpg");
        wechat.setUrl("http://dwz.cn/K3ZN0");
        wechat.setShareType(4);
        platform.share(wechat);
    }

    /**
     * 点击列表项，邀请对应平台的好友
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position){
            case WEI_XIN : //微信
                // Shares only when the bar is INVISIBLE, meaning no contacts load is showing as in
                // progress. Any other visibility does nothing.
                if(mCenterProgress.getVisibility() == View.INVISIBLE){
                    inviteWeixinFriend();
                } break;
            default:break;

        }
    }

    /**
     * 搜索好友
     */
    public void searchFriend(){
        String str = mSearchContent.getText().toString();
        // An empty field shows a toast. Whitespace-only text is not empty and is passed on to the
        // search.
        if (str.equals("")){
            ShowUtil.shortShow(getString(R.string.empty_content));
        }else {
          Intent intent = new Intent(this,SearchFriendActivity.class);
          intent.putExtra("name",str);
          startActivity(intent);
        }

    }

    /**
     * 邀请所有好友
     */
    public void inviteAllSnsFriends(){
       // Does nothing when there is no SNS friend adapter or it has no rows.
       if(mSnsFriendAdapter != null && mSnsFriendAdapter.getCount() != 0){
           mSnsFriendAdapter.sendRequest(0, true);
       }

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.back) {
            // Hides the soft keyboard before closing, so it does not stay open over the previous
            // screen.
            SystemUtil.hideInputMethod(mSearchContent);
            finish();
        } else if (viewId == R.id.search_btn) {
            searchFriend();
        }
    }

    @Override
    public void onTabChanged(String tabId) {
       // Any tab switch hides the bar, which also lets the WeChat item work again even while a
       // request is still pending.
       if(mCenterProgress.getVisibility() == View.VISIBLE){
           mCenterProgress.setVisibility(View.INVISIBLE);
       }
       if(tabId.equals(getString(R.string.sns_friends))){
           mSnsBottomLayout.setVisibility(View.INVISIBLE);
           // A new SNSAppAdapter replaces the list's adapter each time the SNS tab is selected.
           // The bottom layout is hidden because this tab shows apps, not friends.
           mSnsAppAdapter = new SNSAppAdapter(this);
           mSNSListView.setAdapter(mSnsAppAdapter);
       }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the Umeng analytics page session, which onPause ends.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * An inner class so the callbacks can reach the activity's progress bar and list. The type
     * value chooses which handling runs.
     */
    class  AddFriendResponseHandler extends AsyncHttpResponseHandler{
          private int  type;
          public AddFriendResponseHandler(int type){
               this.type = type;
          }
        @Override
        public void onFinish() {
         // onFinish runs after either success or failure, so the bar is hidden in both cases.
         mCenterProgress.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            if(type == LOAD_CONTACTS_REQUEST){
                 // The body is decoded with the platform's default charset before parsing.
                 processLoadContacts(new String(responseBody));
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            if(type == LOAD_CONTACTS_REQUEST){
                 // On failure only a toast appears, and the contacts list is left as it was.
                 ShowUtil.shortShow("通讯录好友加载失败，请稍后重试");
            }
        }
    }


}
