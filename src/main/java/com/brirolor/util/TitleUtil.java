/*
 * Finds the views of a shared title bar in an activity's layout by fixed ids, makes each one
 * visible and returns it for the caller to fill in or wire up. The activity must have set a
 * content view that contains these ids; otherwise findViewById returns null and the call fails
 * with a NullPointerException. Nothing here hides the views again, so each one stays visible once
 * it has been fetched.
 */
package com.brirolor.util;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirolor.uhome.merchant.R;

/**
 * 标题栏
 */

public class TitleUtil {

    /**
     * 返回中间的标题
     * 
     * @param activity
     * @param titleId
     * @return
     */
    public static TextView getTitle_tv_center(Activity activity, int titleId) {
	// setText(int) treats titleId as a string resource id, not as a number to display.
	TextView titlebar_title_tv = (TextView) activity.findViewById(R.id.titerbar_center);
	titlebar_title_tv.setVisibility(View.VISIBLE);
	titlebar_title_tv.setText(titleId);
	return titlebar_title_tv;
    }

    /**
     * 返回中间的标题
     * 
     * @param activity
     * @param title
     * @return
     */
    public static TextView getTitle_tv_center(Activity activity, String title) {
	TextView titlebar_title_tv = (TextView) activity.findViewById(R.id.titerbar_center);
	titlebar_title_tv.setVisibility(View.VISIBLE);
	titlebar_title_tv.setText(title);
	return titlebar_title_tv;
    }

    /**
     * 返回中间右边的按钮
     * 
     * @param activity
     * @return
     */
    public static ImageView getTitle_tv_center_right(Activity activity) {
	ImageView titlebar_title_tv_center_right = (ImageView) activity.findViewById(R.id.titerbar_center_right);
	titlebar_title_tv_center_right.setVisibility(View.VISIBLE);
	return titlebar_title_tv_center_right;
    }

    /**
     * 返回右边的按钮
     * 
     * @param activity
     * @return
     */
    public static ImageButton getIV_right(Activity activity) {
	// The right and left buttons are ImageButtons while the center-right view is a plain
	// ImageView, so the casts must match the layout's view types.
	ImageButton titlebar_right_iv2 = (ImageButton) activity.findViewById(R.id.titerbar_right);
	titlebar_right_iv2.setVisibility(View.VISIBLE);
	return titlebar_right_iv2;
    }

    /**
     * 返回左边的按钮
     * 
     * @param activity
     * @return
     */
    public static ImageButton getIV_left(Activity activity) {
	ImageButton titlebar_cancel_btn = (ImageButton) activity.findViewById(R.id.titerbar_left);
	titlebar_cancel_btn.setVisibility(View.VISIBLE);

	return titlebar_cancel_btn;
    }

}
