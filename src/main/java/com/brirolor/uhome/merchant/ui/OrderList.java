/*
 * Shows one page-by-page list of a merchant's orders. The list kind comes from Configs.orderType
 * (1 new, 2 delivering, 3 finished, 4 unfinished) and is read again on every resume. loadOrder
 * sends that kind as a list of state codes to the ProviderGetShopListAppSP web service and turns
 * the reply into OrderInfo objects in mOrders. It then tells OrderListHandler whether a first
 * load, a refresh or a load-more happened, and OrderListAdapter reads mOrders directly to draw
 * rows. Pull-down refresh, load-more and a detail screen that returns result 200 all lead back
 * into loadOrder, and currentIndex tracks the next page to ask for.
 */
package com.brirolor.uhome.merchant.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brirolor.uhome.merchant.R;
import com.brirolor.uhome.merchant.config.Configs;
import com.brirolor.uhome.merchant.entity.OrderInfo;
import com.brirolor.uhome.merchant.entity.ProviderInfo;
import com.brirolor.uhome.merchant.handler.OrderListHandler;
import com.brirolor.widget.PullDownView;
import com.brirolor.ws.WSHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 包含 - 【已完成的订单列表】，【未完成的订单列表】，【新订单列表】，【送货中的订单列表】
 */
public class OrderList extends Activity implements PullDownView.OnPullDownListener,
		AdapterView.OnItemClickListener {

	private final OrderList ME = this;
	private final String TAG = "OrderList";
	private ProviderInfo mProviderInfo;
	private PullDownView mPullDownView;
	private ListView mListView;
	private OrderListAdapter mAdapter;

	/**
	 * Shared by loadOrder's callback and the adapter; it is null before the first reply and after
	 * a first load or refresh that returns no orders, and then the adapter reports zero rows.
	 */
	private List<OrderInfo> mOrders;
	private Handler mHandler;
	private TextView txtEmpty;
	/**
	 * Page number sent as the index parameter: 0 before anything is loaded, set to 1 after a first
	 * load or refresh returns rows, then raised by one for each non-empty load-more, so pages are
	 * asked for as 0, 1, 2 in turn.
	 */
	private int currentIndex;

	// 订单状态图标，下标为 状态值 + 1
	private int order_states[] = { R.drawable.order_states0,
			R.drawable.order_states1, R.drawable.order_states2,
			R.drawable.order_states3, R.drawable.order_states4,
			R.drawable.order_states5, R.drawable.order_states6,
			R.drawable.order_states7, R.drawable.order_states8,
			R.drawable.order_states9 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lst_order);
		mProviderInfo = Configs.providerInfo;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reset here because onResume rebuilds the adapter and handler and reloads from the first
		// page each time the screen comes back.
		currentIndex = 0;
		TextView txtOrderListTitle = (TextView) findViewById(R.id.txtOrderListTitle);
		// Configs.orderType is set by the screen that opened this one; any value other than 1 to 4
		// leaves the layout's own title text.
		switch (Configs.orderType) {
		case 1:
			txtOrderListTitle.setText(R.string.xin_ding_dan);
			break;
		case 2:
			txtOrderListTitle.setText(R.string.song_huo_zhong_ding_dan);
			break;
		case 3:
			txtOrderListTitle.setText(R.string.yi_wan_cheng_ding_dan);
			break;
		case 4:
			txtOrderListTitle.setText(R.string.wei_wan_cheng_ding_dan);
			break;
		default:
			break;
		}
		txtEmpty = (TextView) findViewById(android.R.id.empty);

		mPullDownView = (PullDownView) findViewById(R.id.pull_down_view);
		mListView = mPullDownView.getListView();

		mAdapter = new OrderListAdapter();

		// The handler is given the adapter and pull-down view, and each reply's results are
		// applied through OrderListHandler messages.
		mHandler = new OrderListHandler(ME, mAdapter, mPullDownView);

		mPullDownView.setOnPullDownListener(this);

		mListView.setOnItemClickListener(this);
		mListView.setAdapter(mAdapter);

		int mListItemCount = 3;
		mPullDownView.enableAutoFetchMore(true, mListItemCount);

		loadOrder(0);
	}

	/**
	 * 读取订单数据
	 * 
	 * @param type
	 *            0 第一次加载 1刷新 2加载更多
	 */
	private void loadOrder(final int type) {
		Map<String, Object> params = new HashMap<String, Object>();
		// Refresh starts again from page 0; a first load already has currentIndex 0 from onResume,
		// and load-more keeps the page reached so far.
		if (type == 1) {
			currentIndex = 0;
		}

		params.put("index", currentIndex);
		// Ten orders are asked for per page.
		params.put("count", 10);
		params.put("Cur_Sign", mProviderInfo.getCurSign());
		params.put("ProviderID", mProviderInfo.getId());

		// Each list kind maps to a fixed comma-separated set of order state codes; an orderType
		// outside 1 to 4 sends an empty string.
		String SearchTypeLs = "";
		switch (Configs.orderType) {
		case 1:
			// 新订单-0,100
			SearchTypeLs = "0,100";
			break;
		case 2:
			// 送货中的订单-1,6,5,105,7,101,106,107
			SearchTypeLs = "1,6,5,105,7,101,106,107";
			break;
		case 3:
			// 已完成的订单-2,102
			SearchTypeLs = "2,102";
			break;
		case 4:
			// 未完成的订单 -1,109,3,4,8,103,104,108
			SearchTypeLs = "-1,109,3,4,8,103,104,108";
			break;
		default:
			break;
		}

		params.put("SearchTypeLs", SearchTypeLs);
		WSHelper.WSParams ps = new WSHelper.WSParams("http://www.merchant-ws.example/",
				"ProviderGetShopListAppSP", Configs.wsUrl, params);

		WSHelper.checkNetAndCallWS(ME, ps, new WSHelper.WSCallBack() {

			@Override
			public void callBack(Object obj) {
				if (obj != null) {
					SoapObject soapObj = (SoapObject) obj;
					// isOk arrives as text, so any value other than "true" (case ignored) counts
					// as failure and shows the server message.
					boolean isSuccess = Boolean.parseBoolean(soapObj
							.getPropertyAsString("isOk"));
					String msg = soapObj.getPropertyAsString("message");
					if (isSuccess) {
						SoapObject soapList = null;
						// A missing or non-object tag property is logged and leaves soapList null;
						// then the reply is dropped and no handler message is sent.
						try {
							soapList = (SoapObject) soapObj.getProperty("tag");
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (soapList != null) {
							int listCount = soapList.getPropertyCount();
							List<OrderInfo> os = null;
							// An empty page leaves currentIndex unchanged and os null, so a later
							// load-more asks for the same page again.
							if (listCount > 0) {
								if (type == 0 || type == 1) {
									currentIndex = 1;
								} else {
									currentIndex++;
								}
								os = new ArrayList<OrderInfo>();
								for (int i = 0; i < listCount; i++) {
									// An entry that cannot become an OrderInfo is logged and
									// skipped, so a page can hold fewer than listCount orders
									// while currentIndex still advances.
									try {
										OrderInfo o = new OrderInfo(
												(SoapObject) soapList
														.getProperty(i));
										os.add(o);
									} catch (Exception e) {
										Log.v(TAG, "无法创建OrderInfo对象!");
										e.printStackTrace();
									}
								}
							}

							// First load and refresh replace mOrders, with null when the page was
							// empty, and pass txtEmpty as the message obj.
							if (type == 0) {
								// 第一次加载
								mOrders = os;
								mHandler.obtainMessage(OrderListHandler.MSG_LOAD_FIRST_LIST,
										txtEmpty).sendToTarget();
							} else if (type == 1) {
								// 刷新
								mOrders = os;
								mHandler.obtainMessage(OrderListHandler.MSG_UPDATE_LIST,
										txtEmpty).sendToTarget();
							} else if (type == 2) {
								// 加载更多
								if (mOrders != null && os != null) {
									mOrders.addAll(os);
								}
								mHandler.sendEmptyMessage(OrderListHandler.MSG_LOAD_MORE_LIST);
							}
						}
					} else {
						// The server message goes in obj. With a null reply the text is instead a
						// string resource in arg1, and obj is null.
						mHandler.obtainMessage(
								OrderListHandler.MSG_TOAST,
								msg).sendToTarget();
					}
				} else {
					mHandler.obtainMessage(
							OrderListHandler.MSG_TOAST,
							R.string.jia_zai_shi_bai, -1).sendToTarget();
				}
			}
		});
	}

	// adapter缓存
	private static class AdapterCache {
		public TextView txtOrderNo;// 订单号NO
		public TextView txtItmAddr;// 地址
		public TextView txtItmSunMoney;// 客户名称
		public TextView txtItmOrderTime;// 订单时间
		/**
		 * 订单图标
		 */
		public ImageView imvOrderPic;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped row's OrderInfo goes to OrderListDetail as the orderInfo extra; on return
		// only the result code is checked, not request code 200.
		Intent intent = new Intent(ME, OrderListDetail.class);

		intent.putExtra("orderInfo", mAdapter.getItem(position));

		startActivityForResult(intent, 200);
	}

	@Override
	public void onRefresh() {
		loadOrder(1);
	}

	@Override
	public void onMore() {
		// 加载更多
		loadOrder(2);
	}

	/**
	 * The top back button starts Main and finishes this list instead of going back through the
	 * back stack.
	 */
	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
		case R.id.btnTopBack:
			i = new Intent(this, Main.class);
			startActivity(i);
			finish();
			break;

		default:
			break;
		}
	}

	// 订单列表适配器
	public class OrderListAdapter extends BaseAdapter {
		/**
		 * dateFormat for order
		 */
		private final SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd,HH:mm");

		@Override
		public int getCount() {
			// Reads mOrders live rather than from a copy, so a null list counts as zero rows.
			return mOrders == null ? 0 : mOrders.size();
		}

		@Override
		public OrderInfo getItem(int position) {
			OrderInfo o = null;
			// Returns null for a missing list or a position past the end instead of throwing;
			// getView then skips binding that row.
			if (mOrders != null && !mOrders.isEmpty()
					&& position < mOrders.size()) {
				o = mOrders.get(position);
			}
			return o;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater factory = getLayoutInflater();
			AdapterCache cache;
			// Rows are recycled: a new view is inflated and its child views are looked up once and
			// kept in an AdapterCache set as the view's tag, and each reuse reads them back from
			// the tag.
			if (convertView == null) {
				convertView = factory.inflate(R.layout.lst_order_itm, null);
				cache = new AdapterCache();
				cache.txtOrderNo = (TextView) convertView
						.findViewById(R.id.txtOrderNo);
				cache.txtItmAddr = (TextView) convertView
						.findViewById(R.id.txtItmAddr);
				cache.txtItmSunMoney = (TextView) convertView
						.findViewById(R.id.txtItmSunMoney);
				cache.txtItmOrderTime = (TextView) convertView
						.findViewById(R.id.txtItmOrderTime);
				cache.imvOrderPic = (ImageView) convertView
						.findViewById(R.id.order_imv);
				convertView.setTag(cache);
			} else {
				cache = (AdapterCache) convertView.getTag();
			}

			OrderInfo o = getItem(position);

			if (o != null) {
				cache.txtOrderNo.setText(o.getOrderId());
				cache.txtItmAddr.setText(o.getcAddr());
				cache.txtItmSunMoney.setText(o.getcName());
				// Codes of 100 and above share the icon of the code minus 100. State 102 gives
				// stateIndex 2 and order_states[3]; state 0 gives order_states[1]. State 109, paid
				// and cancelled, shares the icon of -1.
				int stateIndex = 0;
				// 109 must be tested before the >= 100 branch, which would give stateIndex 9 and
				// index 10, past the end of the ten icons; any code that leaves stateIndex outside
				// -1 to 8 would throw.
				if (o.getState() == 109)
					stateIndex = -1;
				else if (o.getState() >= 100)
					stateIndex = o.getState() - 100;
				else
					stateIndex = o.getState();
				cache.imvOrderPic.setImageResource(order_states[(stateIndex + 1)]);

				// For a provider type other than 0, state 1 is redrawn with order_states[6], the
				// icon that states 5 and 105 get, replacing the one just set.
				if (Configs.providerInfo.getProviderType() != 0 && o.getState() == 1)
					cache.imvOrderPic.setImageResource(order_states[6]);
				// The time is written only when present, formatted as year-month-day, a comma,
				// then 24-hour hour and minute.
				if (o.getDateTime() != null) {
					cache.txtItmOrderTime.setText(dateFormat.format(o
							.getDateTime()));
				}
			}
			return convertView;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.v(TAG, "刷新"+resultCode);
		// Only result code 200 from the detail screen leads to a refresh from page 0 here; other
		// results do not call loadOrder.
		if (resultCode==200) {
			loadOrder(1);
		}
	}

}
