/*
 * Downloads an update APK from a URL passed in the start intent, shows progress in a custom
 * notification, checks the downloaded file and launches the system installer. onStartCommand posts
 * the notification and, when external storage is mounted, starts downFile on a new thread, which
 * streams the body into update/<name>.apk under Configs.CFG_DIR. That thread reports through
 * mHandler: HANDLER_DOWN refreshes the progress view, HANDLER_SUCC cancels the notification and
 * installs, HANDLER_ERROR cancels and shows a toast, and the last two stop the service. A file
 * whose package name or signatures differ from the running app's is deleted and reported as an
 * error.
 */
package com.brirolor.uhome.merchant.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.brirolor.uhome.merchant.R;
import com.brirolor.uhome.merchant.config.Configs;
import com.brirolor.uhome.merchant.ui.Main;
import com.brirolor.util.PromptTool;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateVersion extends Service {
	private RemoteViews views;
	private NotificationManager nm;
	private Notification notification;
	private PendingIntent contentIntent;
	private File tempFile = null;
	private boolean cancelUpdate = false;
	/**
	 * Last reported percentage; progress messages are sent only when it rises by at least 5
	 * points, and it is reset to 0 on success and on CLEAR.
	 */
	private int download_percent = 0;
	/**
	 * One fixed id is used for every notify and cancel call, so the progress notification is
	 * updated in place.
	 */
	private int notificationId = 1234;
	/**
	 * Cleared by onDestroy on the main thread and checked by the download loop on its own thread.
	 */
	private boolean iscon = true;

	public int onStartCommand(Intent intent, int flags, int startId) {
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		notification = new Notification();
		notification.icon = android.R.drawable.stat_sys_download;
		notification.tickerText = getString(R.string.app_name) + getString(R.string.gen_xin);
		notification.when = System.currentTimeMillis();
		notification.defaults = Notification.DEFAULT_LIGHTS;
		views = new RemoteViews(this.getPackageName(), R.layout.update);
		notification.contentView = views;
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, Main.class), 0);
		notification.setLatestEventInfo(this, "", "", contentIntent);
		nm.notify(notificationId, notification);
		// The first progress message shows 0% before any bytes arrive.
		mHandler.obtainMessage(HANDLER_DOWN, 0).sendToTarget();
		// 判断是否有SD卡，如果有则从服务器下载对应的更新文件，在调用安装命令进行安装，如果没有则提示用户
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// 获取传入的bundle数据中的下载地址和文件名
			// 调用下载方法进行下载对应的文件
			this.downFile(intent.getBundleExtra("update").getString("updateUrl"),
					intent.getBundleExtra("update").getString("updateName"));
		} else
			PromptTool.showToast(Main.instance, R.string.sdcard);
		// Not restarted after the process is killed, since a restart would come without the intent.
		return START_NOT_STICKY;
	}

	private void downFile(final String url, final String updateName) {
		new Thread() {
			public void run() {
				try {
					HttpClient httpClient = new DefaultHttpClient();
					HttpGet get = new HttpGet(url);
					HttpResponse response;
					response = httpClient.execute(get);
					HttpEntity entity = response.getEntity();
					long length = entity.getContentLength();
					InputStream is = entity.getContent();
					FileOutputStream fos = null;
					BufferedOutputStream bos = null;
					if (is != null) {
						File rootfile = new File(Configs.CFG_DIR + "/", "update");
						// mkdirs creates CFG_DIR/update and any missing parents on the first
						// download.
						if (!(rootfile.exists()) && !(rootfile.isDirectory())) {
							rootfile.mkdirs();
						}
						tempFile = new File(rootfile, updateName + ".apk");
						// createNewFile does nothing if the file already exists; the
						// FileOutputStream below then truncates it, so an older copy is
						// overwritten.
						tempFile.createNewFile();
						// 将下载的apk放到对应的目录下如sd卡
						BufferedInputStream bis = new BufferedInputStream(is);
						fos = new FileOutputStream(tempFile);
						bos = new BufferedOutputStream(fos);

						byte[] buffer = new byte[1024];
						int ch;
						int count = 0;
						// Copying continues while data remains and neither flag stops it; because
						// & does not short-circuit, the next read is performed before the flags
						// are checked.
						while (((ch = bis.read(buffer)) != -1) & (!cancelUpdate & iscon)) {
							bos.write(buffer, 0, ch);
							count += ch;
							// Example: 51200 of 1024000 bytes gives 0.05 * 100 = 5, which is 5
							// above a download_percent of 0, so a message is sent. With an unknown
							// length, getContentLength returns a negative value, the percentage is
							// negative and no progress message is sent.
							int percent = (int) ((((double) count / length)) * 100);
							if ((percent - download_percent) >= 5) {
								download_percent = percent;
								mHandler.obtainMessage(HANDLER_DOWN, download_percent).sendToTarget();
							}
						}
						// A cleared iscon means the service was destroyed during the copy; setting
						// cancelUpdate makes the file be deleted below instead of checked.
						if (!iscon) {
							mHandler.obtainMessage(HANDLER_ERROR, "退出程序").sendToTarget();
							cancelUpdate = true;
						}
						// 针对各种文件流进行关闭操作
						bos.flush();
						bos.close();
						fos.flush();
						fos.close();
						is.close();
						bis.close();
					}
					if (!cancelUpdate) {
						// The finished file is checked before installing; a package name or
						// signature mismatch deletes it and reports failure.
						if (tempFile != null && !matchesInstalledPackage(tempFile)) {
							tempFile.delete();
							mHandler.obtainMessage(HANDLER_ERROR, "下载更新文件失败").sendToTarget();
						} else {
							// 取消掉下载进度画面
							mHandler.obtainMessage(HANDLER_SUCC, tempFile).sendToTarget();
						}
					} else {
						tempFile.delete();
					}
				} catch (Exception e) {
					// A partial file is not kept.
					if (tempFile != null) {
						// Any exception, from the network, the streams or the check, deletes the
						// partial file and posts the failure toast.
						tempFile.delete();
					}
					mHandler.obtainMessage(HANDLER_ERROR, "下载更新文件失败").sendToTarget();
				}
			};
		}.start();
	}

	/**
	 * Returns true only when the archive parses, has signatures, carries this app's package name
	 * and its signature array equals the installed package's element by element; any exception
	 * yields false.
	 */
	private boolean matchesInstalledPackage(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName))
				return false;
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		// Clearing iscon makes a running download loop stop writing at its next check.
		iscon = false;
		super.onDestroy();
	}

	/**
	 * Before the installer starts, isfirst in the config preferences is set to true; UpdateService
	 * reads that key when it is created. FLAG_ACTIVITY_NEW_TASK is needed because the context
	 * passed in is this service.
	 */
	private void install(File file, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		SharedPreferences spf = getSharedPreferences("config", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = spf.edit();
		e.putBoolean("isfirst", true);
		e.commit();
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	private final static int HANDLER_SUCC = 2;
	private final static int HANDLER_DOWN = 3;
	private final static int HANDLER_ERROR = 4;
	private final static int HANDLER_TIPS = 0;
	private final static int CLEAR = 5;

	/**
	 * Created during field initialisation, so it runs on the thread that constructs the service;
	 * all notification and toast work happens there rather than on the download thread.
	 */
	private Handler mHandler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CLEAR:
				download_percent = 0;
				nm.cancel(notificationId);
				stopSelf();
				break;
			case HANDLER_TIPS:
				PromptTool.showToast(Main.instance, msg.obj.toString());
				break;
			case HANDLER_SUCC:
				// 取消掉下载进度画面
				download_percent = 0;
				nm.cancel(notificationId);
				install(((File) msg.obj), UpdateVersion.this);
				stopSelf();
				break;
			case HANDLER_DOWN:
				// This reads the download_percent field, not msg.obj, so it shows the latest value
				// rather than the one sent with the message.
				views.setTextViewText(R.update_id.tvProcess, "已下载" + download_percent + "%");
				views.setProgressBar(R.update_id.pbDownload, 100, download_percent, false);
				notification.contentView = views;
				nm.notify(notificationId, notification);
				break;
			case HANDLER_ERROR:
				nm.cancel(notificationId);
				// The toast uses the service context, so it appears even when Main.instance is
				// null.
				PromptTool.showToast(UpdateVersion.this, msg.obj.toString());
				stopSelf();
				break;
			}
		};
	};
}
