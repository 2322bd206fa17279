/*
 * Robolectric tests of the account screens, covering login, registration, service terms, the Me
 * screen's logout and contact entry, and feedback. Each test acts as a user would: it types into
 * EditTexts, clicks views found by id or by visible text, and checks the latest toast, dialog or
 * started intent. Steps that wait on a server reply are polled with waitFor, while checks made
 * before any request are read at once. call is given server paths, and its reply text is searched,
 * both to set up accounts and to confirm what a screen stored.
 */
package cn.xf125.pyzl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import cn.xf125.pyzl.activity.*;

import java.util.ArrayList;
import java.util.Set;

import me.albenia.AppPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends TestEnv {
	/** Login refuses an empty phone, fails on a wrong password, saves the user and opens the main tab on the right one; its queue ends with it. */
	@Test
	public void login() throws Exception {
		String p = newPhone();
		// The account is registered through call before the screen opens, so only the screen's
		// login path is exercised.
		call("register?phone=" + p + "&password=123456");
		ActivityController<ACT_Login> c = Robolectric.buildActivity(ACT_Login.class);
		// Threads started while setup runs are collected, so the end of the test can check that
		// each has died.
		Set<Thread> q = volleyThreads(c::setup);
		ACT_Login a = c.get();
		click(a, R.id.login);
		// With both fields empty the toast is read at once, since this check runs before any
		// request.
		assertEquals("手机号或密码不能为空", toast());
		type(a, R.id.username, p);
		type(a, R.id.password, "654321");
		click(a, R.id.login);
		// Only the server rejects the wrong password, so the toast is awaited, and no user may
		// have been saved.
		waitFor(() -> "登录失败".equals(toast()));
		assertNull(AppPreference.getInstance().getLoginUser());
		type(a, R.id.password, "123456");
		click(a, R.id.login);
		// A successful login finishes the screen; the saved user must then carry the phone and a
		// token.
		waitFor(() -> a.isFinishing());
		assertEquals(p, AppPreference.getInstance().getLoginUser().getPhone());
		assertNotNull(AppPreference.getInstance().getLoginUser().getToken());
		assertEquals(ACT_Main_Tab.class.getName(), next(a).getComponent().getClassName());
		// Only after pause, stop and destroy are the collected threads expected to have ended.
		c.pause().stop().destroy();
		waitFor(() -> q.stream().noneMatch(Thread::isAlive));
	}

	/** Register refuses a bad phone and a code other than the one sent by SMS, then registers with the success dialog leading to login. */
	@Test
	public void register() throws Exception {
		String p = newPhone();
		ACT_Register a = start(ACT_Register.class, null);
		// Seven digits fails the phone format check, and that check comes before the code is
		// looked at.
		type(a, R.id.username, "1390000");
		type(a, R.id.password, "123456");
		click(a, R.id.submit);
		assertEquals("手机号码格式不正确", toast());
		type(a, R.id.username, p);
		click(a, R.id.submit);
		// A valid phone with no code typed in fails the code check.
		assertEquals("验证码不正确", toast());
		click(a, R.id.text_verification);
		// Robolectric's shadow SmsManager records the last text instead of sending it, so the code
		// can be read back from it.
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		waitFor(() -> a.getString(R.string.verif_code_sms_succ).equals(toast()));
		assertEquals(p, sms.getLastSentTextMessageParams().getDestinationAddress());
		String text = sms.getLastSentTextMessageParams().getText();
		// The message ends in six digits, and those are typed back as the code.
		assertTrue(text.matches("您的验证码为:\\d{6}"));
		type(a, R.id.verification, text.substring(text.length() - 6));
		click(a, R.id.submit);
		// Success shows a dialog rather than a toast, after which the server must accept a login
		// with the new phone.
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.register_success), ((TextView) d.findViewById(R.id.text_content)).getText().toString());
		assertTrue(call("login?phone=" + p + "&password=123456").contains("token"));
		// The dialog's submit starts login with the phone as an extra, and ACT_Login opened with
		// that intent fills in its username field.
		d.findViewById(R.id.submit).performClick();
		Intent i = next(a);
		assertEquals(p, i.getStringExtra("phone"));
		assertEquals(p, ((EditText) start(ACT_Login.class, i).findViewById(R.id.username)).getText().toString());
	}

	/** The service terms screen loads the server's terms page. */
	@Test
	public void serviceTerms() throws Exception {
		WebView w = start(ACT_RegisterServiceTerms.class, null).findViewById(R.id.webView);
		String url = shadowOf(w).getLastLoadedUrl();
		// The URL ends in "?", so an empty query is appended to serviceTerms.
		assertEquals(RSApplication.BASE_URL + "serviceTerms?", url);
		// The same path without the base is fetched through call, and the reply must hold the
		// terms page title.
		assertTrue(call(url.substring(RSApplication.BASE_URL.length())).contains("<title>指路服务条款</title>"));
	}

	/** Me shows the user's phone; logout after confirming deletes the user and opens login. */
	@Test
	public void meLogout() throws Exception {
		String p = loginNewUser().getPhone();
		ACT_Me a = start(ACT_Me.class, null);
		assertEquals(p, ((TextView) a.findViewById(R.id.title)).getText().toString());
		// The logout entry only asks first: the user stays saved until the dialog's submit is
		// clicked.
		view(a, "退出登录").performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.confirm_logout), ((TextView) d.findViewById(R.id.text_content)).getText().toString());
		assertNotNull(AppPreference.getInstance().getLoginUser());
		d.findViewById(R.id.submit).performClick();
		assertNull(AppPreference.getInstance().getLoginUser());
		assertEquals(ACT_Login.class.getName(), next(a).getComponent().getClassName());
	}

	/** Feedback refuses empty content and shows the result view once submitted. */
	@Test
	public void feedback() throws Exception {
		loginNewUser();
		ACT_Feedback a = start(ACT_Feedback.class, null);
		View submit = view(a, "提交");
		// Empty content is refused before any request, so the toast is read at once.
		submit.performClick();
		assertEquals("输入内容不能为空", toast());
		type(a, R.id.input, "很好用");
		submit.performClick();
		// The result view becomes visible only after the reply, with the edit view then gone.
		waitFor(() -> a.findViewById(R.id.layout_result).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.layout_edit).getVisibility());
	}

	/** Contact us opens from Me. */
	@Test
	public void contactUs() throws Exception {
		loginNewUser();
		ACT_Me a = start(ACT_Me.class, null);
		view(a, "联系我们").performClick();
		Intent i = next(a);
		assertEquals(ACT_ContactUs.class.getName(), i.getComponent().getClassName());
		// The started intent is replayed to build ACT_ContactUs, which must show its contact text.
		assertNotNull(view(start(ACT_ContactUs.class, i), "如有问题"));
	}

	/**
	 * Runs Robolectric's full setup (create, start, resume, visible); the tests pass a null intent
	 * when none is needed.
	 */
	private static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Takes the next intent the activity started off Robolectric's queue, so each call consumes
	 * one.
	 */
	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * Sets the text directly: text watchers fire, but no key events are sent.
	 */
	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/**
	 * Returns the first view under the window whose text contains the string, ignoring case;
	 * throws IndexOutOfBoundsException when none matches.
	 */
	private static View view(Activity a, String text) {
		ArrayList<View> l = new ArrayList<>();
		a.getWindow().getDecorView().findViewsWithText(l, text, View.FIND_VIEWS_WITH_TEXT);
		return l.get(0);
	}
}
