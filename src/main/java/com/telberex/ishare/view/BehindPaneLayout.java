/*
 * Category browser pane with a left list of top-level categories and a grid of sub-category tags
 * for the selected one. setupViews inflates the given layout into this frame and wires the
 * widgets. loadFirstCategory then fetches the categories, builds the list adapter and chains into
 * getImageData, which fetches the tags of the category at the adapter's selected position and
 * fills the grid. Tapping another category changes that selected position and fetches again.
 * Tapping a tag or the search box opens the search screen with a skip type that says which path
 * led there. The progress bar is shown before a fetch and hidden when the fetch finishes.
 */
package com.telberex.ishare.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.telberex.ishare.Activity.SearchProductsActivity;
import com.telberex.ishare.adapter.CategoryShowAdapter;
import com.telberex.ishare.adapter.CategoryTypeAdapter;
import com.telberex.ishare.common.R;
import com.telberex.ishare.model.User;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.StringUtil;
import com.telberex.ishare.util.SystemUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class BehindPaneLayout extends FrameLayout implements AdapterView.OnItemClickListener, View.OnClickListener {
    private Context mContext;
    /**
     * Values sent as the "skip_type" extra to the search screen: SKIP_SEARCH from the search box,
     * SKIP_ITEM from a tag in the grid.
     */
    public static final int SKIP_SEARCH = 2;
    public static final int SKIP_ITEM = 3;

    private ImageButton modeSwitchBtn = null;
    private ListView categoryTypeList = null;
    private GridView gridView = null;

    private ProgressBar mCenterProgress = null;

    /**
     * Tag rows of the selected category, replaced on each grid fetch; tag clicks read "tag_name"
     * from them by position.
     */
    private List<HashMap<String, String>> listImageItem = null;
    /**
     * Category rows from the first fetch; the "category_id" of the selected row is sent when its
     * tags are fetched.
     */
    private List<HashMap<String, String>> categoryList = null;

    /**
     * Each click on the mode_switch view flips this between true and false.
     */
    private boolean isNormal = false;  //是否是正常模式 -默认false
    private CategoryTypeAdapter typeAdapter = null;
    private CategoryShowAdapter showAdapter = null;
    /**
     * Passed, together with the list's divider height, to the category adapter in
     * loadFirstCategory.
     */
    private int mCategoryListHeight = 0;

    /**
     * Public flag cleared when the category request finishes, whether it succeeded or not.
     */
    public boolean mIsFirstLoad = true;



    private TextView searchViews=null;
    public BehindPaneLayout(Context context) {
        super(context);
        this.mContext = context;
    }

    public BehindPaneLayout(Context context,  AttributeSet attrs){
        super(context, attrs);
        this.mContext = context;

    }

    public BehindPaneLayout(Context context,  AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        this.mContext = context;
    }

    public void setupViews(int landscape) {
        ViewGroup layout = (ViewGroup) LayoutInflater.from(mContext).inflate(landscape, null);
        // The layout must be attached before initViews runs, because initViews finds the list and
        // grid through this view's own findViewById, which only sees children already added.
        addView(layout);
        initViews(layout);

        ListView categoryTypeList = (ListView) findViewById(R.id.category_type);
        int screen_width = SystemUtil.getScreenWidth(mContext);
        // The category column takes a fifth of the screen width, so 1080 px gives 216 px.
        categoryTypeList.getLayoutParams().width = screen_width/5;
    }

    public void initViews(ViewGroup layout) {

        searchViews = (TextView) layout.findViewById(R.id.category_search);
        searchViews.setOnClickListener(this);


        ViewGroup mCategoryTopBar = (ViewGroup) layout.findViewById(R.id.category_top_bar);
        // measure(0, 0) passes UNSPECIFIED specs with zero size, so the bar reports its natural
        // size before any layout pass.
        mCategoryTopBar.measure(0, 0);  //set the size.

        // Looked up on this view rather than on layout; both work once layout is attached.
        categoryTypeList = (ListView) findViewById(R.id.category_type);
        categoryTypeList.setOnItemClickListener(this);

        gridView = (GridView) findViewById(R.id.category_show);
        gridView.setOnItemClickListener(this);

        mCenterProgress = (ProgressBar) layout.findViewById(R.id.center_progress);
    }

    /**
     * Needs loadFirstCategory to have set both categoryList and typeAdapter. The id of the row at
     * typeAdapter.selectPosition goes into the url with the user's phone id. With no categories it
     * does nothing and leaves the progress bar as it is.
     */
    public void getImageData() {
        if (categoryList != null && !categoryList.isEmpty()) {
            String category_id = categoryList.get(typeAdapter.selectPosition).get("category_id");
            String url = StringUtil.getAPIUrlPath("brand_product_category_tag_v3_0_recommend", category_id, User.getInstance().getPhoneImse());
            Log.i("www", "二级分类url-----------：" + url);
            IShareClient.get(url, new AsyncHttpResponseHandler() {
                // 响应内容在onSuccess()中保存，在onFinish()中统一处理
                String content = "";

                @Override
                public void onFinish() {
                    // onFinish runs after either onSuccess or onFailure, so the spinner is hidden
                    // on both paths; after a failure content keeps its initial value.
                    mCenterProgress.setVisibility(View.INVISIBLE);

                    String backString = SaxJson.parseSaxConnectFirst(content);

                    if (null != backString) {
                        // A new adapter is built for each response rather than the old one being
                        // updated.
                        listImageItem = SaxJson.getListMap4JsonArray(backString, "items");
                        showAdapter = new CategoryShowAdapter(getContext(), listImageItem);
                        gridView.setAdapter(showAdapter);
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // Bytes are decoded with the platform default charset.
                    this.content = new String(responseBody);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }
            });
        }
    }

    /**
     * Call only after the views exist, since the callbacks touch the list, the grid and the
     * progress bar.
     */
    public void loadFirstCategory() {
        mCenterProgress.setVisibility(View.VISIBLE);

        String url = StringUtil.getAPIUrlPath("brand_product_category_recommend");
        IShareClient.get(url, new AsyncHttpResponseHandler() {
            // 响应内容在onSuccess()中保存，在onFinish()中统一处理
            String content = "";

            @Override
            public void onFinish() {
                // Cleared even when the request failed, because onFinish follows both outcomes.
                mIsFirstLoad = false;
                String backString = SaxJson.parseSaxConnectFirst(content);

                if (null != backString) {
                    // getImageData leaves the spinner visible, and its own request hides it when
                    // done.
                    categoryList = SaxJson.getListMap4JsonArray(backString, "items");
                    typeAdapter = new CategoryTypeAdapter(getContext(),
                            categoryList);
                    typeAdapter.setScreenListHeight(mCategoryListHeight, categoryTypeList.getDividerHeight());
                    categoryTypeList.setAdapter(typeAdapter);
                    // 加载图标
                    getImageData();
                }
                // This case is reached only when no tag fetch was started (no reply, or no
                // categories), so the spinner is hidden here instead.
                if (null == backString || categoryList == null || categoryList.isEmpty()) {
                    mCenterProgress.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                this.content = new String(responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both the list and the grid report here; comparing the adapter tells which one was
        // tapped.
        if (parent.getAdapter().equals(typeAdapter)) {
            //首先判断是不是同一个Item，如果是属于重复加载；
            if (typeAdapter.selectPosition != position) {
                // Tapping the already selected category does nothing; for a new one the old tag
                // rows are emptied before the new request goes out.
                if(listImageItem != null) {
                    listImageItem.clear();
                }
                // getImageData reads selectPosition, so it must be set before the call below.
                typeAdapter.selectPosition = position;
                typeAdapter.notifyDataSetChanged();
                mCenterProgress.setVisibility(View.VISIBLE);
                getImageData();
            }

        } else {
            //跳转到二级分类的页面（搜索结果来处理）-》传递参数：tag_name
            if (listImageItem == null || position >= listImageItem.size()) {
                // Returns if tags were never loaded or were cleared by a category switch whose
                // fetch is still pending, since then the size is 0.
                return;
            }
            Intent intent = new Intent(mContext, SearchProductsActivity.class);
            intent.putExtra("skip_type", SKIP_ITEM);
            // Only the tag name is passed to the search screen.
            intent.putExtra("tag_name", listImageItem.get(position).get("tag_name"));
            mContext.startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.category_search) {
            Intent intent = new Intent(mContext, SearchProductsActivity.class);
            intent.putExtra("skip_type", SKIP_SEARCH);
            mContext.startActivity(intent);
        } else if (id == R.id.mode_switch) {
            if (!isNormal) {
                isNormal = true;  //修改状态
            } else {
                isNormal = false;
            }
        }
    }

// 添加一个方法，供外部调用

    public List<HashMap<String, String>> getCateGoryList() {
        return categoryList;
    }

    /*
      * 获取状态栏高度
      */
    public static int getStatusBarHeight(Context context) {
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int x = 0, statusBarHeight = 0;
        try {
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return statusBarHeight;
    }
}
