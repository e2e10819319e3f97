/*
 * Polls the server every three minutes for new and cancelled orders and for today's activities,
 * and turns the results into notifications and a pop-up window. onCreate schedules a repeating
 * Runnable on a Handler; each run calls updateMovementCall and loadNewOrderInfo, which send SOAP
 * requests through WSHelper carrying the current sign and provider ID, taken from
 * Configs.providerInfo or, when that is null, from the cfg preferences. Order results reach
 * mhandler as SHOW_COUNT or SHOW_CANCEL_COUNT, which counts the entries, raises a notification
 * and, when Configs.ISActivity is set, also opens WindowDialog. Configs.ISservice is false while
 * the service is alive and true after onDestroy.
 */
package com.brirolor.uhome.merchant.service;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.brirolor.uhome.merchant.R;
import com.brirolor.uhome.merchant.config.Configs;
import com.brirolor.uhome.merchant.entity.MovementCall;
import com.brirolor.uhome.merchant.ui.OrderList;
import com.brirolor.uhome.merchant.ui.WindowDialog;
import com.brirolor.ws.WSHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

//定时查询新订单、取消订单和活动
public class UpdateService extends Service {
	private Handler timeHandler;
	private Runnable runnable;
	private Dialog alertDialog;
	public final int SHOW_COUNT = 0;
	public final int SHOW_CANCEL_COUNT = 1;
	private UpdateService ME = this;
	private SharedPreferences sp;
	private boolean issound;
	private mHandler mhandler;
	/**
	 * Poll interval in milliseconds: 1000 * 60 * 3 = 180000, three minutes; the first poll also
	 * waits this long after onCreate.
	 */
	private int runServiceTimes = 1000 * 60 * 3;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Configs.ISservice = false;
		sp = this.getSharedPreferences("config", Context.MODE_PRIVATE);
		// issound is loaded here from the isfirst key, but showCount and showCancelCount overwrite
		// it from the issound key before using it.
		issound = sp.getBoolean("isfirst", true);
		if (timeHandler == null) {
			timeHandler = new Handler();
			runnable = new Runnable() {
				public void run() {
					updateMovementCall();
					loadNewOrderInfo();
					// Re-posting itself after each run keeps the three-minute cadence going until
					// onDestroy removes the callback.
					timeHandler.postDelayed(this, runServiceTimes);
				}
			};
			timeHandler.postDelayed(runnable, runServiceTimes);
		}
		if (mhandler == null) {
			mhandler = new mHandler();
		}
	}

	@Override
	public void onDestroy() {
		if (timeHandler != null) {
			// Removing the callback ends the chain; otherwise the Runnable would keep re-posting
			// itself after the service is destroyed.
			timeHandler.removeCallbacks(runnable);
			timeHandler = null;
		}
		if (mhandler != null) {
			mhandler = null;
		}
		Configs.ISservice = true;
	}

	/**
	 * onStart does nothing, so start intents carry no data for this service; all work is driven by
	 * the timer set up in onCreate.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
	}

	private void loadNewOrderInfo() {
		Map<String, Object> params = new HashMap<String, Object>();
		String curSign;
		String ProviderID;
		// Credentials come from the cfg preferences file, not the config file held in the sp
		// field.
		SharedPreferences sp = getSharedPreferences("cfg", Context.MODE_PRIVATE);
		if (Configs.providerInfo == null) {
			curSign = sp.getString("Cur_Sign", null);
			ProviderID = sp.getString("ProviderID", null);
		} else {
			curSign = Configs.providerInfo.getCurSign();
			ProviderID = Configs.providerInfo.getId();
		}
		params.put("Cur_Sign", curSign);// SessionUuid
		params.put("ProviderID", ProviderID);// ID
		WSHelper.WSParams ps = new WSHelper.WSParams("http://www.merchant-host.example/", "ProviderGetQueueNews",
				Configs.wsUrl, params);
		WSHelper.callWS(ps, new WSHelper.WSCallBack() {
			@Override
			public void callBack(Object obj) {
				try {
					if (obj != null) {
						SoapObject soapObj = (SoapObject) obj;
						// Boolean.parseBoolean treats any value other than a case-insensitive true
						// as failure, so nothing further is read.
						boolean isSuccess = Boolean.parseBoolean(soapObj.getPropertyAsString("isOk"));
						soapObj.getPropertyAsString("message");
						if (isSuccess) {
							soapObj = (SoapObject) soapObj.getProperty("tag");
							int count = soapObj.getPropertyCount();
							// Index 0 of tag feeds SHOW_COUNT and index 1 feeds SHOW_CANCEL_COUNT.
							String[] ss = new String[2];
							for (int i = 0; i < count; i++) {
								String value = soapObj.getPropertyAsString(i);
								ss[i] = value;
							}
							// The literal anyType{} is treated as an empty result and produces no
							// message.
							if (!ss[0].equals("anyType{}")) {
								mhandler.obtainMessage(SHOW_COUNT, ss[0]).sendToTarget();
								// flushMyOrderNum runs once for each non-empty part, so up to
								// twice per poll.
								Configs.flushMyOrderNum();
							}
							if (!ss[1].equals("anyType{}")) {
								mhandler.obtainMessage(SHOW_CANCEL_COUNT, ss[1]).sendToTarget();
								Configs.flushMyOrderNum();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void updateMovementCall() {
		// 解析返回结果，更新首页条目
		Map<String, Object> params = new HashMap<String, Object>();
		String curSign;
		String ProviderID;
		SharedPreferences sp = getSharedPreferences("cfg", Context.MODE_PRIVATE);
		if (Configs.providerInfo == null) {
			curSign = sp.getString("Cur_Sign", null);
			ProviderID = sp.getString("ProviderID", null);
		} else {
			curSign = Configs.providerInfo.getCurSign();
			ProviderID = Configs.providerInfo.getId();
		}
		params.put("Cur_Sign", curSign);// SessionUuid
		params.put("ProviderID", ProviderID);// ID
		WSHelper.WSParams ps = new WSHelper.WSParams("http://www.merchant-host.example/", "ProviderGetMovementCall",
				Configs.wsUrl, params);
		WSHelper.callWS(ps, new WSHelper.WSCallBack() {
			@Override
			public void callBack(Object obj) {
				try {
					if (obj != null) {
						SoapObject soapObj = (SoapObject) obj;
						boolean isSuccess = Boolean.parseBoolean(soapObj.getPropertyAsString("isOk"));
						if (isSuccess) {
							SoapObject childSoapObj = (SoapObject) soapObj.getProperty("tag");
							int count = childSoapObj.getPropertyCount();
							// calls stays null when tag has no children, so the day count below
							// simply ends at zero.
							List<MovementCall> calls = null;
							if (count > 0) {
								calls = new ArrayList<MovementCall>();
								for (int i = 0; i < count; i++) {
									MovementCall t = new MovementCall((SoapObject) childSoapObj.getProperty(i));
									calls.add(t);
								}
							}
							// The count is reset on each successful response, so it reflects only
							// the latest poll.
							Configs.ActivityCount = 0;
							// Both dates pass through the same pattern, so equal strings mean the
							// same calendar day in the device time zone; a createTime of today
							// 08:00 and a current time of today 20:00 format identically and are
							// counted.
							SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日    ");
							Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
							String today = formatter.format(curDate);
							if (calls != null) {
								for (MovementCall t : calls) {
									if (today.equals(formatter.format(t.getCreateTime()))) {
										Configs.ActivityCount++;
									}
								}
							}
							// Called even when the count is zero, so the home screen is refreshed
							// after every successful poll.
							Configs.flushMyMainActivity();

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Overriding dispatchMessage routes every message straight into this switch, bypassing
	 * handleMessage and any Runnable posted to the handler.
	 */
	public class mHandler extends Handler {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case SHOW_COUNT:
				if (msg.obj != null) {
					String ss = String.valueOf(msg.obj);
					String noftext = "";
					// The count is the number of parts minus one: "12;34;56" splits into 3 parts,
					// giving "2"; a value without ';' gives 0, so noftext stays empty and the text
					// starts with the resource string.
					if (ss.split(";").length - 1 > 0)
						noftext = String.valueOf(ss.split(";").length - 1);
					// The window is started from a service context, which requires
					// FLAG_ACTIVITY_NEW_TASK; the notification is shown in both branches.
					if (Configs.ISActivity) {

						Intent it = new Intent(ME, WindowDialog.class);
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						it.putExtra("msg", noftext);
						// isnew is true here and false in the cancelled branch, letting
						// WindowDialog tell the two cases apart.
						it.putExtra("isnew", true);
						startActivity(it);
						showCount(noftext + getResources().getString(R.string.zhang_xin_ding_dan));
					} else
						showCount(noftext + getResources().getString(R.string.zhang_xin_ding_dan));
				}
				break;
			case SHOW_CANCEL_COUNT:
				if (msg.obj != null) {
					String ss = String.valueOf(msg.obj);
					String noftext = "";
					if (ss.split(";").length - 1 > 0)
						noftext = String.valueOf(ss.split(";").length - 1);
					if (Configs.ISActivity) {
						Intent it = new Intent(ME, WindowDialog.class);
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						it.putExtra("msg", noftext);
						it.putExtra("isnew", false);
						startActivity(it);
						showCancelCount(noftext + getResources().getString(R.string.zhang_qu_xiao_ding_dan));
					} else {
						showCancelCount(noftext + getResources().getString(R.string.zhang_qu_xiao_ding_dan));
					}
				}
				break;
			}
		}
	}

	private void showCount(String msg) {
		// The sound setting is read again for each notification, so changing it applies at the
		// next poll without restarting the service.
		issound = sp.getBoolean("issound", true);// 是否开启声音效果
		NotificationManager nm = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		int icon = R.drawable.ic_launcher;
		Notification n = new Notification(icon, getResources().getString(R.string.xin_ding_dan),
				System.currentTimeMillis());
		n.flags = Notification.FLAG_AUTO_CANCEL;
		n.ledARGB = Color.GREEN;// 前灯颜色
		n.ledOnMS = 100;// 灯亮时间
		n.ledOffMS = 1000;// 灯灭时间
		if (issound)
			n.sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.ding);
		n.flags |= Notification.FLAG_SHOW_LIGHTS;
		// orderType is set to 1 here and 4 in showCancelCount when the notification is posted, not
		// when it is tapped; as a shared static, the most recent notification's value is what
		// OrderList sees.
		Configs.orderType = 1;
		Intent i = new Intent(this, OrderList.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Id 132 here and 135 for cancellations let both notifications coexist, while a later poll
		// replaces the earlier notification with the same id instead of stacking another.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 132, i, PendingIntent.FLAG_UPDATE_CURRENT);
		n.contentIntent = contentIntent;
		n.setLatestEventInfo(this, getResources().getString(R.string.app_name), msg, contentIntent);
		nm.notify(132, n);
	}

	private void showCancelCount(String msg) {
		issound = sp.getBoolean("issound", true);// 是否开启声音效果
		NotificationManager nm = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		int icon = R.drawable.ic_launcher;
		Notification n = new Notification(icon, getResources().getString(R.string.qu_xiao_ding_dang),
				System.currentTimeMillis());
		n.flags = Notification.FLAG_AUTO_CANCEL;
		n.ledARGB = Color.GREEN;// 前灯颜色
		n.ledOnMS = 100;// 灯亮时间
		n.ledOffMS = 1000;// 灯灭时间
		if (issound)
			n.sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.ding);
		n.flags |= Notification.FLAG_SHOW_LIGHTS;
		Configs.orderType = 4;
		Intent i = new Intent(this, OrderList.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 135, i, PendingIntent.FLAG_UPDATE_CURRENT);
		n.contentIntent = contentIntent;
		n.setLatestEventInfo(this, getResources().getString(R.string.app_name), msg, contentIntent);
		nm.notify(135, n);
	}
}
