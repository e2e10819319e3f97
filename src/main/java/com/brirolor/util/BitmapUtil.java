/*
 * Starts the camera or the gallery picker with fixed request codes, 0 for the camera and 1 for the
 * gallery, and turns the gallery's result into a file path. A caller starts a pick, receives
 * onActivityResult, passes its arguments to getPicUriCallBack and then gives the returned Uri to
 * getPath.
 */
package com.brirolor.util;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 拍照、相册选图
 */
public class BitmapUtil {

	/**
	 * 拍照，照片保存为dir/fileName，请求码0
	 */
	public static void showPicFromCamera(Activity activity, String fileName, File dir) {
		// The camera writes straight to dir/fileName, so the folder must exist before the intent
		// starts; mkdirs on an existing folder only returns false.
		dir.mkdirs();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dir, fileName)));
		activity.startActivityForResult(intent, 0);
	}

	/**
	 * 从相册选图，请求码1
	 */
	public static void showPicFromPhotoAlbum(Activity activity, File dir) {
		dir.mkdirs();
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, 1);
	}

	/**
	 * 相册选图成功时返回所选图片的Uri，否则为null
	 */
	public static Uri getPicUriCallBack(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
			return data.getData();
		}
		return null;
	}

	/**
	 * Uri对应的文件路径
	 */
	public static String getPath(Uri uri, Activity activity) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = activity.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null,
				null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}
}
