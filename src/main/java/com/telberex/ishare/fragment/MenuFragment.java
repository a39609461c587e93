/*
 * Hosts a side menu panel: onCreateView builds a BehindPaneLayout, and onActivityCreated fills it
 * with the category layout and sizes the category type list to a sixth of the screen width.
 * loadFirstCategory asks the panel to load its first category only while its category list is
 * still null, so repeat calls after loading do nothing; it needs onCreateView to have run first.
 */
package com.telberex.ishare.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telberex.ishare.common.R;
import com.telberex.ishare.util.SystemUtil;
import com.telberex.ishare.view.BehindPaneLayout;

public class MenuFragment extends Fragment {
	
	public BehindPaneLayout categoryLayout = null;
	private Context mContext = null;

	public static final MenuFragment newInstance() {
		MenuFragment fragment = new MenuFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		categoryLayout = new BehindPaneLayout(mContext);
		return categoryLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		categoryLayout.setupViews(R.layout.category_show);
		
		ListView lv = (ListView) categoryLayout.findViewById(R.id.category_type);
		int width = SystemUtil.getScreenWidth(mContext);
		// Integer division, so a screen width of 1080 gives the list 180.
		lv.getLayoutParams().width = width/6;
	}
	
	public void loadFirstCategory(){
		if(categoryLayout.getCateGoryList() == null){
			categoryLayout.loadFirstCategory();
		}
	}
}
