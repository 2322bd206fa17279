/*
 * Builds centered custom dialogs from layout resources: a translucent message box, a text input
 * with submit and cancel, and prompts with one or two buttons. Every builder except showDialogEdit
 * stores its dialog in the static mDialog, replacing the previous reference. dismissAlertDialog
 * and the built-in cancel and close buttons therefore act on whichever dialog was built most
 * recently. Window size is set on the layout params after the content view: 170×100 dp for message
 * boxes, and 165 dp high by 70% of the screen width for the others.
 */
package me.albenia.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.xf125.pyzl.R;

/**
 * 通用对话框
 */

public class DialogUtil {
	/**
	 * 通用对话框
	 */
	
	private static Dialog mDialog;
	
	public static void showDialogText(Context context, String showText) {
		mDialog = new Dialog(context, R.style.Theme_dialog);
		// A tap outside the box closes it, since no button is offered here.
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.show();
		mDialog.setContentView(R.layout.dialog_text);
		Window dialogWindow = mDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		TextView tv_message = (TextView) dialogWindow.findViewById(R.id.tv_dialog_message);
		tv_message.setText(showText);

		dialogWindow.setGravity(Gravity.CENTER);
		lp.width = DensityUtil.dip2px(context, 170);
		lp.height = DensityUtil.dip2px(context, 100);
		// The alpha applies to the whole window, so text and background are both drawn at 70%
		// opacity.
		lp.alpha = 0.7f;
		dialogWindow.setAttributes(lp);
	}
	
	/**
	 * Same box as the plain version, but the image shows a refresh icon and runs submit when
	 * tapped. Tapping it does not close the dialog.
	 */
	public static void showDialogText(Context context, String showText, View.OnClickListener submit) {
		mDialog = new Dialog(context, R.style.Theme_dialog);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.show();
		mDialog.setContentView(R.layout.dialog_text);
		Window dialogWindow = mDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		TextView tv_message = (TextView) dialogWindow.findViewById(R.id.tv_dialog_message);
		ImageView imageView = (ImageView)dialogWindow.findViewById(R.id.imageView1);
		imageView.setImageResource(R.drawable.dialog_refresh);
		imageView.setOnClickListener(submit);
		tv_message.setText(showText);
		
		dialogWindow.setGravity(Gravity.CENTER);
		lp.width = DensityUtil.dip2px(context, 170);
		lp.height = DensityUtil.dip2px(context, 100);
		lp.alpha = 0.7f;
		dialogWindow.setAttributes(lp);
	}
	
	/*
	 * 带输入框的对话框，输入框作为确定按钮的 tag 传给回调
	 */
	public static Dialog showDialogEdit(final Context context, String title, int hint, final View.OnClickListener submit) {
		final Dialog dialog = new Dialog(context, R.style.Theme_dialog);
		dialog.setContentView(R.layout.dialog_edit);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		TextView tv_title = (TextView) dialogWindow.findViewById(R.id.text_title);
		tv_title.setText(title);
		final EditText edit = (EditText) dialogWindow.findViewById(R.id.input);
		edit.setHint(hint);
		
		Button cancelButton = (Button) dialogWindow.findViewById(R.id.cancel);
		Button submitButton = (Button) dialogWindow.findViewById(R.id.submit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The callback runs before dismissal, so it can read the text through v.getTag()
				// cast to EditText while the dialog is still up.
				submit.onClick(v);
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
			}
		});
		submitButton.setTag(edit);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.cancel();
			}
		});
		dialogWindow.setGravity(Gravity.CENTER);
		DisplayMetrics dm = new DisplayMetrics();
		dialogWindow.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		lp.height = DensityUtil.dip2px(context, 165);
		// Width is 70% of the screen in pixels, so a 1080-pixel-wide screen gives 756.
		lp.width = (int) (screenWidth * 0.7);
		dialogWindow.setAttributes(lp);
		// The soft keyboard is requested only after the window is visible, with the input field as
		// its target.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
				
			}
		});
		dialog.show();
		// This dialog is not stored in mDialog, so the returned reference is the only way for a
		// caller to close it.
		return dialog;
	}
	
	/**
	 * 显示title与两个按钮的对话框
	 *
	 * @param context
	 * @param resID      显示的文字(string)ID
	 * @param submit     点击确定后的事件
	 */
	public static void showDialogButton(Context context, int resID,
			View.OnClickListener submit) {
		// Passing -1 keeps the layout's own button labels, because only positive ids replace them.
		showDialogButton(context, resID, -1, -1, submit);
	}
	
	public static void showDialogButton(Context context, int resID,
			int positiveText, int negativeText, View.OnClickListener submit) {
		mDialog = new Dialog(context, R.style.Theme_dialog);
		mDialog.show();
		mDialog.setContentView(R.layout.dialog_button);
		Window dialogWindow = mDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		TextView tv_title = (TextView) dialogWindow.findViewById(R.id.text_content);
		tv_title.setText(resID);
		
		Button cancelButton = (Button) dialogWindow.findViewById(R.id.cancel);
		Button submitButton = (Button) dialogWindow.findViewById(R.id.submit);
		if (positiveText > 0) {
			submitButton.setText(positiveText);
		}
		if (negativeText > 0) {
			cancelButton.setText(negativeText);
		}
		
		// The caller's listener is attached as it is, so the dialog stays open unless that
		// listener closes it, for example through dismissAlertDialog.
		submitButton.setOnClickListener(submit);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// mDialog is read at click time, so this cancels whatever dialog the field holds
				// then.
				mDialog.cancel();
			}
		});
		dialogWindow.setGravity(Gravity.CENTER);
		DisplayMetrics dm = new DisplayMetrics();
		dialogWindow.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		lp.height = DensityUtil.dip2px(context, 165);
		lp.width = (int) (screenWidth * 0.7);
		dialogWindow.setAttributes(lp);
		
	}
	
	/**
	 * 显示title与一个按钮的对话框
	 *
	 * @param context
	 * @param resID   显示的文字(string)ID
	 */
	public static void showDialogButtOne(final Context context, int resID) {
		// Resolves the string and delegates, so both overloads share one layout.
		showDialogButtOne(context, context.getResources().getString(resID));
	}
	
	public static void showDialogButtOne(final Context context, String resID) {
		mDialog = new Dialog(context, R.style.Theme_dialog);
		mDialog.show();
		mDialog.setContentView(R.layout.dialog_button_one);
		Window dialogWindow = mDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		
		TextView tv_title = (TextView) dialogWindow.findViewById(R.id.text_content);
		// The parameter is the message text itself, not a resource id.
		tv_title.setText(resID);
		Button submitButton = (Button) dialogWindow.findViewById(R.id.submit);
		
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mDialog.cancel();
			}
		});
		dialogWindow.setGravity(Gravity.CENTER);
		DisplayMetrics dm = new DisplayMetrics();
		dialogWindow.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		lp.height = DensityUtil.dip2px(context, 165);
		lp.width = (int) (screenWidth * 0.7);
		dialogWindow.setAttributes(lp);
		
	}
	
	/**
	 * 显示title与一个按钮的对话框
	 *
	 * @param context
	 * @param resID   显示的文字(string)ID
	 * @param submit  点击确定后的事件
	 */
	public static void showDialogButtOne(Context context, int resID,
			View.OnClickListener submit) {
		mDialog = new Dialog(context, R.style.Theme_dialog);
		// Outside taps are ignored, and the button only runs submit. The dialog closes only
		// through submit or dismissAlertDialog.
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
		mDialog.setContentView(R.layout.dialog_button_one);
		Window dialogWindow = mDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		
		TextView tv_title = (TextView) dialogWindow.findViewById(R.id.text_content);
		tv_title.setText(resID);
		Button submitButton = (Button) dialogWindow.findViewById(R.id.submit);
		
		submitButton.setOnClickListener(submit);
		dialogWindow.setGravity(Gravity.CENTER);
		DisplayMetrics dm = new DisplayMetrics();
		dialogWindow.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		lp.height = DensityUtil.dip2px(context, 165);
		lp.width = (int) (screenWidth * 0.7);
		dialogWindow.setAttributes(lp);
	}
	
	public interface ProgressBarCallback {
		
		void updateProgressBar(ProgressBar p, TextView pText);
	}
	
	
	
	/**
	 * Only the most recently stored dialog is closed. Before any builder has run, the field is
	 * null and nothing happens. The reference stays set afterwards, so later calls act on the same
	 * dialog.
	 */
	public static void dismissAlertDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog.cancel();
		}
	}
}
