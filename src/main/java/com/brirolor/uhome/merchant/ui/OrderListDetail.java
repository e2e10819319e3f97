/*
 * Shows one merchant order passed in the launching intent, lets the merchant move it to its next
 * state, and loads its line items from a SOAP web service. onCreate binds the views, fills in the
 * order fields and turns the numeric state into a label. It also picks which action buttons are
 * visible and stores the target state codes in refuseState and updateState, which the click
 * listener reads later. Web-service callbacks do not touch the item list directly; they post
 * messages to an OrderListHandler. show_time opens a date/time picker that shares the date, time,
 * mdate, mtime and action_time fields with the deliver button's message.
 */
package com.brirolor.uhome.merchant.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.brirolor.uhome.merchant.R;
import com.brirolor.uhome.merchant.config.Configs;
import com.brirolor.uhome.merchant.entity.Commodity;
import com.brirolor.uhome.merchant.entity.OrderInfo;
import com.brirolor.uhome.merchant.entity.ProviderInfo;
import com.brirolor.uhome.merchant.handler.OrderListHandler;
import com.brirolor.widget.PromptDialog;
import com.brirolor.ws.WSHelper;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.ksoap2.serialization.SoapObject;

/**
 * Expects an OrderInfo extra named orderInfo and Configs.providerInfo to be set before start;
 * onCreate dereferences both without a null check.
 */
public class OrderListDetail extends Activity{

	/**
	 * Used as the Context for the prompt dialog, the handler and every WSHelper call.
	 */
	private final Activity ME=this;
	private final String TAG = OrderListDetail.class.getSimpleName();
	
	private Handler mHandler;
	private PromptDialog mPromptDialog;
	private ProviderInfo mProviderInfo;
	private OrderInfo mOrder;
	/**
	 * Formats the order time to minute precision, e.g. hour 8 and minute 5 print as 08:05.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Always two decimals, e.g. 12.5 becomes 12.50.
	 */
	private final NumberFormat numFormat = new DecimalFormat("0.00");
	private TextView txtSunMoney;
	
	//设置送货时间
	private Dialog dialog;
	/**
	 * Picker date as zero-padded yyyy-MM-dd; show_time reads it back by fixed substring positions.
	 */
	private String date;
	/**
	 * Picker time as zero-padded HH:mm, also read back by fixed positions.
	 */
	private String time;
	/**
	 * Last confirmed date; Cancel copies it back into date, so unconfirmed picker changes are
	 * dropped.
	 */
	private String mdate;
	private String mtime;
	/**
	 * Time text prefixed to msgStr when the resident message is sent.
	 */
	private String action_time;
	private String movementtime;
	/**
	 * Two-digit month and day strings, shared by show_time and its date listener.
	 */
	private String monthText;
	private String dayText;
	private String mminute;//记录分钟mminute
	private String mhour;//记录小时mhour
	
	// 订单可选 的 操作步骤
	private Button btnTerminationOrder;// 拒绝服务 or 缺货中止
	private Button btnTerminationOrder2;// 拒绝收货 or 拒绝收货
	private Button btnDeliverOrder;// 现在上门 or 已送货
	
	// 以下组件用于展示订单信息
	private TextView txtOrderListTitle;
	private LinearLayout lloCommodityContainer;
	private TextView txtUserName;
	private TextView txtTel;
	private TextView txtAddr;
	private TextView txtTime;
	private TextView txtState;
	private TextView txtRequire;
	private Button edt_time;//时间选择
	private Button btnTerminationOrder3;
	
	// 隐藏于此的组件，商家只能选择定约送达时使用
	private LinearLayout lloSendTimeContainer;
	private TextView txtOrderMsgContent;

	// 状态相关
	private int refuseState;// 拒绝服务操作中根据不同的上一步存放不同的订单状态
	/**
	 * Next state on the deliver button, e.g. 0 to 1, 1 to 5, 5/6/7 to 2, and the same plus 100 for
	 * paid orders.
	 */
	private int updateState;// onclick()方法中根据不同的按钮存放不同的订单状态
	private String msgStr;// 商家自动发送的短信U9内容字符串
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lst_order_detail);
		
		mProviderInfo = Configs.providerInfo;
		mPromptDialog=new PromptDialog(ME);
		
		initComponent();//初始化组件
		// Read after initComponent and before the handler, because the handler needs the container
		// view that initComponent looks up.
		mOrder = (OrderInfo) getIntent().getSerializableExtra("orderInfo");
		// Callbacks post messages here instead of changing the item container themselves.
		mHandler = new OrderListHandler(ME, lloCommodityContainer);
		
		//获得的值赋值
		txtOrderListTitle = (TextView) findViewById(R.id.txtOrderListTitle);
		txtOrderListTitle.setText(mOrder.getOrderId());
		// e.g. an amount of 12.5 shows as 12.50元.
		txtSunMoney.setText(numFormat.format(mOrder.getaDMoney()) + "元");
		txtUserName.setText(mOrder.getcName());
		txtTel.setText(mOrder.getcTel());
		txtAddr.setText(mOrder.getcAddr());
		txtTime.setText(dateFormat.format(mOrder.getDateTime()));
		
		// 显示不同的订单状态
		getResources().getStringArray(R.array.commontityStates);
		int state = mOrder.getState();
		int providerType = mProviderInfo.getProviderType();
		String strState = "";
		// Unpaid states run from -1 to 8 and paid states mirror them at 100 to 108, with 109 as
		// paid-and-cancelled. States 6 and 7 share one label, and an unknown state leaves the
		// label empty.
		switch (state) {
		case -1:
			strState = "已取消";
			break;
		case 0:
			strState = "新订单";
			break;
		case 1:
			strState = "商家已确认";
			break;
		case 2:
			strState = "交易完成";
			break;
		case 3:
			strState = "缺货中断";
			break;
		case 4:
			strState = "拒绝服务";
			break;
		case 5:
			strState = "商家配送中";
			break;
		case 6:
			strState = "住户已确认";
			break;
		case 7:
			strState = "住户已确认";
			break;
		case 8:
			strState = " 住户拒绝订单";
			break;
		case 100:
			strState = "已支付新订单";
			break;
		case 101:
			strState = "已支付商家已确认";
			break;
		case 102:
			strState = "已支付交易完成";
			break;
		case 103:
			strState = "已支付缺货中断";
			break;
		case 104:
			strState = "已支付拒绝服务";
			break;
		case 105:
			strState = "已支付商家配送中";
			break;
		case 106:
			strState = "已支付住户已确认";
			break;
		case 107:
			strState = "已支付住户已确认";
			break;
		case 108:
			strState = "已支付住户拒绝订单";
			break;
		case 109:
			strState = "已支付已取消";
			break;
		default:
			break;
		}
		txtState.setText(strState);

		// 显示 3个可见按钮 texts 根据状态区别不同的 显示
		if (state == 0 || state == 1 || state == 6 || state == 7 || state == 5) {
			// 只显示 1~3按钮
			btnDeliverOrder.setVisibility(Button.VISIBLE);
			// A new order shows the send-time section, and providerType chooses the button text,
			// message text and refusal code (4 when 0, else 3). Both types confirm to state 1.
			if (state == 0) {
				btnTerminationOrder.setVisibility(Button.VISIBLE);
				// 显示切商家自动发送U9短信的头部选择送货时间部分
				lloSendTimeContainer.setVisibility(Button.VISIBLE);
				if (providerType == 0) {// 大材商显示
					btnDeliverOrder.setText(R.string.xian_zai_shang_men);
					btnTerminationOrder.setText(R.string.ju_jue_fu_wu);
					msgStr = getString(R.string.fen_zhong_nei_shang_men);
					refuseState = 4;// 拒绝服务
				} else {// 电商，耗材商显示
					refuseState = 3;// 缺货中止
					msgStr = getString(R.string.fen_zhong_nei_song_da);
					btnTerminationOrder.setText(R.string.que_huo_zhong_zhi);
				}
				updateState = 1;// 商家已确认
				txtOrderMsgContent.setText(msgStr);
			} else if (state == 1) {// 商家已确认 只可 已送达
				// INVISIBLE hides the buttons but keeps their layout space.
				btnTerminationOrder.setVisibility(View.INVISIBLE);
				btnTerminationOrder3.setVisibility(View.INVISIBLE);
				
				// Both provider types move to 5; only the button label differs.
				if (providerType == 0) {// 大材商显示
					updateState = 5;// 已取物
					btnDeliverOrder.setText(R.string.yi_qu_wu);
				} else {
					updateState = 5;// 已送货
					btnDeliverOrder.setText(R.string.yi_song_huo);
				}
			} else if (state == 6 || state == 7 || state == 5) {// 已取货 or已送货
				// 住户已确认
				btnTerminationOrder2.setVisibility(Button.VISIBLE);
				btnTerminationOrder.setVisibility(Button.VISIBLE);
				btnTerminationOrder.setText(R.string.ju_jue_fu_wu);
				btnTerminationOrder2.setText(R.string.ju_jue_shou_huo);
				updateState = 2;// 交易完成
				btnDeliverOrder.setText(R.string.jiao_yi_wan_cheng);
			}
		}
		
		// Paid-order counterpart of the block above, with every code shifted by 100. The two
		// blocks never both apply because their state sets do not overlap.
		if (state == 100 || state == 101 || state == 106 ||state == 107||state ==105) {
			// 只显示 1~3按钮
			btnDeliverOrder.setVisibility(Button.VISIBLE);
			if (state == 100) {
				btnTerminationOrder.setVisibility(Button.VISIBLE);
				// 显示切商家自动发送U9短信的头部选择送货时间部分
				lloSendTimeContainer.setVisibility(Button.VISIBLE);
				if (providerType == 0) {// 大材商显示
					btnDeliverOrder.setText(R.string.xian_zai_shang_men);
					btnTerminationOrder.setText(R.string.ju_jue_fu_wu);
					msgStr = getString(R.string.fen_zhong_nei_shang_men);
					refuseState = 104;// 拒绝服务
				} else {// 电商，耗材商显示
					refuseState = 103;// 缺货中止
					msgStr = getString(R.string.fen_zhong_nei_song_da);
					btnTerminationOrder.setText(R.string.que_huo_zhong_zhi);
				}
				updateState = 101;// 商家已确认
				txtOrderMsgContent.setText(msgStr);
			} else if (state == 101) {// 商家已确认 只可 已送达
				btnTerminationOrder.setVisibility(View.INVISIBLE);
				btnTerminationOrder3.setVisibility(View.INVISIBLE);
			
				if (providerType == 0) {// 大材商显示
					updateState = 105;// 已取物
					btnDeliverOrder.setText(R.string.yi_qu_wu);
				} else {
					updateState = 105;// 已送货
					btnDeliverOrder.setText(R.string.yi_song_huo);
				}
			} else if (state == 106 || state == 107 || state == 105) {// 已取货 or已送货
				// 住户已确认
				btnTerminationOrder2.setVisibility(Button.VISIBLE);
				btnTerminationOrder.setVisibility(Button.VISIBLE);
				btnTerminationOrder.setText(R.string.ju_jue_fu_wu);
				btnTerminationOrder2.setText(R.string.ju_jue_shou_huo);
				updateState = 102;// 交易完成
				btnDeliverOrder.setText(R.string.jiao_yi_wan_cheng);
			}
		}
		
		// 显示备注要求
		txtRequire.setText(mOrder.getRemark());
		
		// 获得订单明细
		loadOrderDetail();// 本方法获得异步响应 将引起主界面展示详情组件
	}

	/**
	 * 初始化组件
	 */
	private void initComponent() {
		txtOrderListTitle = (TextView) findViewById(R.id.txtOrderListTitle);
		lloCommodityContainer = (LinearLayout) findViewById(R.id.lloCommodityContainer);
		txtSunMoney = (TextView) findViewById(R.id.txtSunMoney);
		txtUserName = (TextView) findViewById(R.id.txtUserName);
		txtTel = (TextView) findViewById(R.id.txtTel);
		txtAddr = (TextView) findViewById(R.id.txtAddr);
		txtTime = (TextView) findViewById(R.id.txtTime);
		txtState = (TextView) findViewById(R.id.txtState);
		txtRequire = (TextView) findViewById(R.id.txtRequire);
		btnTerminationOrder = (Button) findViewById(R.id.btnTerminationOrder);
		btnTerminationOrder2 = (Button) findViewById(R.id.btnTerminationOrder2);
		btnTerminationOrder3 = (Button)findViewById(R.id.btnTerminationOrder3);
		btnDeliverOrder = (Button) findViewById(R.id.btnDeliverOrder);
		edt_time = (Button)findViewById(R.id.edt_time);
		
		// 获取 初始值
		Calendar setDate=Calendar.getInstance();
		final int date_year=setDate.get(Calendar.YEAR);  
		final int date_month=setDate.get(Calendar.MONTH)+1;  
		final int date_day=setDate.get(Calendar.DAY_OF_MONTH);
		Calendar setTime=Calendar.getInstance(TimeZone.getDefault());
		final int time_hour=setTime.get(Calendar.HOUR_OF_DAY);
		final int time_minute=setTime.get(Calendar.MINUTE);
		// This is the button's initial label, and the time sent until one is picked. It is neither
		// padded nor 0-based, and it is never parsed; parsing reads the date and time fields instead.
		edt_time.setText(date_year+"-"+date_month+"-"+date_day+" "+time_hour+":"+time_minute);
		action_time = edt_time.getText().toString();
		//时间选择
		edt_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				show_time();//显示日期时间选择void
			}
		});
		
		// 隐藏于此的组件，商家只能选择定约送达时使用
		lloSendTimeContainer = (LinearLayout) findViewById(R.id.lloSendTimeContainer);
		txtOrderMsgContent = (TextView) findViewById(R.id.txtOrderMsgContent);
		//注册监听事件
		StateButtonListener clickListener = new StateButtonListener();
		btnTerminationOrder.setOnClickListener(clickListener);
		btnTerminationOrder2.setOnClickListener(clickListener);
		btnDeliverOrder.setOnClickListener(clickListener);
	}

	/**
	 * 根据订单号加载所有的商品
	 */
	public void loadOrderDetail() {
		
		// Identifies the merchant by its sign and ID and the order by ShopListNO; the paging
		// values -1 and 200 are passed as given.
		Map<String, Object> params=new HashMap<String, Object>();
		params.put("index", -1);
		params.put("count", 200);
		params.put("Cur_Sign",mProviderInfo.getCurSign());
		params.put("ProviderID",mProviderInfo.getId());
		params.put("ShopListNO",mOrder.getOrderId());
		
		WSHelper.WSParams ps = new WSHelper.WSParams("http://www.merchant-ws.example/","ProviderGetShopListDetailByNO", Configs.wsUrl,params);
		
		// The boolean reports whether the call was started, and the response arrives later in
		// callBack. A false result is handled below by emptying the container.
		boolean success = WSHelper.checkNetAndCallWS(ME, ps, new WSHelper.WSCallBack() {
			@Override
			public void callBack(Object obj) {
				// Sent first on every response path, so old items are cleared even when the load
				// fails.
				mHandler.sendEmptyMessage(OrderListHandler.MSG_CLEAR_CONTAINER);//清空原来
				if(obj != null){
					SoapObject soapObj = (SoapObject) obj;
					// Boolean.parseBoolean treats anything other than "true" (any case) as
					// failure, including a missing value.
					boolean isSuccess = Boolean.parseBoolean(soapObj.getPropertyAsString("isOk"));
					String msg = soapObj.getPropertyAsString("message");
					if(isSuccess){
						SoapObject soapList= (SoapObject) soapObj.getProperty("tag");
						int listCount = soapList.getPropertyCount();
						// An empty tag list shows no toast and leaves the container empty after
						// the clear above.
						if(listCount > 0){
							List<Commodity> commos = new ArrayList<Commodity>();
							for (int i = 0; i < listCount; i++) {
								// A row that fails to convert is logged and skipped, so the
								// remaining items still show.
								try {
									Commodity commodity = new Commodity((SoapObject) soapList.getProperty(i));
									commos.add(commodity);
								} catch (Exception e) {
									Log.v(TAG, "无法创建OrderInfo对象!");
									e.printStackTrace();
								}
							}
							mHandler.obtainMessage(OrderListHandler.MSG_ADD_ITM,commos).sendToTarget();
							return;
						}
					}else{
						mHandler.obtainMessage(OrderListHandler.MSG_TOAST,msg).sendToTarget();
					}
				}else{
					// This form puts the string resource id in arg1 and -1 in arg2, while the form
					// above passes the message text as obj.
					mHandler.obtainMessage(OrderListHandler.MSG_TOAST,R.string.jia_zai_shi_bai, -1).sendToTarget();
				}
			}
		});
		
		// 没有网时 不应该 动画等待，应该就是断网处理的东东
		if (!success) {
			lloCommodityContainer.removeAllViews();
		}
	}
	
	/**
	 * 修改订单状态
	 * 
	 * @param state
	 *            新的订单状态
	 */
	public void editOrderState(final int state) {
		
		// ShopListState carries the target state code chosen by the click listener.
		Map<String, Object> params=new HashMap<String, Object>();
		params.put("Cur_Sign",mProviderInfo.getCurSign());
		params.put("ProviderID",mProviderInfo.getId());
		params.put("ShopListNO",mOrder.getOrderId());
		params.put("ShopListState",state);
		
		WSHelper.WSParams ps = new WSHelper.WSParams("http://www.merchant-ws.example/","ProviderChangeShopListState1", Configs.wsUrl,params);
		
		boolean success = WSHelper.checkNetAndCallWS(ME, ps, new WSHelper.WSCallBack() {
			@Override
			public void callBack(Object obj) {
				if(obj != null){
					SoapObject soapObj = (SoapObject) obj;
					boolean isSuccess = Boolean.parseBoolean(soapObj.getPropertyAsString("isOk"));
					String msg = soapObj.getPropertyAsString("message");
					if(isSuccess){
						mHandler.obtainMessage(OrderListHandler.MSG_TOAST,R.string.chao_zuo_cheng_gong,-1).sendToTarget();
						// Result code 200 tells the calling screen that the state changed; the
						// page closes only after a successful update.
						setResult(200);//回传成功结果
						finish();
					}else{
						mHandler.obtainMessage(OrderListHandler.MSG_TOAST,msg).sendToTarget();
					}
				}else{
					mHandler.obtainMessage(OrderListHandler.MSG_TOAST,R.string.jia_zai_shi_bai, -1).sendToTarget();
				}
				// Runs on every response path, so the prompt shown below always gets hidden once a
				// response arrives.
				hidePromptDialog();
			}
		});
		
		// The prompt is shown only if the call started; otherwise no callback would run to hide
		// it.
		if(success){
			showPrompt(R.string.chu_li_zhong);
		}
	}
	
    /**
     * 商家发送U9送货时间消息
     */
	public void sendU9Msg(String msg){
		
		Map<String, Object> params=new HashMap<String, Object>();
		params.put("Cur_Sign",mProviderInfo.getCurSign());
		params.put("ProviderID",mProviderInfo.getId());
		params.put("ShopListNO",mOrder.getOrderId());
		// HouseID takes the order's client ID, and ProAnswer carries the full message text.
		params.put("HouseID",mOrder.getClientID());
		params.put("ProAnswer",msg);
		
		WSHelper.WSParams ps = new WSHelper.WSParams("http://www.merchant-ws.example/","ProviderSendU9ForParm", Configs.wsUrl,params);
		
		boolean success = WSHelper.checkNetAndCallWS(ME, ps, new WSHelper.WSCallBack() {
			@Override
			public void callBack(Object obj) {
				if(obj != null){
					SoapObject soapObj = (SoapObject) obj;
					boolean isSuccess = Boolean.parseBoolean(soapObj.getPropertyAsString("isOk"));
					String msg = soapObj.getPropertyAsString("message");
					// Success is silent; only a server-side failure shows its message.
					if(!isSuccess){
						mHandler.obtainMessage(OrderListHandler.MSG_TOAST,msg).sendToTarget();
					}
				}else{
					mHandler.obtainMessage(OrderListHandler.MSG_TOAST,R.string.jia_zai_shi_bai, -1).sendToTarget();
				}
				hidePromptDialog();
			}
		});
		
		if(success){
			showPrompt(R.string.chu_li_zhong);
		}
		
	}
	
	
	/**
	 * 控件OnClick
	 * 
	 * @param v
	 */
	public void onClick(View v) {
		// Only btnTopBack is handled; any other id does nothing.
		switch (v.getId()) {
		case R.id.btnTopBack:
			finish();
			break;
		default:
			break;
		}
	}
	
	//修改订单状态的按钮监听
	private class StateButtonListener implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			//点击 事件
			switch (view.getId()) {
			// For states 5-7 and 105-107 the refusal code becomes 4 or 104. For a new order, the
			// code chosen in onCreate (3/4 or 103/104) is kept.
			case R.id.btnTerminationOrder://拒绝服务、拒绝送货、 缺货中止
				if(mOrder.getState()==6||mOrder.getState()==7||mOrder.getState()==5){
					refuseState=4;
				}
				if (mOrder.getState() == 106|| mOrder.getState() == 107||mOrder.getState() == 105) {
					refuseState=104;
				}
				editOrderState(refuseState);
				break;
			case R.id.btnTerminationOrder2://拒绝收货
				// Rejecting receipt maps to 8 for unpaid orders and 108 for paid ones.
				if(mOrder.getState()==6||mOrder.getState()==7||mOrder.getState()==5){
					refuseState=8;
				}
				if (mOrder.getState() == 106|| mOrder.getState() == 107||mOrder.getState() == 105) {
					refuseState=108;
				}
				editOrderState(refuseState);
				break;
			case R.id.btnDeliverOrder:
				editOrderState(updateState);
				// Only a new order (state 0 or 100) sends the resident message. action_time is the
				// shown time until a confirmed pick in show_time. This call and editOrderState share
				// one prompt dialog, so whichever callback returns first hides it.
				if(updateState==1||updateState==101){
					sendU9Msg(action_time+msgStr);
				}
				break;
			default:
				break;
			}
		}
	}
	
	//显示等待框
	public void showPrompt(int resId){
		mPromptDialog.showPrompt(resId);
	}
	
	public void showPrompt(String str){
		mPromptDialog.showPrompt(str);
	}
	
	//隐藏等待框
	public void hidePromptDialog(){
		// Null check only; the dialog is created in onCreate.
		if(mPromptDialog != null){
			mPromptDialog.hide();
		}
	}
    
    // 时间日期选择
    @SuppressWarnings("deprecation")
	public void show_time() {
    	// Replaces the field each time, so the confirm and cancel handlers close the dialog
    	// created by this call.
    	dialog = new Dialog(this,R.style.MyDialog);
    	final View view = View.inflate(this, R.layout.time_choose, null);
    	Button btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
		final TextView txt_time = (TextView)view.findViewById(R.id.txt_time);
	    final TextView txt_date = (TextView)view.findViewById(R.id.txt_date);
	    final DatePicker datePicker = (DatePicker)view.findViewById(R.id.datePicker);
	    final TimePicker timePicker = (TimePicker)view.findViewById(R.id.timePicker);
	    timePicker.setIs24HourView(true);//使用24小时制
	    //获取系统  初始时间  和年月日
	    int hour;
		int minute;
		// time was written as zero-padded HH:mm on an earlier opening, so "08:05" parses to hour 8
		// and minute 5. When it is null or empty, the current time is used.
		if(time!=null&&!time.equals("")){
			hour = Integer.parseInt(time.substring(0, 2));
			minute = Integer.parseInt(time.substring(3, 5));
		}else{
			Calendar setTime=Calendar.getInstance(TimeZone.getDefault());
			hour=setTime.get(Calendar.HOUR_OF_DAY);
			minute=setTime.get(Calendar.MINUTE);
		}
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
		
		// Pads to two digits and writes time at once, so Confirm works even if the picker is never
		// touched.
		if(minute<10){
			mminute = "0"+minute;
		}else {
			mminute = minute+"";
		}
		if(hour<10){
			mhour = "0"+hour;
		}else {
			mhour = hour+"";
		}
		txt_time.setText(mhour+":"+mminute);
		time = mhour+":"+mminute;
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				if(minute<10){
					mminute = "0"+minute;
				}else {
					mminute = minute+"";
				}
				if(hourOfDay<10){
					mhour = "0"+hourOfDay;
				}else {
					mhour = hourOfDay+"";
				}
				txt_time.setText(mhour+":"+mminute);
				time = mhour+":"+mminute;
			}
		});
		int date_year;
		int date_month;
		int date_day;
		// The stored month is 1-based, so 1 is subtracted for DatePicker; yyyy-03-09 gives month
		// index 2 and day 9. With no stored date, today is used.
		if(date!=null&&!date.equals("")){
			date_year = Integer.parseInt(date.substring(0, 4));
			date_month = Integer.parseInt(date.substring(5, 7))-1;
			date_day = Integer.parseInt(date.substring(8, 10));

		}else{
			Calendar setDate = Calendar.getInstance();
			date_year = setDate.get(Calendar.YEAR);  
			date_month = setDate.get(Calendar.MONTH);  
			date_day = setDate.get(Calendar.DAY_OF_MONTH);
		}
		// Back to 1-based and zero-padded for display and storage, e.g. index 2 becomes 03.
		if(date_month+1<10){
			monthText = "0"+(date_month+1);
		}else{
			monthText = ""+(date_month+1);
		}
		if(date_day<10){
			dayText = "0"+date_day;
		}else{
			dayText = date_day+"";
		}
		txt_date.setText(date_year+"年 "+monthText+"月 "+dayText+"日");
		date = date_year+"-"+monthText+"-"+dayText;
		// Sets the initial date and registers the listener that keeps date and txt_date in step
		// with the picker.
		datePicker.init(date_year, date_month, date_day,new DatePicker.OnDateChangedListener() {
			
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				if(monthOfYear+1<10){
					monthText = "0"+(monthOfYear+1);
				}else{
					monthText = ""+(monthOfYear+1);
				}
				if(dayOfMonth<10){
					dayText = "0"+dayOfMonth;
				}else{
					dayText = dayOfMonth+"";
				}
				txt_date.setText(year+"年 "+monthText+"月 "+dayText+"日");
				date = year+"-"+monthText+"-"+dayText;
			}
		});
		// Turns both the current time and the chosen time into yyyyMMddHHmm numbers and compares
		// them as longs. Zero padding makes numeric order match time order.
		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//获取当前时间并转化成 一个数字
				String time;
				Calendar setDate = Calendar.getInstance();
				int date_year = setDate.get(Calendar.YEAR);  
				int date_month = setDate.get(Calendar.MONTH);  
				int date_day = setDate.get(Calendar.DAY_OF_MONTH);
				Calendar setTime=Calendar.getInstance(TimeZone.getDefault());
				int date_hour = setTime.get(Calendar.HOUR_OF_DAY);
				int date_minute = setTime.get(Calendar.MINUTE);
				String mminute2;
				String mhour2;
				String mmonth;
				String mday;
				if(date_minute<10){
					mminute2 = "0"+date_minute;
				}else {
					mminute2 = date_minute+"";
				}
				if(date_hour<10){
					mhour2 = "0"+date_hour;
				}else {
					mhour2 = date_hour+"";
				}
				if(date_month+1<10){
					mmonth = "0"+(date_month+1);
				}else{
					mmonth = ""+(date_month+1);
				}
				if(date_day<10){
					mday = "0"+date_day;
				}else{
					mday = date_day+"";
				}
				// e.g. month index 2, day 9, 8:05 gives yyyy03090805, twelve digits, which fits in
				// a long.
				time = date_year+""+mmonth+""+mday+mhour2+mminute2;
				long currentTime = Long.parseLong(time);
				System.out.println(time+"   "+"a");
				
				//预约时间转化成数字
				String movementtime = date.substring(0,4)+date.substring(5,7)+date.substring(8,10)+OrderListDetail.this.time.substring(0,2)+OrderListDetail.this.time.substring(3,5);
				long chosenTime = Long.parseLong(movementtime);
				System.out.println(chosenTime+"   "+"d");
				
				// A chosen minute equal to the current one is accepted. An earlier time shows a
				// toast and leaves the dialog open.
				if(currentTime>chosenTime){
					Toast.makeText(OrderListDetail.this, R.string.shi_jian_yao_da_yu_dan_qian_shi_jian, Toast.LENGTH_SHORT).show();
				}else{
					// Records the confirmed values so Cancel can restore them, then updates both
					// the button text and the text that will be sent.
					mdate = date;
					mtime = OrderListDetail.this.time;
					
					edt_time.setText(mdate+" "+mtime);
					action_time = mdate+" "+mtime;
					dialog.cancel();
				}
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Restores the last confirmed values. If none were ever confirmed they are null,
				// and the next opening falls back to the current time through the null checks.
				date = mdate;
				time = mtime;
				dialog.cancel();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}
}
