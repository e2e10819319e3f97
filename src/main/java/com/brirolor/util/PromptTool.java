/*
 * Shows short messages in one reused Toast with a custom centered layout. The first call builds
 * the toast and keeps it and its text view in static fields. Later calls only change the text and
 * show it again, so all messages share that one toast. Any error is caught and dropped, so a
 * failing call simply shows nothing.
 */
package com.brirolor.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brirolor.uhome.merchant.R;

/**
 * 提示信息工具类
 */
public class PromptTool {
    // toast
    private static final int DURATION = 1200;
    private static Toast mToast;
    private static TextView mTextView;

    /**
     * 说明: toast提示
     * 
     * @param context
     * @param textId
     */
    public static void showToast(Context context, int textId) {
        // A missing string resource throws here and is swallowed, so no toast appears.
        try {
            showToast(context, context.getString(textId));
        } catch (Exception e) {

        }
    }

    /**
     * 说明: toast提示
     * 
     * @param context
     * @param text
     */
    public static void showToast(Context context, CharSequence text) {
        try {
            if (mToast == null) {
                // The application context, so the kept toast holds no screen that has closed.
                mToast = Toast.makeText(context.getApplicationContext(), text, DURATION);
                View view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.custom_toast, null);
                mTextView = (TextView) view.findViewById(R.id.txt_toast);
                mTextView.setText(text);
                mToast.setView(view);
                mToast.setGravity(Gravity.CENTER, 0, -150);
            } else {
                mTextView.setText(text);
            }
            mToast.show();
        } catch (Exception e) {

        }
    }
}
