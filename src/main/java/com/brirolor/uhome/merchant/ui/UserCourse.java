/*
 * Shows the first-use tutorial layout and closes the screen when imgUserCourse4, the last page's
 * image, is tapped; the other pages get no handler here.
 */
package com.brirolor.uhome.merchant.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.brirolor.uhome.merchant.R;

/**
 * 首次使用的教程页面
 */
public class UserCourse extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_course);
		//最后一页点击关闭教程
		findViewById(R.id.imgUserCourse4).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
