/*
 * Serves two order screens from one Handler, depending on which constructor built it. The detail
 * form fills a LinearLayout with one row per commodity and starts an image download for each row;
 * the download callback posts MSG_SET_BM back here, so the bitmap is set on the handler's thread.
 * The list form redraws an adapter filled elsewhere, ends the PullDownView gesture and toggles an
 * empty-state View passed in msg.obj.
 */
package com.brirolor.uhome.merchant.handler;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirolor.uhome.merchant.R;
import com.brirolor.uhome.merchant.entity.Commodity;
import com.brirolor.uhome.merchant.ui.OrderList;
import com.brirolor.util.ImageLoader;
import com.brirolor.util.PromptTool;
import com.brirolor.widget.PullDownView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

public class OrderListHandler extends Handler {

	public static final int MSG_UPDATE_LIST = 1;
	public static final int MSG_LOAD_FIRST_LIST = 2;
	public static final int MSG_LOAD_MORE_LIST = 3;
	public static final int MSG_TOAST = 1280;
	public static final int MSG_ADD_ITM = 4;
	public static final int MSG_SET_BM = 5;
	public static final int MSG_CLEAR_CONTAINER = 6;

	/**
	 * Used for both the price and the count text: 3.5 shows as 3.50 and 12 shows as 12.00.
	 */
	private final NumberFormat numFormat = new DecimalFormat("0.00");

	private Context mContext;
	private LinearLayout lloCommodityContainer;
	private OrderList.OrderListAdapter mAdapter;
	private PullDownView mPullDownView;

	// 订单详情页面商品信息handler，不需要pullDownView
	public OrderListHandler(Context context, LinearLayout lloCommodityContainer) {
		// With this constructor, mAdapter and mPullDownView stay null, so only MSG_ADD_ITM,
		// MSG_SET_BM, MSG_CLEAR_CONTAINER and MSG_TOAST may be sent.
		mContext = context;
		this.lloCommodityContainer = lloCommodityContainer;
	}

	/**
	 * Leaves lloCommodityContainer null, so container messages must not reach a handler built this
	 * way.
	 */
	public OrderListHandler(Context context, OrderList.OrderListAdapter adapter,
			PullDownView listView) {
		this.mContext = context;
		this.mAdapter = adapter;
		this.mPullDownView = listView;
	}

	public void dispatchMessage(Message msg) {
		super.dispatchMessage(msg);
		switch (msg.what) {
		case MSG_ADD_ITM:
			List<Commodity> commos = (List<Commodity>) msg.obj;
			// Rows are appended after any that already exist, so sending MSG_CLEAR_CONTAINER first
			// keeps a reload from adding the same rows twice.
			for (Commodity c : commos) {
				lloCommodityContainer.addView(createCommodityItm(c));
			}
			break;
		case MSG_SET_BM:
			ImageView imgPic = (ImageView) msg.obj;
			// The ImageView arrives in obj and the bitmap arrives in the Bundle under "bm", which
			// is how the callback in createCommodityItm packs them.
			Bitmap bm = (Bitmap) msg.getData().get("bm");
			imgPic.setImageBitmap(bm);
			break;
		case MSG_CLEAR_CONTAINER:
			lloCommodityContainer.removeAllViews();
			break;
		case MSG_UPDATE_LIST:
			// This only redraws and ends the refresh gesture. In both branches, msg.obj must be
			// the empty-state View.
			mAdapter.notifyDataSetChanged();
			mPullDownView.notifyDidRefresh();

			if (mAdapter.getCount() == 0) {// 平台中当前商户订单列表为空
				View view = (View) msg.obj;
				view.setVisibility(View.VISIBLE);// 显示emptyView
				mPullDownView.setVisibility(View.GONE);// 隐藏listView
			} else {
				View view = (View) msg.obj;
				view.setVisibility(View.GONE);
				mPullDownView.setVisibility(View.VISIBLE);// 显示listView
			}
			break;
		case MSG_LOAD_FIRST_LIST:
			mAdapter.notifyDataSetChanged();
			mPullDownView.notifyDidLoad();

			if (mAdapter.getCount() == 0) {// 平台中该商户的订单列表为空
				View view = (View) msg.obj;
				view.setVisibility(View.VISIBLE);// 显示emptyView
				mPullDownView.setVisibility(View.GONE);// 隐藏listView
			} else {
				View view = (View) msg.obj;
				view.setVisibility(View.GONE);
				mPullDownView.setVisibility(View.VISIBLE);// 显示listView
			}
			break;
		case MSG_LOAD_MORE_LIST:
			mAdapter.notifyDataSetChanged();
			mPullDownView.notifyDidMore();
			break;
		case MSG_TOAST:
			if (msg.obj != null)
				PromptTool.showToast(mContext, (String) msg.obj);
			else
				PromptTool.showToast(mContext, msg.arg1);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds one detail row. A price of 2.5 with unit "kg" shows as "2.50元/kg", the count gets two
	 * decimals, and the money total is printed as is, followed by 元.
	 */
	private View createCommodityItm(final Commodity c) {
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.lst_order_detail_itm, null);
		TextView txtCount = (TextView) v.findViewById(R.id.txtCount);
		TextView txtPrice = (TextView) v.findViewById(R.id.txtPrice);
		TextView txtTotalPrice = (TextView) v.findViewById(R.id.txtTotalPrice);
		final ImageView imgCommodityPic = (ImageView) v
				.findViewById(R.id.imgCommodityPic);
		TextView txtTotMoney = (TextView) v.findViewById(R.id.txtTotMoney);
		txtTotMoney.setText(c.getName());
		txtPrice.setText(numFormat.format(c.getdPrice()) + "元/" + c.getUint());
		txtCount.setText(numFormat.format(c.getdNumber()));
		txtTotalPrice.setText(c.getdMoney() + "元");

		// 图片下载完成后交给handler设置到ImageView上
		ImageLoader.start(c.getPicPath(), 22500,
				new ImageLoader.DownloadCallback() {

					@Override
					public void finish(Bitmap bm) {
						// A null bitmap sends nothing, so the row keeps the layout's default
						// image.
						if (bm != null) {
							Message msg = obtainMessage(MSG_SET_BM,
									imgCommodityPic);
							Bundle data = new Bundle();
							data.putParcelable("bm", bm);
							msg.setData(data);
							msg.sendToTarget();
						}
					}
				});
		return v;
	}

}
