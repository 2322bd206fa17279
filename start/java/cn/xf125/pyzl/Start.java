/*
 * Boots the app under Robolectric as a launcher would, using the local AppServer and a
 * baidu.location value. It then follows up to five started activities, printing each screen's
 * visible text. Each activity is built from the intent the previous one started, so the run stops
 * when a screen starts nothing.
 */
package cn.xf125.pyzl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, as a phone does: the server replacement on this machine, the
 * location stand-in's setting, then the manifest's launcher activity and each activity it starts.
 * Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@BeforeClass
	public static void server() throws Exception {
		// Port 0 picks a free port.
		int port = zhilu.server.AppServer.start(0).getAddress().getPort();
		System.setProperty("pyzl.server", "http://127.0.0.1:" + port + "/zhilu/app/");
		// A value passed with -D is kept.
		if (System.getProperty("baidu.location") == null) {
			System.setProperty("baidu.location", "39.915168,116.403875,北京市,北京市东城区东长安街");
		}
	}

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// Resolves the manifest's launcher activity for this package.
		ResolveInfo launcher = app.getPackageManager().resolveActivity(intent, 0);
		intent.setClassName(app, launcher.activityInfo.name);
		// At most five screens.
		for (int i = 0; intent != null && i < 5; i++) {
			Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			// Two seconds of looper time let delayed starts and posted work run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			System.out.println("Screen: " + activity.getClass().getSimpleName());
			print(activity.getWindow().getDecorView());
			// The next started intent recorded by the application's shadow, or null, which ends
			// the loop.
			intent = shadowOf(app).getNextStartedActivity();
		}
	}

	/**
	 * Depth-first. A hidden view skips its whole subtree, a TextView prints its text or else its
	 * hint, and empty values are skipped.
	 */
	private static void print(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
			if (text != null && text.length() > 0) {
				System.out.println("  " + text);
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
