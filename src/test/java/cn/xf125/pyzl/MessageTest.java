/*
 * Robolectric tests of location messages: sending one from ACT_SendLocation, the received-message
 * list, a pushed broadcast, and the chat screen. Each test logs in a fresh user, fills the phone's
 * contacts and call log through TestEnv, and drives real activities. It then checks list rows,
 * toasts, dialogs and started intents. Results that arrive asynchronously from the local server
 * are awaited with waitFor or idle, which run the main looper. msg builds every MessageBo at the
 * same coordinates and address, so check and the map assertions can compare against those fixed
 * values.
 */
package cn.xf125.pyzl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import cn.xf125.pyzl.activity.*;
import cn.xf125.pyzl.bo.MessageBo;

import com.baidu.mapapi.map.MapView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.URLEncoder;

import me.albenia.AppPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MessageTest extends TestEnv {
	/** Send location: recent calls first, filter, push to a user; an unregistered phone is offered SMS sharing. */
	@Test
	public void sendLocation() throws Exception {
		// Four distinct numbers from the shared counter. Only me is logged in. The friend is
		// registered on the next line, while stranger and recent never are.
		String me = loginNewUser().getPhone(), friend = newPhone(), stranger = newPhone(), recent = newPhone();
		// Registering the friend is what lets the later push succeed; the unregistered stranger is
		// what leads to the SMS offer.
		call("register?phone=" + friend + "&password=123456");
		// Two contacts with sort keys, plus one call-log row whose cached name is 王五 and whose
		// date is 1.
		contacts(new Object[][] { { "张三", friend, "Z" }, { "李四", stranger, "L" } }, new Object[][] { { recent, "王五", 1L } });
		ACT_SendLocation a = sender(me);
		ListView lv = list(a);
		// Three rows: the one recent call, then the two contacts. Only row 0 carries the 最近联系
		// header.
		assertEquals(3, lv.getCount());
		assertEquals("最近联系", text(lv.getChildAt(0), R.id.catalog));
		assertEquals("王五", text(lv.getChildAt(0), R.id.name));
		assertEquals("张三", text(lv.getChildAt(1), R.id.name));
		// The filter 张 leaves only the friend's row; send asserts that exactly one row is left.
		send(a, "张");
		// The success toast shows only once the server has answered the push.
		waitFor(() -> a.getString(R.string.push_location_succ).equals(ShadowToast.getTextOfLatestToast()));
		ACT_SendLocation b = sender(me);
		// Filtering by the stranger's full number again leaves a single row.
		Dialog d = send(b, stranger);
		// The push dialog d being replaced by a newer dialog is the sign that the server's reply
		// for the stranger has been handled.
		waitFor(() -> ShadowDialog.getLatestDialog() != d);
		Dialog s = ShadowDialog.getLatestDialog();
		assertEquals(b.getString(R.string.share_by_sms), text(s.getWindow().getDecorView(), R.id.text_content));
		// Confirming the SMS dialog starts an activity whose intent wraps another intent in
		// EXTRA_INTENT.
		s.findViewById(R.id.submit).performClick();
		// Runs the click's posted work before the started intent is read.
		idle();
		Intent c = shadowOf(b).getNextStartedActivity();
		// The shared text includes the address that msg put on the message passed to sender.
		assertTrue(((Intent) c.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("外滩"));
	}

	/** Message list: the user's pushed messages are listed; choosing one shows its place on the main map. */
	@Test
	public void messageList() throws Exception {
		String me = loginNewUser().getPhone();
		// The sender is a new phone; the message itself is only a local value used to build the
		// request and the expected results.
		MessageBo m = msg(newPhone(), me, "hi");
		// Stores the message on the server so ACT_MessageList can fetch it. The coordinates match
		// msg, and the address is URL-encoded because it is not ASCII.
		call("pushLocation?from_phone=" + m.from_phone + "&to_phone=" + me + "&latitude=31.245414&longitude=121.497056&address="
				+ URLEncoder.encode(m.address, "UTF-8") + "&city=sh&message=hi");
		// setup() runs create, start and resume, so the main map exists before the list is opened.
		ActivityController<ACT_Main_Tab> main = Robolectric.buildActivity(ACT_Main_Tab.class).setup();
		idle();
		main.get().onClick_messageList(null);
		// The message list is built from the intent that the main tab just started.
		ACT_MessageList a = Robolectric.buildActivity(ACT_MessageList.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
		// The adapter is set only after the server's reply arrives.
		waitFor(() -> ((ListView) a.findViewById(R.id.listview)).getAdapter() != null);
		ListView lv = list(a);
		assertEquals(1, lv.getCount());
		assertEquals(m.from_phone, text(lv.getChildAt(0), R.id.message_from));
		Intent i = opens(a, lv, 0, m);
		// Feeds the intent to the running main activity through onNewIntent, instead of starting a
		// new one.
		main.pause().newIntent(i).resume();
		idle();
		// The map's centre must match the message latitude to within 1e-6.
		assertEquals(31.245414, ((MapView) main.get().findViewById(R.id.mapView)).getMap().getMapStatus().target.latitude, 1e-6);
		assertEquals("外滩", text(main.get().getWindow().getDecorView(), R.id.address));
	}

	/** Pushed message: kept, and notified with an intent that opens it on the main map. */
	@Test
	public void pushedMessage() throws Exception {
		// The text contains '&' to check that it survives the broadcast and storage unchanged.
		MessageBo m = msg(newPhone(), loginNewUser().getPhone(), "hi&bye");
		push(m, 0);
		// The newest stored message is at index 0.
		assertEquals("hi&bye", AppPreference.getInstance().getMessageList().get(0).message);
		Notification n = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals(m.from_phone, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// Tapping the notification must open ACT_Main_Tab with the same message.
		check(shadowOf(n.contentIntent).getSavedIntent(), m);
	}

	/** ACT_Chat: the stored conversation titled with the other phone; its new pushes are appended; a row opens on the map. */
	@Test
	public void chat() throws Exception {
		String me = loginNewUser().getPhone(), p = newPhone();
		// Both messages come from the same phone p, so they belong to one conversation.
		MessageBo m1 = msg(p, me, "1"), m2 = msg(p, me, "2");
		// m1 is stored before the chat opens, so the chat starts with one row.
		push(m1, 0);
		// Here the message extra is a JSON string, not the Serializable that sender passes.
		ACT_Chat a = Robolectric.buildActivity(ACT_Chat.class, new Intent(RuntimeEnvironment.getApplication(), ACT_Chat.class)
				.putExtra("message", new Gson().toJson(m1))).setup().get();
		// The title is the other party's phone, not me.
		assertEquals(p, ((TextView) a.findViewById(R.id.title)).getText().toString());
		assertEquals(1, list(a).getCount());
		// Pushed while the chat is open; the list must grow without restarting the activity.
		push(m2, 1);
		ListView lv = list(a);
		assertEquals(2, lv.getCount());
		// The new message is appended at the end (position 1), not inserted at the top.
		assertEquals("2", text(lv.getChildAt(1), R.id.chat_message));
		opens(a, lv, 1, m2);
	}

	/**
	 * Every message uses latitude 31.245414, longitude 121.497056 and the address 外滩, the same
	 * values that check and the map assertions expect.
	 */
	private static MessageBo msg(String from, String to, String text) {
		MessageBo m = new MessageBo();
		m.from_phone = from;
		m.to_phone = to;
		m.latitude = 31.245414;
		m.longitude = 121.497056;
		m.address = "外滩";
		m.message = text;
		return m;
	}

	/**
	 * The message extra is a MessageBo whose sender is me and whose recipient and text are null.
	 */
	private static ACT_SendLocation sender(String me) {
		return Robolectric.buildActivity(ACT_SendLocation.class, new Intent(RuntimeEnvironment.getApplication(),
				ACT_SendLocation.class).putExtra("message", msg(me, null, null))).setup().get();
	}

	/**
	 * Sets the filter, requires exactly one row, clicks it, types "hi" into the latest dialog and
	 * submits. The dialog is returned so the caller can tell when a newer dialog replaces it.
	 */
	private static Dialog send(Activity a, String filter) {
		((EditText) a.findViewById(R.id.txt_filter_edit)).setText(filter);
		ListView lv = list(a);
		assertEquals(1, lv.getCount());
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.input)).setText("hi");
		d.findViewById(R.id.submit).performClick();
		return d;
	}

	private static void push(MessageBo m, int type) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("cn.xf125.pyzl.receive_msg")
				.putExtra("message", new GsonBuilder().disableHtmlEscaping().create().toJson(m)).putExtra("type", type));
		// The receiver has run and the message is stored by the time push returns.
		idle();
	}

	private static Intent opens(Activity a, ListView lv, int pos, MessageBo m) {
		// The view, position and id passed to performItemClick all come from pos.
		lv.performItemClick(lv.getChildAt(pos), pos, pos);
		return check(shadowOf(a).getNextStartedActivity(), m);
	}

	/**
	 * Asserts that the intent targets ACT_Main_Tab, carries action receive_message, and holds a
	 * Serializable message with the expected text and latitude. It returns the intent so callers
	 * can deliver it.
	 */
	private static Intent check(Intent i, MessageBo m) {
		assertEquals(ACT_Main_Tab.class.getName(), i.getComponent().getClassName());
		assertEquals("receive_message", i.getStringExtra("action"));
		MessageBo g = (MessageBo) i.getSerializableExtra("message");
		assertEquals(m.message, g.message);
		assertEquals(m.latitude, g.latitude, 1e-6);
		return i;
	}

	private static ListView list(Activity a) {
		ListView lv = a.findViewById(R.id.listview);
		// populateItems makes the ListView build child views, so getChildAt works. Callers fetch
		// the list again after data changes so the rows are rebuilt.
		shadowOf(lv).populateItems();
		return lv;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void idle() {
		// Runs only the main-looper tasks that are already due; waitFor is needed for work that
		// finishes on other threads.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
