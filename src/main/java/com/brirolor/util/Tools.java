package com.brirolor.util;

import android.content.Context;

/**
 * 常用工具
 */
public class Tools {

	/**
	 * dip转换为像素
	 * 
	 * @param context
	 * @param dip
	 * @return
	 */
	public static int convertDIP2PX(Context context, int dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + 0.5f);
	}
}
