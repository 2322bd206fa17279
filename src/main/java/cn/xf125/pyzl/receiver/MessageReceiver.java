/*
 * Handles a broadcast whose "message" extra holds message JSON. The raw JSON is stored through
 * AppPreference and parsed into a MessageBo with Gson. A notification titled with the sender's
 * phone then opens ACT_Main_Tab with action "receive_message" and the parsed message.
 */
package cn.xf125.pyzl.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.xf125.pyzl.R;
import cn.xf125.pyzl.activity.ACT_Main_Tab;
import cn.xf125.pyzl.bo.MessageBo;

import com.google.gson.Gson;

import me.albenia.AppPreference;

public class MessageReceiver extends BroadcastReceiver {
	// Notification ID.
	public static final int ID = 1;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String msgJson = intent.getStringExtra("message");
		// Stored only if AppPreference.init has already run; otherwise saveMessage skips the
		// write.
		AppPreference.getInstance().saveMessage(msgJson);
		Gson gson = new Gson();
		MessageBo msg = gson.fromJson(msgJson, MessageBo.class);
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent mainIntent = new Intent(context,ACT_Main_Tab.class);
		mainIntent.putExtra("action", "receive_message");
		mainIntent.putExtra("message", msg);
		// With request code 0 and FLAG_UPDATE_CURRENT, a later message replaces the extras of the
		// earlier pending intent.
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setTicker(msg.getFrom_phone() + "发来一条消息")
				.setContentTitle(msg.getFrom_phone())
				.setContentText("This is the notification message")
				.setContentIntent(pIntent).setNumber(1);
		Notification notify = builder.getNotification();
		// FLAG_AUTO_CANCEL removes the notification once it is tapped.
		notify.flags |= Notification.FLAG_AUTO_CANCEL;
		
		// The fixed ID 1 makes each new message replace the previous notification.
		notificationManager.notify(ID, notify);
	}
}
