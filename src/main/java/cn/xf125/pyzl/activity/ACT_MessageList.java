/*
 * Shows the user's received messages in a list and opens the tapped one on the main map screen.
 * onCreate shows a progress bar and starts a request to getMessageList.json through the
 * ACT_Network base class; parseJson keeps the parsed response and loadDatas hides the progress bar
 * and binds the list. A tapped row is sent to ACT_Main_Tab with the "receive_message" action, and
 * this screen closes.
 */
package cn.xf125.pyzl.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.xf125.pyzl.R;
import cn.xf125.pyzl.RSApplication;
import cn.xf125.pyzl.adapter.MessageAdapter;
import cn.xf125.pyzl.bo.MessageListResp;

import com.google.gson.Gson;

import me.albenia.ACT_Network;

import org.json.JSONException;
import org.json.JSONObject;

public class ACT_MessageList extends ACT_Network {
	
	private String url = RSApplication.BASE_URL + "getMessageList.json?";
	private ListView listview;
	private MessageAdapter mAdapter;
	MessageListResp mResponse;
	View progressbar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_messagelist);
		findViews();
		listview.setEmptyView(findViewById(R.id.empty_view));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent = new Intent(ACT_MessageList.this, ACT_Main_Tab.class);
				intent.putExtra("action", "receive_message");
				// Position indexes mResponse's list directly, which matches the rows because the
				// adapter is built from that same list.
				intent.putExtra("message", mResponse.getList().get(position));
				ACT_MessageList.this.startActivity(intent);
				ACT_MessageList.this.finish();
			}
		});
		progressbar.setVisibility(View.VISIBLE);
		initDatas(url);
	}
	
	private void findViews(){
		listview = (ListView) findViewById(R.id.listview);
		progressbar = findViewById(R.id.progressbar);
	}
	
	@Override
	protected int parseJson(JSONObject result, String url)throws JSONException {
		// Keeps the whole parsed response for loadDatas and the click handler; 0 is always
		// returned.
		mResponse = new Gson().fromJson(result.toString(),MessageListResp.class);
		return 0;
	}
	
	@Override
	protected void loadDatas(){
		progressbar.setVisibility(View.GONE);
		// With no parsed response, the adapter gets a null list, so the empty view set in onCreate
		// is shown.
		if(mResponse==null){
			mAdapter = new MessageAdapter(this, null);
		}else{
			mAdapter = new MessageAdapter(this, mResponse.getList());
		}
		listview.setAdapter(mAdapter);
	}
	
	public static void launch(Context context) {
		Intent intent = new Intent(context, ACT_MessageList.class);
		context.startActivity(intent);
	}
}
