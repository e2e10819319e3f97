/*
 * Inflates a layout resource through the system LayoutInflater with no parent, so the root's XML
 * layout params are not applied.
 */
package com.brirolor.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class LayoutInflaterUtils {
    
    public static View getInflaterParentView(int layout, Context context) {
	LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	return layoutInflater.inflate(layout, null);
    }

}
