/*
 * Shows a product list in which each row has a name, thumbnail, price and a select marker stored
 * under "isselect" in the row's map, and sends the chosen rows to the server. Callers load rows
 * with addRefreshItem, which clears the list, copies in the new rows and redraws. getView gives
 * unmarked rows the marker "2", and only rows marked "1" count as chosen in isSelect and
 * setTagDataForServer. setTagDataForServer stores the callback and posts the "tc_id" values of
 * chosen rows. SubmitTagHanlder then hands the reply to processSelectTag, which calls that
 * callback.
 */
package com.telberex.ishare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telberex.ishare.common.R;
import com.telberex.ishare.model.ImageOptionsHelper;
import com.telberex.ishare.model.User;
import com.telberex.ishare.model.UserState;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class ShareProductsListAdapter extends BaseAdapter {
    /**
     * Request code given to SubmitTagHanlder so onSuccess knows which reply it is handling; it is
     * the only code used in this class.
     */
    protected static final int SELECT_TAG_CODE = 1;
    private LayoutInflater mInflater = null;
    private List<HashMap<String, String>> mListData = null;
    /**
     * One RequestParams object serves every submission; each call to setTagDataForServer puts the
     * same two keys into it again.
     */
    private RequestParams params = new RequestParams();
    /**
     * Set by setTagDataForServer before the request is sent, and read by processSelectTag when the
     * reply arrives.
     */
    private CallBackInterface callBackInterface;

    public ShareProductsListAdapter(Context ctx) {
        mInflater = LayoutInflater.from(ctx);
        mListData = new ArrayList<HashMap<String, String>>();
    }

    @Override
    public int getCount() {
        return mListData == null ? 0 : mListData.size();
    }

    @Override
    public Object getItem(int position) {
        // A position outside 0..size-1 makes List.get throw IndexOutOfBoundsException.
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * addAll copies the caller's map references, so later changes to those maps, such as the
     * marker getView writes, are seen by both lists.
     */
    public void addRefreshItem(List<HashMap<String, String>> datas) {
        mListData.clear();
        mListData.addAll(datas);

        notifyDataSetChanged();
    }

    /**
     * Replaces one row without calling notifyDataSetChanged, so the screen changes only on the
     * next redraw; position must be within 0..size-1.
     */
    public void refreshItem(HashMap<String, String> datasPosition, int position) {
        mListData.set(position, datasPosition);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.share_search_product_item_test, null);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        boolean isRefreshItem = false;
        HashMap<String, String> datas = mListData.get(position);
        String tags = datas.get("isselect");
        // A row shown for the first time with no marker, or an empty one, gets "2" (not chosen),
        // so later scans see a value; the map is the list's own object, so the set below puts back
        // the same reference.
        if (tags == null || "".equals(tags)) {
            datas.put("isselect", "2");
            isRefreshItem = true;
        }
        setData(vh, datas);
        if (isRefreshItem) {
            mListData.set(position, datas);
        }
        return convertView;
    }

    public void setData(ViewHolder vh, HashMap<String, String> datas) {
        vh.productDescription.setText(datas.get("name"));
        ImageLoader.getInstance().displayImage(StringUtil.getPictureUrlPath(datas.get("thumb")), vh.productImage, ImageOptionsHelper.mBigGoodsImageOptions);
        vh.productPrice.setText(datas.get("i_price"));
        String tags = datas.get("isselect");
        // A null marker and any value other than "1", such as "2", show the add-cancel icon; only
        // "1" shows add-confirm.
        if (tags == null) {// 未选择任何标签
            vh.tagImage.setImageResource(R.drawable.addcancel);
            return;
        } else if ("1".equals(tags)) {
            vh.tagImage.setImageResource(R.drawable.addconfirm);
        } else {
            vh.tagImage.setImageResource(R.drawable.addcancel);
        }
    }

    /**
     * Returns true at the first row marked "1" and false for an empty list or one with no such
     * row.
     */
    public boolean isSelect() {
        boolean isselect = false;
        for (HashMap<String, String> map : mListData) {
            String tags = map.get("isselect");
            if (tags != null && !"".equals(tags)) {
                if ("1".equals(tags)) {
                    isselect = true;
                    break;
                }
            }
        }
        return isselect;
    }

    public void setTagDataForServer(CallBackInterface callBackInterface) {
        this.callBackInterface = callBackInterface;
        String url = null;
        // Offline users post to select_tag_submit; any other state uses the
        // select_tag_submit_autologo endpoint.
        if (User.getInstance().getState() == UserState.USER_OFF_LINE) {
            url = StringUtil.getUrlPath("json_brand2/select_tag_submit");
        } else {
            url = StringUtil.getUrlPath("json_brand2/select_tag_submit_autologo");
        }
        // Collects "tc_id" from each row whose marker parses to 1; for markers "1", "2", "1" two
        // ids are sent, and a marker that is not a decimal integer makes Integer.valueOf throw
        // NumberFormatException.
        ArrayList<String> list = new ArrayList<String>();
        for (HashMap<String, String> datas : mListData) {
            String tags = datas.get("isselect");
            if (tags != null && !"".equals(tags)) {
                int i = Integer.valueOf(tags);
                if (i == 1) {
                    list.add(datas.get("tc_id"));
                }
            }
        }
        params.put("item[tag][]", list);
        params.put("item[phonecode]", User.getInstance().getPhoneImse());
        // The post is asynchronous; its reply reaches SubmitTagHanlder, which was built with
        // SELECT_TAG_CODE.
        IShareClient.post(url, params, new SubmitTagHanlder(SELECT_TAG_CODE));
    }

    public class SubmitTagHanlder extends AsyncHttpResponseHandler {
        private int type = 0;

        public SubmitTagHanlder(int type) {
            this.type = type;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            switch (type) {
                case SELECT_TAG_CODE:
                    // The body is decoded with the platform's default charset.
                    processSelectTag(new String(responseBody));

                    break;
                default:
                    break;
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

        }

    }

    private void processSelectTag(String content) {
        // Only a "type" of "1" in the reply calls the callback, with status 1; any other value
        // does nothing.
        String result = SaxJson.getMap4JsonObject(content).get("type");

        if ("1".equals(result)) {
            callBackInterface.callBackFunction(1);
        }
    }

    public interface CallBackInterface {
        public void callBackFunction(int status);
    }

    public class ViewHolder {
        public ImageView productImage;
        public TextView productDescription;
        public TextView productPrice;
        public ImageView tagImage;

        /**
         * Looks up the four row views once so recycled rows skip findViewById.
         */
        public ViewHolder(View v) {
            productDescription = (TextView) v.findViewById(R.id.product_description);
            productPrice = (TextView) v.findViewById(R.id.product_price);
            productImage = (ImageView) v.findViewById(R.id.product_image);
            tagImage = (ImageView) v.findViewById(R.id.add_img);
        }

    }
}
