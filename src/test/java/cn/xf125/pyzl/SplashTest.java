/*
 * ACT_Splash must forward to ACT_Login when no user is stored, and to ACT_Main_Tab once
 * loginNewUser has saved one. next() starts a splash and runs the looper one second so its delayed
 * start fires.
 */
package cn.xf125.pyzl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.xf125.pyzl.activity.ACT_Login;
import cn.xf125.pyzl.activity.ACT_Main_Tab;
import cn.xf125.pyzl.activity.ACT_Splash;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashTest extends TestEnv {
	@Test
	public void splashOpensLoginOrMain() throws Exception {
		assertEquals(ACT_Login.class.getName(), next());
		loginNewUser();
		assertEquals(ACT_Main_Tab.class.getName(), next());
	}

	private String next() {
		ACT_Splash splash = Robolectric.setupActivity(ACT_Splash.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
	}
}
