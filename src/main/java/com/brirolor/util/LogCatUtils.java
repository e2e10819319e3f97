/*
 * Writes verbose Logcat messages only while the static isOutPutMsg switch is true. The Class
 * overload uses the simple class name as its tag.
 */
package com.brirolor.util;

import android.util.Log;

public class LogCatUtils {
    
    public static boolean isOutPutMsg = true;
    
    public static void outPutMsg(String TAG, String msg) {
	if(isOutPutMsg)
	    Log.v(TAG, msg);
    }
    
    public static void outPutMsg(Class classname, String msg) {
	if(isOutPutMsg)
	    Log.v(classname.getSimpleName(), msg);
    }
}
