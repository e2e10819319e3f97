/*
 * Hosts the merchant's main screen: a TabActivity with five tabs, each backed by its own activity
 * Intent and a custom indicator view. onCreate registers a handler with Configs.setMyMain, and
 * other code sends it codes 111 and 222 to update the order and activity badges from Configs
 * counts. The tab-change listener recolors each indicator and scrolls the current list activity
 * back to the top. The static instance and mTabHost, together with the public prompt and toast
 * methods, let the tab activities drive this screen. mCurrentTab is set by reflection around the
 * addTab calls so that no tab is selected while the tabs are being built.
 */
package com.brirolor.uhome.merchant.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.brirolor.uhome.merchant.R;
import com.brirolor.uhome.merchant.config.Configs;
import com.brirolor.uhome.merchant.service.UHomeService;
import com.brirolor.uhome.merchant.service.UpdateVersion;
import com.brirolor.util.ImageLoader;
import com.brirolor.util.PromptTool;
import com.brirolor.util.Tools;
import com.brirolor.widget.PromptDialog;

import java.lang.reflect.Field;

/**
 * 主界面
 * 
 */
public class Main extends TabActivity
{
	private final Main ME = Main.this;
	
	/**平台提醒服务*/
	private Intent uHomeService;
	
	public static int displayHeight;
	public static int displayWidth;
	/**Tab资源*/
	private int[] tabImgs = new int[]{R.drawable.tab_1,R.drawable.tab_2,R.drawable.tab_3,R.drawable.tab_4,R.drawable.tab_5};
	/**
	 * Index i of tabImgs, tabImgsSelect and tabStrings belongs to tab id i, from 0 to 4.
	 */
	private int[] tabImgsSelect = new int[]{R.drawable.tab_1_s,R.drawable.tab_2_s,R.drawable.tab_3_s,R.drawable.tab_4_s,R.drawable.tab_5_s};
	private int[] tabStrings = new int[]{R.string.ding_dan_guan_li,R.string.shang_pin_guan_li,R.string.wo_de_zi_liao,R.string.xiu_gai_mi_ma,R.string.zui_xin_huo_dong};
	public static TabHost mTabHost;
	/**Handler消息*/
	public final int MSG_HANDLER_TOAST = 2304;
	private Handler mHandler;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        instance = this;
        mPromptDialog = new PromptDialog(ME);
        
        //标志该Activity已经打开
        Configs.ISActivity = true;
        //首页
        Configs.commodityPageCount = 0;
        ImageLoader.initialize(ME);
        mHandler = new Handler()
        {
			@Override
			public void dispatchMessage(Message msg) {
				switch(msg.what)
				{
				// Code 111 sets the badge on tab 0 and code 222 the badge on tab 4, each from the
				// current Configs count.
				case 111:
					setTabNum(0, String.valueOf(Configs.OrderCount));
					break;
				case 222:
					setTabNum(4, String.valueOf(Configs.ActivityCount));
					break;
				case MSG_HANDLER_TOAST:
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
				}
			}
        };
       
        mTabHost = getTabHost();
        // Hands the handler to Configs so that code outside this activity can post badge updates.
        Configs.setMyMain(mHandler);
        
        //启动服务
        if(Configs.ISservice){
            //一个判断应用时候更新的服务
            Intent i = new Intent("com.UhomeMerchant.service.updateService");
            // Starts the update service by its action string; the exit dialog stops it by class,
            // and both are guarded by Configs.ISservice.
            startService(i);
            //平台提醒服务
            uHomeService = new Intent(ME, UHomeService.class);
            startService(uHomeService);
        }

        try
		{
			// TabHost.addTab selects tab 0 by itself only while mCurrentTab is -1, so storing -2
			// stops tab content from starting as each tab is added.
			Field idcurrent = mTabHost.getClass().getDeclaredField("mCurrentTab");
			idcurrent.setAccessible(true);
			idcurrent.setInt(mTabHost, -2);

		}
		catch (Exception   e) 
		{
			e.printStackTrace();
		}

        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {
				//获取焦点Tab
				int id = Integer.parseInt(tabId);
				TabWidget tabWidget = getTabWidget();
				int childCount = tabWidget.getChildCount();
				for(int i=0;i<childCount;i++)
				{
					RelativeLayout tabView = (RelativeLayout)tabWidget.getChildAt(i);
					TextView txtTabName = (TextView)tabView.findViewById(R.id.txtTabName);
					if(id==tabView.getId())
					{
						Drawable drawable = getResources().getDrawable(tabImgsSelect[i]);
						// Icons are drawn at 42 x 34 dp converted to pixels; the selected tab gets
						// the orange text color and every other tab gets black.
						drawable.setBounds(0, 0,Tools.convertDIP2PX(ME, 42), Tools.convertDIP2PX(ME, 34));
						txtTabName.setCompoundDrawables(null, drawable, null, null);
						txtTabName.setTextColor(0xFFFE7800);
					}
					else
					{
						Drawable drawable = getResources().getDrawable(tabImgs[i]);
						drawable.setBounds(0, 0,Tools.convertDIP2PX(ME, 42), Tools.convertDIP2PX(ME, 34));
						txtTabName.setCompoundDrawables(null, drawable, null, null);
						txtTabName.setTextColor(0xFF000000);
						
					}
					
					//切屏幕回到顶端
					//查看当前位置
					Activity activity = getCurrentActivity();
					// Only these three screens are scrolled, through their view with id R.id.root.
					if(activity instanceof OrderManager)
					{
						activity.findViewById(R.id.root).scrollTo(0, 0);
					}
					else if(activity instanceof CommodityManager)
					{
						activity.findViewById(R.id.root).scrollTo(0, 0);
					}
					else if(activity instanceof ProviderManager)
					{
						activity.findViewById(R.id.root).scrollTo(0, 0);
	
					}
				}
			}
		});
        Intent intent;
        // 订单管理
        intent = new Intent(ME,
                      OrderManager.class);
        createIndicator(0, intent);
        //商品管理
        intent = new Intent(ME,
                CommodityManager.class);
        createIndicator(1, intent);
        //我的资料
        intent = new Intent(ME,
                ProviderManager.class);
        createIndicator(2, intent);
        //修改密码
        intent = new Intent(ME,
                AccountManager.class);
        createIndicator(3, intent);
        
        //最新活动
        intent = new Intent(ME,
              LatestActivities.class);
        createIndicator(4, intent);
        

        try
		{
			// Putting -1 back restores the no-selection state, so the next setCurrentTab call,
			// such as the one in onResume, is not skipped as already current.
			Field idcurrent = mTabHost.getClass().getDeclaredField("mCurrentTab");
			idcurrent.setAccessible(true);
			idcurrent.setInt(mTabHost, -1);

		}
		catch (Exception   e) 
		{
			e.printStackTrace();
		}
    }
    
    /**
     * 设置Tab标签数量
     * @param index
     * @param num
     */
    private void setTabNum(int index, String num)
    {
		TabWidget tabWidget = getTabWidget();
		RelativeLayout tabView = (RelativeLayout)tabWidget.getChildAt(index);
		TextView txtTabNum = (TextView)tabView.findViewById(R.id.txtTabNum);
		// A count of 0 or less hides the badge, and 100 or more is shown as "99", so 150 displays
		// "99" and 42 displays "42".
		if(Integer.parseInt(num)>0)
		{
			if(Integer.parseInt(num)>=100)
			{
				num = "99";
			}
			txtTabNum.setVisibility(View.VISIBLE);
			txtTabNum.setText(num);
		}
		else
		{
			txtTabNum.setVisibility(View.INVISIBLE);
		}
    }
    
    /**
     * id serves as the view id, the tab tag and the index into tabStrings, so it must be between 0
     * and 4.
     */
    private void createIndicator(int id,Intent intent)
    {
        View v = getLayoutInflater().inflate(R.layout.tab_widget_main, null);
        v.setId(id);
        TextView txtTabName = (TextView)v.findViewById(R.id.txtTabName);
        txtTabName.setText(tabStrings[id]);
        TabHost.TabSpec tabSpec = mTabHost.newTabSpec(String.valueOf(id)).setIndicator(v).setContent(intent);     
        mTabHost.addTab(tabSpec);

    }
    
    /**
     * Lets other screens show a toast from any thread by posting to mHandler.
     */
    public void sendHandlerMsg(int resId)
    {
    	mHandler.obtainMessage(MSG_HANDLER_TOAST, resId,-1).sendToTarget();
    }
    
    public void sendHandlerMsg(String str)
    {
    	mHandler.obtainMessage(MSG_HANDLER_TOAST, str).sendToTarget();
    }

    /**Main类的实例*/
    public static Main instance = null;
    /**MainCallBack*/
    public interface  MainCallBack{
    	void  callback();
    }
    
    @Override
    public void onBackPressed()
    {
    	//显示退出确认对话框
    	exitConfirm();
    }
    
    private void exitConfirm()
    {
		// Uses the static instance as the dialog context; that field is set in onCreate.
		new AlertDialog.Builder(instance)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setTitle(R.string.ti_shi)
			.setMessage(getString(R.string.que_ding_tui_chu_cheng_xu))
			.setNegativeButton(R.string.qu_xiao, null)
			.setPositiveButton(R.string.que_ding, new DialogInterface.OnClickListener() 
	        {
		        public void onClick(DialogInterface dialog, int whichButton) 
		        {

					// The services are stopped only under the same flag that started them.
					if(Configs.ISservice){
				    	//关闭服务
						stopService(uHomeService);
			            stopService(new Intent(ME, UpdateVersion.class));
					}
					//关闭主界面
					finish();
		        	//标志该页面未打开
		        	Configs.ISActivity = false;
		        }
	        }).show();

    }

	private PromptDialog mPromptDialog;
	public void showPrompt(int resId){
		mPromptDialog.showPrompt(resId);
	}
	public void showPrompt(String str){
		mPromptDialog.showPrompt(str);
	}
	public void hidePromptDialog(){
		if(mPromptDialog!=null)
		{
			mPromptDialog.hide();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Selects the first tab only while ISAutoLogin is false and then sets the flag, so this
		// happens once.
		if(!Configs.ISAutoLogin)
		{
			mTabHost.setCurrentTab(0);
			Configs.ISAutoLogin = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		hidePromptDialog();
	}
	
	
}
