/*
 * Runs the merchant's goods-management screen: a swiping ad gallery with page dots, a search box,
 * and four rows that each show a goods count and open a filtered goods list. getAD runs on a
 * worker thread to fetch the ads, each ad image downloads on its own, and results reach the UI
 * through mHandler. mHandler also receives the counts loaded by loadCommodityNumInfo. A Timer
 * started in onResume and cancelled in onPause advances the gallery every ten seconds, sharing
 * iADVTimer with the gallery's selection listener.
 */
package com.brirolor.uhome.merchant.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirolor.uhome.merchant.R;
import com.brirolor.uhome.merchant.config.Configs;
import com.brirolor.uhome.merchant.entity.Advertisement;
import com.brirolor.uhome.merchant.entity.OrderType;
import com.brirolor.uhome.merchant.enums.PageShowType;
import com.brirolor.util.ImageLoader;
import com.brirolor.util.PromptTool;
import com.brirolor.util.TitleUtil;
import com.brirolor.widget.ReflectionImageView;
import com.brirolor.ws.WSHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.serialization.SoapObject;

public class CommodityManager extends Activity
{

	private String TAG = "CommodityManager";
	/**
	 * Lets anonymous listeners and runnables refer to the activity without writing
	 * CommodityManager.this.
	 */
	private final CommodityManager ME = this;

	/**
	 * Parent activity that shows error messages for this screen; taken from getParent, which
	 * returns null when this activity is not embedded in another.
	 */
	private Main mParent;
	private AdvertisementAdapter adapter;
	private EditText edtSearch;
	private Gallery advContainer;

	private  ViewGroup pageNum;
	private   ImageView imageView;	
	/**
	 * One page dot per ad, in the same order as ADs; rebuilt by initView.
	 */
	private   ImageView[] imageViews;

	/**
	 * Ads from the last successful getAD, null until then; written on the worker thread and read
	 * by the adapter on the UI thread.
	 */
	private List<Advertisement> ADs;

	private TextView txtRecommendCount;
	private TextView txtUpshelfCount;
	private TextView txtOffShelfCount;
	private TextView txtUnauditedCount;
	/**
	 * Index of the ad to show: the selection listener sets it and the timer task advances it,
	 * wrapping at ADs.size().
	 */
	private int iADVTimer=0;
	/**
	 * A new Timer is made in each onResume and cancelled in onPause, since a cancelled Timer
	 * cannot schedule again.
	 */
	private Timer mTimer;
	
	/** 更新广告 */
	public static final int MSG_UPDATE_ADV = 0x01;
	/** 广告滚动 */
	public static final int MSG_ADV_SHOW = 0x08;
	/**
	 * Asks the handler to put the Bundle's "bitmap" on the ReflectionImageView passed as msg.obj.
	 */
	public static final int MSG_SET_BITMAP = 0x09;
	/**
	 * Path under the external storage root; onCreate creates the folders if they are absent.
	 */
	public static final String ADV_DIR_PATH="/data/U9Database/advs/";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.commodity_manager);

		mParent = (Main) this.getParent();

		this.loadView();

		this.initTitle();
        // Starts the ad download on a worker thread so the web service call does not block
        // onCreate.
        ad();
		File file=new File(Environment.getExternalStorageDirectory()+ADV_DIR_PATH);
		if(!file.exists()){
			file.mkdirs();
		}
	}

	/**
	 * Rebuilds the page dots from ADs; when ADs is null it only clears them. Called from onResume
	 * and from MSG_UPDATE_ADV, so the dots match whichever ad list is current.
	 */
	private void initView(){
		pageNum.removeAllViews();
		if(ADs!=null){
			imageViews = new ImageView[ADs.size()];
			for (int i = 0; i < ADs.size(); i++) {

				imageView = new ImageView(ME);
				imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				imageView.setPadding(10, 0, 10, 0);
				imageViews[i] = imageView;

				// The first dot starts focused to match the gallery's first item.
				if (i == 0) {
					imageViews[i]
							.setImageResource(R.drawable.page_indicator_focused);
				} else {
					imageViews[i].setImageResource(R.drawable.page_indicator);

				}
				pageNum.addView(imageViews[i]);
			}

			advContainer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// Keeps the timer in step with manual swipes, so the next auto-advance
					// continues from the ad the user picked.
					iADVTimer = position;
					// Only the selected position keeps the focused indicator; every other dot is reset.
					for (int i = 0; i < imageViews.length; i++) {
						imageViews[position]
								.setImageResource(R.drawable.page_indicator_focused);

						if (position != i) {
							imageViews[i]
									.setImageResource(R.drawable.page_indicator);
						}

					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
	}
	private void initTitle()
	{
		TitleUtil.getTitle_tv_center(ME, R.string.shang_pin_guan_li);
		// The right title button is the add button; it opens AddMerchandise without waiting for a
		// result.
		ImageButton ir=TitleUtil.getIV_right(this);
		ir.setBackgroundResource(R.drawable.btn_add_style);
		ir.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent i = new Intent(ME, AddMerchandise.class);
				startActivity(i);
			}
		});
	}

	/**
	 * Looks up the views and attaches the adapter while ADs is still null, so the gallery starts
	 * empty.
	 */
	public void loadView()
	{
		this.pageNum=(ViewGroup) findViewById(R.id.viewGroup);
		this.adapter = new AdvertisementAdapter(ME);
		this.edtSearch = (EditText) findViewById(R.id.edtSearch);

		this.advContainer = (Gallery) findViewById(R.id.advContainer);
		this.advContainer.setAdapter(adapter);

		this.txtRecommendCount = (TextView) findViewById(R.id.txtRecommendCount);
		this.txtUpshelfCount = (TextView) findViewById(R.id.txtUpshelfCount);
		this.txtOffShelfCount = (TextView) findViewById(R.id.txtOffShelfCount);
		this.txtUnauditedCount = (TextView) findViewById(R.id.txtUnauditedCount);

		// One listener serves all four rows; it only swaps the arrow image and does not consume
		// the touch.
		ItemTouchListener listener=new ItemTouchListener();
		View llRecommend=findViewById(R.id.llRecommend);
		View llUpshelf=findViewById(R.id.llUpshelf);
		View llOffshelf=findViewById(R.id.llOffshelf);
		View llUnaudited=findViewById(R.id.llUnaudited);
		llRecommend.setOnTouchListener(listener);
		llUpshelf.setOnTouchListener(listener);
		llOffshelf.setOnTouchListener(listener);
		llUnaudited.setOnTouchListener(listener);

	}

	/**
	 * Asks the web service for the number of goods of each type, then hands the parsed list to
	 * mHandler as what 0.
	 */
	private void loadCommodityNumInfo()
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Cur_Sign", Configs.providerInfo.getCurSign());
		params.put("ProviderID", Configs.providerInfo.getId());

		WSHelper.WSParams ps = new WSHelper.WSParams("http://www.merchant-ws.example/",
				"ProviderGetMerPageShow", Configs.wsUrl, params);

		WSHelper.callWS(ps, new WSHelper.WSCallBack()
		{

			@Override
			public void callBack(Object obj)
			{
				if (obj != null)
				{
					try
					{
						SoapObject soapObj = (SoapObject) obj;
						boolean isSuccess = Boolean
								.parseBoolean(soapObj
										.getPropertyAsString("isOk"));
						String msg = soapObj
								.getPropertyAsString("message");

						// On success, the "tag" property holds one child per goods type, and each
						// child becomes an OrderType.
						if (isSuccess)
						{
							List<OrderType> orderNums = new ArrayList<OrderType>();
							SoapObject tagObj = (SoapObject) soapObj
									.getProperty("tag");

							int count = tagObj.getPropertyCount();

							for (int i = 0; i < count; i++)
							{
								SoapObject numObj = (SoapObject) tagObj
										.getProperty(i);

								OrderType orderType = new OrderType(numObj);
								orderNums.add(orderType);
							}

							// Posting to mHandler keeps the TextView updates on the UI thread.
							mHandler.obtainMessage(0, orderNums).sendToTarget();
						}
						else
						{
							// When the server refuses, its own message is shown through the
							// parent.
							mParent.sendHandlerMsg(msg);
						}
					}
					catch (Exception e)
					{
						// Parse errors such as a missing property or a wrong cast are only logged,
						// and the counts keep their old text.
						Log.v(TAG, "加载所有商品类型的数量失败!");
						e.printStackTrace();
					}
				}
				else
				{
					mParent.sendHandlerMsg(R.string.jia_zai_shangpin_shu_liang_shi_bai);
				}
			}
		});
	}

	private void initAdvertisement(){
		// Setting the adapter again makes the Gallery reload its items from scratch.
		advContainer.setAdapter(adapter);
	}

	public void addMerchandise(View view)
	{
		Intent i = new Intent(this, AddMerchandise.class);
		startActivity(i);
	}

	public void searchMerchandise(View view)
	{
		// Blank or spaces-only text shows a toast instead of opening the list; list type 0 marks a
		// search by name.
		if (!edtSearch.getText().toString().trim().equals(""))
		{
			Intent intent = new Intent(this, CommodityList.class);
			intent.putExtra("searchName", edtSearch.getText().toString()
					.trim());
			intent.putExtra("type", 0);
			startActivityForResult(intent, 200);
		}
		else
		{
			PromptTool.showToast(ME, R.string.cha_xun_kong_bai);
		}
	}

	/**
	 * Handles clicks on the four count rows, mapping recommended, on shelf, off shelf and
	 * unaudited to list types 1 to 4; any other id leaves intent null and nothing starts.
	 */
	public void onClick(View v)
	{
		Intent intent = null;

		switch (v.getId())
		{
			case R.id.llRecommend:
				intent = new Intent(ME, CommodityList.class);
				intent.putExtra("type", 1);
				break;

			case R.id.llUpshelf:
				intent = new Intent(ME, CommodityList.class);
				intent.putExtra("type", 2);
				break;

			case R.id.llOffshelf:
				intent = new Intent(ME, CommodityList.class);
				intent.putExtra("type", 3);
				break;

			case R.id.llUnaudited:
				intent = new Intent(ME, CommodityList.class);
				intent.putExtra("type", 4);
				break;

		}

		if (intent != null)
		{
			// Resets the shared list filters to "all categories" before opening the list.
			Configs.positionClick = 0;

			Configs.type = getResources()
					.getString(R.string.suo_you_fen_lei);
			Configs.typeName = getResources().getString(R.string.suo_you_fen_lei);

			startActivityForResult(intent, 200);
		}
	}

	/******************************** 响应后退事件 ***************************************/
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// 响应后退事件
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP)
		{
			// The release of the back key is not passed to super, so the default back handling
			// does not run on this screen; the key press and all other keys go through normally.
			return false;
		}
		else
		{
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Only the result code is checked, so any launched list returning 200 reloads the counts.
		if (resultCode == 200)
		{
			loadCommodityNumInfo();
		}
	}

	/** 获取广告 */
	private void getAD()
	{
		Log.i(TAG,"开始加载广告，机身号: "+ Configs.providerInfo.getId());
		// Runs on the worker thread from ad(); the endpoint is built from Configs.wsDomain.
		String WS_URL = "http://" + Configs.wsDomain + "/WebService/U_home2Service.asmx";

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("proID", Configs.providerInfo.getId());
		params.put("devType", "LCT2012122800007");
		SoapObject soapObj = (SoapObject) WSHelper.callWebService(
				"http://www.merchant-ws.example/", "GetAdByProID", WS_URL,
				params);
		// When the call returns null, ADs keeps its old value and no update message is sent.
		if (soapObj != null)
		{
			List<Advertisement> advertisements = new ArrayList<Advertisement>();
			int listCount = soapObj.getPropertyCount();

			for (int i = 0; i < listCount; i++)
			{
				final Advertisement advertisement = new Advertisement(
						(SoapObject) soapObj.getProperty(i));								
				// Each image loads on its own, so its callback may arrive after ADs is set and
				// MSG_UPDATE_ADV is sent.
				ImageLoader.start(advertisement.getAdvDownUrl(), 77000, new ImageLoader.DownloadCallback() {

					@Override
					public void finish(Bitmap bm) {
						if(bm!=null){
						advertisement.setB(bm);
						// Each bitmap that finishes downloading only redraws the gallery, which
						// keeps the ad that is shown; MSG_UPDATE_ADV sets up the list once.
						runOnUiThread(new Runnable() {
							public void run() {
								adapter.notifyDataSetChanged();
							}
						});
						}
					}					
				});				
				advertisements.add(advertisement);
			}
			// ADs is replaced in one assignment after the list is complete, so the adapter never
			// sees a half-filled list.
			ADs=advertisements;
			mHandler.obtainMessage(MSG_UPDATE_ADV).sendToTarget();	
		}
	}

	/**
	 * Created on the UI thread with the activity, so every message it handles runs there.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void dispatchMessage(Message msg)
		{

			switch(msg.what)
			{
				
				
				case MSG_UPDATE_ADV:
					initView();
					adapter.notifyDataSetChanged();		
					// Starts the gallery on the third ad; Gallery ignores a selection beyond its
					// last item.
					advContainer.setSelection(2);
					initAdvertisement();
					break;
					
				case MSG_ADV_SHOW:
					advContainer.setSelection(iADVTimer);
					break;
					/** 更新BitMap */
				case MSG_SET_BITMAP:
					// Expects msg.obj to be a ReflectionImageView and the bitmap in the message's
					// Bundle.
					View view = (ReflectionImageView) msg.obj;
					Bitmap bm = (Bitmap) msg.getData().getParcelable("bitmap");
					if (view instanceof ReflectionImageView){
						ReflectionImageView reflectionImageView = (ReflectionImageView) view;
						reflectionImageView.setImageBitmap(bm);
					}
					break;
					

				case 0:

					if (msg.obj != null)
					{
						List<OrderType> nums = (List<OrderType>) msg.obj;

						// All four counts are cleared and hidden first, so a type missing from the
						// reply stays hidden and unknown types are skipped.
						txtRecommendCount.setText(null);
						txtRecommendCount.setVisibility(View.INVISIBLE);
						txtUpshelfCount.setText(null);
						txtUpshelfCount.setVisibility(View.INVISIBLE);
						txtOffShelfCount.setText(null);
						txtOffShelfCount.setVisibility(View.INVISIBLE);
						txtUnauditedCount.setText(null);
						txtUnauditedCount.setVisibility(View.INVISIBLE);


						for (OrderType t : nums)
						{
							int num = t.getCount();
							if (t.getType() == PageShowType.RecommendMerchandise)
							{
								// Counts above 100 show "(99+)": 150 gives "(99+)" and 42 gives
								// "(42)".
								if (num > 100)
								{
									txtRecommendCount.setText("(99+)");
								}
								else
								{
									txtRecommendCount.setText("(" + num + ")");
								}

								txtRecommendCount.setVisibility(View.VISIBLE);
							}
							else if (t.getType() == PageShowType.OnSellMerchandise)
							{
								if (num > 100)
								{
									txtUpshelfCount.setText("(99+)");
								}
								else
								{
									txtUpshelfCount.setText("(" + num + ")");
								}

								txtUpshelfCount.setVisibility(View.VISIBLE);
							}
							else if (t.getType() == PageShowType.UnOnSellMerchandise)
							{
								if (num > 100)
								{
									txtOffShelfCount.setText("(99+)");
								}
								else
								{
									txtOffShelfCount.setText("(" + num + ")");
								}

								txtOffShelfCount.setVisibility(View.VISIBLE);
							}
							else if (t.getType() == PageShowType.UnEnableMerchandise)
							{
								if (num > 100)
								{
									txtUnauditedCount.setText("(99+)");
								}
								else
								{
									txtUnauditedCount.setText("(" + num + ")");
								}

								txtUnauditedCount.setVisibility(View.VISIBLE);
							}
						}
					}

					break;
			}
		}
	};


	/**
	 * Feeds the gallery from ADs: zero items while ADs is null, one cell per ad otherwise.
	 */
	private class AdvertisementAdapter extends BaseAdapter
	{
		private Context mContext;
		public AdvertisementAdapter(Context context)
		{
			mContext = context;
		}

		@Override
		public int getCount()
		{
			return ADs == null ? 0 : ADs.size();
		}

		@Override
		public Advertisement getItem(int position)
		{
			Advertisement advertisement = null;

			// Returns null for an empty list or a position past the end instead of throwing.
			if (ADs != null && !ADs.isEmpty() && position < ADs.size())
			{
				advertisement = ADs.get(position);
			}

			return advertisement;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Makes a new TextView on every call and ignores convertView; a downloaded bitmap
			// fills the cell, and the placeholder drawable is used until then.
			TextView textView=new TextView(mContext);
			if(ADs.get(position).getB()!=null){
			@SuppressWarnings("deprecation")
			BitmapDrawable bd = new BitmapDrawable(getResources(),ADs.get(position).getB());		
			textView.setBackgroundDrawable(bd); 
			textView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			}else{
				textView.setBackgroundResource(R.drawable.shangping_defulet);
			}
			return textView;
		}
	}

	/**
	 * Gives the row's arrow a pressed look: the row must be a LinearLayout whose third child is an
	 * ImageView, or the casts throw.
	 */
	private class ItemTouchListener implements View.OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			LinearLayout ly= (LinearLayout) v;
			ImageView imgView=(ImageView) ly.getChildAt(2);
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				imgView.setBackgroundResource(R.drawable.ic_to_right_pre);
			}else if(event.getAction()==MotionEvent.ACTION_UP){
				imgView.setBackgroundResource(R.drawable.ic_to_right_nor);
			}
			// Returning false leaves the touch to the row, so its click still fires.
			return false;
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// Stops auto-scrolling while the screen is hidden; this relies on onResume having created
		// mTimer first.
		mTimer.cancel();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("tag", "Commodity manager ");		
		// Clears any previous search text each time the screen returns.
		this.edtSearch.setText("");
		// Indicators are rebuilt when ADs is already set; otherwise MSG_UPDATE_ADV builds them.
		initView();
		loadCommodityNumInfo();

		// A daemon timer does not keep the process alive; the first tick comes 10 seconds after
		// resume, then every 10 seconds.
		mTimer = new Timer(true);
		TimerTask task = new TimerTask()
		{
			@Override
			public void run()
			{
				Message message = new Message();
				message.what = MSG_ADV_SHOW;
				// Runs on the timer thread, so it only advances the index and posts MSG_ADV_SHOW.
				// With 3 ads the index goes 1, 2, 0, 1; while ADs is null it keeps growing.
				// The next index is worked out first, so the UI thread never reads one past the end.
				int next = iADVTimer + 1;
				if(ADs!=null){
					if (next>=ADs.size())
					{
					next=0;
					}
				}
				iADVTimer = next;
				mHandler.sendMessage(message);
			}
		};
		mTimer.schedule(task, 10000, 10000);
	}
	
	
	/**
	 * Runs getAD off the UI thread.
	 */
	private void ad()
	{
		new Thread(){
			@Override
			public void run() {
				getAD();
			}			
		}.start();		
	}
}
