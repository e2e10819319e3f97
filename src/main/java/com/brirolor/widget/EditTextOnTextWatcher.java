/*
 * Caps how many characters an EditText can hold. The watcher stores the text it is given before
 * each change. After the change, if that text is longer than the limit, it deletes one character
 * before the cursor, writes the text back and shows a toast naming the limit. The watcher must be
 * built for the same EditText it is added to, because it reads that view's selection.
 */
package com.brirolor.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

import com.brirolor.util.PromptTool;

public class EditTextOnTextWatcher implements TextWatcher{
	/**
	 * Set in beforeTextChanged and read in onTextChanged; TextWatcher calls them in that order, so
	 * it is set before it is read.
	 */
	private CharSequence temp;
	private int selectionStart;
	private int selectionEnd;
	
	private int max_zi_shu;
	private EditText mEditText;
	private Context mContext;
	
	public EditTextOnTextWatcher(Context context,EditText mEditText,int max_zishu){
		mContext=context;
		this.mEditText=mEditText;
		max_zi_shu=max_zishu;
	}
	@Override
	public void afterTextChanged(Editable s) {
		Log.i("onTextChanged", "afterTextChanged");
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		Log.i("onTextChanged", "afterTextChanged");
		temp = s;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		Log.i("onTextChanged", "onTextChanged");
		selectionStart = mEditText.getSelectionStart();  
        selectionEnd = mEditText.getSelectionEnd();  
        if (temp.length() > max_zi_shu)  
        {  
        	Log.i("onTextChanged", "onTextChanged");
            Editable editable = (Editable)s;  
            // Removes the character just before the cursor. With a limit of 5, text "abcdef" and
            // the cursor at 6, delete(5, 6) drops "f".
            editable.delete(selectionStart-1, selectionEnd);  
            int tempSelection = selectionStart;  
            // Writing the text back resets the cursor, so it is put back by the next line.
            mEditText.setText(editable);  
            mEditText.setSelection(tempSelection);  
            PromptTool.showToast(mContext, "字数不能超过"+max_zi_shu+"个");  
        } 
	}

}
