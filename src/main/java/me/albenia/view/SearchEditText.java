/*
 * An EditText subclass that adds no behaviour; its constructors only pass their arguments on to
 * EditText.
 */
package me.albenia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 通讯录搜索框
 */
public class SearchEditText extends EditText {

	public SearchEditText(Context context) {
		super(context);
	}

	/**
	 * Used when inflated from a layout.
	 */
	public SearchEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
