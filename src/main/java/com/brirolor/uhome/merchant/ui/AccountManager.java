/*
 * Change-password screen for a merchant. A button click checks the three password fields. If they
 * pass, the screen calls the ProviderChangePassword SOAP service with the current sign, the
 * provider id and the old and new passwords. Results and prompts are posted to a Handler made in
 * onCreate, so they are shown on the thread that created it. On success the fields are cleared,
 * auto login is turned off, and the screen finishes and opens Login.
 */
package com.brirolor.uhome.merchant.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brirolor.uhome.merchant.R;
import com.brirolor.uhome.merchant.config.Configs;
import com.brirolor.util.PromptTool;
import com.brirolor.util.TitleUtil;
import com.brirolor.ws.WSHelper;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 修改密码界面
 */
public class AccountManager extends Activity {

	private EditText edtOldPassword;
	private EditText edtNewPassword;
	private EditText edtConfirmNewPassword;
	private Button btnRelease;
	private TextView txtTiShi;
	
	/**
	 * Gives the anonymous listener and the inner handler a reference to the activity, since `this`
	 * inside them is the inner object.
	 */
	private AccountManager ME = this;
	private mHandler mhandler;
	/**
	 * MSG_UPDATE means the change succeeded and obj holds the server message; MSG_HANDLER_TOAST
	 * only shows a prompt.
	 */
	public final int MSG_UPDATE = 1;
	public final int MSG_HANDLER_TOAST = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_manager);
		// Created before loadView because the click listener and the service callback both post to
		// this handler.
		mhandler = new mHandler();
		initTitle();
		
		loadView();
	}
	
	private void loadView() {
		edtOldPassword=(EditText) findViewById(R.id.edtOldPassword);
		edtNewPassword=(EditText) findViewById(R.id.edtNewPassword);
		edtConfirmNewPassword=(EditText) findViewById(R.id.edtConfirmNewPassword);
		btnRelease=(Button) findViewById(R.id.btnRelease);
		txtTiShi=(TextView) findViewById(R.id.txtTiShi);
		
		//把标签中辅助或反馈渠道电话号码显示为橙色
	    txtTiShi.setText(Html.fromHtml("<font color='#000000'>"+ getResources().getString(R.string.ti_shi_nei_rong)+"</font>"+"<font color='#fe7800'>"+getResources().getString(R.string.ke_fu_dian_hua)+"</font>"));
		
		// Checks run in a fixed order on trimmed text: old, new and confirm must be non-empty,
		// then old must differ from new, then confirm must equal new. For example, old "abc" and
		// new " abc" trim to the same value, so the old_equal_new prompt shows and no request is
		// sent.
		btnRelease.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String oldpw=edtOldPassword.getText().toString().trim();
				final String newpw=edtNewPassword.getText().toString().trim();
				final String confirmpw=edtConfirmNewPassword.getText().toString().trim();
				if(!oldpw.equals("")){
					if(!newpw.equals("")){
						if(!confirmpw.equals("")){
							if(oldpw.equals(newpw)){
								mhandler.obtainMessage(MSG_HANDLER_TOAST, getResources().getString(R.string.old_equal_new)).sendToTarget();
								return;
							}else{
								if(confirmpw.equals(newpw))
									updatePassword();
								else
									mhandler.obtainMessage(MSG_HANDLER_TOAST, getResources().getString(R.string.new_no_equal_confirm)).sendToTarget();
							}
						}else
						mhandler.obtainMessage(MSG_HANDLER_TOAST, getResources().getString(R.string.qing_shu_ru_que_ren_mi_ma)).sendToTarget();
					}else
					mhandler.obtainMessage(MSG_HANDLER_TOAST, getResources().getString(R.string.qing_shu_ru_xin_mi_ma)).sendToTarget();
				}else
				mhandler.obtainMessage(MSG_HANDLER_TOAST, getResources().getString(R.string.qing_shu_ru_mi_ma)).sendToTarget();
				
			}
		});
	
	}
	
	
	private void initTitle(){
		TitleUtil.getTitle_tv_center(ME, R.string.xiu_gai_mi_ma);
	}
	
	/**
	 * Calls super.dispatchMessage first, so any callback or handleMessage still runs, then acts on
	 * msg.what.
	 */
	public class mHandler extends Handler{
		
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			// Reached only when the server reported isOk as true.
			case MSG_UPDATE:
				String msgText=(String)msg.obj;
				PromptTool.showToast(ME,msgText);
				edtOldPassword.setText("");
				edtNewPassword.setText("");
				edtConfirmNewPassword.setText("");
				//编辑之后退出到登录界面
				Configs.ISAutoLogin=false;
				finish();
				//编辑之后退出到登录界面
				Intent i=new Intent(ME,Login.class);
				startActivity(i);
				break;
			case MSG_HANDLER_TOAST:
				// When obj is null, arg1 is treated as a string resource id; every post in this
				// file passes a String obj instead.
				if(msg.obj==null){
					PromptTool.showToast(ME, msg.arg1);
				}else{
					String msgText1=(String)msg.obj;
					PromptTool.showToast(ME,msgText1);
				}
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Reads the fields again rather than taking the values validated in onClick, trimming them the
	 * same way; Configs.providerInfo must already be set.
	 */
	private void updatePassword() {
		Map<String,Object> params=new HashMap<String,Object>();
		params.put("Cur_Sign", Configs.providerInfo.getCurSign());
		params.put("ProviderID", Configs.providerInfo.getId());
		
		params.put("OldPwd",edtOldPassword.getText().toString().trim());
		params.put("NewPwd", edtNewPassword.getText().toString().trim());
		WSHelper.WSParams ps=new WSHelper.WSParams("http://www.ulife.com.cn/", "ProviderChangePassword",Configs.wsUrl,params);
		WSHelper.callWS(ps, new WSHelper.WSCallBack() {
			@Override
			public void callBack(Object obj) {
				if(obj!=null){
					try {
						SoapObject soapObj=(SoapObject)obj;
						// Boolean.parseBoolean is true only for "true" in any case, so any other
						// isOk value takes the failure-prompt branch.
						boolean isSuccess=Boolean.parseBoolean(soapObj.getPropertyAsString("isOk"));
						String msg=soapObj.getPropertyAsString("message");
						if(isSuccess){
							mhandler.obtainMessage(MSG_UPDATE,msg).sendToTarget();
						}else{
							mhandler.obtainMessage(MSG_HANDLER_TOAST,msg).sendToTarget();
						}
					} catch (Exception e) {
						e.printStackTrace();
						// A cast or property-read failure shows the generic xiu_gai_shi_bai prompt
						// instead of crashing the callback.
						mhandler.obtainMessage(MSG_HANDLER_TOAST,getResources().getString(R.string.xiu_gai_shi_bai)).sendToTarget();
					}
				}else{
					// A null result, meaning no response object, gets the same generic failure
					// prompt.
					mhandler.obtainMessage(MSG_HANDLER_TOAST,getResources().getString(R.string.xiu_gai_shi_bai)).sendToTarget();
					
				}
			}
		});
	}
	/**
	 * The release of the Back key returns false without reaching super, so the default key-up
	 * handling that would close this screen never sees it; key-down events and all other keys pass
	 * through unchanged.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP ? false : super.dispatchKeyEvent(event);
	}
}
