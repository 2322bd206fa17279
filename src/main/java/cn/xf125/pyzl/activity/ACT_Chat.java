/*
 * Shows a stored conversation and appends incoming messages that come from the current chat
 * partner. onCreate loads saved messages from AppPreference, works out the partner's phone from
 * the first message, and then handles the launching intent. Later messages arrive through
 * onNewIntent or through a broadcast receiver that is registered only between onResume and
 * onPause. Both paths go through handle, which parses the JSON extra and adds the message only
 * when its sender matches the partner and its type is 1.
 */
package cn.xf125.pyzl.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.xf125.pyzl.R;
import cn.xf125.pyzl.adapter.ChatAdapter;
import cn.xf125.pyzl.bo.LoginUserBo;
import cn.xf125.pyzl.bo.MessageBo;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import me.albenia.ACT_Base;
import me.albenia.AppPreference;

public class ACT_Chat extends ACT_Base {

    private List<MessageBo> mDatas = new ArrayList<MessageBo>();

    private ChatAdapter mAdapter;

    private LoginUserBo mLoginUser;

    private String mTargetPhone;

    private BroadcastReceiver mReceiver;

    private TextView tvTitle;

    private ListView listview;

    private EditText etInput;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_chat);
        mLoginUser = AppPreference.getInstance().getLoginUser();
        // The receiver is created once here but registered and unregistered on each resume and
        // pause.
        mReceiver = new MyReceive();
        findViews();
        // loadDatas must run before handle so that mTargetPhone is already set for the sender
        // check.
        loadDatas();
        handle(getIntent());
    }

    private void loadDatas() {
        mDatas = AppPreference.getInstance().getMessageList();
        mAdapter = new ChatAdapter(this, mDatas);
        listview.setAdapter(mAdapter);
        // The partner is whichever side of the first message is not the logged-in user. With no
        // stored messages, mTargetPhone stays null and no sender can equal it.
        if (mDatas.size() > 0) {
            if (mLoginUser.getPhone().equals(mDatas.get(0).getFrom_phone())) {
                mTargetPhone = mDatas.get(0).getTo_phone();
            } else {
                mTargetPhone = mDatas.get(0).getFrom_phone();
            }
            tvTitle.setText(mTargetPhone);
        }
        // 监听列表项点击事件
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Tapping a row opens the main tab screen with action receive_message and passes the
            // tapped MessageBo as an extra.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MessageBo lMsg = mDatas.get(position);
                Intent intent = new Intent(ACT_Chat.this, ACT_Main_Tab.class);
                intent.putExtra("action", "receive_message");
                intent.putExtra("message", lMsg);
                startActivity(intent);
            }

        });
    }

    private void findViews() {
        tvTitle = (TextView) findViewById(R.id.title);
        listview = (ListView) findViewById(R.id.listview);
        etInput = (EditText) findViewById(R.id.input);
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("cn.xf125.pyzl.receive_msg");
        // Priority 1000 puts this receiver early among ordered-broadcast receivers for the
        // receive_msg action.
        filter.setPriority(1000);
        registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
    }

    private void handle(Intent intent) {
        String msgJson = intent.getStringExtra("message");
        // The sender check runs before the type check, so a type 1 message's JSON is parsed twice.
        if (!canHandle(msgJson)) {
            return;
        }

        // Only type 1 is displayed; a missing type extra defaults to -1 and is ignored.
        int type = intent.getIntExtra("type", -1);
        if (type == 1) {
            MessageBo msg = new Gson().fromJson(msgJson, MessageBo.class);
            handleMessage(msg);
        }
    }

    private boolean canHandle(String msgJson) {
        MessageBo msg = new Gson().fromJson(msgJson, MessageBo.class);
        if (msg.getFrom_phone().equals(mTargetPhone)) {
            return true;
        }
        return false;
    }

    public void handleMessage(MessageBo msg) {
        mAdapter.addMessage(msg);
        mAdapter.notifyDataSetChanged();
    }

    class MyReceive extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {
            handle(intent);
        }
    }
}
