/*
 * Shows a welcome or login screen, then signs the merchant in through a SOAP web service and opens
 * Main. onCreate starts RunThread, which loads the saved user name, password and domain from the
 * "cfg" preferences and builds Configs.wsUrl. The thread then posts codes to LoginHandler so that
 * the ViewStubs are inflated on the main thread. When the run mode is RUN_MODEL_RUN, saved
 * credentials exist and Configs.ISAutoLogin is set, the thread calls login(true); in the other
 * cases it shows the login form. isEnd is set in onDestroy so that the sleeping thread and a late
 * service callback leave the UI alone.
 */
package com.brirolor.uhome.merchant.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.brirolor.uhome.merchant.R;
import com.brirolor.uhome.merchant.config.Configs;
import com.brirolor.uhome.merchant.entity.ProviderInfo;
import com.brirolor.util.NetworkUtil;
import com.brirolor.util.PromptTool;
import com.brirolor.widget.PromptDialog;
import com.brirolor.ws.WSHelper;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 登陆界面
 * 
 */
public class Login extends Activity
{
	/**
	 * Kept so anonymous listeners and the callback can pass the activity as a Context without
	 * writing Login.this.
	 */
	private final Activity ME = Login.this;
	
	/**
	 * Milliseconds; RunThread sleeps this long only when no credentials are saved.
	 */
	private final int WELCOME_SCREEN_SHOW_TIME = 3000; //欢迎界面显示时间
	
	//自动登陆到首页
	public static final int RUN_MODEL_RUN = 0;
	//直接显示登陆界面
	public static final int RUN_MODEL_LOGIN = 1;
	//启动模式（0启动后先显示欢迎界面然后自动登陆（有用户名密码时）或者显示登陆界面（没有用户名密码时）；1启动后直接显示登陆界面）
	private int runModel = RUN_MODEL_RUN;
	
	/**
	 * Root inflated from R.layout.run; it holds both ViewStubs and the welcome image that
	 * MSG_REMOVE_WELCOME takes out.
	 */
	private ViewGroup mContentView;
	
	private EditText edtUserName;
	private EditText edtPwd;
	private CheckBox cbRememberPassword;
	private Button btnLogin;
	private View lloInputContainer;
	/**
	 * userName and pwd are first loaded from preferences by RunThread, then overwritten from the
	 * edit fields when the button is clicked; login reads whichever values are current.
	 */
	private String userName;
	private String pwd;
	
	/**
	 * Assigned only in RunThread; login and savePwd each fetch the same "cfg" preferences locally.
	 */
	private SharedPreferences sp;
	private RunThread runThread;
	private Handler mHandler;
	/**
	 * Each code must stay distinct because LoginHandler switches on msg.what alone.
	 */
	private final int MSG_HANDLER_TOAST = 100;
	private final int MSG_HANDLER_DIALOG = 990;
	private final int MSG_INFLATE_WELCOME = 0;
	private final int MSG_INFLATE_LOGIN = 1;
	private final int MSG_REMOVE_WELCOME = 2;
	private final int MSG_INIT_LOGIN_COMPONENT = 3;
	private final int MSG_SHOW_NET_SET_DIALOG = 4;
	/**
	 * Set in onDestroy; RunThread after its sleep and the web-service callback both test it before
	 * touching views.
	 */
	boolean isEnd; //Activity是否已销毁
	private PromptDialog mPd;
	
	/**
	 * Reset at the start of each login call and set from the response's isOk field.
	 */
	boolean isSuccess = false;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContentView = (ViewGroup)getLayoutInflater().inflate(R.layout.run,null);
        setContentView(mContentView);
        mHandler = new LoginHandler();
        // Falls back to RUN_MODEL_RUN when the starting Intent carries no "runModel" extra.
        runModel = getIntent().getIntExtra("runModel", RUN_MODEL_RUN);
        // mHandler is created before the thread starts, so the thread never posts to a null
        // handler.
        runThread = new RunThread();
        runThread.start();
        mPd = new PromptDialog(ME);
    }
    
	/**
	 * Runs every view change on the main thread, because RunThread only posts message codes here
	 * and does not touch views itself.
	 */
	public class LoginHandler extends Handler
	{
		@Override
		public void dispatchMessage(Message msg) {
			switch(msg.what)
			{
			case MSG_HANDLER_TOAST:
				
				// Text comes either from a string resource id in arg1 or from a String in obj;
				// senders fill only one of them.
				if(msg.obj==null)
				{
					PromptTool.showToast(ME, msg.arg1);
				}
				else
				{
					String msgText = (String)msg.obj;
					PromptTool.showToast(ME,msgText);
				}
				break;
			case MSG_INFLATE_WELCOME:
				ViewStub stubWelcome = (ViewStub)findViewById(R.id.stubWelcome);
				// A ViewStub leaves the view tree once inflated, so a second lookup returns null
				// and each inflate code may be handled only once.
				stubWelcome.inflate();
				break;
			case MSG_INFLATE_LOGIN:
				ViewStub stubLogin = (ViewStub)findViewById(R.id.stubLogin);
				stubLogin.inflate();
				// The login widgets exist only after this inflate, so initLoginComponent has to
				// come after it.
				initLoginComponent();
				break;
			case MSG_REMOVE_WELCOME:
				View welcomeView = findViewById(R.id.img_login);
				mContentView.removeView(welcomeView);
				break;
			case MSG_INIT_LOGIN_COMPONENT:
				initLoginComponent();
				break;
			case MSG_SHOW_NET_SET_DIALOG:
				showNetSettingDialog();
				break;
			case MSG_HANDLER_DIALOG:
				mPd.showPrompt(msg.arg1);
				break;
			}
		}
	}
	
    /**
     * isAutoLogin chooses the failure handling: for auto login the welcome screen is replaced by
     * the form, and for a manual login the loading prompt is hidden.
     */
    private void login(final boolean isAutoLogin)
    {
        isSuccess = false;
    	//检查网络
		if(NetworkUtil.checkNetwork(ME))
		{
			// Null and "" are both rejected, which covers fields never loaded from preferences as
			// well as blank input.
			if(userName==null || pwd==null || "".equals(userName) || "".equals(pwd))
			{
				//账号和密码为空 
				Message message = mHandler.obtainMessage(MSG_HANDLER_TOAST);
				message.arg1 = R.string.qing_tian_xie_yong_hu_ming_mi_ma;
				message.sendToTarget();
				return;
			}
			else
			{
				// The keys are the parameter names the service's ProviderLogin method expects.
				Map<String,Object> params = new HashMap<String,Object>();
				params.put("LoginName", userName);
				params.put("LogginPwd", pwd);
				// The endpoint comes from Configs.wsUrl, which RunThread or the domain dialog set
				// earlier.
				WSHelper.WSParams ps = new WSHelper.WSParams("http://www.merchant.example/","ProviderLogin",Configs.wsUrl,params);
				//调用WebService
				if(!isAutoLogin)
				{
					// Only a manual login shows the loading prompt; auto login keeps the welcome
					// image on screen instead.
					mHandler.obtainMessage(MSG_HANDLER_DIALOG, R.string.jia_zai_zhong,-1).sendToTarget();
				}
				WSHelper.callWS(ps, new WSHelper.WSCallBack() {
					
					@Override
					public void callBack(Object obj) {
						if(!isEnd)
						{
							// One toast message is prepared; the failure branches below fill
							// either obj or arg1 before sending it.
							Message message = mHandler.obtainMessage(MSG_HANDLER_TOAST);
							if(obj!=null)
							{
								try
								{
									SoapObject soapObj = (SoapObject)obj;
									// parseBoolean gives true only for "true" in any case, so a
									// missing or other value counts as a failed login.
									isSuccess = Boolean.parseBoolean(soapObj.getPropertyAsString("isOk"));
									String msg = soapObj.getPropertyAsString("message");
									if(isSuccess)
									{
										// The "tag" property holds the provider record that
										// ProviderInfo is built from.
										SoapObject tagObj = (SoapObject)soapObj.getProperty("tag");
										ProviderInfo providerInfo = new ProviderInfo(tagObj);
										//保存登录后消息
										Configs.providerInfo = providerInfo;
										// CurSign becomes the session id that WSHelper uses on
										// later calls.
										WSHelper.setSessionId(providerInfo.getCurSign());
										Configs.userName=userName;
										Configs.pwd=pwd;
										//跳转到主页面并传递信息
										Intent intent = new Intent(ME, Main.class);
										intent.putExtra("providerInfo", providerInfo);
										startActivity(intent);
										//登陆后保存CurSign和PorviderID，以便其它界面使用
										SharedPreferences sp = getSharedPreferences("cfg",MODE_PRIVATE);
										SharedPreferences.Editor editor = sp.edit();
										editor.putString("Cur_Sign", providerInfo.getCurSign());
										editor.putString("ProviderID", providerInfo.getId());
										editor.commit();
										finish();
										// Only a manual login has inflated the form; on auto login
										// cbRememberPassword was never looked up, so savePwd would
										// fail there.
										if(!isAutoLogin)
										{
											savePwd();
										}
										// Returning skips the failure handling below, since the
										// activity is already finishing.
										return;
									}
									else
									{
										// A failed login shows the server's own message text.
										message.obj = msg;
										message.sendToTarget();
									}
								}
								catch (Exception e) {
									e.printStackTrace();
									message.arg1 = R.string.denglu_shi_bai;
									message.sendToTarget();
								}
							}
							else
							{
								message.arg1 = R.string.denglu_shi_bai;
								message.sendToTarget();
							}
							if(isAutoLogin)
							{
								mHandler.sendEmptyMessage(MSG_REMOVE_WELCOME);
								mHandler.sendEmptyMessage(MSG_INFLATE_LOGIN);
							}
							else
							{
								mPd.hide();
							}
						}
					}
				});
			}
		}
		else
		{
			//登录时显示Toast，自动登录显示登录界面
			if(isAutoLogin)
			{
				// Without a network, auto login falls back to the login form the same way a failed
				// call does.
				mHandler.sendEmptyMessage(MSG_REMOVE_WELCOME);
				mHandler.sendEmptyMessage(MSG_INFLATE_LOGIN);
			}
			else
			{
				mPd.hide();
			}

			// The toast is sent in both modes; arg1 carries the resource id and obj stays null.
			mHandler.obtainMessage(MSG_HANDLER_TOAST, R.string.wang_luo_bu_ke_yong, -1).sendToTarget();
		}
    }
    
    /**
     * The positive button opens the system wireless settings; the negative button only closes the
     * dialog.
     */
    private void showNetSettingDialog()
    {
    	//显示设置网络对话框
		AlertDialog dialog  = new AlertDialog.Builder(ME)
				.setTitle(R.string.ti_shi)
				.setMessage(R.string.wang_luo_bu_ke_yong)
				.setPositiveButton(R.string.que_ding,new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//转到网络设置界面
						startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
					}
				})
				.setNegativeButton(R.string.qu_xiao,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create();
		dialog.show();
    }
    
    /**
     * The field is prefilled with the current Configs.wsDomain, and the text may be a host or
     * host:port.
     */
    private void showDomainSettingDialog()
    {
    	//显示域名设置对话框（域名或域名:端口）
    	final EditText edtDomain = new EditText(ME);
    	edtDomain.setText(Configs.wsDomain);
		new AlertDialog.Builder(ME)
				.setTitle(R.string.yu_ming_she_zhi)
				.setView(edtDomain)
				.setPositiveButton(R.string.que_ding,new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//保存域名，RunThread启动时读取
						String domain = edtDomain.getText().toString().trim();
						SharedPreferences.Editor editor = getSharedPreferences("cfg",MODE_PRIVATE).edit();
						editor.putString("domain", domain);
						editor.commit();
				    	Configs.wsUrl = "http://"+domain+"/WebService/UHomeMobileAppService.asmx";
				    	Configs.wsDomain = domain;
					}
				})
				.setNegativeButton(R.string.qu_xiao, null)
				.show();
    }
    
    /**
     * Must run after stubLogin is inflated, because every view it looks up lives in that layout.
     */
    private void initLoginComponent()
    {

		edtUserName = (EditText)findViewById(R.id.edtUserName);
		edtPwd = (EditText)findViewById(R.id.edtPwd);
		cbRememberPassword = (CheckBox)findViewById(R.id.cbRememberPassword);
		btnLogin = (Button)findViewById(R.id.btnLogin);
		lloInputContainer = findViewById(R.id.lloInputContainer);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//登陆 
				//保存数据
				userName = edtUserName.getText().toString();
				pwd = edtPwd.getText().toString();

				login(false);
				
			}
		});
		
		// Both fields share one container, so either field gaining focus switches the container's
		// background.
		edtUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
				{
					lloInputContainer.setBackgroundResource(R.drawable.bg_login_input_focus);
				}
				else
				{
					lloInputContainer.setBackgroundResource(R.drawable.bg_login_input);
				}
			}
		});
		
		edtPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
				{
					lloInputContainer.setBackgroundResource(R.drawable.bg_login_input_focus);
				}
				else
				{
					lloInputContainer.setBackgroundResource(R.drawable.bg_login_input);
				}
			}
		});
		
		// The fields are prefilled only when both saved values are non-empty.
		if(userName!=null && pwd!=null && !"".equals(userName) && !"".equals(pwd))
		{
			edtUserName.setText(userName);
			edtPwd.setText(pwd);
			// Places the cursor after the prefilled text.
			edtUserName.setSelection(userName.length());
			edtPwd.setSelection(pwd.length());
		}
    }
    
	//是否保存用户名密码
	public void savePwd() {
		
		SharedPreferences sp = getSharedPreferences("cfg",MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// The checkbox decides whether credentials are stored in "cfg" or removed from it, so
		// unchecking it also clears earlier saved values.
		if(cbRememberPassword.isChecked())
		{
			editor.putString("userName", userName);
			editor.putString("pwd", pwd);
		}
		else
		{
			editor.remove("userName");
			editor.remove("pwd");
		}
		editor.commit();

	}
	
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The item ids 2 and 3 must match the cases in onOptionsItemSelected.
		menu.add(Menu.NONE, 2, 1, R.string.yu_ming_she_zhi)
				.setIcon(android.R.drawable.ic_menu_agenda);

		menu.add(Menu.NONE, 3, 2, R.string.wang_luo_she_zhi)
				.setIcon(android.R.drawable.ic_menu_preferences);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case 2:

			showDomainSettingDialog();

			break;
		case 3:

			startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));

			break;
		}

		// Returns false for every item, including the two it handles.
		return false;
	}
	 
	/**
	 * Decides the start-up path off the main thread so the welcome wait does not block the UI.
	 */
	private class RunThread extends Thread
	{
		@Override
		public void run() 
		{
			try
			{
		    	
				//初始化
				sp = getSharedPreferences("cfg",MODE_PRIVATE);
				
				// The value is null when nothing was saved, and that null sends the thread down
				// the wait-then-form path.
				userName = sp.getString("userName", null);
				pwd = sp.getString("pwd", null);
				//初始化域名
		    	String domain = sp.getString("domain", "www.merchant.example");
		    	// With no saved domain the default host is used, and the URL is built the same way
		    	// as in the domain dialog.
		    	Configs.wsUrl = "http://"+domain+"/WebService/UHomeMobileAppService.asmx";
		    	Configs.wsDomain = domain;
		    	boolean isFirstLogin = sp.getBoolean("firstLogin", true);

				// RUN_MODEL_LOGIN skips the welcome image and auto login and only inflates the
				// form.
				if(runModel==RUN_MODEL_RUN)
				{
			    	//显示欢迎界面
			    	mHandler.sendEmptyMessage(MSG_INFLATE_WELCOME);
			    	//判断以前是否填写过用户名
			    	if(userName==null || pwd==null )
			    	{
			    		//等待
			    		Thread.sleep(WELCOME_SCREEN_SHOW_TIME);
		    			//是否中断或者已经加载其他Activity
		    			if(!isEnd && !isInterrupted())
		    			{
		    				// The tutorial activity starts on top, and the login form is still
		    				// prepared underneath it.
		    				if(isFirstLogin)
		    				{
		    					//跳转到教程页面
		    					startActivity(new Intent(ME,UserCourse.class));
		    				}
		    				//登录时显示Toast，自动登录显示登录界面
		    				mHandler.sendEmptyMessage(MSG_REMOVE_WELCOME);
		    				mHandler.sendEmptyMessage(MSG_INFLATE_LOGIN);
		    			}
			    	}
			    	else if(Configs.ISAutoLogin)
			    	{
			    		// login runs on this thread; the welcome image stays until the callback
			    		// succeeds or swaps in the form.
			    		login(true);
			    	}
			    	else
			    	{
	    				//登录时显示Toast，自动登录显示登录界面
	    				mHandler.sendEmptyMessage(MSG_REMOVE_WELCOME);
	    				mHandler.sendEmptyMessage(MSG_INFLATE_LOGIN);
			    	}
				}
				else
				{
					mHandler.sendEmptyMessage(MSG_INFLATE_LOGIN);
				}
			}
			catch (Exception e) {
				// An interrupt from onDestroy during the sleep ends up here, so no UI message is
				// posted.
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		if(runThread!=null)
		{
			// Interrupting wakes the welcome sleep early, and the thread then exits through its
			// catch.
			runThread.interrupt();
		}
		if(mPd!=null)
		{
			mPd.hide();
		}
		// Set after the thread is interrupted; pending callbacks check this flag and do nothing.
		isEnd = true;
		super.onDestroy();
	}
    
}
