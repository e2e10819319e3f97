/*
 * Shows the logged-in merchant's profile and lets the user edit it or log out. Each onResume runs
 * a web-service login again with the stored credentials. On success the returned record replaces
 * Configs.providerInfo, the sign and provider id are saved to cfg, and a message to the handler
 * fills the views through loadView. The handler is built in onCreate on the UI thread, so both the
 * profile fill and the photo update from the download callback touch views on that thread.
 * loadView reads Configs.providerInfo directly, so it must run only after a successful login has
 * set it.
 */
package com.brirolor.uhome.merchant.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brirolor.uhome.merchant.R;
import com.brirolor.uhome.merchant.config.Configs;
import com.brirolor.uhome.merchant.entity.ProviderInfo;
import com.brirolor.util.ImageLoader;
import com.brirolor.util.NetworkUtil;
import com.brirolor.util.PromptTool;
import com.brirolor.util.TitleUtil;
import com.brirolor.ws.WSHelper;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 商家资料界面
 */
public class ProviderManager extends Activity{
	private LinearLayout contactL;            //联系人father Layout
	private LinearLayout telL;                      //电话father Layout
	private LinearLayout phoneL;                  //手机father Layout
	private LinearLayout businessTypeL;      //商家类型father Layout
	private LinearLayout businessAdressL;	  //商家地址father
	private LinearLayout businessPromptL;    //商家告示father
	private LinearLayout businessIntroductionL;//商家介绍father
	private TextView txtUserName;
	private RatingBar rating;
	private Button bt_exit_login;
	/**
	 * Handler code meaning a login succeeded and every profile view should be refilled, unlike
	 * MSG_UPDATE, which only sets the photo.
	 */
	public final int MSG_UPDATE_PROVIDER=1;
	private mHandler mhandler;
	/**
	 * Photo handed from the download callback to the handler, which sets it on imgProviderPhoto.
	 */
	private Bitmap bmb;
	private ImageView imgProviderPhoto;
	/**
	 * Reset to false at the start of each login and then set from the response's isOk property.
	 */
	private boolean isSuccess;
	public final int MSG_UPDATE=0;
	private ProviderManager ME=this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.provider_manager);
		// Must exist before onResume starts the login, because the login callback posts to it.
		mhandler=new mHandler();
		initTitle();
	}
	/**
	 * Runs after each successful login, so coming back from the edit screen re-reads every field
	 * and starts the photo download again.
	 */
	private void loadView(){
		imgProviderPhoto=(ImageView)findViewById(R.id.imgProviderPhoto);
		ImageLoader.start(Configs.providerInfo.getPicPath(), 22500, new ImageLoader.DownloadCallback() {
			@Override
			public void finish(Bitmap bm) {
				// A null bitmap sends nothing, so the photo already shown stays in place.
				if(bm != null){
					bmb=bm;
					mhandler.obtainMessage(MSG_UPDATE).sendToTarget();
				}
			}
		});
		
		txtUserName=(TextView)findViewById(R.id.txtUserName);
		txtUserName.setText(Configs.providerInfo.getShopName());
		
		bt_exit_login=(Button)findViewById(R.id.bt_exit_login);
		bt_exit_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder=new AlertDialog.Builder(ME);
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setTitle(R.string.ti_shi);
				builder.setMessage(getString(R.string.tui_chu_dang_qian_deng_lu));
				builder.setNegativeButton(R.string.qu_xiao, null);
				builder.setPositiveButton(R.string.que_ding, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
			    		// Clearing the whole cfg store also drops the Cur_Sign and ProviderID
			    		// saved by login; firstLogin is written after the clear so it survives it.
			    		SharedPreferences sp = getSharedPreferences("cfg", MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.clear();
						editor.putBoolean("firstLogin", false);
						editor.commit();
			    		Intent intent = new Intent(ME, Login.class);
			    		intent.putExtra("runModel", 1);
			    		startActivity(intent);
			    		finish();
					}
				});
				builder.show();
			}
		});
		
		//负责人
		if(Configs.providerInfo.getFuzeren()!=null){
			contactL=(LinearLayout)findViewById(R.id.contactL);
			// Each row layout holds a label at child 0 and the value TextView at child 1; a null
			// field skips its row, which keeps the layout's default text.
			TextView txtContact=(TextView)contactL.getChildAt(1);
			txtContact.setText(Configs.providerInfo.getFuzeren());
		}
		//电话
		if(Configs.providerInfo.getTel()!=null){
			telL=(LinearLayout)findViewById(R.id.telL);
			TextView txtTel=(TextView)telL.getChildAt(1);
			txtTel.setText(Configs.providerInfo.getTel());
		}
		//手机
		if(Configs.providerInfo.getMobile()!=null){
			phoneL=(LinearLayout)findViewById(R.id.phoneL);
			TextView txtPhone=(TextView)phoneL.getChildAt(1);
			txtPhone.setText(Configs.providerInfo.getMobile());
		}
		//类型
		String type="";
		// Maps the numeric type to a label, for example -1 to the gou_wu string and 99 to the
		// qi_ta string; any other value matches no case and leaves the text empty.
		switch(Configs.providerInfo.getProviderType()){
		   case -1:type=getResources().getString(R.string.gou_wu);break;
           case 0: type=getResources().getString(R.string.xi_yi);break;
           case 1: type=getResources().getString(R.string.xiao_chi);break;
           case 2: type=getResources().getString(R.string.song_shui);break;
           case 99:type=getResources().getString(R.string.qi_ta);
		}
		businessTypeL=(LinearLayout)findViewById(R.id.businessTypeL);
		TextView txtType=(TextView)businessTypeL.getChildAt(1);
		txtType.setText(type);
		//地址
		if(Configs.providerInfo.getAddress()!=null){
			businessAdressL=(LinearLayout)findViewById(R.id.businessAdressL);
			TextView txtAddress=(TextView)businessAdressL.getChildAt(1);
			txtAddress.setText(Configs.providerInfo.getAddress());
		}
		//告示
		if(Configs.providerInfo.getPrompt()!=null){
			businessPromptL=(LinearLayout)findViewById(R.id.businessPromptL);
			TextView txtPrompt=(TextView)businessPromptL.getChildAt(1);
			txtPrompt.setText(Configs.providerInfo.getPrompt());
		}
		//介绍
		if(Configs.providerInfo.getRemark()!=null){
			businessIntroductionL=(LinearLayout)findViewById(R.id.businessIntroductionL);
			TextView txtIntroduction=(TextView)businessIntroductionL.getChildAt(1);
			txtIntroduction.setText(Configs.providerInfo.getRemark());
		}
		//评价
		rating=(RatingBar)findViewById(R.id.rating);
		// A star value of 0 leaves the bar at its layout default.
		if(Configs.providerInfo.getStar()!=0){
			rating.setRating(Configs.providerInfo.getStar());
		}
		
	}
    /**
     * 初始标题
     */
    private void initTitle() {
		// The right title button opens EditProvider; when that closes, onResume logs in again and
		// this screen shows the edited data.
		TitleUtil.getTitle_tv_center(ME, R.string.shang_jia_zi_liao);
		ImageButton titleRight=TitleUtil.getIV_right(this);
		titleRight.setBackgroundResource(R.drawable.btn_edit_style);
		titleRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i=new Intent(ME,EditProvider.class);
				startActivity(i);
			}
		});
	}
    
	@Override
	protected void onResume() {
		super.onResume();
		// Logging in on every resume is what refreshes the profile after an edit.
		login();
	}
	
	/********************************************************************************
	 * description  登录
	 ********************************************************************************/
	private void login(){
	     isSuccess=false;
	     // With no network nothing is sent and no message appears, so the views keep their earlier
	     // content.
	     if(NetworkUtil.checkNetwork(ME)){
			Map<String, Object> params=new HashMap<String, Object>();
			params.put("LoginName", Configs.userName);
			params.put("LogginPwd", Configs.pwd);
			//调用webservice
			WSHelper.WSParams ps = new WSHelper.WSParams("http://ws.example/", "ProviderLogin", Configs.wsUrl, params);
			WSHelper.callWS(ps, new WSHelper.WSCallBack() {
				@Override
				public void callBack(Object obj) {
					// A null response is shown as a bad-credentials toast, while a non-null
					// response with isOk false shows nothing.
					if (obj != null) {
						try {
							SoapObject soapObj=(SoapObject)obj;
							isSuccess = Boolean.parseBoolean(soapObj.getPropertyAsString("isOk"));
							if (isSuccess) {
								SoapObject tagObj = (SoapObject)soapObj.getProperty("tag");
								ProviderInfo providerInfo=new ProviderInfo(tagObj);
								Configs.providerInfo=providerInfo;// 把商品主人的实体存放到公共配置
								
								// Hands the returned sign to WSHelper as the session id, and
								// stores it together with the provider id in cfg.
								WSHelper.setSessionId(providerInfo.getCurSign());
								//记住当前登录商家的id
								SharedPreferences sp=getSharedPreferences("cfg", MODE_PRIVATE);
								SharedPreferences.Editor editor=sp.edit();
								editor.putString("Cur_Sign", providerInfo.getCurSign());
								editor.putString("ProviderID", providerInfo.getId());
								editor.commit();
								
								// Posting instead of calling loadView directly keeps the view work
								// on the handler's UI thread.
								mhandler.obtainMessage(MSG_UPDATE_PROVIDER).sendToTarget();
							}
						} catch (Exception e) {
							// A response with a missing property or wrong type is only logged, and
							// the views are not updated.
							e.printStackTrace();
						}
					} else {
						PromptTool.showToast(ME, R.string.zhang_hao_huo_mi_ma_chu_chou);
					}
				}
			});
	     }
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Swallows the Back key release so the default handling never sees it and Back does not
		// close this screen; presses and other keys pass through.
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_UP){
			return false;
		}
		return super.dispatchKeyEvent(event);
	}
   public class mHandler extends Handler{
	   @Override
	public void dispatchMessage(Message msg) {
		// Calls super first and then acts on msg.what; codes other than the two constants are
		// ignored.
		super.dispatchMessage(msg);
		switch (msg.what) {
		case MSG_UPDATE:
			imgProviderPhoto.setImageBitmap(bmb);
			break;
		case MSG_UPDATE_PROVIDER:
			loadView();
			break;
		}
	}
   }
}
