/*
 * Reacts to list-loading results on the handler's thread. A first-page message counts how many
 * activities were created today, refreshes the adapter and asks the merchant home screen to redraw
 * that unread count. A toast message shows either a String from obj or the int in arg1, and every
 * other code is ignored.
 */
package com.brirolor.uhome.merchant.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.brirolor.uhome.merchant.config.Configs;
import com.brirolor.uhome.merchant.entity.MovementCall;
import com.brirolor.uhome.merchant.ui.LatestActivities;
import com.brirolor.util.PromptTool;
import com.brirolor.widget.PullDownView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ActivityListHandler extends Handler {
	
	public final int MSG_CL_UPDATE_LIST = 0;
	public final int MSG_CL_LOAD_FIRST_LIST = 1;
	public final int MSG_CL_LOAD_MORE_LIST = 2;
	public final int MSG_CL_TOAST = 3;

	private Context mContext;
	private LatestActivities.ActivityListAdapter mAdapter; 
	private PullDownView mPullDownView; 

	public ActivityListHandler(Context context, LatestActivities.ActivityListAdapter adapter){
		this.mContext = context;
		this.mAdapter = adapter;
	}
	
	/**
	 * super.dispatchMessage runs first, so a posted Runnable or an overridden handleMessage still
	 * executes before the switch on msg.what below.
	 */
	public void dispatchMessage(Message msg){
		super.dispatchMessage(msg);
		switch (msg.what) {
		case MSG_CL_LOAD_FIRST_LIST://重新获取第一页数据
			if(msg.obj!=null){
				List<MovementCall> m=(List<MovementCall>)msg.obj;
				   Configs.ActivityCount=0;
				   //创建 SimpleDateFormat 对象，指定格式
			       SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日    ");   
			       Date curDate = new Date(System.currentTimeMillis());//获取当前日期
			       String str = formatter.format(curDate);   
			       for (MovementCall t:m) {
					  // Both dates go through the same pattern, so equal strings mean the same
					  // calendar day: an item created at 09:00 today is counted, while one from
					  // 23:59 yesterday is not.
					  if(str.equals(formatter.format(t.getCreateTime()))){
						   Configs.ActivityCount++;  
					  }
				   }
			       //更新列表数据
			       mAdapter.notifyDataSetChanged();
			       //通知商户首页刷新活动未读数目
			       Configs.flushMyMainActivity();
			}
			break;
		case MSG_CL_TOAST:
			if(msg.obj!=null)
				PromptTool.showToast(mContext, (String)msg.obj);
			else
				PromptTool.showToast(mContext, msg.arg1);
			break;
		default:
			break;
		}
	}
}
