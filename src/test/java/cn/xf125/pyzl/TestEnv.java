/*
 * Base for the Robolectric tests. It starts AppServer once per JVM and points the app at it
 * through the pyzl.server property. Before each test it clears the app's singletons,
 * re-initialises AppPreference and empties the contacts. Contacts serves the rows that contacts()
 * stores in a static map under both authorities it registers. waitFor polls by running the main
 * looper, because server replies complete on other threads and are then posted back.
 */
package cn.xf125.pyzl;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import cn.xf125.pyzl.bo.LoginUserBo;

import com.google.gson.Gson;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import me.albenia.AppPreference;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Shared by the tests: the server replacement, the settings, the phone's contacts, waiting. */
@RunWith(RobolectricTestRunner.class)
public abstract class TestEnv {
	/**
	 * Set as the baidu.location property before every test: four comma-separated fields.
	 */
	public static final String HERE = "39.915168,116.403875,北京市,东城区东长安街";
	/**
	 * Shared by every test in the JVM, so each newPhone is distinct and server registrations never
	 * clash.
	 */
	private static final AtomicInteger PHONES = new AtomicInteger();
	private static String base;

	@BeforeClass
	public static void server() throws Exception {
		// base stays set, so later test classes reuse the first server.
		if (base == null) {
			// Port 0 picks a free port; base ends with the app path that call appends to.
			base = "http://127.0.0.1:" + zhilu.server.AppServer.start(0).getAddress().getPort() + "/zhilu/app/";
			System.setProperty("pyzl.server", base);
		}
	}

	/** The app's singletons outlive a test: start each test with the new application's. */
	@Before
	public void reset() throws Exception {
		System.setProperty("baidu.location", HERE);
		// Nulls each static field whose type is its own class, so the next getInstance builds an
		// instance for the current test's application.
		for (Class<?> c : new Class<?>[] { AppPreference.class, PhoneHelper.class }) {
			for (java.lang.reflect.Field f : c.getDeclaredFields()) {
				if (f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		// Must follow the reset, so the new AppPreference is bound to this test's application.
		AppPreference.getInstance().init(RuntimeEnvironment.getApplication());
		// Empty rows, so contacts from an earlier test do not leak into this one.
		contacts(new Object[0][], new Object[0][]);
	}

	/** A GET to the server replacement, e.g. call("login?phone=..&password=.."). */
	public static String call(String endpoint) throws Exception {
		// Reads the whole body as UTF-8; the stream closes even on failure.
		try (InputStream in = new URL(base + endpoint).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	public static String newPhone() {
		// "139" plus the counter padded to 8 digits; the first call gives 13900000001.
		return String.format("139%08d", PHONES.incrementAndGet());
	}

	/** Registers a new user on the server and saves it as the app's login user. */
	public static LoginUserBo loginNewUser() throws Exception {
		String phone = newPhone();
		call("register?phone=" + phone + "&password=123456");
		LoginUserBo user = new Gson().fromJson(call("login?phone=" + phone + "&password=123456"), LoginUserBo.class);
		AppPreference.getInstance().saveLoginUser(user);
		return user;
	}

	/** The Volley dispatcher threads that run starts. */
	public static Set<Thread> volleyThreads(Runnable run) {
		// Snapshot of the live threads before run, so only threads started by run remain after the
		// difference.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		run.run();
		Set<Thread> started = new HashSet<>(Thread.getAllStackTraces().keySet());
		// Keeps only new threads whose class is in the com.android.volley package.
		started.removeIf(t -> before.contains(t) || !t.getClass().getName().startsWith("com.android.volley."));
		assertFalse(started.isEmpty());
		return started;
	}

	/** Runs the main looper until cond holds, for at most 10 s. */
	public static void waitFor(BooleanSupplier cond) throws InterruptedException {
		// The deadline is checked only after each attempt, so the condition is tried at least
		// once.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Running the looper first lets posted replies update state before the check.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// The short sleep gives background threads time to post their results.
			Thread.sleep(10);
		}
	}

	/** The phone's contacts {name, number, sort key} and call log {number, name, date}. */
	public static void contacts(Object[][] phones, Object[][] calls) {
		Contacts.rows.put("com.android.contacts", phones);
		Contacts.rows.put("call_log", calls);
		// Registers a Contacts instance under each authority; both read the same static map.
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		Robolectric.setupContentProvider(Contacts.class, "call_log");
	}

	public static class Contacts extends ContentProvider {
		/**
		 * Static, so provider instances created by Robolectric see the rows set by contacts().
		 */
		static final Map<String, Object[][]> rows = new HashMap<>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The authority chooses the columns. Each row's values must be in that column order,
			// and projection, selection and sort are ignored.
			boolean calls = "call_log".equals(uri.getAuthority());
			MatrixCursor cursor = new MatrixCursor(calls ? new String[] { Calls.NUMBER, Calls.CACHED_NAME, Calls.DATE }
					: new String[] { Phone.DISPLAY_NAME, Phone.NUMBER, Phone.SORT_KEY_PRIMARY });
			for (Object[] row : rows.get(uri.getAuthority())) {
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
