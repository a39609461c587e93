/*
 * Lists subscription labels, each shown by its "tag_name" with a check box. The flag passed in
 * picks which of two check boxes is visible: the add box for SUBSCRIBE_ADD, the edit box for
 * anything else. Checked state lives in the public mIsSelected map, keyed by position and seeded
 * false for every label. Nothing in this class sets an entry to true, so callers toggle entries
 * there. getHasChecked and getSelectedSubscribe read that map back.
 */
package com.telberex.ishare.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telberex.ishare.common.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Silences lint's advice to use SparseArray for the Integer-keyed map mIsSelected.
 */
@SuppressLint("UseSparseArrays")
public class SubscribeListAdapter extends BaseAdapter {
    public static final int SUBSCRIBE_EDIT = 0X01;
    public static final int SUBSCRIBE_ADD = 0X02;

    /**
     * Needs an entry for each position 0..size-1; a missing key returns null, and unboxing it in
     * getView or the scans below throws NullPointerException.
     */
    public HashMap<Integer, Boolean> mIsSelected = null;
    public int mCurrentFlag = 0;

    private List<HashMap<String, String>> mLabelList = null;
    private Context mContext = null;

    public SubscribeListAdapter(Context context, List<HashMap<String, String>> userLabelList, int flag) {
        mLabelList = userLabelList;
        mContext = context;
        mCurrentFlag = flag;
        mIsSelected = new HashMap<Integer, Boolean>();
        initDate();
    }

    /**
     * Seeds the map once, from the list as it is at construction; a null list leaves the map
     * empty, and later changes to the list are not mirrored.
     */
    private void initDate() {
        if (mLabelList != null) {
            for (int i = 0; i < mLabelList.size(); i++) {
                mIsSelected.put(i, false);
            }
        }
    }

    /**
     * Checks keys 0..size-1 of the map and stops at the first true; an empty map gives false.
     */
    public boolean getHasChecked() {
        boolean hasChecked = false;
        for (int i = 0; i < mIsSelected.size(); i++) {
            if (mIsSelected.get(i)) {
                hasChecked = true;
                break;
            }
        }
        return hasChecked;
    }

    @Override
    public int getCount() {
        return mLabelList == null ? 0 : mLabelList.size();
    }

    @Override
    public Object getItem(int position) {
        return mLabelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.subscribe_center_item, null);
        }
        TextView labelNameTv = (TextView) convertView.findViewById(R.id.label_name);
        CheckBox editCheckBox = (CheckBox) convertView.findViewById(R.id.edit_radio_btn);
        CheckBox addCheckBox = (CheckBox) convertView.findViewById(R.id.add_radio_btn);
        // Only SUBSCRIBE_ADD shows the add box; every other flag value shows the edit box.
        if (mCurrentFlag == SUBSCRIBE_ADD) {
            addCheckBox.setVisibility(View.VISIBLE);
            editCheckBox.setVisibility(View.INVISIBLE);
            addCheckBox.setChecked(mIsSelected.get(position));
        } else {
            addCheckBox.setVisibility(View.INVISIBLE);
            editCheckBox.setVisibility(View.VISIBLE);
            editCheckBox.setChecked(mIsSelected.get(position));
        }
        labelNameTv.setText(mLabelList.get(position).get("tag_name"));
        return convertView;
    }

    public List<String> getSelectedSubscribe() {
        List<String> selectedLabelList = new ArrayList<String>();
        // Returns names in position order; with labels "a", "b", "c" and positions 0 and 2
        // checked, the result is ["a", "c"].
        for (int i = 0; i < mIsSelected.size(); i++) {
            if (mIsSelected.get(i)) {
                selectedLabelList.add(mLabelList.get(i).get("tag_name"));
            }
        }

        return selectedLabelList;
    }
}
