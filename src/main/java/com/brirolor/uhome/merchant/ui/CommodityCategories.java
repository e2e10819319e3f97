/*
 * Lets the user pick a merchandise category. onCreate requests the list from the
 * ProviderGetMerchandiseType service, then builds the ListView. The callback builds a new list
 * with a synthetic "all categories" entry first, followed by one entry per child of the "tag"
 * property. It then posts MSG_UPDATE so the adapter redraws. A tap stores the choice in the static
 * Configs fields positionClick, type and typeName, then finishes with RESULT_OK. Failures and
 * server messages are shown as toasts through UpdateHandler.
 */
package com.brirolor.uhome.merchant.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brirolor.uhome.merchant.R;
import com.brirolor.uhome.merchant.config.Configs;
import com.brirolor.uhome.merchant.entity.CommodityCategoriesType;
import com.brirolor.util.PromptTool;
import com.brirolor.ws.WSHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 商品分类选择
 */
public class CommodityCategories extends Activity{
	// ======================================================================
	// Fields
	private UpdateHandler mHandler;
	private ListView listView;
	/**
	 * Stays null until a successful response; the adapter treats null as zero rows.
	 */
	private List<CommodityCategoriesType> mTypeList;
	private TypeListAdapter adapter;

	/**
	 * Holds only the holder for the row being built in getView and is reset on each call.
	 */
	private AdapterCache cache;
	private CommodityCategories ME = this;
	/**
	 * Codes for UpdateHandler: list refreshed, request failed, and server-supplied message in obj.
	 */
	private final int MSG_UPDATE = 0; 
	private final int MSG_UPDATE_FAIL = 1;
	private final int MSG_Show_Prompt = 2;
	private ImageButton btnCancel;

	// ======================================================================
	// Methods

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.lst_commodity_categories);
		mHandler = new UpdateHandler();
		// The request goes out before the adapter exists; messages posted to mHandler are handled
		// only after onCreate returns, by which time loadView has set adapter.
		loadCommodityCategories();
		loadView();
	}

	private void loadView() {
		adapter = new TypeListAdapter();
		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);
		btnCancel = (ImageButton)findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 0 is the synthetic entry, whose autoId is the same display string as its
				// name, so tapping it stores that string as Configs.type.
				Configs.positionClick=position;
				Configs.type = mTypeList.get(position).getAutoId();
				Configs.typeName = mTypeList.get(position).getName();
				adapter.notifyDataSetChanged();
				// No result data is attached; the caller reads the choice from Configs.
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	/**
	 * 加载商品分类
	 */
	private void loadCommodityCategories(){
		Map<String,Object> params=new HashMap<String,Object>();
		params.put("Cur_Sign", Configs.providerInfo.getCurSign());
		params.put("ProviderID", Configs.providerInfo.getId());
		WSHelper.WSParams ps=new WSHelper.WSParams("http://www.ulife.com.cn/", "ProviderGetMerchandiseType",Configs.wsUrl,params);
		WSHelper.callWS(ps,new WSHelper.WSCallBack() {
			@Override
			public void callBack(Object obj) {
				if(obj!=null){
					try{
						SoapObject soapObj=(SoapObject)obj;
						boolean isSuccess=Boolean.parseBoolean(soapObj.getPropertyAsString("isOk"));
						String msg=soapObj.getPropertyAsString("message");
						if(isSuccess){
							// Built in a local list so a parse failure part-way leaves mTypeList
							// unchanged.
							List<CommodityCategoriesType> types=new ArrayList<CommodityCategoriesType>();
							CommodityCategoriesType typeAll=new CommodityCategoriesType();
							typeAll.setName(getResources().getString(R.string.suo_you_fen_lei));
							typeAll.setAutoId(getResources().getString(R.string.suo_you_fen_lei));
							types.add(typeAll);
							// If "tag" is missing or is not a SoapObject, the exception path sends
							// MSG_UPDATE_FAIL.
							SoapObject tagObj=(SoapObject)soapObj.getProperty("tag");
							// Each child of "tag" becomes one entry; for example, three children
							// give four rows including the "all categories" row.
							int count = tagObj.getPropertyCount();
							for (int i = 0; i < count; i++){
								SoapObject o=(SoapObject)tagObj.getProperty(i);
								CommodityCategoriesType type = new CommodityCategoriesType(o);
								types.add(type);
							}
							mTypeList = types;
							
							mHandler.obtainMessage(MSG_UPDATE).sendToTarget();
						}else{
							// When isOk is not "true", the server's own message is shown.
							Message message=new Message();
							message.what=MSG_Show_Prompt;
							message.obj=msg;
							mHandler.sendMessage(message);
						}
					}catch(Exception e){
						e.printStackTrace();
						// Reached on a null response or any parse error; shows the
						// lian_jie_shi_bai prompt.
						mHandler.sendEmptyMessage(MSG_UPDATE_FAIL);
					}
				}else{
					mHandler.sendEmptyMessage(MSG_UPDATE_FAIL);
				}
			}
		});
	}

	// ======================================================================
	// Private classes
	private static class AdapterCache {
		/**
		 * View holder stored in each row's tag so recycled rows skip findViewById.
		 */
		public TextView categoriesName;
		public RadioButton categoriesRb;
	}

	// ======================================================================
	// Inner classes
	public class TypeListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mTypeList == null ? 0 : mTypeList.size();
		}

		@Override
		public CommodityCategoriesType getItem(int position) {
			CommodityCategoriesType type = null;
			// Returns null instead of throwing for an empty list or a position past the end.
			if(mTypeList!=null&&!mTypeList.isEmpty()&& position < mTypeList.size()){
				type = mTypeList.get(position);
			}
			return type;
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			cache = null;
			LayoutInflater factory = getLayoutInflater();
			// Inflates and tags a new row only when there is no recycled view; otherwise it reuses
			// the holder kept in the tag.
			if (convertView == null) {
				convertView = factory.inflate(R.layout.lst_commodity_categories_item, null);
				cache = new AdapterCache();
				cache.categoriesName = (TextView) convertView.findViewById(R.id.categoriesName);
				cache.categoriesRb = (RadioButton) convertView.findViewById(R.id.categoriesRb);
				convertView.setTag(cache);
			} else {
				cache = (AdapterCache) convertView.getTag();
			}
			cache.categoriesName.setText(mTypeList.get(position).getName());
			// Compared with the static Configs.positionClick, so the row chosen last time shows as
			// checked the next time this screen opens.
			if(position== Configs.positionClick)
				cache.categoriesRb.setChecked(true);
			else
				cache.categoriesRb.setChecked(false);
			return convertView;
		}

	}
	/**
	 * 更新数据的消息通知出来类
	 * 
	 *
	 */
	public class UpdateHandler extends Handler{
		/**
		 * 具体通知的消息分发 
		 */
		@Override
		public void dispatchMessage(android.os.Message msg) {
			// Handled entirely in dispatchMessage without calling super, so handleMessage and
			// message callbacks never run.
			switch (msg.what) {
			case MSG_UPDATE:
				adapter.notifyDataSetChanged();
				break;
			case MSG_UPDATE_FAIL:
				// The failure prompt is passed as a string resource id rather than text.
				PromptTool.showToast(ME, R.string.lian_jie_shi_bai);
				break;
			case MSG_Show_Prompt:
				String str=(String)msg.obj;
				PromptTool.showToast(ME, str);
				break;
			default:
				break;
			}
		}
		
		
	}
	
	
}
