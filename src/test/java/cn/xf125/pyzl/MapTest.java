/*
 * Robolectric tests of the map screens: the main tab's location display, search, favouriting the
 * current place, the favourites list, navigation without the Baidu app, the state before a
 * location fix, and ACT_Main pushing a location to a contact. Most tests begin with main(), which
 * logs in a new user and opens ACT_Main_Tab, held in c and m. Screens that pick a place start
 * ACT_Main_Tab again, and deliver hands that intent to the existing activity. Results are checked
 * on the map centre through at, on views, toasts and dialogs, and on the server through get.
 */
package cn.xf125.pyzl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.xf125.pyzl.activity.ACT_Favorite;
import cn.xf125.pyzl.activity.ACT_Main;
import cn.xf125.pyzl.activity.ACT_Main_Tab;
import cn.xf125.pyzl.activity.ACT_Search;
import cn.xf125.pyzl.bo.LoginUserBo;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Set;

import me.albenia.AppPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MapTest extends TestEnv {
	/**
	 * Controller and activity of the main tab. deliver and at use them, so main() must run before
	 * either.
	 */
	ActivityController<ACT_Main_Tab> c;
	ACT_Main_Tab m;

	/** The main map centres on the location and shows the nearest place's address. */
	@Test
	public void mainMapShowsLocation() throws Exception {
		main();
		// The centre must match within 1e-6 degrees, and the address field must show that point's
		// address.
		at(39.915168, 116.403875);
		assertEquals("北京市东城区东长安街", text(m, R.id.address));
	}

	/** Suggestions, history, the map moved to the choice; a keyword with no place toasts. */
	@Test
	public void search() throws Exception {
		main();
		button("搜索").performClick();
		// The search intent is kept so that the second search builds a fresh ACT_Search from it.
		Intent si = shadowOf(m).getNextStartedActivity();
		ACT_Search s = Robolectric.buildActivity(ACT_Search.class, si).setup().get();
		((EditText) s.findViewById(R.id.key)).setText("外");
		ListView l = s.findViewById(R.id.suggestionList);
		// Typing one character fills the suggestion list, and the test waits for it.
		waitFor(() -> l.getAdapter().getCount() > 0);
		// Choosing the first suggestion saves it as the first search record and starts the main
		// tab with it.
		click(l);
		assertEquals("外滩", AppPreference.getInstance().getSearchRecord().get(0).getKeyword());
		deliver(s);
		// The map centre and the address field then show the chosen place.
		at(31.245414, 121.497056);
		assertEquals("外滩", text(m, R.id.address));
		s = Robolectric.buildActivity(ACT_Search.class, si).setup().get();
		EditText k = s.findViewById(R.id.key);
		k.setText("无此地");
		// Sending from the keyboard searches for the raw keyword; the resulting intent still goes
		// to the main tab, which toasts when nothing is found.
		k.onEditorAction(EditorInfo.IME_ACTION_SEND);
		deliver(s);
		waitFor(() -> "未找到结果".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Menu, favourite, remark and submit store the map centre on the server. */
	@Test
	public void favoriteCurrentPlace() throws Exception {
		String t = main().getToken();
		// menu clicks the location label, then clicks the favourite entry in the dialog that
		// opens.
		menu(R.id.favorite);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.input)).setText("家");
		// The remark dialog's submit stores the favourite; the server list is then searched for
		// the remark, a coordinate and the address.
		d.findViewById(R.id.submit).performClick();
		waitFor(() -> m.getString(R.string.favorite_succ).equals(ShadowToast.getTextOfLatestToast()));
		String f = get("getFavoriteList", t);
		assertTrue(f, f.contains("\"remark\":\"家\"") && f.contains("39.915168") && f.contains("东长安街"));
	}

	/** The favourites list shows the user's favourite; choosing it moves the map there; the list's queue ends with it. */
	@Test
	public void favoritesList() throws Exception {
		get("addFavorite?latitude=31.245414&longitude=121.497056&city=x&remark=bund&address=y", main().getToken());
		// The favourite is added directly with the user's token, so the list opened here has
		// exactly one entry.
		button("收藏").performClick();
		ActivityController<ACT_Favorite> fc = Robolectric.buildActivity(ACT_Favorite.class, shadowOf(m).getNextStartedActivity());
		Set<Thread> q = volleyThreads(fc::setup);
		ACT_Favorite f = fc.get();
		ListView l = f.findViewById(R.id.listview);
		// The adapter appears only once the list reply arrives, so it is awaited before counting
		// rows.
		waitFor(() -> l.getAdapter() != null);
		assertEquals(1, l.getAdapter().getCount());
		click(l);
		deliver(f);
		at(31.245414, 121.497056);
		// The address field shows the favourite's remark, not its stored address.
		assertEquals("bund", text(m, R.id.address));
		fc.pause().stop().destroy();
		waitFor(() -> q.stream().noneMatch(Thread::isAlive));
	}

	/** Without the Baidu Maps app the nav entry asks to install it. */
	@Test
	public void walkingRouteNeedsBaiduApp() throws Exception {
		main();
		menu(R.id.nav);
		// The nav entry shows an AlertDialog whose message starts with the install prompt.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("您尚未安装百度地图app"));
	}

	/** Before the first location fix, nav waits for it and a favourite is stored without a city. */
	@Test
	public void noLocationFixYet() throws Exception {
		// The empty baidu.location property is set before any activity is built, so the main tab
		// starts without a location.
		System.setProperty("baidu.location", "");
		String t = loginNewUser().getToken();
		// Built directly instead of through main(), since main() waits for the address to leave
		// its hint text, which does not happen here.
		m = Robolectric.buildActivity(ACT_Main_Tab.class).setup().get();
		menu(R.id.nav);
		// Nav answers with the same hint text the title holds before a fix.
		assertEquals(m.getString(R.string.hint_main_title), ShadowToast.getTextOfLatestToast());
		menu(R.id.favorite);
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		waitFor(() -> m.getString(R.string.favorite_succ).equals(ShadowToast.getTextOfLatestToast()));
		// The favourite still reaches the server; only a latitude key is looked for.
		assertTrue(get("getFavoriteList", t).contains("\"latitude\""));
	}

	/** ACT_Main pushes the map centre to the contact chosen from its list. */
	@Test
	public void oldMainPushesLocation() throws Exception {
		LoginUserBo r = loginNewUser();
		// r receives the push; a second new user is logged in to send it.
		loginNewUser();
		// The contact list is given one entry whose number is r's phone.
		contacts(new Object[][] { { "Bob", r.getPhone(), "B" } }, new Object[0][]);
		ACT_Main a = Robolectric.buildActivity(ACT_Main.class).setup().get();
		// Idling the main looper runs work ACT_Main posted during setup before the icon is
		// clicked.
		shadowOf(Looper.getMainLooper()).idle();
		// Tapping the centre icon shows the contact list, and picking its first entry pushes the
		// map centre to r.
		a.findViewById(R.id.centerIcon).performClick();
		ListView l = a.findViewById(R.id.contactlist);
		assertEquals(View.VISIBLE, l.getVisibility());
		click(l);
		waitFor(() -> "推送成功".equals(ShadowToast.getTextOfLatestToast()));
		// The push is checked on r's side, using r's token.
		assertTrue(get("getMessageList", r.getToken()).contains("39.915168"));
	}

	/**
	 * Logs in a new user, opens the main tab, and waits until the address field leaves its hint
	 * text, that is, until a place has been shown.
	 */
	LoginUserBo main() throws Exception {
		LoginUserBo u = loginNewUser();
		c = Robolectric.buildActivity(ACT_Main_Tab.class).setup();
		m = c.get();
		waitFor(() -> !text(m, R.id.address).equals(m.getString(R.string.hint_main_title)));
		return u;
	}

	/**
	 * Returns the first view in the main tab whose text contains t, ignoring case; throws when
	 * none matches.
	 */
	View button(String t) {
		ArrayList<View> v = new ArrayList<>();
		m.getWindow().getDecorView().findViewsWithText(v, t, View.FIND_VIEWS_WITH_TEXT);
		return v.get(0);
	}

	void menu(int id) {
		m.findViewById(R.id.ensure_locaiton_label).performClick();
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	/**
	 * Takes the intent the screen started, checks that it targets ACT_Main_Tab, and delivers it to
	 * the existing main tab through pause, onNewIntent and resume.
	 */
	void deliver(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(ACT_Main_Tab.class.getName(), i.getComponent().getClassName());
		c.pause().newIntent(i).resume();
	}

	void at(double lat, double lng) {
		// Reads the map's current centre.
		LatLng t = ((MapView) m.findViewById(R.id.mapView)).getMap().getMapStatus().target;
		assertEquals(lat, t.latitude, 1e-6);
		assertEquals(lng, t.longitude, 1e-6);
	}

	static void click(ListView l) {
		// populateItems lays out the rows so that getChildAt(0) exists; the click then goes to
		// position 0 with id 0.
		shadowOf(l).populateItems();
		l.performItemClick(l.getChildAt(0), 0, 0);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String get(String ep, String token) throws Exception {
		// Calls the server directly under the pyzl.server property's base and sends the token in
		// the Cookie header after a token| prefix.
		URLConnection u = new URL(System.getProperty("pyzl.server") + ep).openConnection();
		u.setRequestProperty("Cookie", "token|" + token);
		// The whole reply is read as UTF-8, and try-with-resources closes the stream.
		try (InputStream in = u.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}
}
