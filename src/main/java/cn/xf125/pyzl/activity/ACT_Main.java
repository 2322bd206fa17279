/*
 * Shows a map screen that follows the device's location, lets the user pick a map point and send
 * it to a contact, and draws pins for points received by push or stored per contact. onCreate
 * loads the logged-in user, then sets the push alias, then sets up geocoding, map gestures and a
 * location client that reports about every second. Tapping the centre icon passes the map's centre
 * to showContactList, and picking a contact posts the point through the Volley queue from
 * ACT_Network. Opening the list with no point instead reads that contact's stored "lat,lng" pairs
 * and draws a marker for each. onResume adds a pin when the launching intent carries coordinates.
 */
package cn.xf125.pyzl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.xf125.pyzl.PhoneHelper;
import cn.xf125.pyzl.R;
import cn.xf125.pyzl.RSApplication;
import cn.xf125.pyzl.adapter.PhoneAdapter;
import cn.xf125.pyzl.bo.LoginUserBo;
import cn.xf125.pyzl.bo.MessageBo;
import cn.xf125.pyzl.bo.PhoneBo;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import me.albenia.ACT_Network;
import me.albenia.AppPreference;
import me.albenia.PostRequest;
import me.albenia.util.NetWorkUtil;
import me.albenia.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ACT_Main extends ACT_Network {

	private DrawerLayout mDrawerLayout = null;
	private LoginUserBo mLoginUser;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * Holds the markers this activity adds; the saved-points view clears it together with the map
	 * overlays before redrawing.
	 */
	List<Marker> markers = new ArrayList<Marker>();
	private View mSideBar, mCenterIcon;
	private GeoCoder mGeoCoder;
	/**
	 * Endpoint that sendAddress posts to; the request parameters come from getRequestParams rather
	 * than from this query string.
	 */
	static private String PUSH_URL = RSApplication.BASE_URL + "pushLocation?";
	BitmapDescriptor bdGcoding = BitmapDescriptorFactory
			.fromResource(R.drawable.ic_gcoding);
	public MyLocationListenner locListener = new MyLocationListenner();
	/**
	 * Only the first fix after start, or after onClick_loc resets this flag, moves the camera;
	 * later fixes only update the location dot.
	 */
	private boolean isFirstLoc = true;
	private LocationClient mLocClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main);
		// Must run before registerPush, which reads the phone number from this user.
		mLoginUser = AppPreference.getInstance().getLoginUser();

		findViews();
		registerPush();
		initMap();
	}

	private void findViews() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mSideBar = findViewById(R.id.sidebar);

		mMapView = (MapView) findViewById(R.id.mapView);
		mBaiduMap = mMapView.getMap();

		mCenterIcon = findViewById(R.id.centerIcon);
	}

	private void registerPush() {
		String phone = mLoginUser.getPhone();

		// Uses the user's phone number as the push alias, with no tags; a result code of 0 means
		// success.
		JPushInterface.setAliasAndTags(getApplicationContext(), phone, null,
				new TagAliasCallback() {

					@Override
					public void gotResult(int resultCode, String alias,
							Set<String> tags) {
						if (resultCode != 0) {

							toast(R.string.toast_push_fail);
						} else {
							toast("注册成功");

						}
					}
				});
	}

	private void initMap() {
		// 初始化地理编码
		mGeoCoder = GeoCoder.newInstance();
		mGeoCoder.setOnGetGeoCodeResultListener(geoListener);

		// 去除百度logo
		mMapView.removeViewAt(1);
		mMapView.showZoomControls(false);

		// 允许显示我的位置
		mBaiduMap.setMyLocationEnabled(true);

		// 普通图标,允许显示方向
		mBaiduMap
				.setMyLocationConfigeration(new MyLocationConfiguration(
						MyLocationConfiguration.LocationMode.NORMAL, true,
						null));

		// 切换中心点图标
		mBaiduMap
				.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {

					@Override
					public void onMapLongClick(LatLng ll) {
						// Shows the centre icon and pans the map so the pressed point sits under
						// it; tapping the icon then sends the map centre.
						mCenterIcon.setVisibility(View.VISIBLE);
						animateMap(ll);
					}
				});

		/**
		 * 打开监听
		 */
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(locListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for a new fix every 1000 ms; each one reaches locListener.
		option.setScanSpan(1000);
		option.setLocationNotify(true);
		option.setIgnoreKillProcess(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	public void onClick_taggleDrawer(View view) {

		mDrawerLayout.openDrawer(mSideBar);
	}

	// 地图中心图标点击事件
	public void onClick_centerIcon(View view) throws Exception {
		// 根据每次中心点地图,计算地址
		LatLng currentLatLng = mBaiduMap.getMapStatus().target;
		showContactList(currentLatLng);
	}

	// 发送地址
	private void sendAddress(String phone, LatLng latLng) throws Exception {
		if (StringUtils.isEmpty(phone)) {
			toast("发送的电话号码为空");
		} else {
			// Strips "+86" first, then "12593", so a number with both prefixes in that order is
			// left with only the digits after them.
			if (phone.startsWith("+86")) {
				phone = phone.substring("+86".length());
			}
			if (phone.startsWith("12593")) {
				phone = phone.substring("12593".length());
			}
			MessageBo msg = new MessageBo();
			msg.setFrom_phone(mLoginUser.getPhone());
			msg.setTo_phone(phone);
			msg.setLatitude(latLng.latitude);
			msg.setLongitude(latLng.longitude);

			// Turns the message's public fields into the POST body.
			HashMap<String, String> params = getRequestParams(msg);
			sendPostRequest(PUSH_URL, params);
		}
	}

	/**
	 * 推送地址
	 */
	protected void sendPostRequest(String url, HashMap<String, String> params) {
		if (NetWorkUtil.isNetworkAvailable(this)) {
			PostRequest request = new PostRequest(url,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {

								// Adds "" to the value, so a numeric 0 and a string "0" both count
								// as success; a response with no errorCode throws JSONException,
								// which is only printed, so no toast appears.
								if ("0".equals(response.get("errorCode") + "")) {
									toast("推送成功");
								} else {
									toast("推送失败");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							toast("推送失败");
						}
					}, params);
			// Tags the request so it can be found in the shared queue by this activity's TAG.
			request.setTag(TAG);
			mQueue.add(request);
		} else {
			toast("当前网络不可用，请检查您的网络");
		}
	}

	/**
	 * 通过反射获取Bean中有多少个字段，将字段的名字及值存储成 Map
	 */
	public static HashMap<String, String> getRequestParams(Object bean)
			throws IllegalArgumentException, IllegalAccessException {
		HashMap<String, String> result = new HashMap<String, String>();

		Class<?> clazz = bean.getClass();
		// getFields returns public fields only, inherited ones included, so private fields of the
		// bean are not sent.
		Field[] fields = clazz.getFields();
		for (int i = 0; i < fields.length; i++) {
			Field field = fields[i];
			field.setAccessible(true);
			Object value = field.get(bean);
			// Each value is converted with + "", so a null field is sent as the text "null".
			result.put(field.getName(), value + "");
		}
		return result;

	}

	/*----------百度相关API地图操作------------*/
	// 地址编码监听器
	OnGetGeoCoderResultListener geoListener = new OnGetGeoCoderResultListener() {

		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
			if (result != null) {
				if (result.error != SearchResult.ERRORNO.NO_ERROR) {
				}
			}
		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
				// 测试获取周边信息
				Log.e(
						"temp",
						"result getAddress="
								+ result.getAddress()
								+ " getBusinessCircle="
								+ result.getBusinessCircle()
								+ "street="
								+ result.getAddressDetail().street
								);
				String addr = "";
				// Joins the POI names with no separator between them, and the whole string is
				// shown in one long toast.
				for (PoiInfo p : result.getPoiList()) {
					addr += p.name;
					Log.e("temp", "poi addr:" + p.name + " address: "
							+ p.address);
				}
				Log.e("temp", "poi addr:" + addr);
				Toast.makeText(getApplicationContext(), addr, Toast.LENGTH_LONG)
						.show();
			}
		}
	};

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);

			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll,
						mBaiduMap.getMaxZoomLevel() - 1);
				mBaiduMap.animateMapStatus(u);
			}
			// 如果不显示定位精度圈，将accuracy赋值为0即可
		}

		public void onReceivePoi(BDLocation poiLocation) {
			Toast.makeText(getApplicationContext(),
					"onReceivePoi:" + poiLocation.getAddrStr(),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 动画地图
	 * 
	 * @param ll
	 */
	private void animateMap(LatLng ll) {
		// Keeps the current zoom and only moves the centre, unlike the first-fix jump, which also
		// changes zoom.
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll,
				mBaiduMap.getMapStatus().zoom);
		mBaiduMap.animateMapStatus(u);
	}

	/**
	 * 选择联系人
	 */
	private void showContactList(final LatLng currentLatLng) {

		final List<PhoneBo> personList = PhoneHelper.getInstance(this)
				.getPhoneList();
		final ListView lv = (ListView) findViewById(R.id.contactlist);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mCenterIcon.setVisibility(View.GONE);
				lv.setVisibility(View.GONE);
				PhoneBo p = (PhoneBo) parent.getItemAtPosition(position);
				// 取出存储
				AppPreference pref = AppPreference.getInstance();
				// key:p.getName() value:lat+","+lng, 多个以"&"分隔
				String curSave = pref.get(p.getName(), "");
				if (currentLatLng != null) {
					Log.e("temp", "save: " + currentLatLng.latitude + " long:"
							+ currentLatLng.longitude);
					try {
						sendAddress(p.getNumber(), currentLatLng);

					} catch (Exception e1) {
						e1.printStackTrace();
					}
					mDrawerLayout.closeDrawer(lv);

				} else {

					// Removes every overlay and empties markers before the stored points are
					// drawn, so earlier pins go away.
					mBaiduMap.clear();
					markers.clear();
					// Splitting "" gives one empty element, which the isEmpty check skips, so no
					// markers are drawn. The example value gives two markers with ids "0" and "1".
					// Each id is the segment's index, empty segments included.
					String[] arr = curSave.split("&");
					for (int i = 0; i < arr.length; i++) {
						if (!StringUtils.isEmpty(arr[i])) {
							Toast.makeText(ACT_Main.this, "arr[i]: " + arr[i],
									Toast.LENGTH_LONG).show();
							// Everything before the first comma is the latitude and everything
							// after it is the longitude.
							double lat = Double.parseDouble(arr[i].substring(0,
									arr[i].indexOf(",")));
							double lng = Double.parseDouble(arr[i]
									.substring(arr[i].indexOf(",") + 1));
							Log.e("temp", "show: " + lat + " long:" + lng);

							MarkerOptions option = new MarkerOptions()
									.icon(bdGcoding)
									.position(new LatLng(lat, lng));
							Bundle b = new Bundle();
							b.putString("id", i + "");
							option.extraInfo(b);
							markers.add((Marker) mBaiduMap.addOverlay(option));
						}
					}
				}
			}
		});
		PhoneAdapter adapter = new PhoneAdapter(this, personList);
		lv.setAdapter(adapter);
		lv.setVisibility(View.VISIBLE);
		// The list is opened as a drawer; after a send, the click handler closes that same view.
		mDrawerLayout.openDrawer(lv);
	}

	// 目标定位
	public void onClick_loc(View view) {
		// Resetting the flag makes the next fix move the camera again. The client is started in
		// case it was stopped, and a fix is then asked for at once.
		isFirstLoc = true;
		mLocClient.getLocOption().setIsNeedAddress(true);
		mLocClient.start();
		mLocClient.requestLocation();
	}

	public void onClick_contact(View view) {
		showContactList(null);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so onResume reads coordinates from the latest push, not from the
		// intent that first started the activity.
		setIntent(intent);
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
		// 接收推送信息
		double lat = getIntent().getDoubleExtra("Lat", -1);
		double lng = getIntent().getDoubleExtra("Lng", -1);
		// The default -1 marks a missing extra, so a coordinate that is zero or negative is
		// ignored as well.
		if (lat > 0 && lng > 0) {
			LatLng ll = new LatLng(lat, lng);
			MarkerOptions option = new MarkerOptions().icon(bdGcoding).position(
					ll);
			Bundle b = new Bundle();
			b.putString("id", "123");
			option.extraInfo(b);
			markers.add((Marker) mBaiduMap.addOverlay(option));
			animateMap(ll);
			// Only "Lat" is removed, but that is enough: on the next resume lat reads -1 and the
			// check fails.
			getIntent().removeExtra("Lat"); // 只加一次标记
		}
	}

	@Override
	protected void onDestroy() {
		// 释放位置监听
		mLocClient.stop();
		mGeoCoder.destroy();
		mBaiduMap.setMyLocationEnabled(false);
		// 释放地图
		mMapView.onDestroy();
		mMapView = null;

		super.onDestroy();
	}

	@Override
	protected int parseJson(JSONObject result, String url) throws JSONException {
		return 0;
	}

	@Override
	protected void loadDatas() {

	}

	@Override
	protected void loadError(JSONObject result) {

	}

}
