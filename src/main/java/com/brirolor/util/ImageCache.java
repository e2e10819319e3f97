/*
 * Caches image bytes by URL at two levels: an access-ordered map in memory that evicts its least
 * recently used entry once it holds more than firstLevelCacheSize, and files named by the URL's
 * MD5 in the images folder of the app cache dir. initialize must run first, or the file level is
 * skipped. get falls back to the file and copies a hit into memory; put writes both levels.
 */
package com.brirolor.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 两级图片缓存：内存中最多firstLevelCacheSize张，文件保存在应用的缓存目录
 */
public class ImageCache {

	/** 内存中最多保存的图片数 */
	public static int firstLevelCacheSize = 20;
	/** 二级缓存目录 */
	private static File cacheDir;

	private final Map<String, byte[]> firstLevelCache = new LinkedHashMap<String, byte[]>(16, 0.75f, true) {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, byte[]> eldest) {
			// Runs after each put; because the true constructor flag sets access order, the eldest
			// entry is the one least recently read or written.
			return size() > firstLevelCacheSize;
		}
	};

	public static void initialize(Context context) {
		cacheDir = new File(context.getCacheDir(), "images");
		cacheDir.mkdirs();
	}

	public synchronized byte[] get(String url) {
		byte[] data = firstLevelCache.get(url);
		if (data == null && cacheDir != null) {
			File file = new File(cacheDir, MD5.Md5(url));
			if (file.exists()) {
				try {
					data = new byte[(int) file.length()];
					FileInputStream in = new FileInputStream(file);
					int off = 0;
					while (off < data.length) {
						off += in.read(data, off, data.length - off);
					}
					in.close();
					firstLevelCache.put(url, data);
				} catch (Exception e) {
					data = null;
				}
			}
		}
		return data;
	}

	public synchronized void put(String url, byte[] data) {
		firstLevelCache.put(url, data);
		if (cacheDir != null) {
			try {
				FileOutputStream out = new FileOutputStream(new File(cacheDir, MD5.Md5(url)));
				out.write(data);
				out.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 清空内存缓存
	 */
	public synchronized void clear() {
		firstLevelCache.clear();
	}

	/**
	 * 清空文件缓存
	 */
	public static void clearSecondCache(Context context) {
		File[] files = new File(context.getCacheDir(), "images").listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
