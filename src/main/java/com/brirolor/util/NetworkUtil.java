/*
 * Checks connectivity through the system ConnectivityManager and fetches a URL's body as a UTF-8
 * string with a plain HTTP GET; the finally block disconnects even when reading throws.
 */
package com.brirolor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络工具类
 */
public class NetworkUtil {

	/**
	 * 检查是否有可用的网络连接
	 * 
	 * @param context
	 * @return
	 */
	public static boolean checkNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the result is null, which is counted as offline.
		return info != null && info.isConnected();
	}

	/**
	 * 读取网址的内容（HTTP GET）
	 * 
	 * @param url
	 * @return
	 * @throws IOException
	 */
	public String getContent(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				data.write(buffer, 0, len);
			}
			is.close();
			// All bytes are collected first and decoded once, so a multi-byte character split
			// across two 1024-byte reads is still decoded correctly.
			return data.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
