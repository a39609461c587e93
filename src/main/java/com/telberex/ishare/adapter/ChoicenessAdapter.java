/*
 * Drives a list of featured goods, where each row is a string map from the server, and the
 * purchase flows that start from a row. getView binds a row through setViews, sizes its cover
 * image as a square and, the first time the list is shown, pops up a guide overlay. Clicks go
 * through OnChoicenessClickListener: the like area sends a like request, the subscribe area
 * fetches related merchants into a popup list, and the cover opens a detail or topic page. Server
 * replies land in likeOrSubscribeHandler or BuyProductHandler and are routed by request type into
 * like processing, product detail, the color/size chooser and the cart. The constructor registers
 * a like-broadcast receiver that the owner must release with unregisterReceiver.
 */
package com.telberex.ishare.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telberex.ishare.Activity.CartDetailActivity;
import com.telberex.ishare.Activity.CartTempDetailActivity;
import com.telberex.ishare.Activity.LoginActivity;
import com.telberex.ishare.Activity.MainActivity;
import com.telberex.ishare.Activity.SingleGoodsActivity;
import com.telberex.ishare.Activity.WebViewActivity;
import com.telberex.ishare.common.R;
import com.telberex.ishare.db.CartGoods;
import com.telberex.ishare.db.DaoFactory;
import com.telberex.ishare.db.MerchatInfo;
import com.telberex.ishare.model.Goods;
import com.telberex.ishare.model.ImageOptionsHelper;
import com.telberex.ishare.model.User;
import com.telberex.ishare.model.UserState;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.util.BitmapUtil;
import com.telberex.ishare.util.Logger;
import com.telberex.ishare.util.PreferencesUtil;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.ShowUtil;
import com.telberex.ishare.util.StringUtil;
import com.telberex.ishare.util.SystemUtil;
import com.telberex.ishare.view.ToCartChooseDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 某品牌热卖精品的listView的适配器说明：
 */
public class ChoicenessAdapter extends BaseAdapter {
    /**
     * Request type codes. likeOrSubscribeHandler.onFinish routes 2 to prossDetail, 3 to
     * processLoadCartInfo, 4 to processAddCart and any other value to processLikeOrSubscribe.
     * SEARCH_PRODUCT, declared further down, also has the value 2, so onFinish handles it exactly
     * like this one.
     */
    private static final int LOOK_DETAIL_GOODS = 2;
    private static final int LOAD_DETAIL_REQUEST = 3;
    private static final int ADD_CART_REQUEST = 4;
    private LayoutInflater mInflater = null;
    /**
     * Color/size details for the goods being bought. shoppingCartClick clears it before each load,
     * processLoadCartInfo refills it, and showDialog hands it to ToCartChooseDialog.
     */
    private List<Goods> mMoreDetailList = new ArrayList<Goods>();
    private Context mContext = null;
    private LikeReceiverTwo mLikeReceiver = null;

    /**
     * Types tested in processLikeOrSubscribe: 0 updates the like state and 1 flips is_book.
     */
    private static int LIKE_REQUEST = 0;
    private static int SUBSCRIBE_REQUEST = 1;
    /**
     * Backing rows, one per list position, keyed by server field names such as bp_id, cover,
     * price, i_price, stock, topic_url, is_like, like_count and is_book.
     */
    private List<HashMap<String, String>> mListData = null;
    /**
     * Located address set through setCurrentCity. While it is null or empty, setViews falls back
     * to the "city" preference for the location label.
     */
    private HashMap<String, String> mAddress = null;
    /**
     * First product_info entry of the goods being bought, set in prossDetail. shoppingCartClick,
     * loadCartInfo and addGoods2TempCart read it, so it must be set before any of them runs.
     */
    private HashMap<String, String> mSingleGoodsInfo = null;
    private Dialog mDialog = null;
    /**
     * Selection read from the chooser by addGoods2Cart. Each map carries keys indexed by its own
     * position, such as item[0][bp_id].
     */
    private List<HashMap<String, String>> mTempSelectedData = null;

    /**
     * Row map most recently bound by setViews. It is a field, so each bind overwrites it.
     */
    HashMap<String, String> datas;
    /**
     * Row map being updated by refreshItem.
     */
    HashMap<String, String> mdatas;

    private ImageView imageView;
    private View view, view1;
    /**
     * Shared by the guide overlay and the merchant popup, and each assignment replaces the
     * previous one. The dismiss listeners read this field when they are clicked, so they act on
     * whichever window was assigned last.
     */
    private PopupWindow popuWindow;
    /**
     * Anchor for both popups, taken from the most recently inflated row. It stays null until
     * getView has inflated at least one row.
     */
    private RelativeLayout relativelayout;

    /**
     * Spinner shown while a product request is outstanding. It is not cancelable, so only a
     * dismiss call from a handler or a click path hides it.
     */
    private ProgressDialog progressDialog;

    private LinearLayout relativelayout1;
    /**
     * Related merchants for the tapped item. saxProduct clears and refills this same list object,
     * and MerchatAdapter and listOnItemClickListener read it directly.
     */
    List<MerchatInfo> merchatInfos = new ArrayList<MerchatInfo>();
    ListView listView;
    MerchatAdapter adapter;

    boolean isTrue = true;

    /**
     * bp_id of the merchant last chosen in the popup list.
     */
    String id_2;

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registers one receiver per adapter instance for "com.telberex.goods.likes", released by
     * unregisterReceiver. This adapter also sends that action itself, so its own likes come back
     * through refreshItem.
     */
    public ChoicenessAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        mListData = new ArrayList<HashMap<String, String>>();
        // 用广播来接收跳转到详情时喜欢的状态更新
        mLikeReceiver = new LikeReceiverTwo();
        mContext.registerReceiver(mLikeReceiver, new IntentFilter(
                "com.telberex.goods.likes"));
        // Builds the shared spinner now, because the click and response paths call show and
        // dismiss on it without a null check.
        initDialog();
    }

    /** 页面关闭时注销喜欢广播 */
    public void unregisterReceiver() {
        // Must be called once when the page closes. Android throws IllegalArgumentException if the
        // receiver is unregistered again.
        mContext.unregisterReceiver(mLikeReceiver);
    }

    /**
     * Returns the live backing list, not a copy, so changes made by the caller reach the adapter.
     */
    public List returnListDate() {
        return mListData;
    }

    private void initDialog() {
        // The spinner is not cancelable, so every path that shows it needs to reach a dismiss.
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("享买君正在为您提货");
        progressDialog.setCancelable(false);
    }

    private void disMissDialog() {
        progressDialog.dismiss();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows.
        return mListData == null ? 0 : mListData.size();
    }

    @Override
    public Object getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are just positions, so they change whenever rows are added or cleared.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Screen width and density feed the square cover size computed below.
        DisplayMetrics dm = mContext.getApplicationContext().getResources().getDisplayMetrics();
        int screenwidth = dm.widthPixels; // 获取手机屏幕宽度
        float DIP = dm.density; // 获取屏幕密度

        // View-holder pattern: lookups run only when a row view is first inflated. Recycled views
        // reuse the holder stored in their tag.
        if (null == convertView) {
            holder = new ViewHolder();

            convertView = mInflater
                    .inflate(R.layout.choiceness_list_item, null);

            holder.mChoicenessShowIv = (ImageView) convertView
                    .findViewById(R.id.choiceness_show);
            holder.mChoicenessDesTv = (TextView) convertView
                    .findViewById(R.id.choiceness_description);
            holder.mChoicenessLikeIv = (ImageView) convertView
                    .findViewById(R.id.choiceness_like_icon);

            // Kept in a field, not in the holder, so it always refers to the last inflated row.
            imageView = (ImageView) convertView.findViewById(R.id.choiceness_subscribe_icon);

            holder.mChoicenessLikeLayout = (ViewGroup) convertView
                    .findViewById(R.id.choiceness_like_layout);
            holder.mChoicenessSubscribeLayout = (ViewGroup) convertView
                    .findViewById(R.id.choiceness_subscribe_layout);
            holder.mChoicenessLikeTv = (TextView) convertView
                    .findViewById(R.id.choiceness_like_count);
            holder.mChoicenessBrandIconIv = (ImageView) convertView
                    .findViewById(R.id.choiceness_brand_icon);
            holder.mChoicenessPriceIv = (ImageView) convertView
                    .findViewById(R.id.choiceness_price_bg);
            holder.mChoicenessBrandNameTv = (TextView) convertView
                    .findViewById(R.id.choiceness_brand_name);
            holder.mChoicenessLocationNameTv = (TextView) convertView
                    .findViewById(R.id.choiceness_location_name);
            holder.mChoicenessGoodsStockTv = (TextView) convertView
                    .findViewById(R.id.choiceness_goods_stock);
            holder.mChoicenessPriceTv = (TextView) convertView
                    .findViewById(R.id.choiceness_price);

            // Each new inflation moves the popup anchor to that row.
            relativelayout = (RelativeLayout) convertView.findViewById(R.id.relati);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Binds data before the cover is resized. Both steps run for new and recycled views alike.
        setViews(holder, position);
        ViewGroup.LayoutParams para = holder.mChoicenessShowIv.getLayoutParams();
        // Makes the cover a square that is 20 dp narrower than the screen, with +0.5f rounding dp
        // to the nearest pixel. Example: width 1080 px at density 3.0 gives 20*3+0.5 = 60.5, which
        // truncates to 60, so the side is 1020 px.
        para.height = screenwidth - (int) (20 * DIP + 0.5f);
        para.width = screenwidth - (int) (20 * DIP + 0.5f);
        holder.mChoicenessShowIv.setLayoutParams(para);

        // The guide overlay appears only while the preference is still unset, because it is saved
        // as false below. Later getView calls in the same pass therefore skip this block.
        if (checkIsFirst()) {
            //当前的Activity的View 顶层 view
            view1 = ((Activity) mContext).getLayoutInflater().inflate(
                    R.layout.choiceness_guide, null);
            popuWindow = new PopupWindow(view1, ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            view1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popuWindow.isShowing()) {
                        popuWindow.dismiss();
                    }
                }
            });
            // A transparent background drawable is what lets outside touches dismiss a PopupWindow
            // on older Android versions. ColorDrawable(0) is fully transparent.
            popuWindow.setOutsideTouchable(true);
            ColorDrawable cd = new ColorDrawable(0);
            popuWindow.setBackgroundDrawable(cd);
            // Only the anchor's window is used here, so the overlay sits at the bottom of the
            // screen whichever row was inflated.
            popuWindow.showAtLocation(relativelayout, Gravity.BOTTOM, 0, 0);
            popuWindow.setFocusable(true);
            popuWindow.update();
            // Clears the first-run flag right after showing, so the guide appears once per
            // install.
            PreferencesUtil.saveBoolean(mContext, "is_first_choiness", false);
        }


        return convertView;
    }

    public void setViews(ViewHolder holder, int position) {
        // getView passes positions below getCount, which equals mListData.size().
        if (position <= mListData.size()) {
            datas = mListData.get(position);

            // Loads the cover asynchronously with Universal Image Loader, using the big-goods
            // display options.
            ImageLoader.getInstance().displayImage(
                    StringUtil.getPictureUrlPath(datas.get("cover")),
                    holder.mChoicenessShowIv,
                    ImageOptionsHelper.mBigGoodsImageOptions);
            // 修复错位问题，由于imageloader延时问题
            holder.mChoicenessBrandIconIv.setImageBitmap(null);
            ImageLoader.getInstance().displayImage(
                    StringUtil.getPictureUrlPath(datas.get("pic")),
                    holder.mChoicenessBrandIconIv);
            // Draws the price badge into a bitmap, combining the list price and i_price on the
            // price_bg drawable.
            holder.mChoicenessPriceIv.setImageBitmap(
                    BitmapUtil.drawPriceOnBitmap(
                            R.drawable.price_bg,
                            "---------",
                            "¥" + datas.get("price"),
                            "¥" + datas.get("i_price")));
            holder.mChoicenessPriceTv.setText("¥" + datas.get("i_price"));
            // The cover listener gets no views, because onClick only needs the position when it
            // opens the detail page.
            holder.mChoicenessShowIv
                    .setOnClickListener(new OnChoicenessClickListener(position, null, null));
            holder.mChoicenessDesTv.setText(datas.get("content"));
            holder.mChoicenessBrandNameTv.setText(datas.get("display_name"));
            // Three cases for the location label. No city preference and no address shows
            // "locating" and hides the stock text. A stored city but no address shows "city:" with
            // stock. Otherwise the city comes from mAddress and is followed by a full-width colon.
            if (PreferencesUtil.getString(mContext, "city", "").equals("") && (mAddress == null || mAddress.isEmpty())) {
                holder.mChoicenessLocationNameTv.setText("定位中...  ");
                holder.mChoicenessGoodsStockTv.setVisibility(View.INVISIBLE);
            } else if (!PreferencesUtil.getString(mContext, "city", "").equals("") && (mAddress == null || mAddress.isEmpty())) {
                holder.mChoicenessLocationNameTv.setText(
                        PreferencesUtil.getString(mContext, "city", "") + ":");
                holder.mChoicenessGoodsStockTv.setVisibility(View.VISIBLE);
                // Only a "stock" key whose value is exactly "0" shows empty_stock. A missing key
                // or any other value shows full_stock.
                holder.mChoicenessGoodsStockTv
                        .setText(datas.containsKey("stock")
                                && "0".equals(datas.get("stock")) ? R.string.empty_stock : R.string.full_stock);


            } else {
                // Reached only when mAddress has entries. Visibility is reset here because a
                // recycled row may still have the stock text hidden from the first case.
                holder.mChoicenessLocationNameTv.setVisibility(View.VISIBLE);
                holder.mChoicenessGoodsStockTv.setVisibility(View.VISIBLE);
                holder.mChoicenessLocationNameTv.setText(mAddress.get("city")
                        + "：");
                Log.i("www","有无货："+datas.get("stock"));
                holder.mChoicenessGoodsStockTv
                        .setText(datas.containsKey("stock")
                                && "0".equals(datas.get("stock")) ? R.string.empty_stock : R.string.full_stock);
            }

            // Each row must carry topic_url, is_like, like_count and is_book, because the calls
            // below dereference them and a missing key throws NullPointerException. A non-blank
            // topic_url marks a topic row whose like area is hidden.
            if (!datas.get("topic_url").trim().equals("")) {
                holder.mChoicenessLikeLayout.setVisibility(View.INVISIBLE);
            } else {
                holder.mChoicenessLikeLayout.setVisibility(View.VISIBLE);
                holder.mChoicenessSubscribeLayout.setVisibility(View.VISIBLE);
                // A value of "1" shows the like icon as selected. Any other value clears the
                // selection.
                holder.mChoicenessLikeIv.setSelected(datas.get("is_like")
                        .equals("1") ? true : false);
                holder.mChoicenessLikeTv.setText(datas.get("like_count")
                        + mContext.getString(R.string.like_text));
                if (datas.get("is_book").equals("1")) {
                }
                // Passes the row's icon and count views so that processLikeOrSubscribe can update
                // them when the reply arrives.
                holder.mChoicenessLikeLayout
                        .setOnClickListener(new OnChoicenessClickListener(
                                position, holder.mChoicenessLikeIv,
                                holder.mChoicenessLikeTv));
                holder.mChoicenessSubscribeLayout
                        .setOnClickListener(new OnChoicenessClickListener(
                                position, holder.mChoicenessSubscribeIv, null));
            }
        }

    }

    /**
     * Sends a GET for the row's bp_id. The reply reaches processLikeOrSubscribe as LIKE_REQUEST
     * along with these views and this position.
     */
    public void likeGoods(ImageView iv, TextView tv, int position) {
        String url = StringUtil.getUrlPath("json_brand/brand_product_like",
                mListData.get(position).get("bp_id"));
        IShareClient.get(url, new likeOrSubscribeHandler(LIKE_REQUEST, iv, tv,
                position));
    }

    /**
     * Tags its request with LOOK_DETAIL_GOODS, so onFinish passes the reply to prossDetail, which
     * continues into the cart flow.
     */
    public void subscribeGoods(int position, ImageView iv) {
        String url = StringUtil.getUrlPath("json_brand2/book_tag_new",
                mListData.get(position).get("bp_id"));
        IShareClient.get(url, new likeOrSubscribeHandler(LOOK_DETAIL_GOODS, iv, null, position));
    }

    /**
     * A blank topic_url opens the single goods page for the row's bp_id. Anything else opens the
     * web view on that URL, titled with the activities text.
     */
    public void showDetailInfo(int position) {
        String topUrl = mListData.get(position).get("topic_url").trim();
        Intent intent = null;
        if (topUrl.equals("")) {
            intent = new Intent(mContext, SingleGoodsActivity.class);
            intent.putExtra("bp_id", mListData.get(position).get("bp_id"));
        } else {
            intent = new Intent(mContext, WebViewActivity.class);
            intent.putExtra("type", mContext.getString(R.string.activities_text));
            intent.putExtra("url", topUrl);
        }
        mContext.startActivity(intent);
    }

    /**
     * Appends one loaded page of rows. Neither this method nor the refresh methods call
     * notifyDataSetChanged, so the caller must.
     */
    public void addLoadedItem(List<HashMap<String, String>> datas) {
        mListData.addAll(datas);
    }

    /**
     * Replaces all rows with a fresh set, keeping the same list object that returnListDate hands
     * out.
     */
    public void addRefreshItem(List<HashMap<String, String>> datas) {
        mListData.clear();
        mListData.addAll(datas);
    }

    public void addRefreshItem1(List<HashMap<String, String>> datas) {
        mListData.clear();
        mListData.addAll(datas);
    }

    /**
     * Parses the reply as a JSON object map. A failed request leaves the content empty, so the map
     * is null or empty and nothing changes. For a like, the count is written back unchanged and
     * the broadcast below finishes the update. Example: is_like "0" and like_count "12" flip the
     * icon and set is_like to "1". The receiver then sees isAdd true for the "成功收藏" message and
     * sets the count to 13, or sees isAdd false and sets is_like back to "0" with 11.
     */
    public synchronized void processLikeOrSubscribe(String content, int type,
                                                    ImageView iv, TextView tv, int position) {
        HashMap<String, String> map = SaxJson.getMap4JsonObject(content);
        if (map == null || map.isEmpty()) {
            return;
        }
        if (map.get("msg") != null)
            ShowUtil.shortShow(map.get("msg"));
        if (type == LIKE_REQUEST) {
            // Throws NumberFormatException if like_count is missing or not numeric.
            int likeCount = Integer.parseInt((mListData.get(position)
                    .get("like_count")));
            boolean result = mListData.get(position).get("is_like")
                    .equals("1") ? true : false;
            iv.setSelected(!result);
            mListData.get(position).put("like_count", String.valueOf(likeCount));
            mListData.get(position).put("is_like",
                    String.valueOf(!result ? 1 : 0));
            tv.setText(likeCount + "喜欢");
            Intent intent = new Intent("com.telberex.goods.likes");
            intent.putExtra("refresh", true);
            // isAdd depends on an exact match with the server message text, so any other message
            // counts as a removal.
            if ("成功收藏".equals(map.get("msg"))) {
                intent.putExtra("isAdd", true);
            } else {
                intent.putExtra("isAdd", false);
            }
            // The bp_id is the key that refreshItem matches in every adapter listening for this
            // action, including this one.
            intent.putExtra("bpid", mListData.get(position).get("bp_id"));
            mContext.sendBroadcast(intent);
        } else if (type == SUBSCRIBE_REQUEST) {
            boolean result = mListData.get(position).get("is_book")
                    .equals("1") ? true : false;
            mListData.get(position).put("is_book", String.valueOf(result ? 0 : 1));
            iv.setSelected(!result);
        }
    }

    /**
     * Buffers the body in onSuccess and acts on it in onFinish, which AsyncHttpClient calls after
     * either onSuccess or onFailure. After a failure, content is still the empty string when it is
     * passed on.
     */
    class likeOrSubscribeHandler extends AsyncHttpResponseHandler {
        private String content = "";
        private int type = 0;
        private ImageView iv = null;
        private TextView tv = null;

        private int position;

        public likeOrSubscribeHandler(int type, ImageView iv, TextView tv,
                                      int position) {
            this.type = type;
            this.iv = iv;
            this.tv = tv;
            this.position = position;
        }

        /**
         * This constructor leaves the icon null. saxProduct uses it for its follow-up product
         * request.
         */
        public likeOrSubscribeHandler(int type, TextView tv, int position) {
            this.type = type;
            this.tv = tv;
            this.position = position;
        }

        @Override
        public void onFinish() {
            // Dismissing a dialog that is not showing does nothing, so this is fine for request
            // types that never showed the spinner.
            progressDialog.dismiss();
            if (type == LOOK_DETAIL_GOODS) {
                prossDetail(content);
            } else if (type == ADD_CART_REQUEST) {
                processAddCart(content);
            } else if (type == LOAD_DETAIL_REQUEST) {
                processLoadCartInfo(content);
            } else {
                Log.i("zff","processLikeOrSubscribe:"+content);
                processLikeOrSubscribe(content, type, iv, tv, position);
            }
            Logger.i(content);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              byte[] responseBody) {
            // Decodes the body with the platform default charset.
            content = new String(responseBody);
            progressDialog.dismiss();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] responseBody, Throwable error) {
            progressDialog.dismiss();

        }

    }

    /**
     * Keeps only the first product_info entry. A missing or empty array stops the flow here.
     */
    public void prossDetail(String content) {
        List<HashMap<String, String>> maps = SaxJson.getListMap4JsonArray(
                content, "product_info");
        if (maps == null || maps.isEmpty())
            return;
        mSingleGoodsInfo = maps.get(0);
        shoppingCartClick();
    }

    /**
     * need_jump "1" sends the user to jump_url in a web view and skips the chooser entirely.
     * Otherwise the old details are cleared and fresh ones are loaded.
     */
    public void shoppingCartClick() {
        if (mSingleGoodsInfo.containsKey("need_jump")
                && mSingleGoodsInfo.get("need_jump").equals("1")) {
            String url = mSingleGoodsInfo.get("jump_url");
            Intent it = new Intent(mContext, WebViewActivity.class);
            it.putExtra("url", url);
            it.putExtra("type", mContext.getResources().getString(R.string.goods_pay));
            mContext.startActivity(it);
            return;
        }
        mMoreDetailList.clear();
        loadCartInfo();

    }

    /**
     * Posts the single bp_id as bp_id[]. If bp_id is null or empty, no request is sent and the
     * flow ends silently. The handler's position argument is not read for this request type.
     */
    public void loadCartInfo() {
        String bpId = mSingleGoodsInfo.get("bp_id");
        String url = StringUtil.getUrlPath("json_brand/brand_product_more_detail");
        if (null != bpId && !bpId.equals("")) {
            RequestParams params = new RequestParams("bp_id[]", bpId);
            IShareClient.post(url, params, new likeOrSubscribeHandler(
                    LOAD_DETAIL_REQUEST, null, null, 1));
        }
    }

    /**
     * Expects a top-level JSON array, where each element's "data" field holds a nested color/size
     * array. The check runs once per element and looks at the first color/size entry's size_info:
     * anything other than null, empty or "[]" opens the chooser, and otherwise a sold-out toast
     * appears. Each chooser receives every Goods added so far.
     */
    public void processLoadCartInfo(String content) {
        Log.i("www", "处理加载单品详情的结果：" + content);
        List<HashMap<String, String>> maps = SaxJson.getListMap4JsonArray(content, null);
        for (int i = 0; i < maps.size(); i++) {
            Goods goods = new Goods();
            goods.setOtherInfo(maps.get(i));
            goods.setColorSize(SaxJson.getListMap4JsonArray(maps.get(i).get("data"), null));
            mMoreDetailList.add(goods);
            List<HashMap<String, String>> colorSize = SaxJson.getListMap4JsonArray(maps.get(i).get("data"), null);
            String haveSize = (colorSize == null || colorSize.isEmpty()) ? null : colorSize.get(0).get("size_info");
            if (!"".equals(haveSize) && haveSize != null && !"[]".equals(haveSize)) {
                showDialog();
            } else {
                ShowUtil.shortShow("该商品已售罄，暂不支持购买！");
            }

        }
    }

    /**
     * The dialog is built every time, but it is shown, and its buttons are wired, only while
     * MainActivity.isBackAll is false.
     */
    public void showDialog() {
        final ToCartChooseDialog toCartChooseDialog = new ToCartChooseDialog(
                mContext, mMoreDetailList);
        View setView = toCartChooseDialog.setView();
        final Dialog myDialog = new Dialog(mContext, R.style.dialog);
        myDialog.setContentView(setView);
        myDialog.setCanceledOnTouchOutside(true);
        Log.i("zff", "MainActivity.isBackAll" + MainActivity.isBackAll);
        if (!MainActivity.isBackAll) {

            myDialog.show();
            setView.findViewById(R.id.tv_add_to_cart).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // 未登录时加入本地临时购物车
                            if (User.getInstance().getState() == UserState.USER_OFF_LINE)
                                addGoods2TempCart(toCartChooseDialog);
                            else addGoods2Cart(toCartChooseDialog);

                            myDialog.cancel();

                        }
                    });
            setView.findViewById(R.id.tv_cancel).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            myDialog.cancel();
                        }
                    });
        }

    }

    /**
     * A null selection shows a toast and reopens the chooser. The i-th map stores its fields under
     * keys indexed by i, such as item[1][count] for the second one.
     */
    public void addGoods2TempCart(ToCartChooseDialog adapter) {
        List<HashMap<String, String>> maps = adapter.getSelectedGoodsInfo();
        if (maps == null) {
            ShowUtil.shortShow("请选择商品颜色和尺寸");
            showDialog();
        } else {
            for (int i = 0; i < maps.size(); i++) {
                CartGoods goods = new CartGoods();
                goods.setGoodsColor(maps.get(i).get("item[" + i + "][color_name]"));
                goods.setGoodsColorId(maps.get(i).get("item[" + i + "][color_id]"));
                goods.setGoodsDescription(mSingleGoodsInfo.get("name"));
                goods.setGoodsId(Integer.parseInt(maps.get(i).get(
                        "item[" + i + "][bp_id]")));
                goods.setGoodsNum(Integer.parseInt(maps.get(i).get(
                        "item[" + i + "][count]")));
                goods.setGoodsPic(mSingleGoodsInfo.get("mid"));
                // Name, picture, price and brand come from mSingleGoodsInfo. parseFloat throws if
                // i_price is missing.
                goods.setGoodsPrice(Float.parseFloat(mSingleGoodsInfo
                        .get("i_price")));
                goods.setGoodsSize(maps.get(i).get("item[" + i + "][size_name]"));
                goods.setGoodsSizeId(maps.get(i).get("item[" + i + "][size_id]"));
                goods.setGoodsBrand(mSingleGoodsInfo.get("brand_name"));
                goods.setPublisher("");

                // Merges with an existing row that has the same id, color and size. A stored count
                // of 1 or 2 grows by one, 0 inserts the goods, and 3 or more only shows the limit
                // toast. Example: count 2 becomes 3, and the next add shows the toast.
                if (DaoFactory.getCartGoodsDao().checkId(goods.getGoodsId())) {
                    int count = DaoFactory.getCartGoodsDao().getSameGoodsNum(
                            goods.getGoodsId(), goods.getGoodsColorId(),
                            goods.getGoodsSizeId());
                    if (count > 0 && count < 3) {
                        DaoFactory.getCartGoodsDao().updateGoodsNum(count + 1,
                                goods.getGoodsId(), goods.getGoodsColorId(),
                                goods.getGoodsSizeId());
                    } else if (count == 0) {
                        DaoFactory.getCartGoodsDao().insert(goods);
                    } else if (count >= 3) {
                        ShowUtil.shortShow("相同颜色尺寸最多只能添加3件");
                    }
                } else {
                    DaoFactory.getCartGoodsDao().insert(goods);
                }
            }
            // Opens the temporary cart after the loop, whatever each item's outcome.
            mContext.startActivity(new Intent(mContext, CartTempDetailActivity.class));
        }
    }

    /**
     * A null chooser skips reading, so the previous mTempSelectedData is posted again.
     */
    public void addGoods2Cart(ToCartChooseDialog adapter) {
        String url = StringUtil.getUrlPath("json_brand/add_cart_more_product_jump");
        if (adapter != null) {
            mTempSelectedData = adapter.getSelectedGoodsInfo();
            if (mTempSelectedData == null) {
                ShowUtil.shortShow("请选择商品颜色和尺寸");
                showDialog();
                return;
            }
        }

        ShowUtil.progressShow(mContext, "",
                mContext.getResources().getString(R.string.loading));
        // Merges all selected maps into one parameter set. Because each map's keys carry their own
        // index, such as item[0][...] and item[1][...], putAll never overwrites another item.
        HashMap<String, String> hashMap = new HashMap<String, String>();
        for (int i = 0; i < mTempSelectedData.size(); i++) {
            hashMap.putAll(mTempSelectedData.get(i));
        }

        IShareClient.post(url, new RequestParams(hashMap),
                new likeOrSubscribeHandler(ADD_CART_REQUEST, null, null, 1));
    }

    public void processAddCart(String content) {
        // Closes the progress that addGoods2Cart opened with ShowUtil.
        ShowUtil.progressDismiss();
        HashMap<String, String> map = SaxJson.getMap4JsonObject(content);
        // need_jump "1" opens jump_url as a payment page. Otherwise, when a type is present, type
        // "1" opens the cart, and the server message is shown for every type.
        if (map != null && map.containsKey("need_jump")
                && map.get("need_jump").equals("1")) {
            String url = map.get("jump_url");
            Intent it = new Intent(mContext, WebViewActivity.class);
            it.putExtra("url", url);
            it.putExtra("type", mContext.getResources().getString(R.string.goods_pay));
            mContext.startActivity(it);
            return;
        } else if (map != null && map.containsKey("type")) {
            if (map.get("type").equals("1")) {
                mContext.startActivity(new Intent(mContext, CartDetailActivity.class));
            }
            ShowUtil.shortShow(map.get("msg"));
        }
    }

    public HashMap<String, String> getCurrentCity() {
        return mAddress;
    }

    /**
     * Only stores the address. The labels change only after the list is notified and setViews runs
     * again.
     */
    public void setCurrentCity(HashMap<String, String> address) {
        mAddress = address;
    }

    class ViewHolder {
        public ImageView mChoicenessShowIv;
        public TextView mChoicenessDesTv;
        public ViewGroup mChoicenessLikeLayout;
        public ViewGroup mChoicenessSubscribeLayout;
        public ImageView mChoicenessLikeIv;
        public ImageView mChoicenessSubscribeIv;

        public TextView mChoicenessLikeTv;
        public ImageView mChoicenessBrandIconIv;
        public ImageView mChoicenessPriceIv;
        public TextView mChoicenessBrandNameTv;
        public TextView mChoicenessGoodsStockTv;
        public TextView mChoicenessLocationNameTv;
        public TextView mChoicenessPriceTv;
    }

    /**
     * Created on each bind and holding the position at bind time. onClick branches on the clicked
     * view's id.
     */
    class OnChoicenessClickListener implements View.OnClickListener {
        private int mPosition = 0;
        private TextView tv = null;
        private ImageView iv = null;

        public OnChoicenessClickListener(int position, ImageView iv, TextView tv) {
            this.mPosition = position;
            this.iv = iv;
            this.tv = tv;
        }

        @Override
        public void onClick(View v) {
            // Built up front but used only when the user is offline.
            Intent intent = new Intent(mContext, LoginActivity.class);
            int viewId = v.getId();
            if (viewId == R.id.choiceness_like_layout) {
                // Offline users are sent to login with a slide-in animation, which requires
                // mContext to be an Activity.
                if (User.getInstance().getState() == UserState.USER_OFF_LINE) {
                    ShowUtil.shortShow(mContext.getString(R.string.not_login));
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.incoming_bottom_in, R.anim.outgoing_stay_out);
                } else {
                    // 喜欢
                    likeGoods(iv, tv, mPosition);
                }
            } else if (viewId == R.id.choiceness_subscribe_layout) {
                // Stock "0" stops here with a toast. Otherwise the spinner is shown, and each exit
                // below dismisses it or hands it to BuyProductHandler.
                if (mListData.get(mPosition).containsKey("stock")
                        && "0".equals(mListData.get(mPosition).get("stock"))) {
                    ShowUtil.longShow("sorry，当前商品无货！");
                } else {

                    progressDialog.show();
                    if (SystemUtil.isNetworkAvalible()) {
                        String mBpId = mListData.get(mPosition).get("bp_id");
                        if (mBpId == null || "".equals(mBpId)) {
                            disMissDialog();
                            return;
                        }
                        // Requests the product picture and price for this bp_id together with the
                        // user's phone identifier.
                        String url = StringUtil.getUrlPath("json_brand/get_product_pic_price", mBpId, User.getInstance().getPhoneImse());
                        IShareClient.get(url, new BuyProductHandler(mPosition));
                    } else {
                        disMissDialog();
                        ShowUtil.shortShow("无网络连接");
                    }
                }
            } else if (viewId == R.id.choiceness_show) {
                showDetailInfo(mPosition);
            }

        }

    }

    private LayoutInflater inflater;


    /**
     * Builds a focusable popup anchored at the bottom over relativelayout. The exit text and taps
     * on the popup background both dismiss it. The list is backed by merchatInfos, and tapping a
     * merchant opens that merchant's goods.
     */
    private void buyShowDialog(final int mPosition) {

        view = ((Activity) mContext).getLayoutInflater().inflate(
                R.layout.popup_window, null);

        popuWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popuWindow.setOutsideTouchable(true);
        ColorDrawable cd = new ColorDrawable(0);
        popuWindow.setBackgroundDrawable(cd);
        popuWindow.showAtLocation(relativelayout, Gravity.BOTTOM, 0, 0);
        popuWindow.setFocusable(true);
        popuWindow.update();

        relativelayout1 = (LinearLayout) view.findViewById(R.id.relativelayout1);
        listView = (ListView) view.findViewById(R.id.listView);

        TextView exit_textView = (TextView) view.findViewById(R.id.exit_textView);
        exit_textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popuWindow.dismiss();
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popuWindow.isShowing()) {
                    popuWindow.dismiss();
                }
            }
        });

        adapter = new MerchatAdapter(mContext, merchatInfos, mPosition);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(listOnItemClickListener);
    }


    /**
     * Lists the related merchants. The parameter named mPosition in getView is the list row and
     * hides the field of the same name.
     */
    public class MerchatAdapter extends BaseAdapter {

        private int mPosition;

        public MerchatAdapter(Context mContext, List<MerchatInfo> merchatList, int mPosition) {
            this.mContext = mContext;
            this.merchatList = merchatList;
            this.mPosition = mPosition;
        }

        private Context mContext;

        private List<MerchatInfo> merchatList;


        @Override
        public int getCount() {
            return merchatList.size();
        }

        @Override
        public Object getItem(int position) {
            return merchatList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int mPosition, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.merchat_item, null);
                holder.MerchatName = (TextView) convertView.findViewById(R.id.merchat_name);
                holder.Price = (TextView) convertView.findViewById(R.id.price);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Name and price are set only when the merchant name is non-empty.
            MerchatInfo merchatInfo = merchatList.get(mPosition);

            if (merchatInfo.getMerchatName()!=null&&!"".equals(merchatInfo.getMerchatName())){
                holder.MerchatName.setText(merchatInfo.getMerchatName());
                holder.Price.setText(merchatInfo.getPrice());
            }

            return convertView;
        }

        class ViewHolder {
            public TextView MerchatName;
            public TextView Price;
        }

    }


    /**
     * Reads merchatInfos at the tapped row and opens the single goods page for that merchant's
     * bp_id.
     */
    AdapterView.OnItemClickListener listOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            id_2 =merchatInfos.get(position).getId();

            Intent intent =new Intent(mContext,SingleGoodsActivity.class);
            intent.putExtra("bp_id",id_2);
            mContext.startActivity(intent);

        }
    };


    private static final int SEARCH_PRODUCT = 2;

    /**
     * onSuccess parses the reply and, if at least one related merchant was found, shows the
     * merchant popup. onFinish then hides the spinner.
     */
    class BuyProductHandler extends AsyncHttpResponseHandler {
        private String content = "";
        private int position;

        public BuyProductHandler(int position) {
            this.position = position;
        }


        @Override
        public void onFinish() {

            progressDialog.dismiss();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              byte[] responseBody) {
            content = new String(responseBody);

            saxProduct(content, position);

            // The popup opens only when saxProduct added at least one merchant.
            if (merchatInfos.size() != 0 && !merchatInfos.isEmpty()) {

                Log.i("www", "--------弹出listView-----------");

                buyShowDialog(position);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] responseBody, Throwable error) {
            progressDialog.dismiss();
        }

    }


    /**
     * 解析Json数据
     *
     * @param content
     */
    private void saxProduct(String content, int position) {
        // Cleared first, so merchants from a previously tapped item never show. Empty content
        // leaves the list empty, and no popup opens.
        merchatInfos.clear();
        if (content != null && !"".equals(content)) {
            JSONObject jSONObject;
            try {
                jSONObject = new JSONObject(content);
                JSONArray jsonArray = jSONObject.getJSONArray("product_info");
                if (jsonArray != null && jsonArray.length() != 0) {
                    Object value = jsonArray.get(0);
                    if (value instanceof JSONObject) {
                        JSONObject obj = (JSONObject) value;
                        // Each object in relation_bps_info becomes a MerchatInfo. Name, price and
                        // id are set only when present and non-empty, and non-object entries are
                        // skipped.
                        if (obj.has("relation_bps_info")) {
                            JSONArray array = obj.getJSONArray("relation_bps_info");
                            for (int j = 0; j < array.length(); j++) {
                                Object imgv = array.get(j);
                                if (imgv instanceof JSONObject) {
                                    JSONObject obj2 = (JSONObject) imgv;
                                    MerchatInfo bean = new MerchatInfo();
                                    if (obj2.has("brand_display_name") && !"".equals(obj2.getString("brand_display_name"))) {
                                        bean.setMerchatName(obj2.getString("brand_display_name").toString());
                                    }
                                    if (obj2.has("bp_info_i_price") && !"".equals(obj2.getString("bp_info_i_price"))) {
                                        bean.setPrice(obj2.getString("bp_info_i_price").toString());
                                    }
                                    if (obj2.has("bp_id") && !"".equals(obj2.getString("bp_id"))) {
                                        bean.setId(obj2.getString("bp_id").toString());
                                    }
                                    merchatInfos.add(bean);

                                }
                            }
                        } else {
                            // Without related merchants, the same product URL is requested again
                            // as SEARCH_PRODUCT. Its value 2 makes onFinish call prossDetail,
                            // which continues into the cart flow.
                            Log.i("www", "--------弹出对话框-----------");

                            progressDialog.show();
                            String mBpId = mListData.get(position).get("bp_id");
                            Log.i("www", "bp_id:" + mBpId);
                            String url = StringUtil.getUrlPath("json_brand/get_product_pic_price", mBpId, User.getInstance().getPhoneImse());
                            Log.i("www", "选中某商品的url：" + url);
                            IShareClient.get(url, new likeOrSubscribeHandler(SEARCH_PRODUCT, null, position));
                        }
                    }
                }
            } catch (JSONException e) {
                // A missing product_info array throws here. The error is only logged, and
                // merchants parsed before it stay in the list.
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives the like broadcasts, including the ones processLikeOrSubscribe sends, and applies
     * them through refreshItem.
     */
    public class LikeReceiverTwo extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent && intent.getAction().equals("com.telberex.goods.likes")) {
                refreshItem(intent.getStringExtra("bpid"), intent.getBooleanExtra("isAdd", false));

            }
        }
    }

    /**
     * Updates the first row whose bp_id matches: isAdd sets is_like to "1" and adds one to
     * like_count, otherwise is_like becomes "0" and one is subtracted. Example: "12" becomes "13"
     * or "11". Every row must have a bp_id. Even when nothing matches, the list is still notified.
     */
    public void refreshItem(String bpid, boolean isAdd) {
        int size = mListData.size();
        for (int i = 0; i < size; i++) {
            mdatas = mListData.get(i);
            if (mdatas.get("bp_id").equals(bpid)) {
                int count = Integer.valueOf(mdatas.get("like_count"));
                if (isAdd) {
                    mdatas.put("is_like", "1");
                    count++;
                } else {
                    mdatas.put("is_like", "0");
                    count--;
                }
                mdatas.put("like_count", count + "");
                mListData.set(i, mdatas);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Defaults to true until getView saves false after the first guide overlay.
     */
    public boolean checkIsFirst() {
        return PreferencesUtil.getBoolean(mContext, "is_first_choiness", true);
    }


}
