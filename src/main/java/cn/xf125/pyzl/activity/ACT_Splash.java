/*
 * Shows the splash layout for 800 ms, then routes exactly once. A first launch goes to the guide
 * pages; otherwise a stored login user goes to the main tab, and no stored user goes to the login
 * screen. The splash finishes in every branch, so Back does not return to it.
 */
package cn.xf125.pyzl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.xf125.pyzl.R;
import cn.xf125.pyzl.bo.LoginUserBo;

import me.albenia.ACT_Base;
import me.albenia.AppPreference;

public class ACT_Splash extends ACT_Base {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_splash);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				if (AppPreference.getInstance().isFirstTimeOpen()) {
					Intent intent = new Intent(
							ACT_Splash.this.getApplicationContext(),
							ACT_GuidePage.class);
					startActivity(intent);
				} else {
					LoginUserBo loginUser = AppPreference.getInstance()
							.getLoginUser();
					if (loginUser != null) {
						goMainPage();
					} else {
						Intent intent = new Intent(
								ACT_Splash.this.getApplicationContext(),
								ACT_Login.class);
						startActivity(intent);
					}
				}
				finish();
			}
		}, 800);
	}

	private void goMainPage() {
		Intent intent = new Intent(this, ACT_Main_Tab.class);
		startActivity(intent);
		finish();
	}
}
