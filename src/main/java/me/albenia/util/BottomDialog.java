package me.albenia.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 屏幕底部弹出的对话框
 */
public class BottomDialog {
	
	/**
	 * Shows the view in a full-width dialog of the given style at the bottom of the screen; the
	 * dialog is already showing when returned.
	 */
	public static Dialog createCustomDialog(Context context, View view, int style) {
		Dialog dialog = new Dialog(context, style);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		return dialog;
	}
}
