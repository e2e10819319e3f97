/*
 * Order dashboard tab inside Main: it shows how many orders are new, in delivery, finished and
 * unfinished, and opens OrderList for one of those kinds after setting Configs.orderType. Counts
 * come from the ProviderGetShopListPageShow web service in loadOrderNumInfo, which runs on message
 * 333 from onCreate, on every onResume and when Main calls callback(). The parsed OrderType list
 * goes through mHandler, which updates the labels and stores the new-order total in
 * Configs.OrderCount. The title bar also toggles a sound flag kept in the config preferences, and
 * onResume loads the shop photo and the welcome text.
 */
package com.brirolor.uhome.merchant.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirolor.uhome.merchant.R;
import com.brirolor.uhome.merchant.config.Configs;
import com.brirolor.uhome.merchant.entity.OrderType;
import com.brirolor.uhome.merchant.entity.ProviderInfo;
import com.brirolor.uhome.merchant.enums.PageShowType;
import com.brirolor.util.ImageLoader;
import com.brirolor.util.TitleUtil;
import com.brirolor.ws.WSHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 订单管理
 * 
 */
public class OrderManager extends Activity implements Main.MainCallBack {

	private final String TAG = "OrderManager";

	private final OrderManager ME = this;

	/**
	 * The config preferences file, holding the issound flag; loadOrderNumInfo reads a different
	 * file, cfg.
	 */
	private SharedPreferences sp;

	private ImageButton titleLeft;

	/**
	 * In-memory copy of the sound flag, true when nothing was saved; the left title button flips
	 * it and writes it back at once.
	 */
	private boolean issound;

	/**
	 * The hosting Main activity, taken from getParent; web-service error text is shown through it,
	 * so this screen has to run inside Main.
	 */
	private Main mParent;

	private TextView txtNewOrderCount, txtDeliveryOrderCount,
			txtFinishOrderCount, txtUnfinishOrderCount;
	/**
	 * 店铺信息
	 */
	private ProviderInfo pi;

	/**
	 * Message codes for mHandler; because they are final with constant values they can be switch
	 * case labels. 333 is a third, unnamed code that starts loadOrderNumInfo.
	 */
	public final int MSG_SET_USER_PHOTO = 1;

	public final int MSG_UPDATE_ORDER_NUM = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mParent = (Main) getParent();
		setContentView(R.layout.order_form_manager);
		sp = getSharedPreferences("config", MODE_PRIVATE);
		issound = sp.getBoolean("issound", true);

		txtNewOrderCount = (TextView) findViewById(R.id.txtNewOrderCount);
		txtDeliveryOrderCount = (TextView) findViewById(R.id.txtDeliveryOrderCount);
		txtFinishOrderCount = (TextView) findViewById(R.id.txtFinishOrderCount);
		txtUnfinishOrderCount = (TextView) findViewById(R.id.txtUnfinishOrderCount);

		ItemTouchListener listener = new ItemTouchListener();

		View lloNewOrder = findViewById(R.id.lloNewOrder);
		View lloDelivery = findViewById(R.id.lloDelivery);
		View lloFinish = findViewById(R.id.lloFinish);
		View lloUnfinish = findViewById(R.id.lloUnfinish);

		lloNewOrder.setOnTouchListener(listener);
		lloDelivery.setOnTouchListener(listener);
		lloFinish.setOnTouchListener(listener);
		lloUnfinish.setOnTouchListener(listener);

		pi = Configs.providerInfo;

		initTitle();

		// mHandler already exists here because field initializers run before onCreate; Configs
		// receives it, then message 333 queues the first count load.
		Configs.setMyOrderNum(mHandler);
		mHandler.sendEmptyMessage(333);

	}

	/**
	 * 初始化标题栏
	 */
	private void initTitle() {
		TitleUtil.getTitle_tv_center(ME, R.string.ding_dan_guan_li);

		// The right title button switches Main's tab host to tab 2.
		ImageButton titleRight = TitleUtil.getIV_right(this);
		titleRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Main.mTabHost.setCurrentTab(2);
			}
		});

		titleLeft = TitleUtil.getIV_left(this);
		if (this.issound) {
			titleLeft.setBackgroundResource(R.drawable.btn_top_sound_on);
		} else {
			titleLeft.setBackgroundResource(R.drawable.btn_top_sound_off);
		}

		// Each tap flips the flag, commits it to preferences and swaps the button image to match.
		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (issound) {
					issound = false;
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("issound", false);
					editor.commit();
					titleLeft.setBackgroundResource(R.drawable.btn_top_sound_off);
				} else {
					issound = true;
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("issound", true);
					editor.commit();
					titleLeft.setBackgroundResource(R.drawable.btn_top_sound_on);
				}
			}
		});
	}

	/**
	 * 加载所有订单类型的数量集合
	 */
	private void loadOrderNumInfo() {
		Map<String, Object> params = new HashMap<String, Object>();
		SharedPreferences sp = getSharedPreferences("cfg", MODE_PRIVATE);
		String curSign;
		String ProviderID;
		// Credentials come from Configs.providerInfo when it has a sign; otherwise Cur_Sign and
		// ProviderID are read from the cfg file and are null if never saved there.
		if (Configs.providerInfo.getCurSign() == null) {
			curSign = sp.getString("Cur_Sign", null);
			ProviderID = sp.getString("ProviderID", null);
		} else {
			curSign = Configs.providerInfo.getCurSign();
			ProviderID = Configs.providerInfo.getId();
		}
		
		params.put("Cur_Sign", curSign);
		params.put("ProviderID", ProviderID);
		WSHelper.WSParams ps = new WSHelper.WSParams("http://www.merchant-ws.example/",
				"ProviderGetShopListPageShow", Configs.wsUrl, params);
		// Uses callWS directly, without the network check that OrderList goes through.
		WSHelper.callWS(ps, new WSHelper.WSCallBack() {

			@Override
			public void callBack(Object obj) {
				if (obj != null) {
					// Any failure while reading the reply, such as a missing tag or a property of
					// the wrong type, is caught and logged, and the labels keep their last values.
					try{
					SoapObject soapObj = (SoapObject) obj;
					boolean isSuccess = Boolean.parseBoolean(soapObj
							.getPropertyAsString("isOk"));
					String msg = soapObj.getPropertyAsString("message");
					if (isSuccess) {
						List<OrderType> orderNums = new ArrayList<OrderType>();
						SoapObject tagObj = (SoapObject) soapObj
								.getProperty("tag");
						int count = tagObj.getPropertyCount();
						for (int i = 0; i < count; i++) {
							SoapObject o = (SoapObject) tagObj
									.getProperty(i);
							OrderType orderType = new OrderType(o);
							orderNums.add(orderType);
						}
						mHandler.obtainMessage(MSG_UPDATE_ORDER_NUM,
								orderNums).sendToTarget();
					} else {
						// A false isOk passes the server message to Main for display.
						mParent.sendHandlerMsg(msg);
					}
					}catch (Exception e) {
						Log.v("OrderManager", "加载所有订单类型的数量失败!");
						e.printStackTrace();
					}
				} else {
					// A null reply shows a fixed load-failure string through Main instead.
					mParent
							.sendHandlerMsg(R.string.jia_zai_ding_dan_shu_liang_shi_bai);
				}
			}
		});
	}

	private class ItemTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Each item row must be a LinearLayout whose third child is an ImageView. The arrow
			// swaps to its pressed image on down and back on up, and returning false lets the
			// touch carry on, so the row's click handling still runs.
			LinearLayout llo = (LinearLayout) v;
			ImageView imgView = (ImageView) llo.getChildAt(2);
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				imgView.setBackgroundResource(R.drawable.ic_to_right_pre);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				imgView.setBackgroundResource(R.drawable.ic_to_right_nor);
			}
			return false;
		}
	}

	/**
	 * Created with the instance, before onCreate; dispatchMessage is overridden directly, so every
	 * message sent to this handler goes through the switch below.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void dispatchMessage(Message msg) {

			switch (msg.what) {
			case MSG_SET_USER_PHOTO:
				ImageView imgPhoto = (ImageView) findViewById(R.id.imgProviderPhoto);
				Bitmap bm = (Bitmap) msg.obj;
				imgPhoto.setImageBitmap(bm);
				break;
			case MSG_UPDATE_ORDER_NUM:
				if (msg.obj != null) {
					List<OrderType> nums = (List<OrderType>) msg.obj;
					// All four labels are cleared and hidden first, so a kind missing from the
					// reply shows no count rather than an old one.
					txtNewOrderCount.setText(null);
					txtNewOrderCount.setVisibility(View.INVISIBLE);
					txtDeliveryOrderCount.setText(null);
					txtDeliveryOrderCount.setVisibility(View.INVISIBLE);
					txtFinishOrderCount.setText(null);
					txtFinishOrderCount.setVisibility(View.INVISIBLE);
					txtUnfinishOrderCount.setText(null);
					txtUnfinishOrderCount.setVisibility(View.INVISIBLE);
					int orderCount = 0;
					for (OrderType t : nums) {
						int num = t.getCount();
						if (t.getType() == PageShowType.NewShopList) {
							// Counts above 99 are capped in the text: 150 shows as (99+), 7 as
							// (7).
							if (num > 99) {
								txtNewOrderCount
										.setText("(99+)");
							} else {
								txtNewOrderCount
										.setText("(" + num + ")");
							}
							txtNewOrderCount.setVisibility(View.VISIBLE);
							orderCount += num;
						} else if (t.getType() == PageShowType.InSendShopList) {
							if (num > 99) {
								txtDeliveryOrderCount.setText("(99+)");
							} else {
								txtDeliveryOrderCount.setText("(" + num + ")");
							}
							txtDeliveryOrderCount.setVisibility(View.VISIBLE);
						} else if (t.getType() == PageShowType.FinishShopList) {
							if (num > 99) {
								txtFinishOrderCount.setText("(99+)");
							} else {
								txtFinishOrderCount.setText("(" + num + ")");
							}
							txtFinishOrderCount.setVisibility(View.VISIBLE);
						} else if (t.getType() == PageShowType.UnFinishShopList) {
							if (num > 99) {
								txtUnfinishOrderCount.setText("(99+)");
							} else {
								txtUnfinishOrderCount.setText("(" + num + ")");
							}
							txtUnfinishOrderCount.setVisibility(View.VISIBLE);
						}
					}
					// Only new-order counts were added to orderCount, so Configs.OrderCount holds
					// the number of new orders; flushMyMainOrder is called only when
					// Configs.myMain is set.
					Configs.OrderCount = orderCount;
					if (Configs.myMain != null) {
						Configs.flushMyMainOrder();
					}
				}
				break;
			// Sent from onCreate, this runs the count load.
			case 333:
				loadOrderNumInfo();
			}
		};
	};

	/**
	 * Each row sets the shared Configs.orderType before starting OrderList, which reads it in
	 * onResume to choose its title and state codes; other ids do nothing.
	 */
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.lloNewOrder:
			intent = new Intent(ME, OrderList.class);
			Configs.orderType = 1;
			startActivity(intent);
			break;
		case R.id.lloDelivery:
			// 送货中
			intent = new Intent(ME, OrderList.class);
			Configs.orderType = 2;
			startActivity(intent);
			break;
		case R.id.lloFinish:
			// 已完成
			intent = new Intent(ME, OrderList.class);
			Configs.orderType = 3;
			startActivity(intent);
			break;
		case R.id.lloUnfinish:
			// 未完成
			intent = new Intent(ME, OrderList.class);
			Configs.orderType = 4;
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// 屏蔽返回键抬起事件
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			return false;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void callback() {
		// Lets Main ask for fresh counts.
		loadOrderNumInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("tag", "order manager");

		// Counts are reloaded every time this tab resumes, in addition to the load queued from
		// onCreate.
		loadOrderNumInfo(); // 加载订单个数
		// The photo arrives in a callback and goes to mHandler as MSG_SET_USER_PHOTO, which sets
		// it on imgProviderPhoto.
		ImageLoader.start(pi.getPicPath(), 10000,
				new ImageLoader.DownloadCallback() {
					@Override
					public void finish(Bitmap bm) {
						mHandler.obtainMessage(MSG_SET_USER_PHOTO, bm)
								.sendToTarget();
					}
				});
		
		TextView txtUserInfo = (TextView) findViewById(R.id.txtUserInfo);
		// Uses pi, the provider info taken once in onCreate, not a fresh read of
		// Configs.providerInfo.
		txtUserInfo.setText(pi.getShopName() + getString(R.string.huan_ying_hui_lai));
	}
}
