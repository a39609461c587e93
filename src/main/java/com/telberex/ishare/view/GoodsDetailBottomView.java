/*
 * Bottom action bar of a goods detail screen, with like, share, comment and subscribe buttons.
 * Each button tap is handed to the OnGoodsBottomClickListener the host sets, and the host can call
 * the helpers here. likeGoods toggles the like state against the server, share2Weibo and
 * share2Weixin start sharing, and addComment opens a comment screen. The goods type stored by
 * setupViews (MULTI_GOODS or SINGLE_GOODS) hides the subscribe button, picks the comment screen
 * and is passed on when sharing. WeChat share results come back through ActionWeibo into a Handler
 * that shows a toast.
 */
package com.telberex.ishare.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.telberex.ishare.Activity.AddConsultActivity;
import com.telberex.ishare.Activity.LoginActivity;
import com.telberex.ishare.Activity.MultiGoodsCommentActivity;
import com.telberex.ishare.Activity.Share2WeiboActivity;
import com.telberex.ishare.common.R;
import com.telberex.ishare.model.User;
import com.telberex.ishare.model.UserState;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.util.Logger;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.ShowUtil;
import com.telberex.ishare.util.StringUtil;

import java.util.HashMap;

import org.apache.http.Header;

public class GoodsDetailBottomView extends FrameLayout implements View.OnClickListener {

    /**
     * Message codes that ActionWeibo sends to the handler for a share that completed, failed or
     * was cancelled.
     */
    private final int ON_COMPLET = 1;
    private final int ON_ERROR = 2;
    private final int ON_CANCEL = 3;

    public boolean mIsShareBgHide = true;
    public boolean mIsSubscribeBgHide = true;

    private ImageButton mSelfLikeBtn = null;
    private ImageButton mShareBtn = null;
    private ImageButton mCommentBtn = null;
    private ImageButton mSubscribeBtn = null;
    private TextView add_car;
    /**
     * Whether the current user likes the goods; the like icon is set from it in initViews and
     * refreshUI, and likeGoods changes both.
     */
    private boolean mIsSelfLike = false;

    private Context mContext = null;
    /**
     * Set by setupViews and compared with MULTI_GOODS; also sent as "jump_from" when sharing to
     * Weibo.
     */
    private int mCurrentGoodsType = 0;

    /**
     * Must be set before any button is tapped, since onClick calls it without a null check.
     */
    private OnGoodsBottomClickListener mBottomClickListener = null;
    public static final int MULTI_GOODS = 0;
    public static final int SINGLE_GOODS = 1;


    public GoodsDetailBottomView(Context context) {
        super(context);
        mContext = context;
    }

    public GoodsDetailBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public GoodsDetailBottomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public void setOnGoodsBottomClickListener(OnGoodsBottomClickListener bottomClickListener) {
        mBottomClickListener = bottomClickListener;
    }

    public void setupViews(int layout) {
        // The inflated layout is always goods_detail_bottom; the int argument is not a layout id
        // but the goods type.
        View viewLayout = LayoutInflater.from(mContext).inflate(R.layout.goods_detail_bottom, null);
        addView(viewLayout);
        // Must come before initViews, which hides the subscribe button for MULTI_GOODS.
        mCurrentGoodsType = layout;
        initViews(viewLayout);
    }

    public void initViews(View viewLayout) {
        mSelfLikeBtn = (ImageButton) findViewById(R.id.like_bottom_btn);
        mSelfLikeBtn.setOnClickListener(this);

        mShareBtn = (ImageButton) findViewById(R.id.share_bottom_btn);
        mShareBtn.setOnClickListener(this);

        mCommentBtn = (ImageButton) findViewById(R.id.comment_bottom_btn);
        mCommentBtn.setOnClickListener(this);

        mSubscribeBtn = (ImageButton) findViewById(R.id.subscrib_bottom_btn);
        mSubscribeBtn.setOnClickListener(this);
        add_car= (TextView) findViewById(R.id.add_car);

        if (mCurrentGoodsType == MULTI_GOODS) {
            mSubscribeBtn.setVisibility(GONE);
        }
        // The icon follows mIsSelfLike, so calling setIsSelfLike before setupViews shows the right
        // state; later changes need refreshUI.
        int id = (mIsSelfLike) ? R.drawable.like_self_focus : R.drawable.like_self_normal;
        mSelfLikeBtn.setImageResource(id);
    }

    //点赞、收藏
    public void likeGoods(String url,final String mBpId) {
        // Logged-out users get a toast and the login screen instead of a request; mBpId is used
        // only in the broadcast.
        if (User.getInstance().getState() == UserState.USER_OFF_LINE) {
            ShowUtil.shortShow(mContext.getString(R.string.not_login));
            // The transition call below casts mContext, so this view needs an Activity context.
            mContext.startActivity(new Intent(mContext, LoginActivity.class));
            ((Activity) mContext).overridePendingTransition(R.anim.incoming_bottom_in, R.anim.outgoing_stay_out);
        } else {
            // The icon and flag flip at once, before the server answers. A failed request reverts
            // that flip.
            if (mIsSelfLike) {
                mSelfLikeBtn.setImageResource(R.drawable.like_self_normal);
            } else {
                mSelfLikeBtn.setImageResource(R.drawable.like_self_focus);
            }
            mIsSelfLike = !mIsSelfLike;
            IShareClient.get(url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // Bytes are decoded with the platform default charset.
                    String content = new String(responseBody);

                    HashMap<String, String> map = SaxJson.getMap4JsonObject(content);

                    if (map != null) {
                        // A "type" of "0" sets the normal icon and flips the flag again; for
                        // example, from unliked the tap sets the flag to true with the focus icon,
                        // then "0" gives the normal icon and false.
                        if (map.containsKey("type")) {
                            //点赞
                            if (map.get("type").equals("0")) {
                                mSelfLikeBtn.setImageResource(R.drawable.like_self_normal);
                                mIsSelfLike = !mIsSelfLike;
                            }
                        }

                        // The server's msg is shown as a toast whatever it says.
                        ShowUtil.shortShow(map.get("msg"));
                        //更新「我的喜欢」商品列表
                        Intent intent = new Intent("com.telberex.goods.likes");
                        intent.putExtra("refresh", true);
                        if ("成功收藏".equals(map.get("msg"))) {
                            intent.putExtra("isAdd", true);
                        } else {
                            intent.putExtra("isAdd", false);
                        }
                        intent.putExtra("bpid", mBpId);
                        mContext.sendBroadcast(intent);

                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Flips the flag back and redraws the icon from it, which cancels the early
                    // flip.
                    mIsSelfLike = !mIsSelfLike;
                    refreshUI();
                    ShowUtil.shortShow("操作失败");
                }
            });
        }
    }

    public void share2Weibo(String id, String thumbUrl, String shareUrl) {
        // Extras carry the goods id, the thumbnail, the share link and the goods type as
        // "jump_from".
        Intent intent = new Intent(mContext, Share2WeiboActivity.class);   //跳转至分享界面
        intent.putExtra("thumb", thumbUrl);  //缩略图
        intent.putExtra("id", id);  //bpid
        intent.putExtra("shareUrl",shareUrl);
        intent.putExtra("jump_from",mCurrentGoodsType);
        mContext.startActivity(intent);
    }

    public void share2Weixin(String id, final String picUrl, final String shareUrl, final String text) {
        // Stops with a toast when the WeChat package is not installed.
        if (!isInstallApp("com.tencent.mm")) {
            ShowUtil.shortShow("未安装微信客户端");
            return;
        }

        // Dialog rows by index: 0 shares to a WeChat chat, 1 shares to Moments, 2 cancels.
        final CharSequence[] items = {mContext.getString(R.string.share_weixin_session)
                , mContext.getString(R.string.share_weixin_timeline)
                , mContext.getString(R.string.cancel)};

        AlertDialog dlg = new AlertDialog.Builder(mContext)
                .setTitle(mContext.getString(R.string.weixin))
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {

                        if (item == 0) {
                            Platform weiBo = ShareSDK.getPlatform(mContext, Wechat.NAME);
                            Platform.ShareParams wechat = new Platform.ShareParams();
                            wechat.setTitle("来自享买");
                            wechat.setText(text);
                            // Both links pass through StringUtil.getUrlPath before sharing.
                            wechat.setImageUrl(StringUtil.getUrlPath(picUrl));
                            wechat.setUrl(StringUtil.getUrlPath(shareUrl));
                            wechat.setShareType(4); // 网页类型
                            // The outcome comes back through ActionWeibo and ends as a toast.
                            weiBo.setPlatformActionListener(new ActionWeibo());
                            weiBo.share(wechat);
                        } else if (item == 1) {

                            // For Moments the goods text goes into the title and a fixed line into
                            // the text, the reverse of the chat share.
                            Platform weiBo = ShareSDK.getPlatform(mContext, WechatMoments.NAME);
                            Platform.ShareParams wechat = new Platform.ShareParams();
                            wechat.setTitle("来自享买:" + text);
                            wechat.setText("享买推荐（朋友圈）");
                            wechat.setImageUrl(StringUtil.getUrlPath(picUrl));
                            wechat.setUrl(StringUtil.getUrlPath(shareUrl));
                            wechat.setShareType(4); // 网页类型
                            weiBo.setPlatformActionListener(new ActionWeibo());
                            weiBo.share(wechat);
                            Log.i("www", "分享到朋友圈");
                        } else {
                            dialog.dismiss();
                        }
                    }
                }).create();
        dlg.show();
    }

    //检查手机上是否安装了指定的应用
    public boolean isInstallApp(String uri) {
        PackageManager pm = mContext.getPackageManager();
        boolean installed = false;
        try {
            PackageInfo info = pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            if (info != null) {
                installed = true;
            } else {
                installed = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return installed;
    }

    /**
     * Multi-item goods open MultiGoodsCommentActivity with the whole map as a serializable extra;
     * other goods open AddConsultActivity with only "bp_id".
     */
    public void addComment(HashMap<String, String> data) {
        Intent intent;

        if (mCurrentGoodsType == MULTI_GOODS) {
            intent = new Intent(mContext, MultiGoodsCommentActivity.class);
            intent.putExtra("data", data);
        } else {

            intent = new Intent(mContext, AddConsultActivity.class);
            intent.putExtra("bp_id", data.get("bp_id"));
        }

        mContext.startActivity(intent);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.like_bottom_btn) {
            // Each tap is only forwarded; no action is taken here.
            mBottomClickListener.onLikeClick(v);
        } else if (id == R.id.share_bottom_btn) {
            mBottomClickListener.onShareClick(v);
        } else if (id == R.id.comment_bottom_btn) {
            mBottomClickListener.onCommentClick(v);
        } else if (id == R.id.subscrib_bottom_btn) {
            mBottomClickListener.onSubscribeClick(v);
        }
    }

    //用于「我的喜欢」，改变喜欢按钮状态
    public void refreshUI() {
        int id = (mIsSelfLike) ? R.drawable.like_self_focus : R.drawable.like_self_normal;
        mSelfLikeBtn.setImageResource(id);
    }

    public boolean isIsSelfLike() {
        return mIsSelfLike;
    }

    public void setIsSelfLike(boolean isSelfLike) {
        mIsSelfLike = isSelfLike;
    }

    /**
     * Turns share callbacks into handler messages, so the toasts are shown by the handler rather
     * than inside the share callback.
     */
    class ActionWeibo implements PlatformActionListener {
        @Override
        public void onCancel(Platform arg0, int arg1) {
            handler.sendEmptyMessage(ON_CANCEL);
        }

        @Override
        public void onComplete(Platform arg0, int arg1,
                               HashMap<String, Object> arg2) {
            handler.sendEmptyMessage(ON_COMPLET);
        }

        @Override
        public void onError(Platform arg0, int arg1, Throwable arg2) {
            // String.valueOf keeps a null error message from reaching Log.i.
            Log.i("zff", String.valueOf(arg2.getMessage()));
            handler.sendEmptyMessage(ON_ERROR);
        }

    }

    /**
     * Created while the view is constructed, so it is bound to the looper of the constructing
     * thread, normally the main thread.
     */
    private MyHandler handler = new MyHandler();

    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any other message code is ignored.
            switch (msg.what) {
                case ON_COMPLET:
                    Logger.i("分享成功");
                    Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
                    break;
                case ON_ERROR:
                    Logger.i("分享失败");
                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                    break;
                case ON_CANCEL:
                    Logger.i("取消分享");
                    Toast.makeText(mContext, "取消分享", Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    }
}
