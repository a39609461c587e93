/*
 * Builds the settings list from a string-array resource. Row 0 is the push-notification switch,
 * and the other rows show a "more" arrow. The switch's yes and no buttons reflect User's
 * accept-push flag and get fresh click listeners each time row 0 is bound. A click calls
 * submitPush only when it would change the current state. submitPush saves the choice to
 * preferences, updates User, and starts or stops PushManager. The buttons are repainted only when
 * that save succeeds.
 */
package com.telberex.ishare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.telberex.ishare.common.R;
import com.telberex.ishare.model.User;
import com.telberex.ishare.util.PreferencesUtil;
import com.telberex.ishare.util.PushUtil;

public class UserSettingAdapter extends BaseAdapter {
    public Context mContext = null;
    private String[] mItemNames = null;

    public UserSettingAdapter(Context ctx) {
        this.mContext = ctx;
        // Item names are read once, so the row count stays fixed at the array's length.
        mItemNames = mContext.getResources().getStringArray(R.array.setting_list);
    }

    @Override
    public int getCount() {
        return mItemNames.length;
    }

    @Override
    public Object getItem(int postion) {
        return mItemNames[postion];
    }

    @Override
    public long getItemId(int postion) {
        return postion;
    }

    @Override
    public View getView(int postion, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.setting_list_item, null);

            vh.itemNameTv = (TextView) convertView.findViewById(R.id.item_name);

            vh.yesBtn = (ImageButton) convertView.findViewById(R.id.yes_btn);
            vh.noBtn = (ImageButton) convertView.findViewById(R.id.no_btn);
            vh.itemMoreIV = (ImageView) convertView.findViewById(R.id.item_more);
            convertView.setTag(vh);

            vh.separateLineIv = (ImageView) convertView.findViewById(R.id.separate_line);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.itemNameTv.setText(mItemNames[postion]);
        // Reset on every bind because a recycled view may come from the last row, where the
        // separator was hidden.
        vh.separateLineIv.setVisibility(View.VISIBLE);
        // Both branches set all three controls' visibility, so a recycled view never keeps the
        // other row type's state.
        if (postion == 0) {
            vh.yesBtn.setVisibility(View.VISIBLE);
            vh.noBtn.setVisibility(View.VISIBLE);
            vh.itemMoreIV.setVisibility(View.INVISIBLE);
            // The highlighted button matches the stored preference each time row 0 is drawn.
            if (User.getInstance().getAcceptPush()) {
                vh.yesBtn.setImageResource(R.drawable.yes_btn_focus);
                vh.noBtn.setImageResource(R.drawable.no_btn_normal);
            } else {
                vh.yesBtn.setImageResource(R.drawable.yes_btn_normal);
                vh.noBtn.setImageResource(R.drawable.no_btn_focus);
            }
            // Replaces any listeners already on these buttons, so each bind of row 0 leaves
            // exactly one handler per button.
            setListener(vh);

        } else {
            // Only the last row hides its separator; with five items that is position 4.
            if (postion == getCount() - 1) {
                vh.separateLineIv.setVisibility(View.INVISIBLE);
            }
            vh.yesBtn.setVisibility(View.INVISIBLE);
            vh.noBtn.setVisibility(View.INVISIBLE);
            vh.itemMoreIV.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    public void setListener(ViewHolder vh) {
        final ImageButton yesBtn = vh.yesBtn;
        final ImageButton noBtn = vh.noBtn;
        // Yes acts only while push is off and no only while it is on, so repeated taps on the
        // current choice do nothing; the images change only when submitPush returns true.
        yesBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!User.getInstance().getAcceptPush()) {
                    if (submitPush(true)) {
                        yesBtn.setImageResource(R.drawable.yes_btn_focus);
                        noBtn.setImageResource(R.drawable.no_btn_normal);
                    }
                    return;
                }
            }
        });
        noBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (User.getInstance().getAcceptPush()) {
                    if (submitPush(false)) {
                        yesBtn.setImageResource(R.drawable.yes_btn_normal);
                        noBtn.setImageResource(R.drawable.no_btn_focus);
                    }
                    return;
                }
            }
        });
    }

    public boolean submitPush(boolean state) {
        // The preference is saved first; if saving fails, this returns false and leaves User and
        // the push service unchanged.
        if (PreferencesUtil.saveBoolean(mContext, "allow_push", state)) {
            User.getInstance().setAcceptPush(state);
            if (state) {
                // Starts push work with the application context and the value
                // PushUtil.getMetaValue gives for "api_key".
                PushManager.startWork(mContext.getApplicationContext(), 0, PushUtil.getMetaValue(mContext, "api_key"));
            } else {
                // stopWork is called only when PushManager reports push as enabled.
                if (PushManager.isPushEnabled(mContext)) {
                    PushManager.stopWork(mContext);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Holds the row views found in getView; every field is filled before the holder is reused.
     */
    class ViewHolder {
        public TextView itemNameTv;
        public ImageButton yesBtn;
        public ImageButton noBtn;
        public ImageView itemMoreIV;
        public ImageView separateLineIv;

    }
}
