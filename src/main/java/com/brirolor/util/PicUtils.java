/*
 * Starts the system crop activity for a square 150x150 result under request code 2, then saves the
 * returned bitmap as a JPEG file; Bitmap2Bytes gives the same JPEG encoding as a byte array.
 */
package com.brirolor.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片裁剪、保存
 */
public class PicUtils {

	/**
	 * 裁剪图片，结果以extra "data"返回，请求码2
	 */
	public static void showPicToCutPhoto(Uri uri, Activity activity) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		// return-data asks the crop activity to put the bitmap itself in the result's data extra,
		// which showCutPhoto reads back.
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, 2);
	}

	/**
	 * 把裁剪结果（extra "data"）保存到path
	 */
	public static void showCutPhoto(Intent data, int scale, String path) throws FileNotFoundException {
		Bitmap bm = (Bitmap) data.getParcelableExtra("data");
		// Creates any missing parent folders first, because FileOutputStream throws
		// FileNotFoundException when the folder does not exist.
		new File(path).getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(path);
		bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
		try {
			out.close();
		} catch (IOException e) {
		}
	}

	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}
}
