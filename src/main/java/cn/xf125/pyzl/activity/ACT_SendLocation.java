/*
 * Lets the user pick a contact from the device phone list and push the location held in the
 * launching MessageBo to that number with a POST to the server. The list can be narrowed by typing
 * in the search box or jumped through with the letter side bar. Tapping a row opens a dialog for
 * an optional text message; sendAddress then fills mMessage, and sendPostRequest submits it. When
 * the server answers error code 601, the user may instead share a Baidu short URL for the location
 * through any app that accepts plain text.
 */
package cn.xf125.pyzl.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.xf125.pyzl.PhoneHelper;
import cn.xf125.pyzl.R;
import cn.xf125.pyzl.RSApplication;
import cn.xf125.pyzl.adapter.PhoneAdapter;
import cn.xf125.pyzl.bo.MessageBo;
import cn.xf125.pyzl.bo.PhoneBo;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.share.LocationShareURLOption;
import com.baidu.mapapi.search.share.OnGetShareUrlResultListener;
import com.baidu.mapapi.search.share.ShareUrlResult;
import com.baidu.mapapi.search.share.ShareUrlSearch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.albenia.ACT_Network;
import me.albenia.PostRequest;
import me.albenia.util.DialogUtil;
import me.albenia.util.NetWorkUtil;
import me.albenia.util.StringUtils;
import me.albenia.view.LetterSideBar;
import me.albenia.view.SearchEditText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the listener for Baidu's ShareUrlSearch, which receives the short URL requested
 * after a 601 reply.
 */
public class ACT_SendLocation extends ACT_Network implements OnGetShareUrlResultListener{
	private SearchEditText mSearchEditText; // 搜索框
	private TextView tvFoot;
	private LetterSideBar letterSideBar;// A-Z 字母表
	private TextView tvOverlay;
	private ListView listview;

	private PhoneAdapter mAdapter;
	/**
	 * Full contact list, read once in init; search always filters from this list, while the
	 * adapter holds whatever subset is currently shown.
	 */
	private List<PhoneBo> allPhones;

	/**
	 * Taken from the launching Intent; sendAddress overwrites its recipient and text before every
	 * push, and the share callbacks read its address and coordinates.
	 */
	private MessageBo mMessage;
	private static String PUSH_URL = RSApplication.BASE_URL + "pushLocation.json?";
	
	/**
	 * The MessageBo travels as a Serializable extra under "message", which onCreate reads back.
	 */
	public static void launch(Context ctx, MessageBo message) {
		Intent intent = new Intent(ctx, ACT_SendLocation.class);
		intent.putExtra("message", message);
		ctx.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_phonelist);
		mMessage = (MessageBo) getIntent().getSerializableExtra("message");
		findViews();
		// findViews must run first, since init dereferences every view it looks up.
		init();
	}

	private void findViews() {
		tvFoot = (TextView) findViewById(R.id.footer);
		letterSideBar = (LetterSideBar) findViewById(R.id.sild_bar);
		tvOverlay = (TextView) findViewById(R.id.overlay);
		listview = (ListView) findViewById(R.id.listview);
		mSearchEditText = (SearchEditText) findViewById(R.id.txt_filter_edit);
	}

	private void init() {
		// Created here and released in onDestroy; its results arrive in the two
		// onGet...ShareUrlResult methods below.
		mShareUrlSearch = ShareUrlSearch.newInstance();
		mShareUrlSearch.setOnGetShareUrlResultListener(this);
		allPhones = PhoneHelper.getInstance(this).getPhoneList();
		mAdapter = new PhoneAdapter(getApplicationContext(), allPhones);
		listview.setAdapter(mAdapter);
		// 设置右方触摸监听
		letterSideBar.setOverlay(tvOverlay);
		// Counts all contacts and is not refreshed when the search filter shrinks the list.
		tvFoot.setText("全部：\t" + allPhones.size() + "个电话");
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads from the adapter's list rather than allPhones, so after filtering the
				// position still maps to the row that was tapped.
				final PhoneBo p = mAdapter.getPhones().get(position);
				// A contact with an empty name is shown by its number in the confirmation text.
				String s = StringUtils.isEmpty(p.getName())?p.getNumber():p.getName();
				Dialog dialog = DialogUtil.showDialogEdit(ACT_SendLocation.this, "确定发送位置给"+s, R.string.hint_message, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// The message box is looked up from the clicked view's root view; an
							// empty box sends an empty message.
							EditText input = (EditText) v.getRootView().findViewById(R.id.input);
							sendAddress(p.getNumber(), input.getText().toString());
						} catch (Exception e) {
							toast("发送失败，原因为："+e.getMessage());
						}
					}
				});
				dialog.show();
			}
		});

		letterSideBar.setOnTouchingLetterChangedListener(new LetterSideBar.OnTouchingLetterChangedListener() {
			public void onTouchingLetterChanged(String str) {
				// Jumps to the first row of the touched letter's section; -1 means no contact
				// under that letter, so the list stays where it is.
				int position = mAdapter.getPositionForSection(str.charAt(0));
				if (position != -1) {
					listview.setSelection(position);
				}
			}

		});

		mSearchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence str, int start, int before,
					int count) {
				// Filters on every keystroke; clearing the box passes "", which every name and
				// number contains, so the full list comes back.
				search(str.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}
	
	/**
	 * Linear scan that keeps the original order; the adapter gets a new list each time, and
	 * allPhones itself is never changed.
	 */
	private void search(String str) {
		List<PhoneBo> result = new ArrayList<PhoneBo>();
		for (int i = 0; i < allPhones.size(); i++) {
			if (match(allPhones.get(i), str)) {
				result.add(allPhones.get(i));
			}
		}
		mAdapter.update(result);
	}
	
	/**
	 * Case-sensitive substring test on name or number; for example, key "138" matches any number
	 * containing those three digits.
	 */
	private boolean match(PhoneBo phoneBo, String key) {
		return phoneBo.getName().contains(key)
				|| phoneBo.getNumber().contains(key);
	}
	
	/**
	 * Normalizes the number, stores it with the message in mMessage, then posts; an empty number
	 * stops here with a toast and no request.
	 */
	private void sendAddress(String phone, String message) throws Exception {
		if (StringUtils.isEmpty(phone)) {
			toast("发送的电话号码为空");
			return;
		}
		// Each prefix is stripped at most once, in this order: "+8612593..." loses both, while
		// "12593+86..." loses only "12593".
		if (phone.startsWith("+86")) {
			phone = phone.substring("+86".length());
		}
		if (phone.startsWith("12593")) {
			phone = phone.substring("12593".length());
		}
		mMessage.setTo_phone(phone);
		mMessage.setMessage(message);
		// Built after both setters, so the request carries the new recipient and text.
		HashMap<String, String> params = getRequestParams(mMessage);
		sendPostRequest(PUSH_URL, params);
	}
	protected void sendPostRequest(String url, final HashMap<String, String> params) {
		// With no network the user only gets a toast and nothing is queued.
		if (!NetWorkUtil.isNetworkAvailable(this)) {
			toast("当前网络不可用，请检查您的网络");
		} else {
			PostRequest request = new PostRequest(url,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								// Prefixing "" turns the value into text whether the JSON holds a
								// number or a string, so both 0 and "0" equal "0".
								String errorCode = "" + response.get("errorCode");
								if("0".equals(errorCode)) {
									toast(R.string.push_location_succ);
									finish();
								} else if("601".equals(errorCode)) {
									// Code 601 leaves the screen open and offers sharing instead.
									// Confirming builds a LatLng from mMessage and asks Baidu for
									// a location share URL, which arrives in
									// onGetLocationShareUrlResult.
									DialogUtil.showDialogButton(ACT_SendLocation.this, R.string.share_by_sms, new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											LatLng ll = new LatLng(mMessage.getLatitude(), mMessage.getLongitude());
											mShareUrlSearch.requestLocationShareUrl((new LocationShareURLOption())
													.location(ll).snippet(mMessage.getAddress()).name(mMessage.getAddress()));
										}
									});
								} else {
									toast("推送失败,原因为： " + response.get("errorMessage"));
								}
							} catch (JSONException e1) {
								e1.printStackTrace();
								toast("推送失败");
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// Network and HTTP failures are logged with message and cause, and the
							// user sees only the generic toast.
							Log.e("temp", error.getMessage() + "<>" + error.getCause());
							toast("推送失败");
						}
					}, params);
			request.setTag(TAG);
			mQueue.add(request);
		}
	}
	//短信分享位置
	private ShareUrlSearch mShareUrlSearch = null;
	@Override
	public void onGetLocationShareUrlResult(ShareUrlResult result) {
		// Sends the address and short URL through a chooser to any app handling ACTION_SEND with
		// plain text.
		Intent it = new Intent(Intent.ACTION_SEND);
		it.putExtra(Intent.EXTRA_TEXT,
				"您的朋友通过 ‘指路’APP 与您分享一个位置: " + mMessage.getAddress() + " -- " + result.getUrl());
		it.setType("text/plain");
		startActivity(Intent.createChooser(it, "将短串分享到"));
	}
	@Override
	public void onGetPoiDetailShareUrlResult(ShareUrlResult result) {
		// Builds the same share Intent as the location callback, with different leading text.
		Intent it = new Intent(Intent.ACTION_SEND);
		it.putExtra(Intent.EXTRA_TEXT,
				"您的朋友通过百度地图SDK与您分享一个位置: " + mMessage.getAddress() + " -- " + result.getUrl());
		it.setType("text/plain");
		startActivity(Intent.createChooser(it, "将短串分享到"));
	}
	
	@Override
	protected void onDestroy() {
		// Releases the Baidu search object created in init before the activity is torn down.
		mShareUrlSearch.destroy();
		super.onDestroy();
	}
}
