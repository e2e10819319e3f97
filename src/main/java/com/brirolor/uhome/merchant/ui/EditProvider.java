/*
 * Lets a merchant edit their provider profile: the fields and current picture are filled from
 * Configs.providerInfo, and a new picture can be taken or picked, then cropped and previewed.
 * Pressing the release button sends the trimmed field values to the ProviderChangeProvderInfo web
 * service. If a cropped picture is pending, its Base64 bytes then go to ProviderUploadPic under
 * the existing picture's name, and a copy is written to the Provider folder on external storage.
 * Web-service and download callbacks report their outcomes by posting messages to mHandler, which
 * shows toasts, swaps the preview or closes the screen.
 */
package com.brirolor.uhome.merchant.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.brirolor.uhome.merchant.R;
import com.brirolor.uhome.merchant.config.Configs;
import com.brirolor.util.BitmapUtil;
import com.brirolor.util.CustomDialog;
import com.brirolor.util.FileUtils;
import com.brirolor.util.ImageLoader;
import com.brirolor.util.LayoutInflaterUtils;
import com.brirolor.util.PicUtils;
import com.brirolor.util.PromptTool;
import com.brirolor.util.TitleUtil;
import com.brirolor.widget.PromptDialog;
import com.brirolor.ws.WSHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.kobjects.base64.Base64;
import org.ksoap2.serialization.SoapObject;

public class EditProvider extends Activity {

	private PromptDialog mPd;

	private EditProvider ME = this;

	private EditText edtName;

	private EditText edtPhone;

	private EditText edtTel;

	private EditText edtAdress;

	private EditText edtPrompt;

	private EditText edtRemark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.edit_provider);
		// Created here in onCreate, so it is bound to the main thread and its messages run there.
		mhandler = new mHandler();
		pic_style_Dialog = getPicDialog();
		mPd = new PromptDialog(ME);
		initTitle();
		loadView();
		setView();
		ImageLoader.clearCache();
		ImageLoader.clearSecondCache(ME);
		// 确保SD卡上的Provider目录存在
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/Provider/");
		// The Provider folder is where savePics writes the picture after a successful upload.
		if (!file.exists())
			file.mkdirs();
	}

	private void setView() {
		// The downloaded picture is stored in bmb and shown through MSG_UPDATE; a null bitmap
		// leaves the view as laid out.
		ImageLoader.start(Configs.providerInfo.getPicPath(), 22500,
				new ImageLoader.DownloadCallback() {

					@Override
					public void finish(Bitmap bm) {
						if (bm != null) {
							bmb = bm;
							mhandler.obtainMessage(MSG_UPDATE).sendToTarget();
						}
					}
				});
		edtName.setText(Configs.providerInfo.getFuzeren());
		edtPhone.setText(Configs.providerInfo.getMobile());
		edtTel.setText(Configs.providerInfo.getTel());
		edtAdress.setText(Configs.providerInfo.getAddress());
		edtPrompt.setText(Configs.providerInfo.getPrompt());
		edtRemark.setText(Configs.providerInfo.getRemark());
	}

	/**
	 * 加载控件
	 */
	private void loadView() {
		edtName = (EditText) findViewById(R.id.edtName);
		edtPhone = (EditText) findViewById(R.id.edtPhone);
		edtTel = (EditText) findViewById(R.id.edtTel);
		edtAdress = (EditText) findViewById(R.id.edtAdress);
		edtPrompt = (EditText) findViewById(R.id.edtPrompt);
		edtRemark = (EditText) findViewById(R.id.edtRemark);
		btnRelease = (Button) findViewById(R.id.btnRelease);
		btnRelease.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The prompt stays up until a handler message or a successful profile save hides
				// it.
				mPd.showPrompt(R.string.ti_jiao_zhong);
				updateProvider();
			}
		});
		imvpicture = (ImageView) findViewById(R.id.imvpicture);
		imvpicture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pic_style_Dialog.show();
			}
		});
	}

	/**
	 * 初始化标题
	 */
	private void initTitle() {
		TitleUtil.getTitle_tv_center(ME, R.string.xiu_gai_zi_liao);
		ImageButton title_iv_left = TitleUtil.getIV_left(this);
		title_iv_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Sends the provider id, sign, unchanged shop name and the six edited fields, each trimmed. On
	 * success the flow branches on savePic: a pending cropped picture continues to updatePic,
	 * otherwise MSG_UPDATE_SUCCESS closes the screen with the server's message. A false isOk, a
	 * null reply or any exception while reading the reply goes to MSG_HANDLER_TOAST, which also
	 * hides the prompt.
	 */
	private void updateProvider() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Cur_Sign", Configs.providerInfo.getCurSign());
		params.put("ProviderID", Configs.providerInfo.getId());
		params.put("Pro_Name", Configs.providerInfo.getShopName());
		params.put("EM_Name", edtName.getText().toString().trim());
		params.put("EM_Mobile", edtPhone.getText().toString().trim());
		params.put("Pro_Tel", edtTel.getText().toString().trim());
		params.put("Pro_Address", edtAdress.getText().toString().trim());
		params.put("Pro_Prompt", edtPrompt.getText().toString().trim());
		params.put("Pro_Remark", edtRemark.getText().toString().trim());

		final WSHelper.WSParams ps = new WSHelper.WSParams("http://ws.merchant.example/",
				"ProviderChangeProvderInfo", Configs.wsUrl, params);

		WSHelper.checkNetAndCallWS(ME, ps, new WSHelper.WSCallBack() {

			@Override
			public void callBack(Object obj) {
				if (obj != null) {
					try {
						SoapObject soapObj = (SoapObject) obj;
						boolean isSuccess = Boolean
								.parseBoolean(soapObj
										.getPropertyAsString("isOk"));
						String msg = soapObj
								.getPropertyAsString("message");
						if (isSuccess) {
							SoapObject property = (SoapObject) soapObj
									.getProperty("tag");
							// Hidden before branching, so the picture upload runs without the
							// prompt.
							mPd.hide();
							if (savePic != null) {
								// Rebuilds the last two path segments of the existing picture path
								// as the upload name, e.g. ".../upload/p12.jpg" gives
								// "upload/p12.jpg" and fileNames "p12.jpg" for the local copy; the
								// path needs at least one '/' or the index throws into the catch
								// below.
								String[] s = Configs.providerInfo.getPicPath()
										.split("/");
								StringBuffer ss = new StringBuffer();
								ss.append(s[s.length - 2]);
								ss.append("/");
								ss.append(s[s.length - 1]);
								fileNames = s[s.length - 1];
								updatePic(ss.toString());
							} else {
								mhandler.obtainMessage(MSG_UPDATE_SUCCESS, msg).sendToTarget();
							}
						} else {
							mhandler.obtainMessage(MSG_HANDLER_TOAST, msg).sendToTarget();
						}
					} catch (Exception e) {
						e.printStackTrace();
						// With obj left null, the handler treats arg1 as a string resource id.
						mhandler.obtainMessage(MSG_HANDLER_TOAST, R.string.lian_jie_shi_bai, -1)
								.sendToTarget();
					}
				} else {
					mhandler.obtainMessage(MSG_HANDLER_TOAST, R.string.lian_jie_shi_bai, -1)
							.sendToTarget();
				}
			}
		});
	}

	/**
	 * Uploads updateBitmap, the cropped preview, as Base64 text under fileName. It is called only
	 * after the profile save succeeds; on success it writes the cropped picture locally through
	 * savePics, then finishes with the fixed success string.
	 */
	private void updatePic(String fileName) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Cur_Sign", Configs.providerInfo.getCurSign());
		params.put("ProviderID", Configs.providerInfo.getId());
		params.put("FileName", fileName);
		params.put("DirectoryType", 1);
		params.put("picByte",
				new String(Base64.encode(PicUtils.Bitmap2Bytes(updateBitmap))));

		final WSHelper.WSParams ps = new WSHelper.WSParams("http://ws.merchant.example/",
				"ProviderUploadPic", Configs.wsUrl, params);

		WSHelper.checkNetAndCallWS(ME, ps, new WSHelper.WSCallBack() {

			@Override
			public void callBack(Object obj) {
				if (obj != null) {
					try {
						SoapObject soapObj = (SoapObject) obj;
						boolean isSuccess = Boolean
								.parseBoolean(soapObj
										.getPropertyAsString("isOk"));
						String msg = soapObj
								.getPropertyAsString("message");
						if (isSuccess) {
							// fileNames must already be set by updateProvider, since savePics
							// builds its target path from it.
							savePics(savePic, 3);
							mhandler.obtainMessage(
									MSG_UPDATE_SUCCESS,
									getResources().getString(
											R.string.zi_liao_xiu_gai_cheng_gong))
									.sendToTarget();
						} else {
							mhandler.obtainMessage(MSG_HANDLER_TOAST, msg).sendToTarget();
						}
					} catch (Exception e) {
						e.printStackTrace();
						mhandler.obtainMessage(MSG_HANDLER_TOAST, R.string.lian_jie_shi_bai, -1)
								.sendToTarget();
					}
				} else {
					mhandler.obtainMessage(MSG_HANDLER_TOAST, R.string.lian_jie_shi_bai, -1)
							.sendToTarget();
				}
			}
		});
	}

	/**
	 * 自定义对话框
	 * 
	 * @return
	 */
	private Dialog getPicDialog() {
		// Builds the picture-source dialog once; each button starts the capture or pick flow with
		// the temp folder and then dismisses the dialog. The camera file name passed here must
		// match the file reopened in onActivityResult.
		CustomDialog.Builder pic_style_Builder = new CustomDialog.Builder(ME);
		View v = LayoutInflaterUtils
				.getInflaterParentView(R.layout.add_pic, ME);
		Button takePhoto = (Button) v.findViewById(R.id.takephoto);
		takePhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 拍照
				BitmapUtil
						.showPicFromCamera(
								ME,
								"aaaaa.jpg",
								new File(Environment
										.getExternalStorageDirectory()
										+ "/temp/"));
				pic_style_Dialog.dismiss();
			}
		});
		Button album = (Button) v.findViewById(R.id.album);
		album.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 从相册选择
				BitmapUtil
						.showPicFromPhotoAlbum(ME, new File(
								Environment.getExternalStorageDirectory()
										+ "/temp/"));
				pic_style_Dialog.dismiss();
			}
		});
		pic_style_Builder.setView(v);
		return pic_style_Builder.create();
	}

	/** 点击头像返回的dialog */
	private Dialog pic_style_Dialog;
	private mHandler mhandler;
	/**
	 * Holds the crop result intent; non-null means a new picture is waiting to be uploaded and
	 * saved.
	 */
	private Intent savePic;
	/**
	 * Set from the picture path in updateProvider; empty until then.
	 */
	private String fileNames = "";

	private final int MSG_UPDATE_SUCCESS = 0;
	private final int MSG_HANDLER_TOAST = 1;
	private final int MSG_UPDATE = 2;

	/**
	 * Calls super first, so any Runnable posted to it still runs, then switches on what.
	 */
	public class mHandler extends Handler {

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case MSG_UPDATE_SUCCESS:
				if (msg.obj != null) {
					String msgText = (String) msg.obj;
					PromptTool.showToast(ME, msgText);
				}
				finish();
				break;
			case MSG_UPDATE:
				imvpicture.setImageBitmap(bmb);
				break;
			// Strings arrive in obj; resource ids arrive in arg1 with obj null.
			case MSG_HANDLER_TOAST:
				if (msg.obj == null) {
					PromptTool.showToast(ME, msg.arg1);
				} else {
					String msgText = (String) msg.obj;
					PromptTool.showToast(ME, msgText);
				}
				if (mPd != null) {
					mPd.hide();
				}
				break;
			}
		}
	}

	private ImageView imvpicture;
	private Button btnRelease;
	private Bitmap bmb;
	private Bitmap updateBitmap = null;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Uri uri = BitmapUtil.getPicUriCallBack(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			switch (resultCode) {
			case RESULT_OK:
				File file = new File(new File(Environment
						.getExternalStorageDirectory() + "/temp/"),
						"aaaaa.jpg");
				PicUtils.showPicToCutPhoto(Uri.fromFile(file), ME);
				break;
			case RESULT_CANCELED:
				break;
			}
			break;
		case 1:
			if (uri != null) {
				String selectedImagePath = BitmapUtil.getPath(uri, ME);
				File sourceFile = new File(selectedImagePath);
				// Only these extensions are passed on to cropping; anything else shows a toast and
				// stops.
				String[] demandFileTypes = { "jpg", "png", "gif", "tif", "bmp",
						"jpeg" };
				boolean isFitFileType = FileUtils.isFitFileType(demandFileTypes,
						sourceFile);
				if (isFitFileType) {
					PicUtils.showPicToCutPhoto(Uri.fromFile(sourceFile), ME);
				} else {
					Toast.makeText(ME,
							R.string.wu_fa_xian_shi_gai_tu_pian_lei_xing,
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case 2:
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					// Stored here so that updateProvider's savePic check takes the upload path.
					this.savePic = data;
					updateBitmap = (Bitmap) data.getParcelableExtra("data");
					imvpicture.setImageBitmap(updateBitmap);
				}
			}
			break;
		}
	}

	/**
	 * Writes the cropped picture from picdata into the Provider folder under fileNames, passing
	 * scale through to PicUtils; a FileNotFoundException shows a short error toast.
	 */
	public void savePics(Intent picdata, int scale) {
		// 保存图片
		File file = new File(new File(Environment
				.getExternalStorageDirectory() + "/Provider/"), fileNames);

		try {
			PicUtils.showCutPhoto(picdata, scale, file.getPath());
		} catch (FileNotFoundException e) {
			Toast.makeText(ME, "出错了", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 判断字符串是否为null、空串、"null"或"无"
	 */
	public static boolean isNull(String string) {
		boolean isNull = true;
		if (string != null && !"".equals(string) && !"null".equals(string)
				&& !"无".equals(string)) {
			isNull = false;
		}
		return isNull;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Hides the prompt on back release and still passes the key on, so back can close the
		// screen during a request.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			if (mPd != null) {
				mPd.hide();
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
