/*
 * Shows the signed-in user's phone as the title and links to favorites, feedback and contact
 * screens, SMS sharing and logout. Logout asks for confirmation, deletes the stored user and opens
 * a fresh login screen.
 */
package cn.xf125.pyzl.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.xf125.pyzl.R;

import me.albenia.ACT_Base;
import me.albenia.AppPreference;
import me.albenia.util.DialogUtil;

public class ACT_Me extends ACT_Base{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_me);
		
		TextView tvTitle = (TextView)findViewById(R.id.title);
		// Assumes a stored login user; a missing one would throw here.
		tvTitle.setText(AppPreference.getInstance().getLoginUser().getPhone());
	}
	
	public void onClick_favorite(View view){
		Intent intent = new Intent(this, ACT_Favorite.class);
		startActivity(intent);
	}
	
	public void onClick_share(View view){
		// Opens the SMS composer with a preset invitation text and no recipient.
		Uri smsToUri = Uri.parse("smsto:");
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
		sendIntent.putExtra("sms_body", "我在“指路”这个软件，非常好用，你到各个应用市场上搜一下就好了");
		sendIntent.setType("vnd.android-dir/mms-sms");
		startActivityForResult(sendIntent, 1002);
	}
	
	public void onClick_feedback(View view){
		Intent intent = new Intent(this, ACT_Feedback.class);
		startActivity(intent);
	}
	
	public void onClick_contactus(View view){
		Intent intent = new Intent(this, ACT_ContactUs.class);
		startActivity(intent);
	}
	
	public void onClick_logout(View view){
		DialogUtil.showDialogButton(this, R.string.confirm_logout, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the stored user, then starts the login screen as a new task with the old
				// task cleared, so Back cannot return to signed-in screens.
				AppPreference.getInstance().deleteLoginUser();
				Intent intent = new Intent();
				intent.setClass(ACT_Me.this, ACT_Login.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			}
		});
		
	}
}
