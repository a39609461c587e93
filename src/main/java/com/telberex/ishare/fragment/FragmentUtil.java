/*
 * Starts the cart screen that matches the login state: offline users go to CartTempDetailActivity,
 * everyone else to CartDetailActivity, started from the given context.
 */
package com.telberex.ishare.fragment;

import android.content.Context;
import android.content.Intent;

import com.telberex.ishare.Activity.CartDetailActivity;
import com.telberex.ishare.Activity.CartTempDetailActivity;
import com.telberex.ishare.model.User;
import com.telberex.ishare.model.UserState;

public class FragmentUtil {
	public static void getCartInfo(Context context) {
		Intent intent = null;
		if (User.getInstance().getState() == UserState.USER_OFF_LINE) {
			intent = new Intent(context, CartTempDetailActivity.class);
		} else {
			intent = new Intent(context, CartDetailActivity.class);
		}
		context.startActivity(intent);
	}
}
