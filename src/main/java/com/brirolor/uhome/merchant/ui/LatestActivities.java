/*
 * Shows the provider's MovementCall items in a list and counts how many were created today. Each
 * resume posts MSG_UPDATE_MOVEMENTCALL to mHandler, which calls the ProviderGetMovementCall web
 * service. The reply is turned into MovementCall items, sorted and stored in mMovementCall.
 * MSG_CL_LOAD_FIRST_LIST then recounts today's items into Configs.ActivityCount, refreshes the
 * adapter and asks Configs to refresh the main activity. Tapping a row opens ActivityDetail with
 * that item.
 */
package com.brirolor.uhome.merchant.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brirolor.uhome.merchant.R;
import com.brirolor.uhome.merchant.config.Configs;
import com.brirolor.uhome.merchant.entity.MovementCall;
import com.brirolor.util.TitleUtil;
import com.brirolor.ws.WSHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class LatestActivities extends Activity implements AdapterView.OnItemClickListener {

	protected final int MSG_UPDATE_MOVEMENTCALL = 0;

	private ActivityListAdapter adapter;

	private ListView listView;

	private List<MovementCall> mMovementCall;

	private LatestActivities ME = this;

	private AdapterCache cache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.latest_activities);
		initTitle();
		loadView();
	}

	/**
	 * 加载控件
	 */
	private void loadView() {

		adapter = new ActivityListAdapter();
		// Hands this screen's handler to Configs; mHandler is a field initializer, so it already
		// exists here.
		Configs.setMyActivity(mHandler);
		listView = (ListView) findViewById(android.R.id.list);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
		listView.setCacheColorHint(0);
		listView.setDivider(getResources().getDrawable(R.color.transparent));
		listView.setDividerHeight(1);
		listView.setSelector(R.color.transparent);
	}

	/**
	 * 初始化标题
	 */
	private void initTitle() {
		TitleUtil.getTitle_tv_center(ME, R.string.zui_xin_huo_dong);
	}

	public void updateMovementCall() {
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("Cur_Sign", Configs.providerInfo.getCurSign());
		params.put("ProviderID", Configs.providerInfo.getId());

		final WSHelper.WSParams ps = new WSHelper.WSParams("http://ws.merchant.example/",
				"ProviderGetMovementCall", Configs.wsUrl, params);

		// Uses callWS with no network check; a false isOk or an exception leaves the list as it
		// was, and exceptions are only printed.
		WSHelper.callWS(ps, new WSHelper.WSCallBack() {

			@Override
			public void callBack(Object obj) {
				try {
					if (obj != null) {

						SoapObject soapObj = (SoapObject) obj;
						boolean isSuccess = Boolean
								.parseBoolean(soapObj
										.getPropertyAsString("isOk"));
						String msg = soapObj
								.getPropertyAsString("message");
						if (isSuccess) {
							SoapObject soapList = (SoapObject) soapObj
									.getProperty("tag");
							int listCount = soapList.getPropertyCount();
							List<MovementCall> os = new ArrayList<MovementCall>();
							if (listCount > 0) {
								for (int i = 0; i < listCount; i++) {
									MovementCall m = new MovementCall(
											(SoapObject) soapList.getProperty(i));
									os.add(m);
								}
							}
							// The new list replaces the old one rather than being merged; an empty
							// tag yields an empty list and zero rows.
							mMovementCall = os;
							// The order comes from MovementCall's own compareTo.
							Collections.sort(mMovementCall);// 排序
							mHandler.obtainMessage(MSG_CL_LOAD_FIRST_LIST,
									mMovementCall).sendToTarget();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public final int MSG_CL_LOAD_FIRST_LIST = 1;
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_MOVEMENTCALL:
				updateMovementCall();
				break;
			case MSG_CL_LOAD_FIRST_LIST:
				if (msg.obj != null) {
					List<MovementCall> m = (List<MovementCall>) msg.obj;
					// Recounted from zero on each load. Both sides are formatted with the same day
					// pattern, so equality means the same calendar day in the default time zone;
					// e.g. items from 09:00 and 18:30 today plus one from yesterday give 2.
					Configs.ActivityCount = 0;
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy年MM月dd日    ");
					Date curDate = new Date(System.currentTimeMillis());
					String str = formatter.format(curDate);
					for (MovementCall t : m) {
						if (str.equals(formatter.format(t.getCreateTime()))) {
							Configs.ActivityCount += 1;
						}
					}
					adapter.notifyDataSetChanged();
					Configs.flushMyMainActivity(); 
				}
				break;
			}
		}
	};

	public class ActivityListAdapter extends BaseAdapter {

		/**
		 * Formatter for the row date, used only from getView.
		 */
		private final SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd");

		@Override
		public int getCount() {

			return mMovementCall == null ? 0 : mMovementCall.size();
		}

		@Override
		public MovementCall getItem(int position) {
			MovementCall o = null;
			// An empty list or out-of-range position returns null, and getView then leaves the
			// recycled row's old text.
			if (mMovementCall != null && !mMovementCall.isEmpty()
					&& position < mMovementCall.size()) {
				o = mMovementCall.get(position);
			}
			return o;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses rows: a new row gets its two text views cached in its tag, and a recycled row
		 * reads them back.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			cache = null;
			LayoutInflater factory = LatestActivities.this.getLayoutInflater();
			if (convertView == null) {
				convertView = factory.inflate(R.layout.lst_activity_item, null);
				cache = new AdapterCache();
				cache.activityTitle = ((TextView) convertView
						.findViewById(R.id.activityTitle));
				cache.activityCreatetime = ((TextView) convertView
						.findViewById(R.id.activityCreatetime));
				convertView.setTag(cache);
			} else {
				cache = (AdapterCache) convertView.getTag();
			}

			MovementCall m = getItem(position);
			if (m != null) {
				cache.activityTitle.setText(m.getCaption());
				cache.activityCreatetime.setText(dateFormat.format(m
						.getCreateTime()));
			}
			return convertView;
		}
	}

	private static class AdapterCache {

		public TextView activityTitle;
		public TextView activityCreatetime;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			// Returning false without calling super on back release skips Activity's back
			// handling, which acts on key up, so back does not close this screen; other keys pass
			// through.
			return false;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every return to the screen, not only the first.
		mHandler.obtainMessage(MSG_UPDATE_MOVEMENTCALL).sendToTarget();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent i = new Intent(ME, ActivityDetail.class);
		// The position indexes mMovementCall directly, matching the adapter's getItem order.
		i.putExtra("MovementCall", mMovementCall.get(position));
		startActivity(i);

	}

}
