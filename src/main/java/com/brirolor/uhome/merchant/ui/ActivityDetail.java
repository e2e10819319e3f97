/*
 * Shows one activity item passed in the intent as a serialized MovementCall: its caption in a
 * TextView and its HTML body in a WebView, with a title-bar button that finishes the screen.
 */
package com.brirolor.uhome.merchant.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brirolor.uhome.merchant.R;
import com.brirolor.uhome.merchant.entity.MovementCall;
import com.brirolor.util.TitleUtil;

public class ActivityDetail extends Activity {

	private MovementCall mMovementCall;
    private TextView activitytitle;
    private WebView mWebView;
    private ActivityDetail ME = this;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before loadView uses it; it is null when the extra is missing, and then both views
		// stay empty.
		mMovementCall = (MovementCall) this.getIntent().getSerializableExtra("MovementCall");
		setContentView(R.layout.activity_detail);
		initTitle();
		loadView();
	}

	private void loadView() {
		mWebView = (WebView) findViewById(R.id.activitywebview);
		mWebView.getSettings().setBuiltInZoomControls(true);
		// SINGLE_COLUMN lays the HTML out to the width of the view so it can be read without
		// sideways scrolling.
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		activitytitle = (TextView) findViewById(R.id.activitytitle);
		if(mMovementCall != null)
		{
			activitytitle.setText(mMovementCall.getCaption());
			// The body is loaded as UTF-8 HTML with an about:blank base URL and no history URL.
			mWebView.loadDataWithBaseURL("about:blank", mMovementCall.getContext(), "text/html", "utf-8", null); 
		}
	}

	private void initTitle() {
		TitleUtil.getTitle_tv_center(ME, R.string.huo_dong_xian_qing);
		ImageButton titleLeft = TitleUtil.getIV_left(this);
		titleLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
