/*
 * Shows toasts for the login flow: code 100 carries a String in obj or an int in arg1, and other
 * codes are ignored.
 */
package com.brirolor.uhome.merchant.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.brirolor.util.PromptTool;

public class LoginHandler extends Handler{
	private Context mContext;
	private final int MSG_HANDLER_TOAST = 100; 
	
	public LoginHandler(Context context){
		mContext = context;
	}

	/**
	 * super.dispatchMessage is not called, so posted Runnables and handleMessage do not run
	 * through this handler.
	 */
	public void dispatchMessage(Message msg){
		switch (msg.what) {
		case MSG_HANDLER_TOAST:
			if (msg.obj == null) {
				PromptTool.showToast(mContext, msg.arg1);
			} else {
				String str = (String)msg.obj;
				PromptTool.showToast(mContext, str);
			}
			break;
		default:
			break;
		}
	}
}
