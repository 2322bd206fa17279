/*
 * Activity base that gives subclasses TAG, the runtime subclass's simple name, plus toast helpers
 * and a back handler that finishes the activity.
 */
package me.albenia;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import cn.xf125.pyzl.R;

/**
 * Activity基础类
 *
 */
public class ACT_Base extends Activity {

	/**
	 * 日志输出标志
	 */
	protected String TAG = getClass().getSimpleName();
	
	protected void toast(int resourceId){
		String message = this.getResources().getString(resourceId);
		toast(message);
	}
	
	protected void toastFail(String code,String message){
		// operate_fail is formatted with the message first, then the code.
		message = getString(R.string.operate_fail, message,code);
		toast(message);
	}

	protected void toast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}


	public void onClick_back(View view){
		finish();
	}
	
}
