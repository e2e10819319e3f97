/*
 * Checks once, shortly after the service is created, whether the server publishes a higher version
 * code than the installed one, and offers the update in a dialog. A background thread waits 500
 * ms, reads the installed versionCode (also stored in Configs.version) and calls getVersionjson,
 * which fetches a JSON array from Configs.JSON_DIR and fills newVerCode, explain and apkName from
 * its first element. When the remote code is higher, the thread posts a message to mHandler so the
 * dialog is built on the main thread. Confirming hands a download URL built from apkName to
 * UpdateVersion; either button stops this service.
 */
package com.brirolor.uhome.merchant.service;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.brirolor.uhome.merchant.R;
import com.brirolor.uhome.merchant.config.Configs;
import com.brirolor.uhome.merchant.ui.Main;
import com.brirolor.util.NetworkUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class UHomeService extends Service {

	private final UHomeService ME = this;
	private static final int HANDLER_MSG_UPDATE = 888;
	private int newVerCode;
	private String explain = "";
	private String apkName = "";

	@Override
	public void onCreate() {
		VersionUpdater updater = new VersionUpdater();
		updater.start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Returns the remote version code, or -1 when the fetch, JSON parse or verCode parse throws.
	 * An empty array leaves newVerCode at its previous value (0 on a first call). Example: verCode
	 * "12" against an installed 10 gives 12, so the dialog is shown.
	 */
	private int getVersionjson() {
		int ver = -1;
		try {
			NetworkUtil tool = new NetworkUtil();
			String verjson = tool.getContent(Configs.JSON_DIR);
			JSONArray array = new JSONArray(verjson);
			if (array.length() > 0) {
				JSONObject obj = array.getJSONObject(0);
				try {
					newVerCode = Integer.parseInt(obj.getString("verCode"));
					// explain falls back to a string resource when the key is absent; apkName
					// falls back to an empty string.
					explain = obj.optString("explain", this.getString(R.string.shi_fou_geng_xin));
					apkName = obj.optString("apkname");
				} catch (Exception e) {
					newVerCode = -1;
					return newVerCode;
				}
			}
		} catch (Exception e) {
			return ver;
		}
		ver = newVerCode;
		return ver;
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_MSG_UPDATE:
				showUpdateDialog();
				break;
			}
		}
	};

	private void showUpdateDialog() {
		// The dialog is built on Main.instance; when it is null, no dialog is shown and the
		// service keeps running.
		if (Main.instance == null)
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder(Main.instance);
		builder.setTitle(R.string.geng_xin_ti_shi);
		builder.setMessage(explain);
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The timestamp query makes every confirmed tap produce a distinct URL.
				Configs.NEWAPK_DIR = "http://www.merchant-host.example/tc_Img/DevPluginFile/phoneApp/" + apkName + "?t="
						+ System.currentTimeMillis();
				Bundle b = new Bundle();
				b.putString("updateName", "UHomeMerchant");
				b.putString("updateUrl", Configs.NEWAPK_DIR);
				// UpdateVersion reads this Bundle under the key update, with updateUrl and
				// updateName, so these keys must match there.
				Intent intent = new Intent(ME, UpdateVersion.class);
				intent.putExtra("update", b);
				startService(intent);
				stopSelf();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				stopSelf();
			}
		});
		builder.create().show();
	}

	private class VersionUpdater extends Thread {
		@Override
		public void run() {
			try {
				sleep(500);
				PackageManager manager = getPackageManager();
				PackageInfo info = manager.getPackageInfo(getPackageName(), 0);

				int appversion = info.versionCode;
				Configs.version = appversion;
				// A -1 from a failed fetch is below any non-negative versionCode, so no dialog is
				// offered.
				if (appversion < getVersionjson()) {
					mHandler.obtainMessage(HANDLER_MSG_UPDATE).sendToTarget();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
