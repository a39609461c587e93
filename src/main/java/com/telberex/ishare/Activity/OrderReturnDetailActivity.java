/*
 * Collects a return or exchange request for one ordered product and posts it with up to three
 * cropped photos. On creation it reads saved reason options, adds the two service types and
 * requests the product's details, whose count fills the quantity choices. The type, quantity and
 * reason rows each open a radio-button dialog that writes the chosen text into a label, and submit
 * sends those labels as they stand. The add-picture row goes through album or camera, then crop,
 * and each cropped file path joins a list shown as thumbnails. One response handler class, tagged
 * by request kind, fills the screen, clears temporary files and closes the activity.
 */
package com.telberex.ishare.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telberex.ishare.common.R;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.util.BitmapUtil;
import com.telberex.ishare.util.FileUtil;
import com.telberex.ishare.util.PreferencesUtil;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.ShowUtil;
import com.telberex.ishare.util.StringUtil;
import com.telberex.ishare.util.SystemUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;

public class OrderReturnDetailActivity extends Activity implements View.OnClickListener {
    /**
     * Both ids come from the launching intent and are used in the item lookup URL and again as the
     * bpo_id and bp_id submit fields.
     */
    private String orderId;
    private String productId;
    private Dialog loadingDialog;

    /**
     * Kinds passed to OrderReturnResponseHandler, so its callbacks know whether a product load or
     * a submit answered.
     */
    private final int GET_PRODUCTE = 0;
    private final int COMMIT = 2;

    private Button btnLeft;
    private TextView title;

    /**
     * Tags handed to MyDialog (0, 1, 2), which pick the dialog title and the label that receives
     * the chosen option.
     */
    private int TYPE = 0;
    private int NUM = 1;
    private int REASON = 2;

    private ArrayList<String> typeList = new ArrayList<String>();
    /**
     * Stays empty until the product load succeeds; it then holds "1" up to the ordered count.
     */
    private ArrayList<String> numList = new ArrayList<String>();
    private ArrayList<String> reasonList = new ArrayList<String>();
    private RelativeLayout mType;
    private RelativeLayout mNum;
    private RelativeLayout mReason;
    private LinearLayout mLLPictures;
    private LinearLayout mLLAddPictures;

    private TextView mTVType;
    private TextView mTVNum;
    private TextView mTVReason;
    /**
     * Directory the cropped pictures are written to; a successful submit response deletes it.
     */
    String tempFilePath = FileUtil.getOrderReturnPath();

    private ImageView mOrderPic;
    private TextView mTitle;
    private TextView mDate;
    private TextView mOrderNum;
    private TextView mPrice;

    private EditText mDescribe;
    private Button mSubmit;

    /**
     * Request codes that onActivityResult uses to tell album, camera and crop results apart.
     */
    public static final int REQUEST_ALBUM = 0;
    public static final int REQUEST_CAMERA = 1;
    public static final int REQUEST_CROP = 2;
    /**
     * Target file of the crop in progress; it is added to mPicPaths only when the crop returns
     * RESULT_OK.
     */
    private String mPicPath;
    private List<String> mPicPaths = new ArrayList<String>();
    /**
     * Holds the picked or camera image uri between launching the picker or camera and its result,
     * since the camera result is read from this field rather than from the returned intent.
     */
    private Uri mPhotoUri = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_order_return_detail);


        orderId = getIntent().getStringExtra("order_id");
        productId = getIntent().getStringExtra("product_id");

        // loadData starts an asynchronous request before init looks up the views; the response
        // arrives later on the main thread, after init has bound the views it fills.
        loadData();
        init();
    }


    private void loadData() {
        try {

            // The reason options are stored as a JSON array string; if the stored text does not
            // parse, the exception is caught and the reason dialog opens with no options.
            String jsonArray = PreferencesUtil.getString(this, "return_reasons", "");
            JSONArray reasons = new JSONArray(jsonArray);
            for (int i = 0; i < reasons.length(); i++) {
                reasonList.add(reasons.getString(i));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The type list is fixed at these two labels, and the chosen label text itself is sent as
        // the type field.
        typeList.add("我要退货");
        typeList.add("我要换货");


        String urlGetSingleProduct = StringUtil.getAPIUrlPath("order/item", orderId, productId); // 取得API网址
        IShareClient.get(urlGetSingleProduct, new OrderReturnResponseHandler(GET_PRODUCTE));
    }


    private void init() {
        btnLeft = (Button) findViewById(R.id.btn_back_common);
        title = (TextView) findViewById(R.id.tv_title);
        title.setText("退换货申请");
        title.setTextSize(18);

        btnLeft.setOnClickListener(this);

        mType = (RelativeLayout) findViewById(R.id.rl_order_return_type);
        mNum = (RelativeLayout) findViewById(R.id.rl_order_return_num);
        mReason = (RelativeLayout) findViewById(R.id.rl_order_return_reason);
        mLLPictures = (LinearLayout) findViewById(R.id.ll_order_return_pictures);
        mLLAddPictures = (LinearLayout) findViewById(R.id.ll_order_return_add_pic);

        mOrderPic = (ImageView) findViewById(R.id.iv_order_return_pic);
        mTitle = (TextView) findViewById(R.id.tv_order_return_title);
        mDate = (TextView) findViewById(R.id.tv_order_return_date);
        mOrderNum = (TextView) findViewById(R.id.tv_order_return_order_num);
        mPrice = (TextView) findViewById(R.id.tv_order_return_price);

        mDescribe = (EditText) findViewById(R.id.et_order_return_describe);
        mSubmit = (Button) findViewById(R.id.btn_order_return_submit);

        mTVType = (TextView) findViewById(R.id.tv_order_return_type);
        mTVNum = (TextView) findViewById(R.id.tv_order_return_num);
        mTVReason = (TextView) findViewById(R.id.tv_order_return_reason);

        mType.setOnClickListener(this);
        mNum.setOnClickListener(this);
        mReason.setOnClickListener(this);
        mSubmit.setOnClickListener(this);
        mLLAddPictures.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each selection row builds a new MyDialog over its own list, so the quantity dialog shows
        // whatever numList holds at the moment of the click.
        if (id == R.id.rl_order_return_type) {
            MyDialog dialog = new MyDialog(this, R.style.dialog, typeList, TYPE);
            dialog.showDialog();
        } else if (id == R.id.btn_back_common) {
            finish();
        } else if (id == R.id.rl_order_return_num) {
            MyDialog dialog2 = new MyDialog(this, R.style.dialog, numList, NUM);
            dialog2.showDialog();
        } else if (id == R.id.rl_order_return_reason) {
            MyDialog dialog3 = new MyDialog(this, R.style.dialog, reasonList, REASON);
            dialog3.showDialog();
        } else if (id == R.id.ll_order_return_add_pic) {
            addReasonPic();
        } else if (id == R.id.btn_order_return_submit) {

            // The description is the only field checked here; type, quantity and reason go out as
            // whatever text their labels hold.
            if (mDescribe.getText().toString().trim().equals("")) {
                ShowUtil.shortShow("问题描述不能为空");
            } else {
                loadingDialog = SystemUtil.createLoadingDialog(this, "提交申请中...");
                loadingDialog.show();
                String urlCommit = StringUtil.getAPIUrlPath("return/new");// 提交退换货申请API网址
                RequestParams requestParams = new RequestParams();
                requestParams.put("bpo_id", orderId);
                requestParams.put("bp_id", productId);
                requestParams.put("type", mTVType.getText().toString());
                requestParams.put("count", mTVNum.getText().toString());
                requestParams.put("reason", mTVReason.getText().toString());
                requestParams.put("describes", mDescribe.getText().toString().trim());

                // The picture count is sent alongside parts named pic0, pic1 and so on, one per
                // path in list order; a path whose file cannot be opened is skipped with a stack
                // trace.
                requestParams.put("pic_count", mPicPaths.size() + "");

                for (int i = 0; i < mPicPaths.size(); i++) {
                    try {
                        File file = new File(mPicPaths.get(i));
                        requestParams.put("pic" + i, file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                IShareClient.post(urlCommit, requestParams, new OrderReturnResponseHandler(COMMIT));

            }
        }

    }


    /**
     * A themed dialog that lists one set of options as radio buttons and copies the checked one
     * into the label chosen by mTag.
     */
    class MyDialog extends Dialog {
        List<String> mOptions;
        int mTag;

        public MyDialog(Context context, int theme, List<String> options, int tag) {
            super(context, theme);
            mOptions = options;
            mTag = tag;
        }

        public void showDialog() {

            final View view = LayoutInflater.from(OrderReturnDetailActivity.this).inflate(R.layout.order_return_dialog,
                    null);

            TextView title = (TextView) view.findViewById(R.id.tv_order_return_dialog_title);

            if (mTag == TYPE) {
                title.setText("服务类型");
            } else if (mTag == NUM) {
                title.setText("提交数量");
            } else if (mTag == REASON) {
                title.setText("退换货原因");
            }

            final RadioGroup content = (RadioGroup) view.findViewById(R.id.rg_order_return_dialog);

            // One radio button per option, added in list order with fixed margins and padding.
            for (int i = 0; i < mOptions.size(); i++) {

                RadioButton radioButton = new RadioButton(OrderReturnDetailActivity.this);

                radioButton.setButtonDrawable(R.drawable.radiobutton_style);

                LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                mLayoutParams.setMargins(20, 15, 0, 15);
                radioButton.setPadding(20, 15, 20, 15);
                radioButton.setLayoutParams(mLayoutParams);
                radioButton.setText(mOptions.get(i));
                content.addView(radioButton);
            }

            setContentView(view);
            show();

            // The listener is set after show; the first check dismisses the dialog, so each dialog
            // takes a single choice.
            content.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // 获取变更后的选中项的ID
                    RadioButton radiobutton = (RadioButton) view.findViewById(checkedId);
                    String check = radiobutton.getText().toString();
                    dismiss();

                    if (mTag == TYPE) {
                        mTVType.setText(check);
                    } else if (mTag == NUM) {
                        mTVNum.setText(check);
                    } else if (mTag == REASON) {
                        mTVReason.setText(check);
                    }
                }
            });

        }

    }


    /**
     * The limit of three is checked when the chooser opens; a picture is only counted once its
     * crop returns.
     */
    public void addReasonPic() {
        if (mPicPaths.size() >= 3) {
            ShowUtil.shortShow("最多添加三张图片");
            return;
        } else {

            final CharSequence[] items = {getString(R.string.photo_ablum), getString(R.string.take_picture)};
            AlertDialog dlg = new AlertDialog.Builder(this).setTitle(getString(R.string.choose_picture))
                    .setItems(items, new DialogInterface.OnClickListener() {
                        // Index 0 is the album entry and every other index the camera, matching
                        // the order of items.
                        public void onClick(DialogInterface dialog, int item) {
                            // 这里item是根据选择的方式，
                            // 在items数组里面定义了两种方式，拍照的下标为1所以就调用tackPhoto
                            if (item == 0) {
                                pickPhoto();
                            } else {
                                tackPhoto();
                            }

                        }

                    }).create();
            dlg.show();
        }


    }

    // 调用系统图库
    public void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    // 调用系统的方法拍照
    public void tackPhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ContentValues values = new ContentValues();
        // Inserting empty values creates a new media store entry whose uri the camera writes into;
        // the same uri is later handed to the crop.
        mPhotoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        // 根据Uri从数据库中找--->最后根据路径返回拍照图片
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * Crops the given image to a 7 by 10 frame and saves it as 560 by 800 JPEG, since 560 = 7 × 80
     * and 800 = 10 × 80.
     */
    public void startPhotoZoom(Uri uri) {

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 7);
        intent.putExtra("aspectY", 10);

        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 560);
        intent.putExtra("outputY", 800);

        intent.putExtra("scale", true);

        // Each crop gets a file name built from the current time, inside the temporary return
        // directory.
        mPicPath = tempFilePath + getPhotoFileName();

        intent.putExtra("output", Uri.fromFile(new File(mPicPath)));

        // With return-data false the crop result is read from the output file at mPicPath, not
        // from the returned intent.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, REQUEST_CROP);
    }

    /**
     * 显示已选择的图片，图片保存在本地，提交申请时再上传到服务器端
     */
    private void setPicToView() {
        // An empty list shows a prompt and returns without touching the layout, so callers that
        // empty the list must clear the thumbnails themselves.
        if (mPicPaths.size() == 0) {
            ShowUtil.shortShow("请选择图片");
            return;
        } else {

            // The thumbnail row is rebuilt from scratch each time, so view positions always match
            // list indexes.
            mLLPictures.removeAllViews();

            for (int i = 0; i < mPicPaths.size(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.order_return_item_pic, null);
                ImageView iv_pic = (ImageView) view.findViewById(R.id.iv_return_item_pic);
                ImageView iv_del = (ImageView) view.findViewById(R.id.iv_return_item_pic_del);

                Bitmap bitmap1 = null;
                bitmap1 = BitmapUtil.revitionImageSize(mPicPaths.get(i), 70, 100);

                iv_pic.setImageBitmap(bitmap1);
                iv_del.setImageResource(R.drawable.del_pic);

                // The index is stored as a view tag because the listeners below cannot read the
                // loop counter; a rebuild after a deletion gives every thumbnail its new index.
                iv_pic.setTag(i);
                iv_del.setTag(i);

                iv_pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = (Integer) view.getTag();
                        Intent intent = new Intent(OrderReturnDetailActivity.this, ImageZoomActivity.class);
                        intent.putExtra("local_url", mPicPaths.get(position));
                        startActivity(intent);
                    }
                });

                iv_del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = (Integer) view.getTag();
                        // After removal the row is cleared here first, because setPicToView leaves
                        // old views in place when the list is now empty.
                        mPicPaths.remove(position);
                        mLLPictures.removeAllViews();
                        setPicToView();

                    }
                });

                mLLPictures.addView(view);

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so no path is added and the picture limit is
        // unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_ALBUM) {

                if (data == null) {
                    ShowUtil.longShow(getString(R.string.pick_pic_error));
                } else {
                    // The album returns the chosen image as the result data, which is kept in
                    // mPhotoUri and then cropped.
                    mPhotoUri = data.getData();
                    Log.i("zff", "mPhotoUri：" + mPhotoUri);
                    if (mPhotoUri == null) {
                        ShowUtil.longShow(getString(R.string.pick_pic_error));
                    } else {
                        startPhotoZoom(mPhotoUri);
                    }
                }
            } else if (requestCode == REQUEST_CAMERA) {

                // The camera wrote into the uri created in tackPhoto, so that stored uri is what
                // gets cropped.
                startPhotoZoom(mPhotoUri);
            } else if (requestCode == REQUEST_CROP) {
                // The path counts only once the crop has written the file. The three-picture limit,
                // the thumbnails and the upload all read this list.
                mPicPaths.add(mPicPath);
                setPicToView();
            }
        }
    }


    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        // The quoted IMG is literal text, followed by the date and the time to the second, then
        // the .jpg suffix.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    // 取得HTTP回应的代理处理
    class OrderReturnResponseHandler extends AsyncHttpResponseHandler {
        private int mType;
        /**
         * Set only by onFailure, so onFinish can tell a failed submit from an answered one.
         */
        private boolean mFailed = false;

        public OrderReturnResponseHandler(int type) {
            mType = type;
        }

        // 请求回应结束的处理
        @Override
        public void onFinish() {
            super.onFinish();
            // onFinish runs after both success and failure. For a submit, the loading dialog is
            // closed and, unless the request failed, the activity finishes with RESULT_OK,
            // whatever the server answered.
            if (mType == COMMIT) {
                // Only a submit opened the loading dialog, so only that kind dismisses it.
                loadingDialog.dismiss();
                if (!mFailed) {
                    OrderReturnDetailActivity.this.setResult(RESULT_OK);
                    finish();
                }
            }
        }

        // 成功响应时的处理
        @Override
        public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
            String content = new String(responseBody);
            if (mType == GET_PRODUCTE) {

                // The first parse step unwraps the response; a null result leaves the product
                // fields unfilled.
                String backString = SaxJson.parseSaxConnectFirst(content);
                if (backString != null) {
                    List<HashMap<String, String>> listHashMap = SaxJson.getListMap4JsonArray(backString, "items");
                    if (listHashMap != null) {

                        // The first entry of the items array supplies the cover, date, order id,
                        // price, name and count shown on screen.
                        HashMap<String, String> hashMap = listHashMap.get(0);

                        ImageLoader.getInstance().displayImage(StringUtil.getPictureUrlPath(hashMap.get("cover")),
                                mOrderPic);

                        mDate.setText("购买日期：" + hashMap.get("add_date"));
                        mOrderNum.setText("订单号：" + hashMap.get("order_id"));
                        mPrice.setText("￥" + hashMap.get("price"));
                        mTitle.setText(hashMap.get("name"));

                        // An empty count is read as 0, which leaves the quantity list empty; a
                        // count of 3 gives options "1", "2" and "3".
                        int count = Integer.parseInt(hashMap.get("count").equals("") ? "0" : hashMap.get("count"));

                        // Each successful product load appends to numList without clearing it
                        // first.
                        for (int i = 1; i <= count; i++) {
                            numList.add("" + i);
                        }
                    }
                }
            } else if (mType == COMMIT) {
                String backString = SaxJson.parseSaxConnectFirst(content);
                if (backString != null) {
                    HashMap<String, String> hashMap = SaxJson.getMap4JsonObject(backString);
                    // The successful field decides only which message is shown; the cleanup below
                    // and the closing in onFinish follow either way.
                    if (Boolean.parseBoolean(hashMap.get("successful"))) {
                        ShowUtil.shortShow("提交成功");
                    } else {
                        ShowUtil.shortShow("提交失败");
                    }
                }

                // Clearing the list and deleting the directory discards the local copies of the
                // cropped pictures once the submit has been answered.
                mPicPaths.clear();

                SystemUtil.deleteFile(new File(tempFilePath));

            }
        }

        // 失败响应时的处理
        @Override
        public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
            // Recording the failure keeps the activity open after onFinish, so a failed submit can
            // be retried with the same pictures.
            mFailed = true;
            if (mType == COMMIT) {
                ShowUtil.shortShow("提交失败");
            } else {
                ShowUtil.shortShow("加载失败");
            }
        }
    }
}
