/*
 * Confirms a submission: opening it clears both image caches, the release button moves on to
 * AddMerchandise, and the left title button just closes the screen.
 */
package com.brirolor.uhome.merchant.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.brirolor.uhome.merchant.R;
import com.brirolor.util.ImageLoader;
import com.brirolor.util.TitleUtil;

public class Success extends Activity {
	private Button btnRelease;
	private Success ME=this;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.success);
		initTitle();
		loadView();
		// Clears the in-memory cache first and then the second cache, which needs the context.
		ImageLoader.clearCache();
		ImageLoader.clearSecondCache(ME);
	}

	private void loadView() {
		btnRelease = (Button) findViewById(R.id.btnRelease);
		btnRelease.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(ME, AddMerchandise.class);
				startActivity(i);
				// Finishing removes this screen from the back stack, so Back from AddMerchandise
				// does not return here.
				finish();
			}
		});
	}

	/**
	 * 初始title
	 */
	private void initTitle()
	{
		TitleUtil.getTitle_tv_center(ME, R.string.ti_jiao_cheng_gong);
		
		ImageButton titleLeft = TitleUtil.getIV_left(this);
		titleLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
