/*
 * Feeds an expandable list with three groups for one product: its detail text, its comments and a
 * recommendation rating. refreshUI takes the product map, parses its "appraise" field into the
 * comment list, sets isEmpty from that list and redraws. Group 1 then shows either a list-view tab
 * (with the no-comment picture when there are no comments) or one row per comment, depending on
 * isEmpty. A broadcast receiver registered in the constructor appends comments sent with the
 * "com.telberex.commet.add" action. The owner must call unregisterReceiver when the screen closes
 * to end that registration.
 */
package com.telberex.ishare.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telberex.ishare.common.R;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.StringUtil;
import com.telberex.ishare.view.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SingleGoodsDetailsAdapter extends BaseExpandableListAdapter {
    /**
     * Product map; empty until refreshUI replaces it, which also sets isRefresh.
     */
    private HashMap<String, String> mGoodsDetail = null;
    /**
     * Comment rows parsed from the product's "appraise" field, or appended by CommentReceiver;
     * null before either happens.
     */
    private List<HashMap<String, String>> appraiseData = null;
    private TextView mGoodsDetailNameTv = null;
    private TextView mGoodsDetailOtherTv = null;
    private RefreshListView mGoodsCommentListView = null;
    private GoodsCommentAdapter mAdapter = null;
    private ImageView mGoodsNoCommentIv = null;
    /**
     * True while there are no comments; it picks both the layout and the branch for group 1's
     * children.
     */
    private boolean isEmpty = true;
    /**
     * Set once refreshUI has run, so the rating in group 2 is only read after the product map
     * holds "hot".
     */
    private boolean isRefresh = false;

    private Context mContext = null;
    private CommentReceiver mCommentReceiver = null;

    public SingleGoodsDetailsAdapter(Context ctx) {
        mContext = ctx;
        isRefresh = false;
        mGoodsDetail = new HashMap<String, String>();
        IntentFilter filter = new IntentFilter("com.telberex.commet.add");
        mCommentReceiver = new CommentReceiver();
        // Registration lasts until unregisterReceiver; the context given here must outlive this
        // adapter's use or be unregistered first.
        mContext.registerReceiver(mCommentReceiver, filter);
    }

    /** 页面关闭时注销评论广播 */
    public void unregisterReceiver() {
        // Pairs with the registration in the constructor; Android throws IllegalArgumentException
        // if the receiver is not registered, for example on a second call.
        mContext.unregisterReceiver(mCommentReceiver);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Children have no backing object; the child index itself is returned, and every child id
        // is 0.
        return childPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Each child view is inflated anew and the recycled convertView is ignored; group 2 has no
        // children, so only groups 0 and 1 reach this switch.
        switch (groupPosition) {
            case 0:
                convertView = LayoutInflater.from(mContext).inflate(R.layout.single_goods_first_tab, null);
                initFirstTab(convertView);
                break;
            case 1:
                if (isEmpty) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.single_goods_third_tab, null);
                } else {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.single_goods_comment_list, null);
                }
                initSecondTab(convertView, childPosition);
                break;
        }
        return convertView;
    }

    public void initFirstTab(View v) {
        mGoodsDetailNameTv = (TextView) v.findViewById(R.id.single_goods_name);
        mGoodsDetailOtherTv = (TextView) v.findViewById(R.id.single_goods_detail);
        initFirstTabData();
    }

    private void initFirstTabData() {
        // Builds one "key:value" line per entry of the parsed "detail_info" JSON, with the value
        // trimmed; {"color":" red "} gives "color:red\n". Lines follow the map's iteration order,
        // and a null or empty map leaves the text empty.
        HashMap<String, String> detail = SaxJson.getMap4JsonObject(mGoodsDetail.get("detail_info"));
        mGoodsDetailNameTv.setText(mGoodsDetail.get("name"));
        String strDetail = "";
        if (detail != null && !detail.isEmpty()) {
            Iterator<?> iterator = detail.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next().toString();
                strDetail += key + ":";
                strDetail += detail.get(key).trim().trim().trim() + "\n";
            }
        }
        mGoodsDetailOtherTv.setText(strDetail);
    }

    public void initSecondTab(View v, int childPosition) {
        ViewHolder vh = null;
        // With no comments, the tab holds a list view with pull-to-refresh and load-more turned
        // off, plus the no-comment picture; otherwise the view is a single comment row and gets a
        // holder.
        if (isEmpty) {
            mGoodsCommentListView = (RefreshListView) v.findViewById(R.id.goods_appraise_list);
            mGoodsCommentListView.setPullRefreshEnable(false);
            mGoodsCommentListView.setPullLoadEnable(false);
            mGoodsNoCommentIv = (ImageView) v.findViewById(R.id.goods_no_appraise);
        } else {
            if (vh == null) {
                vh = new ViewHolder(v);
                v.setTag(vh);
            } else {
                vh = (ViewHolder) v.getTag();
            }
        }

        initSecondTabData(vh, childPosition);
    }

    private void initSecondTabData(ViewHolder vh, int childPosition) {
        if (isEmpty == true) {
            // A non-empty comment list is shown through GoodsCommentAdapter; otherwise the
            // product's "noComment_pic" picture is loaded if that field is set.
            if (appraiseData != null && !appraiseData.isEmpty()) {
                mAdapter = new GoodsCommentAdapter(mContext, appraiseData);
                mGoodsCommentListView.setAdapter(mAdapter);
            } else {
                String str = mGoodsDetail.get("noComment_pic");
                if (str != null && !str.equals("")) {
                    ImageLoader.getInstance().displayImage(StringUtil.getPictureUrlPath(str), mGoodsNoCommentIv);
                }
            }

        } else {
            vh.mNameTv.setText(appraiseData.get(childPosition).get("username"));
            vh.mCommentContent.setText(appraiseData.get(childPosition).get("content"));
            // Keeps the part of "add_date" before the first space, so a date and time value shows
            // only its date.
            vh.mPublishTime.setText(appraiseData.get(childPosition).get("add_date").split(" ")[0]);
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Group 0 has one child, and group 1 has one child per comment or a single placeholder
        // when there are none, e.g. 3 comments give 3 children; group 2 and any other position
        // have none.
        int count = 1;
        switch (groupPosition) {
            case 0:
                count = 1;
                break;
            case 1:
                if (appraiseData == null || appraiseData.isEmpty()) {
                    count = 1;
                } else {
                    count = appraiseData.size();
                }
                break;
            default:
                count = 0;
                break;
        }
        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupCount() {
        // Fixed at three groups: detail, comments and rating.
        return 3;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View groupView, ViewGroup parent) {
        GroupHolder gh = null;
        if (groupView == null) {
            groupView = LayoutInflater.from(mContext).inflate(R.layout.single_goods_group, null);
            gh = new GroupHolder(groupView);
            groupView.setTag(gh);
        } else {
            gh = (GroupHolder) groupView.getTag();
        }
        initGroupData(gh, groupPosition, isExpanded);
        return groupView;
    }

    public void initGroupData(GroupHolder gh, int groupPosition, boolean isExpanded) {
        switch (groupPosition) {
            case 0:
                gh.iconImage.setImageResource(R.drawable.detail);
                gh.stateImage.setVisibility(View.VISIBLE);
                gh.productRating.setVisibility(View.GONE);
                gh.titleText.setText("商品详情");
                break;
            case 1:
                gh.iconImage.setImageResource(R.drawable.comment);
                gh.stateImage.setVisibility(View.VISIBLE);
                gh.productRating.setVisibility(View.GONE);
                gh.titleText.setText("相关评论");
                break;
            case 2:
                gh.iconImage.setImageResource(R.drawable.degree);
                gh.stateImage.setVisibility(View.GONE);
                gh.productRating.setVisibility(View.VISIBLE);
                gh.titleText.setText("推荐度");
                if (isRefresh) {
                    // Reads "brand_product_hot_average" from the product's "hot" JSON;
                    // Float.valueOf throws NumberFormatException if that value is not a number.
                    gh.productRating.setRating(Float.valueOf(SaxJson.getMap4JsonObject(mGoodsDetail.get("hot")).get("brand_product_hot_average")));// 设置推荐度
                }
                break;

        }
        // The arrow image follows the expanded state for every group, though it is hidden for
        // group 2.
        if (isExpanded) {
            gh.stateImage.setImageResource(R.drawable.group_zk);
        } else {
            gh.stateImage.setImageResource(R.drawable.group_gb);
        }
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children cannot be selected, so taps on detail or comment rows do nothing through this
        // adapter.
        return false;
    }

    public void refreshUI(HashMap<String, String> datas) {
        mGoodsDetail = datas;
        isRefresh = true;
        // The parse result must not be null, since toString and isEmpty are called on it below.
        appraiseData = SaxJson.getListMap4JsonArray(mGoodsDetail.get("appraise"), null);
        Log.i("www", "appraiseData:" + appraiseData.toString());
        Log.i("www", "mGoodsDetail:" + mGoodsDetail.toString());
        // Redrawing after this switches group 1 between the empty-comment tab and per-comment
        // rows.
        isEmpty = appraiseData.isEmpty();
        notifyDataSetChanged();
    }

    public class GroupHolder {
        public ImageView iconImage;
        public TextView titleText;
        public RatingBar productRating;
        public ImageView stateImage;

        public GroupHolder(View v) {
            productRating = (RatingBar) v.findViewById(R.id.goods_gruop_rating);
            iconImage = (ImageView) v.findViewById(R.id.goods_group_icon);
            titleText = (TextView) v.findViewById(R.id.goods_gruop_title);
            stateImage = (ImageView) v.findViewById(R.id.goods_gruop_key);
        }
    }

    class ViewHolder {
        public TextView mNameTv;
        public TextView mCommentContent;
        public TextView mPublishTime;

        public ViewHolder(View v) {
            mNameTv = (TextView) v.findViewById(R.id.comment_name);
            mCommentContent = (TextView) v.findViewById(R.id.comment_content);
            mPublishTime = (TextView) v.findViewById(R.id.publish_time);
        }
    }

    public class CommentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if ("com.telberex.commet.add".equals(action)) {
                    if (appraiseData == null) {
                        appraiseData = new ArrayList<HashMap<String, String>>();
                    }
                    // The "comment" extra must be a serialized HashMap or the cast throws
                    // ClassCastException; after the add, isEmpty is false and group 1 redraws as
                    // comment rows.
                    appraiseData.add((HashMap<String, String>) intent.getSerializableExtra("comment"));
                    isEmpty = appraiseData.isEmpty();
                    notifyDataSetChanged();
                }
            }
        }

    }
}
