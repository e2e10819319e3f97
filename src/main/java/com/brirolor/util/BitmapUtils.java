/*
 * Decodes an image from bytes, a file or a resource at reduced size. Each method first reads only
 * the bounds, then picks a power-of-two sample size with sampleSize, then decodes for real with
 * that size.
 */
package com.brirolor.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片缩放加载，宽x高不超过给定的像素数（如22500 = 150x150）
 */
public class BitmapUtils {

	public static Bitmap createScaledBitmap(byte[] data, int maxPixels) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decoding fills outWidth and outHeight without allocating
		// pixels and returns no bitmap, so the flag must be cleared before the second decode.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		opts.inSampleSize = sampleSize(opts, maxPixels);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	}

	public static Bitmap createScaledBitmap(String path, int maxPixels) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = sampleSize(opts, maxPixels);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	public static Bitmap createScaledBitmap(Resources res, int resId, int maxPixels) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, opts);
		opts.inSampleSize = sampleSize(opts, maxPixels);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, opts);
	}

	/**
	 * 2的幂次采样，使采样后的像素数不超过maxPixels
	 */
	private static int sampleSize(BitmapFactory.Options opts, int maxPixels) {
		int sample = 1;
		// Example: a 400x300 image with a limit of 22500 gives 120000 pixels at sample 1, 30000 at
		// 2 and 7500 at 4, so the result is 4. The long cast keeps the product from overflowing.
		while ((long) (opts.outWidth / sample) * (opts.outHeight / sample) > maxPixels) {
			sample *= 2;
		}
		return sample;
	}
}
