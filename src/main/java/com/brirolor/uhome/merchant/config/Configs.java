/*
 * Holds process-wide settings and counters as static fields that any code in the app can read and
 * write, plus three Handler slots used to tell screens to refresh. A screen registers its Handler
 * through a setter. Each flush method then posts one fixed empty message code to that Handler, and
 * does nothing while no Handler is set.
 */
package com.brirolor.uhome.merchant.config;

import android.os.Environment;
import android.os.Handler;

import com.brirolor.uhome.merchant.entity.CommodityInfo;
import com.brirolor.uhome.merchant.entity.ProviderInfo;

/**
 * 应用程序配置
 */
public class Configs {

	/** 新版本安装包下载地址 */
	public static String NEWAPK_DIR = "http://downloads.example/tc_Img/DevPluginFile/phoneApp/UHomeMerchant_v120.apk?t="
			+ System.currentTimeMillis();

	/** 订单类型 */
	public static int orderType;
	/** 是否有网络更新   服务 */
	public static boolean ISservice = true;
	/** 是否在系统设置界面完成自动登录配置 */
	public static boolean ISAutoLogin = true;
	public static String userName;
	/** 记住密码 */
	public static String pwd;

	/**
	 * Computed once, when the class is first loaded, from the external storage path at that moment
	 * plus a fixed folder name.
	 */
	public static final String CFG_DIR = Environment.getExternalStorageDirectory().getPath() + "/UHomeMerchant";
	/** 服务器版本文件 */
	public static final String JSON_DIR = "http://downloads.example/tc_Img/DevPluginFile/phoneApp/UHomeMerchant.json?t="
			+ System.currentTimeMillis();
	/** 收银授权web服务  */
	public static String wsUrl;
	/**  收银授权用户 类型 */
	public static String type;
	/**  收银授权用户 类型名称*/
	public static String typeName;
	/**  收银授权用户 域名 */
	public static String wsDomain;
	/** 系统设置项 */
	public static  boolean ISActivity = true;  
	/**版本编号 */
	public static int version;
	/** 轮询音量 */
	public static int  picvolume = 100;
	/**商圈商家商品数量**/
	public static ProviderInfo providerInfo;
	/**商圈商品详情**/
	public static CommodityInfo merchandise;
	
	/**tab页头部显示数量**/
	public static int ActivityCount = 0;
	public static int commodityPageCount = 0;
	public static int OrderCount = 0;
	
	/**
	 * Shared by flushMyMainActivity and flushMyMainOrder, so its receiver must tell codes 222 and
	 * 111 apart by the message's what field.
	 */
	public static Handler myMain;
	/**
	 * Replaces any earlier Handler; passing null makes the matching flush calls do nothing.
	 */
	public static void setMyMain(Handler myMain) { Configs.myMain = myMain; }
	
	public static Handler myOrderNum;
	public static void setMyOrderNum(Handler myOrderNum) { Configs.myOrderNum = myOrderNum; }
	
	public static Handler myActivity;
	public static void setMyActivity(Handler myActivity) { Configs.myActivity = myActivity; }
	
	
	//每页包括商品数量
	public static int pageIncludeSize = 10;
	//保存商圈点击的位置
	public static int positionClick;
	
	/**设置当前选中的列表  */
	public static int select_list_pos = 0;
	
	/**
	 * 刷新商户界面或关闭
	 */
	public static void flushMyMainActivity() {
		if (myMain != null) {
			// sendEmptyMessage only queues the message, so the receiver reacts later on its own
			// looper thread, not inside this call.
			myMain.sendEmptyMessage(222);
		}
	}
	
	/**
	 * 通知商户主界面订单界面有刷新事件发生
	 */
	public static void flushMyMainOrder() {
		if (myMain != null) {
			myMain.sendEmptyMessage(111);
		}
	}	
	/**
	 * 通知每个tab页头部的数字有刷新
	 */
	public static void flushMyOrderNum() {
		// With no Handler registered the refresh is dropped, not kept for later.
		if (myOrderNum != null) {
			myOrderNum.sendEmptyMessage(333);
		}
	}
	/**
	 * 通知商户商圈主界面商圈界面有刷新事件发生
	 */
	public static void flushMyActivity() {
		if (myActivity != null) {
			myActivity.sendEmptyMessage(444);
		}
	}
	/**
	 * 更新商品列表
	 */
	public static final int MSG_CL_UPDATE_LIST = 0;
	/**
	 * 第一次加载商品列表
	 */
	public static final int MSG_CL_LOAD_FIRST_LIST = 1;
	/**
	 * 加载更多商品
	 */
	public static final int MSG_CL_LOAD_MORE_LIST = 2;
	/**
	 * 商品列表的Toast消息
	 */
	public static final int MSG_CL_TOAST = 3;
}
