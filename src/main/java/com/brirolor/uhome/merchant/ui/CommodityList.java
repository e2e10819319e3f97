/*
 * Shows a merchant's commodities as a paged, pull-to-refresh list, filtered either by a search
 * name or by one of four radio tabs plus a category, and applies batch actions to checked items.
 * loadCommodity sends one SOAP request per page, and its WSCallback parses the reply and posts the
 * items to the CommodityListHandler that was built with the adapter and the pull-down view. The
 * callback also keeps the activity's own item list in step. The next page index is shared between
 * currentIndex and Configs.commodityPageCount, and onMore reads it back from Configs. Edit mode
 * shows checkboxes, and the action buttons send the checked IDs with a numeric action code, then
 * reload the first page on success.
 */
package com.brirolor.uhome.merchant.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brirolor.uhome.merchant.R;
import com.brirolor.uhome.merchant.config.Configs;
import com.brirolor.uhome.merchant.entity.CommodityInfo;
import com.brirolor.uhome.merchant.entity.ProviderInfo;
import com.brirolor.uhome.merchant.handler.CommodityListHandler;
import com.brirolor.util.ImageLoader;
import com.brirolor.util.LogCatUtils;
import com.brirolor.util.PromptTool;
import com.brirolor.util.TitleUtil;
import com.brirolor.widget.PullDownView;
import com.brirolor.ws.WSHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class CommodityList extends Activity implements
		PullDownView.OnPullDownListener, AdapterView.OnItemClickListener {
	/**
	 * Message codes handled by UpdateHandler; for MSG_HANDLER_TOAST the text comes from obj, or
	 * from a string resource id in arg1 when obj is null.
	 */
	public final int MSG_HANDLER_UPDATE_PIC = 0;

	public final int MSG_UPDATE_Categories = 1;
	public final int MSG_HANDLER_UPDATE = 333;

	private String TAG = "CommodityList";
	/**
	 * Outer instance kept as the Context for anonymous listeners and inner classes.
	 */
	private CommodityList ME = this;
	/**
	 * Limit on automatic reloads of a first page whose items all failed to parse; reTryTime counts
	 * them and onResume resets it.
	 */
	private static final int MaxReTryTimes = 3;

	private PullDownView mPullDownView;
	private ListView listView;
	private CommodityListAdapter adapter;
	private Handler mHandler;
	private UpdateHandler mUpdateHandler;

	private WSCallback mCallback;
	public LinearLayout lltype;
	/**
	 * View holder of the row most recently bound; getView reassigns it on every call.
	 */
	private AdapterCache cache;
	public TextView title;
	private TextView txtEmpty;
	/**
	 * When true, rows show checkboxes, item clicks toggle checks instead of opening the editor,
	 * and the lledit action bar is visible.
	 */
	public boolean isEdit = false;
	private LinearLayout lledit;

	public final int MSG_UPDATE_COMMODITY = 1;
	public final int MSG_HANDLER_TOAST = 100;
	/**
	 * Reset to zero by updateCommodity and by cancelling the delete dialog, so the next button
	 * press counts the checked items afresh.
	 */
	public int isUpdate = 0; // 选中的商品数量
	private boolean isAllCheck = false;

	/**
	 * Page index for the next request; loadCommodity sends it and then advances it by one, and
	 * WSCallback sets it to 1 after a first load or refresh that returned items.
	 */
	private int currentIndex;
	/**
	 * The activity's copy of the loaded items, used for checks and batch actions; a first load or
	 * refresh replaces it, even with null when that reply held no items, and load-more extends it.
	 */
	private List<CommodityInfo> mCommodity;
	private ProviderInfo mProviderInfo;
	private String METHOD;
	private String searchName;
	/**
	 * 0 means name search; 1 to 4 are the radio tabs by child position, as set by mChangeRadio.
	 */
	private int types;
	/**
	 * Set when the category picker opens, so that the list reloads on return.
	 */
	private boolean isFromFenlei = false;
	/**
	 * Set when an item opens in the editor, so that onResume reloads page 0 with the image caches
	 * cleared.
	 */
	private boolean isFromModifyCommodity = false;
	int reTryTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lst_commodity);

		mProviderInfo = Configs.providerInfo;
		txtEmpty = (TextView) this.findViewById(android.R.id.empty);

		Intent intent = getIntent();
		// 0 selects the name search; any other value picks the radio tab at position types - 1.
		types = intent.getIntExtra("type", -1);

		RadioGroup llType = (RadioGroup) this.findViewById(R.id.llType);
		llType.setOnCheckedChangeListener(mChangeRadio);
		// loadView must run before any load, because the radio listener and loadCommodity use the
		// adapter, handler and pull-down view it creates.
		loadView();
		initTitle(getString(R.string.sou_suo_jie_guo));
		if (types == 0) {
			searchName = intent.getStringExtra("searchName");
			llType.setVisibility(View.GONE);
			// Search loads directly, since the hidden radio group is never checked and so never
			// fires.
			loadCommodity(0, Configs.type);
		} else {
			RadioButton rb = (RadioButton) llType.getChildAt(types - 1);
			// Checking the button fires mChangeRadio, which sets types and loads page 0; for
			// example, type 2 checks the second child, and the listener sets types to 1 + 1 = 2.
			rb.setChecked(true);
		}

	}

	/**
	 * Builds the list, its adapter and both handlers; replies from WSCallback reach the adapter
	 * and the pull-down view through the CommodityListHandler.
	 */
	private void loadView() {
		mPullDownView = (PullDownView) this.findViewById(R.id.pull_down_view);
		listView = mPullDownView.getListView();

		adapter = new CommodityListAdapter(0);
		mHandler = new CommodityListHandler(ME, adapter, mPullDownView);

		mPullDownView.setOnPullDownListener(this);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
		mPullDownView.enableAutoFetchMore(true, 3);

		mUpdateHandler = new UpdateHandler();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs before onResume. It clears isFromFenlei after reloading, so onResume does not load
		// a second time. A cancelled category pick leaves the flag set, and onResume reloads
		// instead and clears it.
		switch (resultCode) {
		case Activity.RESULT_OK:
			// A category was chosen: cached images are dropped and the list restarts at page 0
			// under the new category name.
			ImageLoader.clearCache();
			ImageLoader.clearSecondCache(ME);
			title.setText(Configs.typeName);
			currentIndex = 0;
			Configs.select_list_pos = 0;
			adapter.clearAllList();
			adapter.notifyDataSetChanged();
			mPullDownView.restorePullDownView(ME);

			loadCommodity(0, Configs.type);
			isFromFenlei = false;
			break;
		}
	}

	/**
	 * Sets the title and wires the two title buttons: the right one enters edit mode and then
	 * toggles select-all, and the left one leaves edit mode before it leaves the screen.
	 */
	private void initTitle(String titleName) {
		title = TitleUtil.getTitle_tv_center(ME, titleName);
		lledit = (LinearLayout) this.findViewById(R.id.lledit);
		if (types == 0) {
			title.setText(R.string.sou_suo_jie_guo);
		} else {
			title.setText(R.string.suo_you_fen_lei);
			title.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Read on return; a RESULT_OK from the picker reloads in onActivityResult,
					// which clears the flag.
					isFromFenlei = true;
					Intent i = new Intent(ME, CommodityCategories.class);
					startActivityForResult(i, 21);
				}
			});
			TitleUtil.getTitle_tv_center_right(ME);
		}

		final ImageButton titleRight = TitleUtil.getIV_right(this);
		ImageButton titleLeft = TitleUtil.getIV_left(this);
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back first leaves edit mode and hides the action bar; only a press outside edit
				// mode finishes.
				if (isEdit) {
					isEdit = false;
					adapter.notifyDataSetChanged();
					lledit.setVisibility(View.GONE);
					titleRight.setBackgroundResource(R.drawable.btn_edit_style);
				} else {
					finish();
				}
			}
		});
		titleRight.setBackgroundResource(R.drawable.btn_edit_style);
		titleRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isEdit) {
					// Each press in edit mode flips every loaded item between all checked and none
					// checked; with no items loaded, only the flag flips.
					if (isAllCheck) {
						if (mCommodity != null) {
							for (int i = 0; i < mCommodity.size(); i++) {
								mCommodity.get(i).setCheck(false);
							}
							adapter.notifyDataSetChanged();
						}
						isAllCheck = false;
					} else {
						if (mCommodity != null) {
							for (int i = 0; i < mCommodity.size(); i++) {
								mCommodity.get(i).setCheck(true);
							}
							adapter.notifyDataSetChanged();
						}
						isAllCheck = true;
					}

				} else {
					isEdit = true;
					adapter.notifyDataSetChanged();
					lledit.setVisibility(View.VISIBLE);
					titleRight.setBackgroundResource(R.drawable.btn_all_style);
				}
			}
		});

	}

	/**
	 * type is 0 for a first load, 1 for a refresh and 2 for load-more. leibie is a category ID, or
	 * the all-categories text for no filter. The web method name and its filters are chosen by
	 * types.
	 */
	private void loadCommodity(int type, String leibie) {
		// Image downloads still pending for the old list are cancelled first.
		ImageLoader.cancelAll();
		txtEmpty.setVisibility(View.GONE);
		Map<String, Object> params = new HashMap<String, Object>();
		// A refresh restarts at page 0.
		if (type == 1) {
			currentIndex = 0;
		}
		switch (types) {
		case 0:
			params.put("MerName", searchName);
			METHOD = "ProviderGetMerchandiseByName";
			// Search sends index -1. After the increment below, currentIndex is 0 and
			// Configs.commodityPageCount is -1 until a reply with items sets both to 1.
			currentIndex = -1;
			break;
		case 1:// 推荐商品
			// Matching the all-categories text selects the unfiltered method; any other leibie is
			// sent as MerTypeID to the _JoinMType variant.
			if (leibie.equals(getResources().getString(R.string.suo_you_fen_lei))) {
				METHOD = "ProviderGetRecommendMerchandise";
			} else {
				params.put("MerTypeID", leibie);
				METHOD = "ProviderGetRecommendMerchandise_JoinMType";
			}
			break;
		case 2:// 上架商品
			// On-shelf and off-shelf use the same methods and differ only in IsOnSell.
			params.put("IsOnSell", 1);
			if (leibie.equals(getResources().getString(R.string.suo_you_fen_lei))) {
				METHOD = "ProviderGetIsOnSellMerchandise";
			} else {
				params.put("MerTypeID", leibie);
				METHOD = "ProviderGetIsOnSellMerchandise_JoinMType";
			}
			break;
		case 3:// 下架商品
			params.put("IsOnSell", 0);
			if (leibie.equals(getResources().getString(R.string.suo_you_fen_lei))) {
				METHOD = "ProviderGetIsOnSellMerchandise";
			} else {
				params.put("MerTypeID", leibie);
				METHOD = "ProviderGetIsOnSellMerchandise_JoinMType";
			}
			break;
		case 4:// 待审核商品
			params.put("m_Enable", 0);
			if (leibie.equals(getResources().getString(R.string.suo_you_fen_lei))) {
				METHOD = "ProviderGetIsEnableMerchandise";
			} else {
				params.put("MerTypeID", leibie);
				METHOD = "ProviderGetIsEnableMerchandise_JoinMType";
			}
			break;
		default:
			break;
		}
		params.put("index", currentIndex);
		adapter.setPage(currentIndex);
		// Post-increment: Configs.commodityPageCount keeps the index just sent, and currentIndex
		// moves on. Example: currentIndex 0 sends index 0, stores 0 and leaves currentIndex at 1.
		// For load-more, onMore has already copied the stored value into currentIndex, so it is
		// unchanged here.
		Configs.commodityPageCount = currentIndex++;
		params.put("count", Configs.pageIncludeSize);
		params.put("Cur_Sign", mProviderInfo.getCurSign());
		params.put("ProviderID", mProviderInfo.getId());

		WSHelper.WSParams ps = new WSHelper.WSParams("http://www.ws-namespace.example/",
				METHOD, Configs.wsUrl, params);

		// The previous callback is stopped so that a late reply to a superseded request, if it
		// carries data, cannot overwrite the list; the new callback remembers this request's type.
		if (mCallback != null) {
			mCallback.stop();
		}
		mCallback = new WSCallback(type);
		WSHelper.checkNetAndCallWS(ME, ps, mCallback);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		if (isEdit) {
			// In edit mode a click toggles the check, then copies the activity's list into the
			// adapter's own list before redrawing.
			if (mCommodity.get(pos).isCheck()) {
				mCommodity.get(pos).setCheck(false);
				adapter.putAllList(mCommodity);
				adapter.notifyDataSetChanged();
			} else {
				mCommodity.get(pos).setCheck(true);
				adapter.putAllList(mCommodity);
				adapter.notifyDataSetChanged();
			}
		} else {
			// The position goes to Configs, and the item's bitmap is cleared before the item is
			// put in the Intent, so no image travels with it; isFromModifyCommodity makes onResume
			// reload on return.
			Configs.select_list_pos = pos;
			Intent i = new Intent(ME, AddMerchandise.class);
			CommodityInfo c = mCommodity.get(pos);
			c.setB(null);
			i.putExtra("merchandise", c);
			isFromModifyCommodity = true;
			startActivity(i);
		}
	}

	@Override
	public void onRefresh() {

		// A pull-down reloads page 0 and replaces the list.
		loadCommodity(1, Configs.type);
	}

	@Override
	public void onMore() {
		// Resumes from the index saved by the last load. A load-more that returned items has
		// raised it by one; an empty one has not, so the same page is asked for again.
		currentIndex = Configs.commodityPageCount;
		loadCommodity(2, Configs.type);
	}

	/**
	 * Handles the five batch buttons. Each gathers the AutoIDs of the checked items into a list
	 * with a trailing comma (items 12 and 15 give "12,15,") and sends it with action code 1 to 5,
	 * in button order: recommend, unrecommend, on-shelf, off-shelf, delete. With no items loaded
	 * nothing happens, and with none checked a toast is shown.
	 */
	public void onClick(View v) {
		StringBuffer s = new StringBuffer();
		switch (v.getId()) {
		case R.id.btnRecommend:
			if (mCommodity != null) {
				for (CommodityInfo c : mCommodity) {
					if (c.isCheck()) {
						LogCatUtils.outPutMsg(TAG, c.getName());
						s.append(c.getAutoID());
						s.append(",");
						isUpdate++;
					}
				}

				if (isUpdate > 0) {
					updateCommodity(s.toString(), 1);
				} else {
					PromptTool.showToast(ME, R.string.mei_you_xuan_ze);
				}
			}
			break;
		case R.id.btnUnRecommend:
			if (mCommodity != null) {
				for (CommodityInfo c : mCommodity) {
					if (c.isCheck()) {
						LogCatUtils.outPutMsg(TAG, c.getName());
						s.append(c.getAutoID());
						s.append(",");
						isUpdate++;
					}
				}

				if (isUpdate > 0) {
					updateCommodity(s.toString(), 2);
				} else {
					PromptTool.showToast(ME, R.string.mei_you_xuan_ze);
				}
			}
			break;
		case R.id.btnUpshelf:
			if (mCommodity != null) {
				for (CommodityInfo c : mCommodity) {
					if (c.isCheck()) {
						s.append(c.getAutoID());
						s.append(",");
						isUpdate++;
					}
				}

				if (isUpdate > 0) {
					updateCommodity(s.toString(), 3);
				} else {
					PromptTool.showToast(ME, R.string.mei_you_xuan_ze);
				}
			}
			break;
		case R.id.btnOffshelf:
			if (mCommodity != null) {
				for (CommodityInfo c : mCommodity) {
					if (c.isCheck()) {
						s.append(c.getAutoID());
						s.append(",");
						isUpdate++;
					}
				}

				if (isUpdate > 0) {
					updateCommodity(s.toString(), 4);
				} else {
					PromptTool.showToast(ME, R.string.mei_you_xuan_ze);
				}
			}
			break;
		case R.id.btnDelete:
			if (mCommodity != null) {
				for (CommodityInfo c : mCommodity) {
					if (c.isCheck()) {
						s.append(c.getAutoID());
						s.append(",");
						isUpdate++;
					}
				}
				// Delete waits for confirmation; cancelling resets the count, so the next press
				// does not add to it.
				if (isUpdate > 0) {
					new AlertDialog.Builder(ME)
							.setTitle(R.string.ti_shi)
							.setMessage(R.string.shi_fou_que_ren_shan_chu)
							.setPositiveButton(R.string.que_ding,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											updateCommodity(s.toString(), 5);
										}
									})
							.setNegativeButton(R.string.qu_xiao,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											isUpdate = 0;
											dialog.dismiss();
										}
									}).create().show();
				} else {
					PromptTool.showToast(ME, R.string.mei_you_xuan_ze);
				}
			}
			break;
		}
	}

	/**
	 * Sends one ProviderUpdateListMerchandise call with U_Type as the action code and lstMerID as
	 * the joined IDs; the reply is handled inline rather than by WSCallback.
	 */
	private void updateCommodity(String updateId, final int type) {
		// The checked items are counted again for the next action, whatever this one's result.
		isUpdate = 0;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Cur_Sign", mProviderInfo.getCurSign());
		params.put("ProviderID", mProviderInfo.getId());
		params.put("U_Type", type);
		params.put("lstMerID", updateId);

		WSHelper.WSParams ps = new WSHelper.WSParams("http://www.ws-namespace.example/",
				"ProviderUpdateListMerchandise", Configs.wsUrl, params);

		WSHelper.checkNetAndCallWS(ME, ps, new WSHelper.WSCallBack() {
			@Override
			public void callBack(Object obj) {

				if (obj != null) {
					SoapObject soapObj = (SoapObject) obj;
					boolean isSuccess = Boolean.parseBoolean(soapObj
							.getPropertyAsString("isOk"));
					String msg = soapObj.getPropertyAsString("message");
					// On success the list restarts from the first page, and a recommend or a delete
					// is reported done.
					if (isSuccess) {

						currentIndex = 0;
						loadCommodity(0, Configs.type);
						mHandler.obtainMessage(Configs.MSG_CL_LOAD_MORE_LIST).sendToTarget();
						isUpdate = 0;
						if (type == 1 || type == 5) {
							// arg1 carries a string resource id and obj stays null, which
							// UpdateHandler's toast case uses to show the text by id.
							mUpdateHandler.obtainMessage(MSG_HANDLER_TOAST,
									type == 1 ? R.string.xiugai_chenggong : R.string.shanchu_chenggong, -1)
									.sendToTarget();
						}
					} else {
						// On failure, the server's message text is shown.
						mUpdateHandler.obtainMessage(MSG_HANDLER_TOAST, msg)
								.sendToTarget();
					}
				} else {
					// A null reply is reported as a connection failure.
					mUpdateHandler
							.obtainMessage(MSG_HANDLER_TOAST,
									R.string.lian_jie_shi_bai, -1)
							.sendToTarget();
				}
			}
		});

	}

	/**
	 * Two return paths reload page 0: a category pick that onActivityResult left unhandled, and a
	 * return from the item editor, which also drops cached images. reTryTime is reset so each
	 * visit gets its full retries.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		reTryTime = 0;

		if (isFromFenlei) {
			isFromFenlei = false;
			currentIndex = 0;
			Configs.select_list_pos = 0;
			adapter.clearAllList();
			adapter.notifyDataSetChanged();
			mPullDownView.restorePullDownView(ME);

			loadCommodity(0, Configs.type);
		}
		if (isFromModifyCommodity) {
			isFromModifyCommodity = false;
			ImageLoader.clearCache();
			ImageLoader.clearSecondCache(ME);
			adapter.clearAllList();
			adapter.notifyDataSetChanged();
			mPullDownView.restorePullDownView(ME);
			currentIndex = 0;
			loadCommodity(0, Configs.type);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void finish() {
		setResult(200);
		Configs.commodityPageCount = 0;
		super.finish();
	}

	/**
	 * View holder stored as each row view's tag, so recycled rows skip findViewById.
	 */
	private static class AdapterCache {
		public TextView commodityName;// 商品名称
		public TextView commodityPrice;// 价格
		public ImageView commodityImage;// 图片
		public ImageView commodityStatus;// 状态
		public CheckBox commodityscheck;// 复选框
	}

	/**
	 * Reply handler for one list request. type repeats loadCommodity's type and decides whether
	 * the items replace or extend the list. After stop, a reply with data is ignored.
	 */
	private class WSCallback implements WSHelper.WSCallBack {
		private int type;
		private boolean isStop;

		public WSCallback(int type) {
			this.type = type;
		}

		public void stop() {
			this.isStop = true;
		}

		@Override
		public void callBack(Object obj) {
			if (obj != null) {
				if (!isStop) {
					SoapObject soapObj = (SoapObject) obj;
					boolean isSuccess = Boolean.parseBoolean(soapObj
							.getPropertyAsString("isOk"));
					String msg = soapObj.getPropertyAsString("message");
					// true/false, messags, tag
					if (isSuccess) {
						List<CommodityInfo> os = null;
						SoapObject soapList = (SoapObject) soapObj
								.getProperty("tag");
						int listCount = soapList.getPropertyCount();
						// With no items, os stays null and nothing below changes currentIndex or
						// the stored page count, so they keep the values loadCommodity set.
						if (listCount > 0) {
							if (type == 0 || type == 1) {
								currentIndex = 1;
							}
							switch (types) {
							case 0:
								adapter.setPage(currentIndex);
								break;
							case 1:// 推荐商品
								adapter.setPage(currentIndex);
								break;
							case 2:// 上架商品
								adapter.setPage(currentIndex);
								break;
							case 3:// 下架商品
								adapter.setPage(currentIndex);
								break;
							case 4:// 待审核
								adapter.setPage(currentIndex);
								break;
							default:
								break;
							}

							Configs.commodityPageCount = currentIndex;

							os = new ArrayList<CommodityInfo>();
							for (int i = 0; i < listCount; i++) {
								try {
									final CommodityInfo o = new CommodityInfo(
											(SoapObject) soapList.getProperty(i));
									o.setCheck(false);
									// Each picture loads on its own; when a bitmap arrives, it is
									// stored on the item and the list handler is asked to redraw.
									ImageLoader.start(o.getPicPath(), 150 * 150,
											new ImageLoader.DownloadCallback() {

												@Override
												public void finish(Bitmap bm) {
													if (bm != null) {
														o.setB(bm);
														mHandler.sendEmptyMessage(Configs.MSG_CL_LOAD_MORE_LIST);
													}
												}
											});
									os.add(o);
								} catch (Exception e) {
									Log.v(TAG, "无法创建OrderInfo对象!");
									e.printStackTrace();
								}
							}

						}
						Message message = new Message();

						if (type == 0) {
							// Retries only when the reply had entries but none could be built; an
							// empty reply leaves os null and goes to the handler with the
							// empty-view TextView. Example: 10 entries that all fail give an empty
							// os, and page 0 is requested again, up to three times per visit.
							if (os != null && os.size() == 0
									&& reTryTime < MaxReTryTimes) {
								reTryTime++;
								currentIndex = 0;
								Configs.select_list_pos = 0;
								adapter.clearAllList();
								adapter.notifyDataSetChanged();
								mPullDownView.restorePullDownView(ME);

								loadCommodity(0, Configs.type);
							} else {
								mCommodity = os;
								Object[] objects = new Object[] { os,
										txtEmpty };
								message.what = Configs.MSG_CL_LOAD_FIRST_LIST;
								message.obj = objects;

								mHandler.sendMessage(message);
							}

						} else if (type == 1) {
							// A refresh replaces both the shown rows and the activity's list.
							Object[] objects = new Object[] { os, txtEmpty };
							message.what = Configs.MSG_CL_UPDATE_LIST;
							message.obj = objects;
							mHandler.sendMessage(message);
							mCommodity = os;
						} else if (type == 2) {
							message.what = Configs.MSG_CL_LOAD_MORE_LIST;
							message.obj = os;
							mHandler.sendMessage(message);
							// The shared list grows by every page that holds items.
							if (mCommodity != null && os != null
									&& os.size() > 0) {
								mCommodity.addAll(os);
							}
						}

					} else {
						// The server reported failure; its message is shown.
						mHandler.obtainMessage(Configs.MSG_CL_TOAST, msg).sendToTarget();
					}
				}
			} else {
				// A null reply shows the load-failure string by resource id.
				mHandler.obtainMessage(Configs.MSG_CL_TOAST, R.string.jia_zai_shi_bai, -1)
						.sendToTarget();
			}
		}
	}

	/**
	 * Keeps its own item list, separate from the activity's mCommodity; putAllList and addList
	 * ignore null or empty input, so an empty page passed to them leaves the rows as they are.
	 */
	public class CommodityListAdapter extends BaseAdapter {
		List<CommodityInfo> mCommodity;
		Bitmap bitmap;
		int page;
		int type;

		public CommodityListAdapter(int type) {
			this.type = type;
		}

		public void setPage(int page) {
			this.page = page;
		}

		public List<CommodityInfo> getList() {
			return mCommodity;
		}

		public void putAllList(List<CommodityInfo> list) {
			if (list != null && list.size() > 0) {
				mCommodity.clear();
				mCommodity.addAll(list);
			}
		}

		public void addList(List<CommodityInfo> list) {
			if (list != null && list.size() > 0) {
				mCommodity.addAll(list);
			}
		}

		public void clearAllList() {
			if (mCommodity != null) {
				mCommodity.clear();
			}
		}

		@Override
		public int getCount() {
			int i;
			// The list is created here on first use.
			if (mCommodity == null) {
				mCommodity = new ArrayList<CommodityInfo>();
				i = 0;
			} else {
				i = mCommodity.size();
			}

			return i;
		}

		@Override
		public CommodityInfo getItem(int position) {

			CommodityInfo o = null;

			// An out-of-range position gives null, and getView then binds nothing to the row.
			if (mCommodity != null && !mCommodity.isEmpty()) {
				if (position < mCommodity.size()) {
					o = mCommodity.get(position);
				}
			}
			return o;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			StringBuffer s;
			cache = null;
			final LayoutInflater factory = getLayoutInflater();
			if (convertView == null) {
				convertView = factory.inflate(R.layout.lst_commodity_itm, null);

				cache = new AdapterCache();

				cache.commodityName = (TextView) convertView
						.findViewById(R.id.commodityname);
				cache.commodityPrice = (TextView) convertView
						.findViewById(R.id.commodityprice);
				cache.commodityImage = (ImageView) convertView
						.findViewById(R.id.commodityimage);
				cache.commodityStatus = (ImageView) convertView
						.findViewById(R.id.commoditystatus);// 状态
				cache.commodityscheck = (CheckBox) convertView
						.findViewById(R.id.commodityscheck);

				convertView.setTag(cache);

			} else {
				cache = (AdapterCache) convertView.getTag();
			}

			final CommodityInfo o = getItem(position);

			if (o != null) {
				// In edit mode the checkbox writes its state back to the item at this position;
				// outside edit mode it is hidden but still set from the item.
				if (isEdit) {
					cache.commodityscheck.setVisibility(View.VISIBLE);
					cache.commodityscheck
							.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									mCommodity.get(position).setCheck(isChecked);
								}
							});
				} else {
					cache.commodityscheck.setVisibility(View.INVISIBLE);
				}

				cache.commodityscheck
						.setChecked(mCommodity.get(position).isCheck());

				cache.commodityName.setText(o.getName());
				s = new StringBuffer();
				s.append("价格:");
				s.append(o.getPrice());
				s.append("/");
				s.append(o.getUnit());
				cache.commodityPrice.setText(s.toString());

				// The status icon shows on or off shelf by getIsOnSell, and is replaced by the
				// unaudited icon when isEnable() is the string "false".
				if (o.getIsOnSell() == 0) {
					cache.commodityStatus
							.setBackgroundResource(R.drawable.offshelf);
				} else {
					cache.commodityStatus
							.setBackgroundResource(R.drawable.upshelf);
				}
				if (o.isEnable().equals("false")) {
					cache.commodityStatus
							.setBackgroundResource(R.drawable.unaudited);
				}
				if (o.getB() != null) {
					cache.commodityImage.setImageBitmap(o.getB());
				} else {
					// An item whose picture has not arrived shows the default drawable, decoded
					// again on each bind.
					Bitmap bmp = BitmapFactory.decodeResource(getResources(),
							R.drawable.shangping_defulet);
					cache.commodityImage.setImageBitmap(bmp);
				}

			}
			return convertView;
		}
	}

	/**
	 * Overrides dispatchMessage, so each message is handled here rather than in handleMessage. It
	 * is created in loadView on the UI thread, which lets background callbacks post toasts and
	 * reloads through it.
	 */
	public class UpdateHandler extends Handler {

		@Override
		public void dispatchMessage(Message msg) {
			String msgText;
			switch (msg.what) {
			case MSG_HANDLER_UPDATE_PIC:
				adapter.notifyDataSetChanged();
				break;
			// Shows the given text, then reloads page 0.
			case MSG_UPDATE_Categories:
				msgText = (String) msg.obj;
				PromptTool.showToast(ME, msgText);
				currentIndex = 0;

				loadCommodity(0, Configs.type);

				adapter.notifyDataSetChanged();
				break;
			case MSG_HANDLER_TOAST:
				// A null obj means the text is a resource id in arg1.
				if (msg.obj == null) {
					PromptTool.showToast(ME, msg.arg1);
				} else {
					msgText = (String) msg.obj;
					PromptTool.showToast(ME, msgText);
				}
				break;
			// Full reset: clears the image caches and rows, sets the title to Configs.typeName and
			// loads page 0.
			case MSG_HANDLER_UPDATE:
				ImageLoader.clearCache();
				ImageLoader.clearSecondCache(ME);
				adapter.clearAllList();
				adapter.notifyDataSetChanged();
				currentIndex = 0;
				title.setText(Configs.typeName);

				loadCommodity(0, Configs.type);
				break;
			}
		}
	}

	/**
	 * Maps the checked button to types by child position, so the first child gives 1, and reloads
	 * page 0 for that tab. The checked button gets one text colour and the rest another.
	 */
	private RadioGroup.OnCheckedChangeListener mChangeRadio = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			int childcount = group.getChildCount();
			for (int i = 0; i < childcount; i++) {
				RadioButton rb = (RadioButton) group.getChildAt(i);
				if (checkedId == rb.getId()) {
					types = i + 1;
					currentIndex = 0;
					Configs.select_list_pos = 0;
					adapter.clearAllList();
					adapter.notifyDataSetChanged();
					mPullDownView.restorePullDownView(ME);
					loadCommodity(0, Configs.type);
					rb.setTextColor(0xFFFE7800);
				} else {
					rb.setTextColor(0xFF808080);
				}
			}
		}
	};

}
