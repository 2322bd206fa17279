/*
 * Checks individual app rules: PhoneBo ordering, PhoneHelper's cleanup of numbers and choice of
 * recent calls, and AppPreference's storage of search history, messages and the login user. It
 * also covers StringUtils.isEmpty, DateUtils formats, the CookieRequest header and PhoneAdapter's
 * sections. Most tests call the code directly on the state TestEnv.reset leaves. networkErrors
 * instead drives a real login against the local server and a throwaway HttpServer, and reads the
 * outcome from toasts.
 */
package cn.xf125.pyzl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.xf125.pyzl.activity.ACT_Login;
import cn.xf125.pyzl.adapter.PhoneAdapter;
import cn.xf125.pyzl.bo.LoginUserBo;
import cn.xf125.pyzl.bo.MessageBo;
import cn.xf125.pyzl.bo.PhoneBo;
import cn.xf125.pyzl.bo.SearchRecordBo;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

import me.albenia.ACT_Network;
import me.albenia.AppPreference;
import me.albenia.CookieRequest;
import me.albenia.util.DateUtils;
import me.albenia.util.StringUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class RulesTest extends TestEnv {
	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Name, number and sort key are fixed, so any compareTo difference comes only from the contact
	 * count and the latest time.
	 */
	private static PhoneBo bo(int times, long latest) {
		PhoneBo p = new PhoneBo("n", "1", "A", latest);
		p.setContactTimes(times);
		return p;
	}

	/**
	 * Joins numbers in list order, so the assertions check order as well as content.
	 */
	private static String nums(List<PhoneBo> l) {
		return l.stream().map(PhoneBo::getNumber).collect(Collectors.joining(","));
	}

	/** More contacts first; above 9000 on both sides, the latest contact first. */
	@Test
	public void phoneOrder() {
		// 5 contacts against 2: the larger count sorts first even though its latest time is older.
		assertEquals(-1, bo(5, 0).compareTo(bo(2, 9)));
		assertEquals(1, bo(2, 9).compareTo(bo(5, 0)));
		// Equal counts below 9000 compare as 0 whatever their latest times.
		assertEquals(0, bo(3, 1).compareTo(bo(3, 9)));
		// Both counts are above 9000, so the later contact (9) comes first even though 9001 <
		// 9500.
		assertEquals(-1, bo(9001, 9).compareTo(bo(9500, 1)));
		assertEquals(1, bo(9500, 1).compareTo(bo(9001, 9)));
		// Only one side is above 9000, so the count decides.
		assertEquals(-1, bo(9001, 9).compareTo(bo(100, 1)));
	}

	/** Prefixes and spaces cleaned; 400 and non-mobile calls skipped, repeats once, at most 8. */
	@Test
	public void phoneCleanupAndRecent() {
		Object[][] calls = new Object[14][];
		// Two 400 numbers, one of them with an 86 prefix and spaces, a landline starting 020, and
		// the same mobile written as "+86 139 0000 0001" and plainly.
		calls[0] = new Object[] { "4001234567", "s", 1L };
		calls[1] = new Object[] { "86 400 123 4567", "s", 1L };
		calls[2] = new Object[] { "02088888888", "f", 1L };
		calls[3] = new Object[] { "+86 139 0000 0001", "a", 1L };
		calls[4] = new Object[] { "13900000001", "a", 1L };
		for (int i = 5; i < 14; i++) {
			// For i = 5 the number is 13900000002 with date 5; the name is null and the date rises
			// with i.
			calls[i] = new Object[] { "1390000000" + (i - 3), null, (long) i };
		}
		// Each contact has a different prefix (+86 with spaces, 86, 12593), and each must clean to
		// 11 digits.
		contacts(new Object[][] { { "A", "+86 138 0000 0001", "A" }, { "B", "8613800000002", "B" },
				{ "C", "12593 13800000003", "C" } }, calls);
		PhoneHelper h = PhoneHelper.getInstance(app());
		assertEquals("13800000001,13800000002,13800000003", nums(h.getPhoneList()));
		// 13900000001 appears once despite two rows, the 400 and 020 numbers are gone, and the
		// list stops at eight. The numbers follow call-log row order.
		assertEquals("13900000001,13900000002,13900000003,13900000004,13900000005,13900000006,13900000007,13900000008",
				nums(h.getRecommentContacts()));
	}

	/** Search history: no consecutive repeat, 60 at most, zero coordinates as no location, ';' and '&' kept; messages newest first. */
	@Test
	public void searchHistoryAndMessages() {
		AppPreference p = AppPreference.getInstance();
		p.saveSearchRecord("a", "北京", 39.9, 116.4);
		// An exact repeat right after the same record is not stored.
		p.saveSearchRecord("a", "北京", 39.9, 116.4);
		// Latitude 0 makes the record have no location, even though its longitude is non-zero.
		p.saveSearchRecord("b", "北京", 0, 116.4);
		// Not a consecutive repeat, so it is stored; three records in total.
		p.saveSearchRecord("a", "北京", 39.9, 116.4);
		List<SearchRecordBo> l = p.getSearchRecord();
		assertEquals(3, l.size());
		// Newest first: index 0 is the last "a".
		assertEquals(39.9, l.get(0).getLocation().latitude, 0);
		assertNull(l.get(1).getLocation());
		// Another 60 saves, 63 in all, push the older records out of the 60-record limit.
		for (int i = 0; i < 60; i++) {
			p.saveSearchRecord("k" + i, "上海", 0, 0);
		}
		l = p.getSearchRecord();
		assertEquals(60, l.size());
		assertEquals("k59", l.get(0).getKeyword());
		assertEquals("k0", l.get(59).getKeyword());
		assertEquals("上海", l.get(59).getCity());
		// ';' and '&' survive the stored form in both the keyword and the city.
		p.saveSearchRecord("a;b&c", "北&京", 39.9, 116.4);
		assertEquals("a;b&c", p.getSearchRecord().get(0).getKeyword());
		assertEquals("北&京", p.getSearchRecord().get(0).getCity());
		p.saveMessage("{\"message\":\"m1\"}");
		p.saveMessage("{\"message\":\"m2\"}");
		// The repeated m2 is kept only once.
		p.saveMessage("{\"message\":\"m2\"}");
		List<MessageBo> m = p.getMessageList();
		assertEquals(2, m.size());
		assertEquals("m2", m.get(0).message);
		assertEquals("m1", m.get(1).message);
	}

	/** The login user is stored encrypted and read back; a damaged value reads as logged out. */
	@Test
	public void loginUserStore() {
		AppPreference p = AppPreference.getInstance();
		// TestEnv.reset leaves no login user.
		assertNull(p.getLoginUser());
		p.saveLoginUser(new Gson().fromJson("{\"phone\":\"13900000001\",\"token\":\"tk9\"}", LoginUserBo.class));
		// The raw stored value under "userinfo" must not contain the token in plain text.
		assertFalse(p.get("userinfo", "").contains("tk9"));
		assertEquals("tk9", p.getLoginUser().getToken());
		assertEquals("13900000001", p.getLoginUser().getPhone());
		// An unreadable stored value yields null instead of an exception.
		p.save("userinfo", "garbage");
		assertNull(p.getLoginUser());
	}

	/** null, "" and "null" in any case are empty; text is not. */
	@Test
	public void stringEmpty() {
		assertTrue(StringUtils.isEmpty(null));
		assertTrue(StringUtils.isEmpty(""));
		// The literal "null" counts as empty in any letter case.
		assertTrue(StringUtils.isEmpty("null"));
		assertTrue(StringUtils.isEmpty("NULL"));
		assertFalse(StringUtils.isEmpty(" x"));
	}

	/** Seconds vs milliseconds, the string formats and their bad input. */
	@Test
	public void dateFormats() throws Exception {
		TimeZone tz = TimeZone.getDefault();
		// UTC makes the expected strings fixed; the finally block restores the previous default
		// zone.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try {
			// In seconds this is 2013-10-20 09:12:34 UTC, as the dateToString check below shows.
			long t = 1382260354;
			assertEquals("10-20 09:12", DateUtils.formatShortDateTime(t * 1000));
			assertEquals("10-20 09:12", DateUtils.formatShortDateTimeNoSec(t));
			assertEquals("2013-10-20", DateUtils.formatDateTimeAsYMD(t));
			assertEquals("2013-10-20 09:12", DateUtils.formatFullDateTime(t));
			assertEquals("2013年10月20日", DateUtils.formatLongDateTimeNoSec(t));
			assertEquals("2013年10月20日 09:12", DateUtils.formatTime(t * 1000));
			// Zero yields an empty string, not the epoch.
			assertEquals("", DateUtils.formatTime(0));
			assertEquals("2013-10-20 09:12:34", DateUtils.dateToString(DateUtils.UnixTime2Date(t)));
			assertEquals("", DateUtils.dateToString(null));
			assertEquals("", DateUtils.CalendarToString(null));
			// 1999 ms divided by 1000 is truncated to 1 second.
			assertEquals(1, DateUtils.Date2UnixTime(new Date(1999)));
			assertEquals(0, DateUtils.Date2UnixTime(null));
			// Midnight of the day: 09:12:34 is 9*3600 + 12*60 + 34 = 33154 seconds after it.
			assertEquals(t - 33154, DateUtils.YMD2UnitTime("2013-10-20"));
			assertEquals(0, DateUtils.YMD2UnitTime(""));
			assertEquals("2013年10月20日", DateUtils.formatDate("20131020", "年", "月", "日"));
			assertEquals("2013-10-20", DateUtils.formatDate("20131020"));
			// Leading zeros are dropped: 0105 becomes 1月5日.
			assertEquals("1月5日", DateUtils.formatDate("20130105", "月", "日"));
			assertEquals("10月20日", DateUtils.formatDate("20131020", "月", "日"));
			// Seven digits is too short, so the result is "", as is the 13-digit input below.
			assertEquals("", DateUtils.formatDate("2013102"));
			assertEquals("", DateUtils.formatDate(null, "月", "日"));
			assertEquals("2013-10-20 09:12:34", DateUtils.formatDateTime("20131020091234"));
			assertEquals("2013年10月20日 09:12", DateUtils.formatDateTime("20131020091234", "年", "月", "日"));
			assertEquals("", DateUtils.formatDateTime("2013102009123"));
			assertEquals("10-20 09:12", DateUtils.formatShortDateTime("2013-10-20 09:12:34"));
			assertEquals("20131020 09:12", DateUtils.formatShortDateTime2("2013-10-20 09:12:34"));
			// A date without a time part yields "".
			assertEquals("", DateUtils.formatShortDateTime2("2013-10-20"));
		} finally {
			TimeZone.setDefault(tz);
		}
	}

	/** ACT_Network's reply handling: server error, 999, bad body, bad JSON, timeout, no network. */
	@Test
	public void networkErrors() throws Exception {
		ACT_Login a = Robolectric.buildActivity(ACT_Login.class).setup().get();
		((EditText) a.findViewById(R.id.username)).setText(newPhone());
		((EditText) a.findViewById(R.id.password)).setText("123456");
		// Baseline toast count, so the wait below ends only when a new toast appears.
		int n = ShadowToast.shownToastCount();
		// The phone was never registered, so the server rejects the login.
		a.findViewById(R.id.login).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > n);
		assertTrue(ShadowToast.showedToast("手机号或密码错误"));
		// The server's message is shown first, and the final toast is the login failure.
		assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
		// Port 0 picks a free port. The handler echoes the query string as the 200 body.
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/", x -> {
			String q = x.getRequestURI().getQuery();
			// A request without a query is never answered, which forces the timeout case.
			if (q != null) {
				byte[] d = q.getBytes(StandardCharsets.UTF_8);
				x.sendResponseHeaders(200, d.length);
				x.getResponseBody().write(d);
				x.close();
			}
		});
		s.start();
		try {
			String u = "http://127.0.0.1:" + s.getAddress().getPort() + "/";
			// errorCode 999 shows a fixed text with the code, and never the server's errorMessage.
			assertEquals("ACT_Network ERROR: 999", get(a, u + "?" + Uri.encode("{\"errorCode\":\"999\",\"errorMessage\":\"m9\"}")));
			assertFalse(ShadowToast.showedToast("m9"));
			// A body that is not JSON gives the server_error text.
			assertEquals(a.getString(R.string.server_error), get(a, u + "?notjson"));
			get(a, u + "?" + Uri.encode("{\"errorCode\":\"0\",\"token\":{}}"));
			// A token that is an object instead of a string causes json_error; showedToast is used
			// because it may not be the latest toast.
			assertTrue(ShadowToast.showedToast(a.getString(R.string.json_error)));
			long t0 = System.currentTimeMillis();
			assertEquals(a.getString(R.string.timeout_error), get(a, u));
			// The timeout must fire in under 15 s.
			assertTrue(System.currentTimeMillis() - t0 < 15000);
		} finally {
			// stop(0) closes the listener without waiting.
			s.stop(0);
		}
		// With the active network reported as disconnected, the request fails with the no-network
		// text.
		shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertEquals("当前网络不可用，请检查您的网络", get(a, "http://127.0.0.1:1/"));
	}

	/**
	 * Calls ACT_Network's non-public sendGetRequest on the login activity by reflection, waits for
	 * a new toast, and returns the latest toast's text.
	 */
	private static String get(ACT_Login a, String url) throws Exception {
		int n = ShadowToast.shownToastCount();
		Method m = ACT_Network.class.getDeclaredMethod("sendGetRequest", String.class);
		m.setAccessible(true);
		m.invoke(a, url);
		waitFor(() -> ShadowToast.shownToastCount() > n);
		return ShadowToast.getTextOfLatestToast();
	}

	/** The Cookie header: the login user's token, else the setCookie value. */
	@Test
	public void cookieHeader() throws Exception {
		CookieRequest r = new CookieRequest("http://127.0.0.1:1/", null, null, null);
		r.setCookie("c1");
		// With no login user, the value is "token|" followed by the setCookie value.
		assertEquals("token|c1", r.getHeaders().get("Cookie"));
		LoginUserBo u = loginNewUser();
		// After a login, the same request object yields the user's token, so the header is built
		// when getHeaders is called.
		assertEquals("token|" + u.getToken(), r.getHeaders().get("Cookie"));
	}

	/** Recent contacts form the "#" section; a header shows only on a section's first row. */
	@Test
	public void phoneSections() {
		contacts(new Object[][] { { "Li", "13800000001", "L" }, { "Lu", "13800000002", "L" }, { "Wu", "13800000003", "W" } },
				new Object[][] { { "13900000001", "A", 2L }, { "13900000002", null, 1L } });
		PhoneAdapter ad = new PhoneAdapter(app(), PhoneHelper.getInstance(app()).getPhoneList());
		// Two recent calls plus three contacts.
		assertEquals(5, ad.getCount());
		// The recent section "#" starts at 0, L at 2 and W at 4; an absent section gives -1.
		assertEquals(0, ad.getPositionForSection('#'));
		assertEquals(2, ad.getPositionForSection('L'));
		assertEquals(4, ad.getPositionForSection('W'));
		assertEquals(-1, ad.getPositionForSection('X'));
		assertEquals("最近联系", catalog(ad, 0).getText().toString());
		// Row 1 is in the same section as row 0, so its header is hidden.
		assertEquals(View.GONE, catalog(ad, 1).getVisibility());
		TextView c = catalog(ad, 2);
		assertEquals(View.VISIBLE, c.getVisibility());
		assertEquals("L", c.getText().toString());
		assertEquals(View.GONE, catalog(ad, 3).getVisibility());
		View v = ad.getView(1, null, null);
		assertEquals("13900000002", ((TextView) v.findViewById(R.id.name)).getText().toString());
		// A call without a name shows its number in the name field and hides the number field.
		assertEquals(View.GONE, v.findViewById(R.id.number).getVisibility());
	}

	private static TextView catalog(PhoneAdapter ad, int pos) {
		// A null convertView makes the adapter build a new row for each call.
		return (TextView) ad.getView(pos, null, null).findViewById(R.id.catalog);
	}
}
