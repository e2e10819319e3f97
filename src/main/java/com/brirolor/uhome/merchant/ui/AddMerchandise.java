/*
 * Runs the screen for adding a new merchandise item, or editing the one passed in the intent extra
 * "merchandise". On create it starts web service loads for the merchandise type list and the
 * first-level base categories; when an edited item has a base type, its parent ID is fetched first
 * and the first-level load is chained from that callback. Each service callback posts a message to
 * mHandler, which rebuilds the matching spinner on the UI thread. Showing a first-level choice
 * loads the second level. Submitting validates the fields, calls the add or update service and,
 * when a cropped picture is held, uploads it and then saves it locally.
 */
package com.brirolor.uhome.merchant.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.brirolor.uhome.merchant.R;
import com.brirolor.uhome.merchant.config.Configs;
import com.brirolor.uhome.merchant.entity.BusinessCategoriesType;
import com.brirolor.uhome.merchant.entity.CommodityCategoriesType;
import com.brirolor.uhome.merchant.entity.CommodityInfo;
import com.brirolor.uhome.merchant.entity.ProviderInfo;
import com.brirolor.util.BitmapUtil;
import com.brirolor.util.CustomDialog;
import com.brirolor.util.FileUtils;
import com.brirolor.util.ImageLoader;
import com.brirolor.util.LayoutInflaterUtils;
import com.brirolor.util.PicUtils;
import com.brirolor.util.PromptTool;
import com.brirolor.util.TitleUtil;
import com.brirolor.widget.EditTextOnTextWatcher;
import com.brirolor.widget.PromptDialog;
import com.brirolor.ws.WSHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kobjects.base64.Base64;
import org.ksoap2.serialization.SoapObject;

/**
 * 商品添加界面
 */
public class AddMerchandise extends Activity {

	/**
	 * Alias for this, used as the Context inside the many anonymous listeners and callbacks.
	 */
	private AddMerchandise ME = this;
	private ImageView imvpicture;
	private EditText edtName,edtMoney, edtCostMoney, edtOriginalPrice, edtUnit,edtRemark;
	private CheckBox cbRecommend;
	private Button btnRelease;
	//商品分类，一级基础分类，二级基础分类
	private Spinner spMerchandise,spSQMerchandise,spSQ2Merchandise;
	/**
	 * Item being edited; null means add mode, and most branches below switch on this.
	 */
	private CommodityInfo merchandise;
	/**
	 * Message codes that mHandler switches on, together with MSG_HANDLER_TOAST below; all values
	 * must stay distinct.
	 */
	private final int MSG_UPDATE = 0, MSG_UPDATE_SUCCESS = 1, MSG_ADD_SUCCESS = 4,MSG_GET_TYPE_SUCCESS = 3,
			MSG_GET_SQTYPE_SUCCESS = 5,MSG_GET_SQ2TYPE_SUCCESS=6;
	/**
	 * Created in onCreate on the UI thread, so messages posted from service callbacks are handled
	 * on that thread.
	 */
	private	mHandler mhandler;
	/**
	 * bmb holds the downloaded existing picture; updateBitmap holds the newly cropped picture that
	 * updatePic encodes and sends.
	 */
	private Bitmap bmb,updateBitmap;
	/**
	 * Crop result intent; non-null means a new picture was chosen and must be uploaded after the
	 * item is saved.
	 */
	private Intent savePic;

	private ArrayAdapter<String> adapter, sqAdapter,sq2Adapter;

	/**
	 * Spinner label lists backing the three adapters; sq2List is cleared and refilled on each
	 * second-level load.
	 */
	private List<String> list = new ArrayList<String>(),sqList = new ArrayList<String>(),sq2List = new ArrayList<String>();
	private PromptDialog mPd;
	private final int MSG_HANDLER_TOAST = 2;
	private EditTextOnTextWatcher textWatcher;
	private ProviderInfo mProviderInfo;
	private Dialog pic_style_Dialog;
	private WebView webRemark;
	private LinearLayout webRemarkl;
	/**
	 * Parsed category lists. Each index matches its spinner position, except sqTypeList when "无"
	 * is the first entry.
	 */
	private List<CommodityCategoriesType> mTypeList = new ArrayList<CommodityCategoriesType>();
	private List<BusinessCategoriesType> sqTypeList = new ArrayList<BusinessCategoriesType>();
	private List<BusinessCategoriesType> sq2TypeList = new ArrayList<BusinessCategoriesType>();
	/**
	 * Wait dialog shown on submit; every handler outcome for a submit dismisses it.
	 */
	private AlertDialog dialog;
	/**
	 * Positions into the spinner lists. typeSQ2Position is -1 when "无" is chosen as the first level.
	 */
	public int typePosition = 0,typeSQPosition = 0,typeSQ2Position =0;
	/**
	 * Server path of the uploaded picture, as "dir/name"; savePics uses the part after the first
	 * slash as the local file name.
	 */
	private String fileNames = "";
	/**
	 * MSG_UPDATE_SUCCESS shows its toast and closes the dialog only while this is false; each
	 * submit resets it.
	 */
	private boolean isHitCancel = false;//标识是否无效响应
	/**
	 * Parent ID of the edited item's base type, used to preselect the first level. It becomes null
	 * when the server returns an empty value.
	 */
	private String PBT_ParentID="";
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.add_merchandise);
		this.mProviderInfo = Configs.providerInfo;
		this.merchandise = (CommodityInfo) getIntent().getSerializableExtra("merchandise");
		this.mhandler = new mHandler();
		// Widgets must be looked up before setView writes to them and before any handler message
		// fills a spinner.
		this.loadView();
		if (this.merchandise != null) {
			this.setView();
			// A known base type needs its parent ID before the first level can be preselected, so
			// the first-level load is chained from that lookup's callback.
			if(merchandise.getProductBaseType()!=null){
				loadCommodityCategoriesByAutoID(merchandise.getProductBaseType());
			}else{
				this.loadSQCommodityCategories();
			}
		}else{
			this.loadSQCommodityCategories();
		}
		// Runs in parallel with the category loads; each result is handled on its own, in whatever
		// order the results arrive.
		this.loadCommodityCategories();
		this.initTitle();
		
		// The picture click listener set in loadView reads this field only when clicked, so
		// building the dialog after loadView works.
		this.pic_style_Dialog = getPicDialog();
		this.mPd = new PromptDialog(ME);
		// 为了存储图片创建的
		File file = new File(Environment.getExternalStorageDirectory() + "/Merchandise/");
		// Reset to an empty item here; a successful update stores the edited item in its place.
		Configs.merchandise = new CommodityInfo();
		// The directory savePics writes cropped pictures into.
		if (!file.exists()) {
			file.mkdirs();
		}
	}
	
	//根据AutoID获取基础分类的父分类ID
	private void loadCommodityCategoriesByAutoID(String autoID) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Cur_Sign", Configs.providerInfo.getCurSign());
		params.put("ProviderID", Configs.providerInfo.getId());
		params.put("AutoID", autoID);
		WSHelper.WSParams ps = new WSHelper.WSParams("http://ws.example/", "ProviderGetProductBaseTypeByAutoID", Configs.wsUrl, params);
		// On success the first-level load follows even when tag is null. On a parse exception
		// nothing is shown and the first level is never loaded.
		WSHelper.callWS(ps, new WSHelper.WSCallBack() {
			@Override
			public void callBack(Object obj) {
				if (obj != null) {
					try {
						SoapObject soapObj = (SoapObject) obj;
						boolean isSuccess = Boolean.parseBoolean(soapObj.getPropertyAsString("isOk"));
						String msg = soapObj.getPropertyAsString("message");
						if (isSuccess) {//成功
							SoapObject tagObj = (SoapObject) soapObj.getProperty("tag");
								if(tagObj!=null){
									// validateStr turns the server's empty marker into null, which
									// initSQSpinner then skips when matching.
									PBT_ParentID = validateStr(tagObj.getProperty("PBT_ParentID").toString());
								}
							loadSQCommodityCategories();
						} else {//失败
							mhandler.obtainMessage(MSG_HANDLER_TOAST, msg).sendToTarget();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					mhandler.obtainMessage(MSG_HANDLER_TOAST, R.string.lian_jie_shi_bai, -1).sendToTarget();
				}
			}
		});
	
	}

	//获取商品分类
	private void loadCommodityCategories() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Cur_Sign", Configs.providerInfo.getCurSign());
		params.put("ProviderID", Configs.providerInfo.getId());
		WSHelper.WSParams ps = new WSHelper.WSParams("http://ws.example/", "ProviderGetMerchandiseType", Configs.wsUrl, params);
		WSHelper.callWS(ps, new WSHelper.WSCallBack() {
			@Override
			public void callBack(Object obj) {
				if (obj != null) {
					try {
						SoapObject soapObj = (SoapObject) obj;
						boolean isSuccess = Boolean.parseBoolean(soapObj.getPropertyAsString("isOk"));
						String msg = soapObj.getPropertyAsString("message");
						if (isSuccess) {//成功
							List<CommodityCategoriesType> types = new ArrayList<CommodityCategoriesType>();
							SoapObject tagObj = (SoapObject) soapObj.getProperty("tag");
							// Each child of tag is one category. The list is built fully before
							// mTypeList is replaced, so the handler never reads a half-filled
							// list.
							int count = tagObj.getPropertyCount();
							for (int i = 0; i < count; i++) {
								SoapObject o = (SoapObject) tagObj.getProperty(i);
								CommodityCategoriesType type = new CommodityCategoriesType(o);
								types.add(type);
							}
							mTypeList = types;
							mhandler.obtainMessage(MSG_GET_TYPE_SUCCESS).sendToTarget();
						} else {//失败
							mhandler.obtainMessage(MSG_HANDLER_TOAST, msg).sendToTarget();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					mhandler.obtainMessage(MSG_HANDLER_TOAST, R.string.lian_jie_shi_bai, -1).sendToTarget();
				}
			}
		});
	
	}
	
	//获取一级基础分类
	private void loadSQCommodityCategories() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Cur_Sign", Configs.providerInfo.getCurSign());
		params.put("ProviderID", Configs.providerInfo.getId());
		WSHelper.WSParams ps = new WSHelper.WSParams("http://ws.example/", "ProviderGetParentProductBaseType", Configs.wsUrl, params);
		WSHelper.callWS(ps, new WSHelper.WSCallBack() {
			@Override
			public void callBack(Object obj) {
				if (obj != null) {
					try {
						SoapObject soapObj = (SoapObject) obj;
						boolean isSuccess = Boolean.parseBoolean(soapObj.getPropertyAsString("isOk"));
						String msg = soapObj.getPropertyAsString("message");
						if (isSuccess) {//成功
							List<BusinessCategoriesType> types = new ArrayList<BusinessCategoriesType>();
							SoapObject tagObj = (SoapObject) soapObj.getProperty("tag");
							int count = tagObj.getPropertyCount();
							for (int i = 0; i < count; i++) {
								SoapObject o = (SoapObject) tagObj.getProperty(i);
								BusinessCategoriesType type = new BusinessCategoriesType(o);
								types.add(type);
							}
							// Replaced wholesale; initSQSpinner reads it once the message arrives.
							sqTypeList = types;
							mhandler.obtainMessage(MSG_GET_SQTYPE_SUCCESS).sendToTarget();
						} else {//失败
							mhandler.obtainMessage(MSG_HANDLER_TOAST, msg).sendToTarget();
						}
					} catch (Exception e) {
						// As with the type list, a parse error leaves the first-level spinner
						// unfilled without any toast.
						e.printStackTrace();
					}
				} else {
					mhandler.obtainMessage(MSG_HANDLER_TOAST, R.string.lian_jie_shi_bai, -1).sendToTarget();
				}
			}
		});
	}
	
	//根据当前选中的一级分类获取二级基础分类
	private void loadSQ2CommodityCategories() {
		// Requires sqTypeList to be loaded and typeSQPosition to be an index into it, not a spinner
		// position while "无" is shown.
		String parentID = sqTypeList.get(typeSQPosition).getAutoID();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Cur_Sign", Configs.providerInfo.getCurSign());
		params.put("ProviderID", Configs.providerInfo.getId());
		// The chosen first-level category's ID selects which children the service returns.
		params.put("ParentID", parentID);
		WSHelper.WSParams ps = new WSHelper.WSParams("http://ws.example/", "ProviderGetProductBaseTypeByParentID", Configs.wsUrl, params);
		WSHelper.callWS(ps, new WSHelper.WSCallBack() {
			@Override
			public void callBack(Object obj) {
				if (obj != null) {
					try {
						SoapObject soapObj = (SoapObject) obj;
						boolean isSuccess = Boolean.parseBoolean(soapObj.getPropertyAsString("isOk"));
						String msg = soapObj.getPropertyAsString("message");
						if (isSuccess) {//成功
							List<BusinessCategoriesType> types = new ArrayList<BusinessCategoriesType>();
							SoapObject tagObj = (SoapObject) soapObj.getProperty("tag");
							int count = tagObj.getPropertyCount();
							for (int i = 0; i < count; i++) {
								SoapObject o = (SoapObject) tagObj.getProperty(i);
								BusinessCategoriesType type = new BusinessCategoriesType(o);
								types.add(type);
							}
							if(sq2TypeList.size()>0){
								sq2TypeList.clear();
							}
							// The new list replaces the reference; initSQ2Spinner then rebuilds
							// sq2List from it.
							sq2TypeList = types;
							mhandler.obtainMessage(MSG_GET_SQ2TYPE_SUCCESS).sendToTarget();
						} else {//失败
							mhandler.obtainMessage(MSG_HANDLER_TOAST, msg).sendToTarget();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					mhandler.obtainMessage(MSG_HANDLER_TOAST, R.string.lian_jie_shi_bai, -1).sendToTarget();
				}
			}
		});
	}
	//初始化商品分类spinner
	private void initSpinner() {
		
		// typePosition stays 0 when the item's type is not in mTypeList. Names are appended to
		// list, which is not cleared here.
		for(int i=0;i<mTypeList.size();i++){
			// When several entries match the item's type ID, the last one wins.
			if(merchandise!=null){
				if(merchandise.getMerchandiseTypeID().equals(mTypeList.get(i).getAutoId())){
					this.typePosition=i;
				}
			}
			
			this.list.add(mTypeList.get(i).getName());
		}
		// A fresh adapter is set each time, so the spinner shows whatever list currently holds.
		this.adapter = new ArrayAdapter<String>(this, R.layout.spinner_style, this.list);
		this.adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.spMerchandise.setAdapter(adapter);
		this.spMerchandise.setSelection(typePosition);
		// updateMerchandise reads typePosition as an index into mTypeList, which holds because
		// this spinner lists mTypeList in order.
		this.spMerchandise.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				typePosition = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
	}
	
	//初始化一级基础分类spinner
	private void initSQSpinner() {
		// The extra "无" entry is added only when editing an item with no base type. It shifts
		// every spinner position one above its sqTypeList index, and the first-level listener
		// corrects for this.
		if(merchandise!=null){
			if(merchandise.getProductBaseType()==null){
				sqList.add("无");
			}
		}
		for(int i=0;i<sqTypeList.size();i++){
			if(merchandise!=null){
				// Matched only when the parent ID is non-empty; otherwise typeSQPosition keeps its
				// previous value, 0 at first.
				if(merchandise.getProductBaseType()!=null&&
						PBT_ParentID!=null&&!"".equals(PBT_ParentID)){
					if(PBT_ParentID.equals(sqTypeList.get(i).getAutoID())){
						this.typeSQPosition=i;
					}
				}
			}
			
			this.sqList.add(sqTypeList.get(i).getName());
		}
		// This spinner's selection listener, set in loadView, loads the second level. Outside the
		// edit-with-base-type case below, that listener is the only path to the second-level load.
		this.sqAdapter = new ArrayAdapter<String>(this, R.layout.spinner_style, this.sqList);
		this.sqAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.spSQMerchandise.setAdapter(sqAdapter);
		this.spSQMerchandise.setSelection(typeSQPosition);
		
		// When editing an item with a base type, its siblings load right away under the
		// preselected parent.
		if(merchandise!=null&&merchandise.getProductBaseType()!=null){
			loadSQ2CommodityCategories();
		}
		
		
	}
	//初始化二级基础分类spinner
	private void initSQ2Spinner() {
		
		// Cleared first so repeated loads replace, rather than append to, the previous parent's
		// children.
		if(sq2List.size()>0){
			sq2List.clear();
		}
		for(int i=0;i<sq2TypeList.size();i++){
			if(merchandise!=null){
				if(merchandise.getProductBaseType()!=null&&
						!"".equals(PBT_ParentID)){
					// typeSQ2Position keeps the 0 set by the first-level listener unless the item's
					// own base type is found here.
					if(merchandise.getProductBaseType().equals(sq2TypeList.get(i).getAutoID())){
						this.typeSQ2Position=i;
					}
				}
			}
			
			this.sq2List.add(sq2TypeList.get(i).getName());
		}
		// A new adapter per load, so the spinner shows only the current parent's children.
		this.sq2Adapter = new ArrayAdapter<String>(this, R.layout.spinner_style, this.sq2List);
		this.sq2Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.spSQ2Merchandise.setAdapter(sq2Adapter);
		this.spSQ2Merchandise.setSelection(typeSQ2Position);
	}

	
	

	private void setView() {
		// Downloads the existing picture. The bitmap is only stored here and drawn from the
		// handler, because this callback is not assumed to be on the UI thread.
		ImageLoader.start(merchandise.getPicPath(), 22500, new ImageLoader.DownloadCallback() {
			@Override
			public void finish(Bitmap bm) {
				if (bm != null) {
					bmb = bm;
					mhandler.obtainMessage(MSG_UPDATE).sendToTarget();
				}
			}
		});
		edtName.setText(merchandise.getName());
		// Puts the cursor at the end of the prefilled name.
		edtName.setSelection(edtName.getText().toString().length());
		edtUnit.setText(merchandise.getUnit());
		// The numeric prices are shown as their string forms; submit sends the edited text back.
		edtMoney.setText(String.valueOf(merchandise.getPrice()));
		edtCostMoney.setText(String.valueOf(merchandise.getCostPrice()));
		edtOriginalPrice.setText(String.valueOf(merchandise.getOriginalPrice()));
		// In edit mode the remark is shown read-only as HTML in the WebView, and updateMerchandise
		// sends the stored remark unchanged.
		if (this.merchandise != null) {
			webRemarkl.setVisibility(View.VISIBLE);
			edtRemark.setVisibility(View.GONE);
			webRemark.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);  
			  
			webRemark.loadDataWithBaseURL("about:blank", merchandise.getRemark(), "text/html", "utf-8", null);
			Log.i("sdf","merchandise"+merchandise.getRemark());
			
				webRemark.setBackgroundColor(Color.rgb(225, 225, 225)); 
		}
		// Checked only when the stored flag is exactly the string "true".
		if (merchandise.isIsStroe().equals("true")) {
			cbRecommend.setChecked(true);
		} else {
			cbRecommend.setChecked(false);
		}
	}

	private void loadView() {
		
		
		
		this.imvpicture = (ImageView) findViewById(R.id.imvpicture);
		
		// Tapping the picture opens the camera-or-album chooser built by getPicDialog.
		this.imvpicture.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pic_style_Dialog.show();
				
			}
		});
		
		
		
		this.spMerchandise = (Spinner) findViewById(R.id.spMerchandise);
		this.spSQMerchandise = (Spinner) findViewById(R.id.spSQMerchandise);
		// Keeps typeSQPosition an index into sqTypeList and reloads the second level on each
		// change. The "无" case needs the offset handled here.
		this.spSQMerchandise.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Add mode: the spinner position is the list index directly, and the second-level
				// choice restarts at its first entry.
				if (merchandise == null) {
					
						typeSQPosition = position;
						typeSQ2Position=0;
						loadSQ2CommodityCategories();
						
						
						
				}else if(merchandise != null&&merchandise.getProductBaseType()!=null){
					typeSQPosition = position;
					typeSQ2Position=0;
					loadSQ2CommodityCategories();
				}else if(merchandise != null&&merchandise.getProductBaseType()==null){
					//商品先前没有基础分类，第0项为"无"
					if(position!=0){
						typeSQPosition = position - 1;
						typeSQ2Position=0;
						loadSQ2CommodityCategories();
					}else{
						sq2List.clear();
						sq2Adapter = new ArrayAdapter<String>(ME, R.layout.spinner_style, sq2List);
						sq2Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spSQ2Merchandise.setAdapter(sq2Adapter);
						typeSQ2Position=-1;
					}
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
		
		this.spSQ2Merchandise = (Spinner) findViewById(R.id.spSQ2Merchandise);
		// Stores the second-level choice that updateMerchandise resolves through sq2TypeList.
		this.spSQ2Merchandise.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						
						typeSQ2Position=position;

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
		
		
		
		
		this.edtName = (EditText) this.findViewById(R.id.edtName);
		webRemark=(WebView) this.findViewById(R.id.webRemark);
		webRemarkl=(LinearLayout) this.findViewById(R.id.webRemarkl);
		// Clears the hint on tap so it does not show behind the typed text.
		this.edtName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edtName.setHint("");
			}
		});
		this.edtUnit = (EditText) this.findViewById(R.id.edtUnit);
		this.edtMoney = (EditText) this.findViewById(R.id.edtMoney);
		this.edtCostMoney = (EditText) this.findViewById(R.id.edtCostMoney);
		this.edtOriginalPrice = (EditText) this.findViewById(R.id.edtOriginalPrice);
		this.edtRemark = (EditText) this.findViewById(R.id.edtRemark);
		
		this.edtName.addTextChangedListener(new EditTextOnTextWatcher(ME, edtName, 15));
		this.edtMoney.addTextChangedListener(new EditTextOnTextWatcher(ME, edtMoney, 10));
		this.edtCostMoney.addTextChangedListener(new EditTextOnTextWatcher(ME, edtCostMoney, 10));
		this.edtOriginalPrice.addTextChangedListener(new EditTextOnTextWatcher(ME, edtOriginalPrice, 10));
		this.edtUnit.addTextChangedListener(new EditTextOnTextWatcher(ME, edtUnit, 5));
		this.cbRecommend = (CheckBox) this.findViewById(R.id.cbRecommend);
		this.btnRelease = (Button) this.findViewById(R.id.btnRelease);
		// The button label changes to the edit wording when an item is being edited.
		if (this.merchandise != null) {
			this.btnRelease.setText(R.string.shang_pin_xiu_gai);
		}
		this.btnRelease.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only after validation passes is the wait dialog shown and the request sent;
				// every result path in the handler closes it.
				if (checkIsNull()) {
					isHitCancel = false;
					dialog = new AlertDialog.Builder(AddMerchandise.this).setTitle(R.string.ti_jiao_zhong).setMessage(R.string.wait).create();
					dialog.show();
					updateMerchandise();
				}
			}
		});
	}

	/**
	 * Returns true only when every required field is filled and the merchandise types have arrived.
	 * The first empty field, checked in the order name, unit, price, cost, original price, gets the
	 * toast. Whitespace-only text passes here and is trimmed when sent.
	 */
	private boolean checkIsNull() {
		boolean isFilled = false;
		if (this.edtName.getText().toString().equals("")) {
			PromptTool.showToast(ME, R.string.qing_shu_ru_shang_pin_ming);
		} else if (this.edtUnit.getText().toString().equals("")) {
			PromptTool.showToast(ME, R.string.qing_shu_ru_shang_pin_dan_wei);
		} else if (this.edtMoney.getText().toString().equals("")) {
			PromptTool.showToast(ME, R.string.qing_shu_ru_shang_pin_dan_jia);
		} else if (this.edtCostMoney.getText().toString().equals("")) {
			PromptTool.showToast(ME, R.string.qing_shu_ru_cheng_ben_jia);
		} else if (this.edtOriginalPrice.getText().toString().equals("")) {
			PromptTool.showToast(ME, R.string.qing_shu_ru_shang_pin_yuan_jia);
		} else if (this.mTypeList.isEmpty()) {
			PromptTool.showToast(ME, "请选择商品分类");
		} else {
			isFilled = true;
		}
		return isFilled;
	}

	private void updateMerchandise() {
		String METHOD;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Cur_Sign", this.mProviderInfo.getCurSign());
		params.put("ProviderID", this.mProviderInfo.getId());
		// Sent as a boolean, from the recommend checkbox.
		params.put("IsStroe", this.cbRecommend.isChecked());
		// checkIsNull keeps this from running before mTypeList is loaded, since typePosition indexes
		// it directly.
		params.put("MerchandiseTypeID", this.mTypeList.get(this.typePosition).getAutoId());
		params.put("MerName", this.edtName.getText().toString().trim());
		params.put("MerPrice", this.edtMoney.getText().toString().trim());
		params.put("MerOriginalPrice", this.edtOriginalPrice.getText().toString().trim());
		params.put("MerCostPrice", this.edtCostMoney.getText().toString().trim());
		// A base type is sent only when second-level categories are loaded and "无" was not chosen;
		// for example, choosing "无" sets -1, so null is sent.
		if(this.sq2TypeList.size()>0&&this.typeSQ2Position!=-1){
			params.put("MerProductBaseType", this.sq2TypeList.get(this.typeSQ2Position).getAutoID());
		}else{
			params.put("MerProductBaseType",null);
		}
		
		params.put("MerUnit", this.edtUnit.getText().toString().trim());
		// Edit mode keeps the item's sell flag and remark and identifies it by its AutoID for the
		// update service.
		if (this.merchandise != null) {
			params.put("IsOnSell", this.merchandise.getIsOnSell());
			params.put("Mer_AutoID", this.merchandise.getAutoID());
			params.put("MerRemark",this.merchandise.getRemark());
			Log.i("sdf",""+this.merchandise.getRemark());
			METHOD = "ProviderUpdateMerchandise";
		} else {
			METHOD = "ProviderAddMerchandise";
				// Add mode requires a remark. The toast goes through the handler so the wait
				// dialog is also closed, and nothing is sent.
				String edtRemarkText=this.edtRemark.getText().toString().trim();
				if(edtRemarkText==null||edtRemarkText.equals("")){
					mhandler.obtainMessage(MSG_HANDLER_TOAST,"请输入商品说明").sendToTarget();
					return;
				}
			params.put("MerRemark", edtRemarkText);
		}
		WSHelper.WSParams ps = new WSHelper.WSParams("http://ws.example/", METHOD, Configs.wsUrl, params);
		
		WSHelper.checkNetAndCallWS(ME, ps, new WSHelper.WSCallBack() {

			@Override
			public void callBack(Object obj) {
				if (obj != null) {
					try {
						SoapObject soapObj = (SoapObject) obj;
						boolean isSuccess = Boolean.parseBoolean(soapObj.getPropertyAsString("isOk"));
						String msg = soapObj.getPropertyAsString("message");
						if (isSuccess) {// 成功
							mPd.hide();
							// For a new item, tag carries the file name the picture must be
							// uploaded under.
							if (merchandise == null) {
								String tagValue = (String) soapObj.getProperty("tag");
								if (savePic != null) {
									fileNames = tagValue;
									updatePic(tagValue);
								} else {
									mhandler.obtainMessage(MSG_ADD_SUCCESS).sendToTarget();
								}
							} else {
								// For an edit, the name reuses the last two segments of the
								// existing picture path; for example, "a/b/c.jpg" gives "b/c.jpg".
								if (savePic != null) {
									String[] s = merchandise.getPicPath().split("/");
									StringBuffer ss = new StringBuffer();
									ss.append(s[s.length - 2]);
									ss.append("/");
									ss.append(s[s.length - 1]);
									fileNames = ss.toString();
									updatePic(ss.toString());
								} else {
									mhandler.obtainMessage(MSG_UPDATE_SUCCESS).sendToTarget();
								}
							}
						} else {// 失败
							mhandler.obtainMessage(MSG_HANDLER_TOAST, msg).sendToTarget();
						}
					} catch (Exception e) {
						e.printStackTrace();
						mhandler.obtainMessage(MSG_HANDLER_TOAST, R.string.lian_jie_shi_bai, -1).sendToTarget();
					}
				} else {
					mhandler.obtainMessage(MSG_HANDLER_TOAST, R.string.lian_jie_shi_bai, -1).sendToTarget();
				}

			}
		});
	}

	private Dialog getPicDialog() {
		CustomDialog.Builder pic_style_Builder = new CustomDialog.Builder(ME);
		
		View v = LayoutInflaterUtils.getInflaterParentView(R.layout.add_pic, ME);
		Button takePhoto=(Button) v.findViewById(R.id.takephoto);
		takePhoto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The camera writes to temp/aaaaa.jpg, the same fixed file that onActivityResult
				// reads back for cropping.
				BitmapUtil.showPicFromCamera(ME, "aaaaa.jpg", new File(Environment.getExternalStorageDirectory() + "/temp/"));
				pic_style_Dialog.dismiss();
				
			}
		});
		Button album=(Button) v.findViewById(R.id.album);
		album.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Album choice; the picked file is checked and cropped in onActivityResult.
				BitmapUtil.showPicFromPhotoAlbum(ME, new File(Environment.getExternalStorageDirectory() + "/temp/"));
				pic_style_Dialog.dismiss();
			}
		});
		pic_style_Builder.setView(v);
		
		return pic_style_Builder.create();
	
	}

	private void initTitle() {
		if (this.merchandise != null) {
			TitleUtil.getTitle_tv_center(ME, R.string.shang_pin_xiu_gai);
		} else {
			TitleUtil.getTitle_tv_center(ME, R.string.shang_pin_fa_bu);
		}

		// The title bar's left button closes the screen without saving.
		ImageButton titleLeft = TitleUtil.getIV_left(this);
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}


	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Computed for every result, but only the album branch reads it.
		Uri uri=BitmapUtil.getPicUriCallBack(requestCode, resultCode, data);
		switch (requestCode) {
			// 拍照的返回值
			case 0:
				switch(resultCode){
				case  Activity.RESULT_OK:
					// Request code 0 is handled as the camera result: the photo is read from the
					// fixed temp file and sent on to cropping.
					File file=new File(new File(Environment.getExternalStorageDirectory() + "/temp/"), "aaaaa.jpg");
					PicUtils.showPicToCutPhoto(Uri.fromFile(file), ME);
				break;
				}
				break;
				
			// 相册选图的返回值
			case 1:
				if (uri != null) {
					// The chosen file is cropped only when its extension is one of the listed
					// image types; otherwise a toast is shown.
					String selectedImagePath = BitmapUtil.getPath(uri,ME);
					File sourceFile = new File(selectedImagePath);
					String[] demandFileTypes = { "jpg", "png", "gif", "tif", "bmp", "jpeg"};
					boolean isFitFileType = FileUtils.isFitFileType(demandFileTypes, sourceFile);
					if (isFitFileType) {
						PicUtils.showPicToCutPhoto(Uri.fromFile(sourceFile), ME);
					} else {
						Toast.makeText(ME, R.string.wu_fa_xian_shi_gai_tu_pian_lei_xing, Toast.LENGTH_SHORT).show();
					}
				}
				break;
			// 裁剪的返回值
			case 2:
				if (data != null) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						// The crop intent is kept for savePics, and its "data" bitmap is shown now
						// and uploaded after submit.
						savePic = data;// 保存裁剪结果，上传成功后写入本地
						updateBitmap = (Bitmap) data.getParcelableExtra("data");
						imvpicture.setImageBitmap(updateBitmap);
					}
				}
				break;
		}
	}

	public void savePics(Intent data, int scale) {
		// Requires fileNames to hold a slash; for example, "b/c.jpg" is saved locally as
		// Merchandise/c.jpg.
		String[] s = this.fileNames.split("/");
		File file = new File(new File(Environment.getExternalStorageDirectory() + "/Merchandise/"), s[1]);
		try {

			// The scale is passed through unchanged; updatePic passes 3.
			PicUtils.showCutPhoto(data, scale, file.getPath());
		} catch(FileNotFoundException e){
			Toast.makeText(ME, "出错了", Toast.LENGTH_SHORT).show();
			
		}
			
		
	}

	public static boolean isNull(String string){
		boolean isNull = true;
		// Returns false only for a non-null string that is not "", "null" or "无".
		if (string != null && !"".equals(string) && !"null".equals(string)&&!"无".equals(string)) {
			isNull = false;
		}
		return isNull;
	}
	

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// On release of the back key the prompt dialog is hidden, and normal dispatch still goes
		// on.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && mPd != null) {
			mPd.hide();
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 上传图片
	 * 
	 * @param fileName
	 */
	private void updatePic(String fileName) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Cur_Sign", Configs.providerInfo.getCurSign());
		params.put("ProviderID", Configs.providerInfo.getId());
		params.put("FileName", fileName);
		params.put("DirectoryType", 2);
		// The cropped bitmap is turned into bytes and sent as a Base64 string, so updateBitmap
		// must be set whenever savePic is.
		params.put("picByte", new String(Base64.encode(PicUtils.Bitmap2Bytes(this.updateBitmap))));
		WSHelper.WSParams ps = new WSHelper.WSParams("http://ws.example/", "ProviderUploadPic", Configs.wsUrl, params);
		WSHelper.checkNetAndCallWS(ME, ps, new WSHelper.WSCallBack() {
			@Override
			public void callBack(Object obj) {
				if (obj != null) {
					try {
						SoapObject soapObj = (SoapObject) obj;
						boolean isSuccess = Boolean.parseBoolean(soapObj.getPropertyAsString("isOk"));
						String msg = soapObj.getPropertyAsString("message");
						if (isSuccess) {// 图片上传成功
							// The local copy is written only after the server accepts the upload;
							// then the mode-specific success message follows.
							savePics(savePic, 3);
							if (merchandise == null) {
								mhandler.obtainMessage(MSG_ADD_SUCCESS).sendToTarget();
							} else {
								mhandler.obtainMessage(MSG_UPDATE_SUCCESS).sendToTarget();
							}
						} else {
							mhandler.obtainMessage(MSG_HANDLER_TOAST, msg).sendToTarget();
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Unlike the list loaders, a parse error here, as in the submit, also posts
						// the connection-failure toast, which closes the wait dialog.
						mhandler.obtainMessage(MSG_HANDLER_TOAST, R.string.lian_jie_shi_bai, -1).sendToTarget();
					}
				} else {
					mhandler.obtainMessage(MSG_HANDLER_TOAST, R.string.lian_jie_shi_bai, -1).sendToTarget();
				}
			}
		});
	}

	/**
	 * Bound to the UI thread's looper, so each case may touch widgets and dialogs.
	 */
	public class mHandler extends Handler {

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
				case MSG_UPDATE:
					// The downloaded picture goes in as the background, so a newly cropped image
					// set with setImageBitmap draws over it.
					imvpicture.setBackgroundDrawable(new BitmapDrawable(bmb));
					break;
				case MSG_UPDATE_SUCCESS:
					if (!isHitCancel) {
						PromptTool.showToast(ME, R.string.xiugai_chenggong);
						// Publishes the edited item through Configs; the screen stays open after
						// an update.
						Configs.merchandise = merchandise;
						if (dialog != null) {
							dialog.dismiss();
						}
					}
					break;
				case MSG_HANDLER_TOAST:
					// A null obj means arg1 carries a string resource ID; otherwise obj is the
					// message text. Both paths close the wait dialog.
					if(msg.obj==null){
						PromptTool.showToast(ME, msg.arg1);
					}else{
						String msgText=(String) msg.obj;
						PromptTool.showToast(ME, msgText);
					}
					
					if (dialog != null) {
						dialog.dismiss();
					}
					break;
				case MSG_ADD_SUCCESS:
					if (dialog != null) {
						dialog.dismiss();
					}
					// A successful add moves to the Success screen and closes this one.
					Intent i = new Intent(ME, Success.class);
					ME.startActivity(i);
					ME.finish();
					break;
				// Each category result fills its spinner once its list field has been replaced.
				case MSG_GET_TYPE_SUCCESS:
					initSpinner();
					break;
				case MSG_GET_SQTYPE_SUCCESS:
					initSQSpinner();
					break;
				case MSG_GET_SQ2TYPE_SUCCESS:
					initSQ2Spinner();
					break;
			}
		}
	}
	
	/**
	 * Maps null, "" and the server's empty marker, for example "anyType{}", to null; any other
	 * string is returned unchanged.
	 */
	public String validateStr(String str) {
		// 服务端空值会以"anyType{}"返回
		if (str == null || "".equals(str)||str.equalsIgnoreCase("anyType{}")) {
			str = null;
		}
		return str;
	}

	

	
}
