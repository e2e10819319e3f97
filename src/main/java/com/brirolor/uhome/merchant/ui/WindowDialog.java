/*
 * Shows a popup with no title bar about an order notification, with its text built from the
 * launching intent's extras. Dismissing it opens Main and closes the popup.
 */
package com.brirolor.uhome.merchant.ui;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.brirolor.uhome.merchant.R;

public class WindowDialog extends Activity {

	private MediaPlayer mp;
	private String msgText = "";
	private TextView msg;
	private Button negativeButton;

	private WindowDialog ME = this;
	private boolean isnew;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		setContentView(R.layout.my_dialog);
		Intent i = this.getIntent();
		if (i != null) {
			msgText = i.getStringExtra("msg");
			// When the extra is absent, isnew defaults to true and the new-order wording is used.
			isnew=i.getBooleanExtra("isnew", true);// 若是新通知过来值为true,否则为false
		}
		msg = (TextView) findViewById(R.id.myMsg);
		// A missing or empty msg extra skips setting the text, which leaves the layout's default.
		if(msgText != null && !msgText.equals("")) {
		  if(isnew){
			      // Puts msgText in orange, followed by the new-order string in white; msgText
			      // goes into the HTML unescaped, so any markup inside it is rendered.
			      msg.setText(Html.fromHtml("<font color='#fe7800'>"+msgText+"</font><font color='#FFFFFF'>"+getResources().getString(R.string.zhang_xin_ding_dan)+"</font>"));
		      }else{
		    	  // Same layout, but with the cancelled-order string after msgText.
		    	  msg.setText(Html.fromHtml("<font color='#fe7800'>"+msgText+"</font><font color='#FFFFFF'>"+getResources().getString(R.string.zhang_qu_xiao_ding_dan)+"</font>"));
		      }
		}
        
		negativeButton = (Button) findViewById(R.id.mydialogbtn);
		negativeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(ME, Main.class);				
				startActivity(i);
				if (mp != null && mp.isPlaying()) {
					mp.stop();
				}
				finish();
			}
		});
	}
}
