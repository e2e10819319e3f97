/*
 * Applies commodity list results to an adapter and a PullDownView on the handler's thread. Refresh
 * and first-load messages carry an Object[] whose slot 0 is the new list and slot 1 is an
 * empty-state View. Both replace the adapter's data, end the matching pull gesture and then show
 * either the list or the empty view, depending on the item count. Load-more appends a plain List,
 * and toasts show a String or arg1.
 */
package com.brirolor.uhome.merchant.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.brirolor.uhome.merchant.config.Configs;
import com.brirolor.uhome.merchant.entity.CommodityInfo;
import com.brirolor.uhome.merchant.ui.CommodityList;
import com.brirolor.util.PromptTool;
import com.brirolor.widget.PullDownView;

import java.util.List;

public class CommodityListHandler extends Handler {
	
	public final int MSG_CL_UPDATE_LIST = 0;
	public final int MSG_CL_LOAD_FIRST_LIST = 1;
	public final int MSG_CL_LOAD_MORE_LIST = 2;
	public final int MSG_CL_TOAST = 3;

	private Context mContext;
	private CommodityList.CommodityListAdapter mAdapter; 
	private PullDownView mPullDownView; 

	public CommodityListHandler(Context context, CommodityList.CommodityListAdapter adapter, PullDownView listView){
		this.mContext = context;
		this.mAdapter = adapter;
		this.mPullDownView = listView;
	}
	
	public void dispatchMessage(Message msg){
		super.dispatchMessage(msg);
		switch (msg.what) {
		// msg.obj must be an Object[] with at least two elements; any other payload throws
		// ClassCastException or ArrayIndexOutOfBoundsException here.
		case MSG_CL_UPDATE_LIST:
			Object[] objects = (Object[])msg.obj;
			
			mAdapter.putAllList((List)objects[0]); 
			mAdapter.notifyDataSetChanged(); 
			mPullDownView.notifyDidRefresh(); 
			if(mAdapter.getCount()==0){//平台中当前城市下的商品为空
				View view=(View)objects[1];
				view.setVisibility(View.VISIBLE);//显示emptyView
				mPullDownView.setVisibility(View.GONE);//隐藏listView
			}else{
				mPullDownView.setVisibility(View.VISIBLE);//显示listView
			}
			break;
		case MSG_CL_LOAD_FIRST_LIST:
			Object[] objs=(Object[])msg.obj;
			
			mAdapter.putAllList((List)objs[0]); 
			mAdapter.notifyDataSetChanged(); 
			mPullDownView.notifyDidLoad(); 
			
			// The check runs after putAllList and notifyDidLoad, so the loading indicator has
			// already finished before the list is hidden.
			if(mAdapter.getCount()==0 || objs[0]==null){//平台中当前城市下的商品为空
				View view=(View)objs[1];
				view.setVisibility(View.VISIBLE);//显示emptyView
				mPullDownView.setVisibility(View.GONE);//隐藏listView
			}else{
				mPullDownView.setVisibility(View.VISIBLE);//显示listView
			}
			break;
		case MSG_CL_LOAD_MORE_LIST:
			List<CommodityInfo> lst=(List<CommodityInfo>)msg.obj;
			// Only a non-empty page is appended, but the refresh and notifyDidMore still run, so
			// the load-more footer finishes even when nothing new arrived.
			if(lst!=null && lst.size()>0)
				mAdapter.addList(lst);
			mAdapter.notifyDataSetChanged();
			mPullDownView.notifyDidMore(); 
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
