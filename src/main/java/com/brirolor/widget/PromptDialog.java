/*
 * Wraps a ProgressDialog that spins with no progress value and cannot be cancelled with the back
 * key. Callers show it with a message via showPrompt and remove it with hide.
 */
package com.brirolor.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.brirolor.uhome.merchant.R;

/**
 * <p>Description: 显示加载等待的提示框。
 */
public class PromptDialog {
	private Context mContext;
	private ProgressDialog mPd;
	
	public PromptDialog(Context context) {
		mContext = context;
		mPd = new ProgressDialog(context);
		// 不确定进度的等待样式
		mPd.setIndeterminate(true);
		mPd.setTitle(R.string.ti_shi);
		// 不允许通过返回键取消
		mPd.setCancelable(false);
	}
	
	/**
	 * 显示 - 使用字符串资源
	 * @param resid	要显示的字符串资源
	 */
	public void showPrompt(int resid) {
		showPrompt(mContext.getString(resid));
	}
	
	/**
	 * 显示 - 原始数据为string，无需调用资源
	 * @param str	要显示的字符串
	 */
	public void showPrompt(String str) {
		// The message goes through mHandler, so setMessage runs on the handler's thread after this
		// call returns. The dialog can therefore appear before its text is set.
		mHandler.obtainMessage(-1, str).sendToTarget();
		if(!mPd.isShowing()) {
			mPd.show();
		}
	}
	
	/**
	 * 隐藏提示框
	 */
	public void hide() {
		mPd.dismiss();
	}
	
	/**
	 * A no-argument Handler binds to the Looper of the thread that builds the PromptDialog. It
	 * sets every message's obj as the text, whatever the message's what value.
	 */
	private Handler mHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			// 通过handler设置提示文字
			String str = (String) msg.obj;
			mPd.setMessage(str);
		};
	};
}
