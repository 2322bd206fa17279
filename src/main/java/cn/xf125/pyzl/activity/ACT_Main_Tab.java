/*
 * Shows the signed-in user's map screen and lets them share, save or walk to the spot at the map
 * center. onCreate loads the stored user, binds views, registers a push alias and starts the
 * location client; location fixes, reverse geocoding and city POI search all report back through
 * listeners that update the map and the address label. onResume reads a one-shot "action" extra to
 * jump to a search result, favorite or received message. The flags isFirstLoc and isNeedGetAddress
 * decide whether a location fix or a map move may overwrite the spot and label shown.
 */
package cn.xf125.pyzl.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.xf125.pyzl.R;
import cn.xf125.pyzl.RSApplication;
import cn.xf125.pyzl.bo.FavoriteBo;
import cn.xf125.pyzl.bo.LoginUserBo;
import cn.xf125.pyzl.bo.MessageBo;
import cn.xf125.pyzl.bo.SearchRecordBo;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapStatusChangeListener;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationConfiguration.LocationMode;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.utils.OpenClientUtil;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.baidu.mapapi.utils.route.RouteParaOption;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Set;

import me.albenia.ACT_Network;
import me.albenia.AppPreference;
import me.albenia.BaseBo;
import me.albenia.CookieRequest;
import me.albenia.util.BottomDialog;
import me.albenia.util.DialogUtil;
import me.albenia.util.NetWorkUtil;
import me.albenia.util.StringUtils;

import org.json.JSONObject;

public class ACT_Main_Tab extends ACT_Network{

	/**
	 * Favorites are saved with a GET request whose query string addFavorite appends to this
	 * prefix.
	 */
	private static final String ADD_FAVORITE_URL = RSApplication.BASE_URL + "addFavorite?";
	private BaiduMap mBaiduMap;
	private TextView tvAddress;
	/**
	 * Latest fix from the location client; it stays null until the first fix, and walking
	 * navigation refuses to start while it is null.
	 */
	private BDLocation mCurLocation;
	private GeoCoder mGeoCoder;
	private PoiSearch mPoiSearch;
	private LocationClient mLocClient;
	private MyLocationListenner locListener = new MyLocationListenner();
	/**
	 * City of the latest fix, or of a shown favorite; doSearch falls back to it, and it is sent
	 * with shared locations and favorites.
	 */
	private String mCity;
	private LoginUserBo mLoginUser;
	private View vEnsureLocLabel;
	/**
	 * While true, the next location fix recenters the map and looks up its address; later fixes
	 * only move the location dot.
	 */
	private boolean isFirstLoc = true; // 是否首次定位
	/**
	 * Starts false, so the first map-move end after a reset only sets it back to true instead of
	 * reverse geocoding; this keeps a label set by animateMap from being replaced right away.
	 */
	private boolean isNeedGetAddress;
	private MapView mMapView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main_tab);
		
		
		// Login user must already be stored, since registerPush and gotoSendLocation read its
		// phone without a null check.
		mLoginUser = AppPreference.getInstance().getLoginUser();
		findViews();
		registerPush();
		initMap();
	}
	
	private void findViews(){
		mMapView = (MapView) findViewById(R.id.mapView);
		mBaiduMap = mMapView.getMap();
		tvAddress = (TextView)findViewById(R.id.address);
		vEnsureLocLabel = findViewById(R.id.ensure_locaiton_label);
	}
	
	public void onClick_search(View view){
		ACT_Search.launch(this, mCity);
	}
	
	public void onClick_messageList(View view){
		ACT_MessageList.launch(this);
	}
	
	public void onClick_Tab1(View view){
	}
	
	public void onClick_Tab2(View view){
		Intent intent = new Intent(this, ACT_Favorite.class);
		startActivity(intent);
	}
	
	public void onClick_Tab3(View view){
		Intent intent = new Intent(this, ACT_Me.class);
		startActivity(intent);
	}
	
	/**
	 * 点击后出示对话框
	 */
	public void onClick_ensureLocation(View view){
		// Hidden while the menu is open; the menu's dismiss listener shows it again.
		vEnsureLocLabel.setVisibility(View.GONE);
		showMenu();
	}
	
	/**
	 * Builds the bottom menu with share, favorite and walk options, and each option closes the
	 * menu after acting on the current map center.
	 */
	private void showMenu(){
		final LinearLayout dialogView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.ensure_location_menu, null);
		final Dialog dialog = BottomDialog.createCustomDialog(this, dialogView, R.style.BottomDialog);
		dialogView.findViewById(R.id.share).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoSendLocation();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		dialogView.findViewById(R.id.favorite).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtil.showDialogEdit(ACT_Main_Tab.this, "添加收藏", R.string.hint_remark, new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Looks up the remark field from the edit dialog's root view, so the
						// dialog layout must contain R.id.input.
						EditText edit = (EditText) v.getRootView().findViewById(R.id.input);
						addFavorite(edit.getText().toString());
					}
				});
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		dialogView.findViewById(R.id.nav).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startRoutePlanWalking();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		
		dialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				vEnsureLocLabel.setVisibility(View.VISIBLE);
			}
		});
	}

	//注册jpush
	private void registerPush(){
		String phone = mLoginUser.getPhone();
        // Registers the user's phone as the push alias, with no tags; a result code other than 0
        // counts as failure and is shown to the user.
        JPushInterface.setAliasAndTags(getApplicationContext(), phone, null, new TagAliasCallback() {
			@Override
			public void gotResult(int resultCode, String alias, Set<String> tags) {
				if(resultCode != 0){
					Log.e(TAG, "jpush 注册失败");
					toast(R.string.toast_push_fail);
				}else{
					  Log.d("zhilu","jpush 注册成功");
				}
			}
		});
	}
	

	
	private void initMap(){
		
		// Both search objects report through geoListener and poiListener, and onDestroy destroys
		// them.
		mGeoCoder = GeoCoder.newInstance();
		mGeoCoder.setOnGetGeoCodeResultListener(geoListener);
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(poiListener);
		
		mMapView.removeViewAt(1);
		mMapView.showZoomControls(false);
		mBaiduMap.setMyLocationEnabled(true);//显示百度自己的定位蓝点
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(LocationMode.NORMAL, true, null));

		mBaiduMap.setOnMapStatusChangeListener(new OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus status) {
				
			}
			@Override
			public void onMapStatusChangeFinish(MapStatus status) {
				// Only a map move that ends while the flag is true looks up the address of the new
				// center; otherwise the flag is reset so the move after that does the lookup.
				if(isNeedGetAddress){
					LatLng centerLatLng = mBaiduMap.getMapStatus().target;
					mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(centerLatLng));//反地理编码查询结果异步返回，需设置监听器
				}else{
					isNeedGetAddress = true;
				}
			}
			@Override
			public void onMapStatusChange(MapStatus status) {
				
			}
		});
		
		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(locListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// The client is asked for coordinates of type bd09ll and a new fix every 1000 ms, so
		// onReceiveLocation runs repeatedly and relies on isFirstLoc to recenter only once.
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(1000);
		option.setIsNeedAddress(true);
		option.setLocationNotify(true);
		option.setIgnoreKillProcess(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
		mLocClient.requestLocation(); // 定位结果通过 locListener 回调
	}
	
	
	/**
	 * Moves the map to the point at the current zoom and sets the label to the given text rather
	 * than looking the address up.
	 */
	private void animateMap(LatLng ll, String address){
		tvAddress.setText(address);
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll, mBaiduMap.getMapStatus().zoom);
		mBaiduMap.animateMapStatus(u);
	}
	
	public void onClick_requestLocation(View view){
	    // Resetting isFirstLoc makes the next fix recenter the map and reverse geocode it, as on
	    // startup.
	    isFirstLoc = true;
	    mLocClient.getLocOption().setIsNeedAddress(true);
	    mLocClient.start();
		mLocClient.requestLocation(); // 定位结果通过 locListener 回调
	}
	
	/**
	 * Builds the message from the map center, not from the user's fix, plus the label text,
	 * current city and the sender's phone.
	 */
	private void gotoSendLocation(){
		MessageBo message = new MessageBo();
		message.setAddress(getTextViewAddress());
		message.setCity(mCity);
		LatLng ll = mBaiduMap.getMapStatus().target;
		message.setLatitude(ll.latitude);
		message.setLongitude(ll.longitude);
		message.setFrom_phone(mLoginUser.getPhone());
		ACT_SendLocation.launch(this, message);
	}
	
	OnGetGeoCoderResultListener geoListener = new OnGetGeoCoderResultListener() {
		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {//根据坐标获得地址名称
			// A failed or empty lookup leaves the current label unchanged.
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				return;
			}
			tvAddress.setText(result.getAddress());
		}
		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {//根据地址名称获取经纬度
		}
	};
	
	OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
		@Override
		public void onGetPoiResult(PoiResult result) {//城市内检索
			// Clears map overlays before any check, so a failed search also leaves the map
			// cleared.
			mBaiduMap.clear();
			if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND || result.getAllPoi() == null) {
				Toast.makeText(ACT_Main_Tab.this, "未找到结果", Toast.LENGTH_LONG).show();
				return;
			}
			// Only the first POI is used; with NO_ERROR the label becomes "name:address", with
			// AMBIGUOUS_KEYWORD it is just the address and a toast names the POI's city, and any
			// other error code moves nothing.
			PoiInfo pointInfo = result.getAllPoi().get(0);
			if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				animateMap(pointInfo.location, pointInfo.name + ":" + pointInfo.address);
			} else if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
				animateMap(pointInfo.location, pointInfo.address);
				Toast.makeText(ACT_Main_Tab.this, "在" + pointInfo.city + "找到该地点", Toast.LENGTH_LONG).show();
			}
		}
		@Override
		public void onGetPoiDetailResult(PoiDetailResult result) {
			animateMap(result.getLocation(), result.getName() + ":" + result.getAddress());
		}
	};
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// onResume reads its action from getIntent(), so the new intent must be stored here or the
		// old extras would be handled again.
		this.setIntent(intent);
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
		String action = getIntent().getStringExtra("action");
		// Removing the extra makes the action run once; coming back to this screen later does not
		// replay it.
		getIntent().removeExtra("action"); // 只处理一次，返回本页时不再重复
		if("search".equalsIgnoreCase(action)){
			SearchRecordBo searchbo = getIntent().getParcelableExtra("searchrecordbo");
			if(searchbo!=null){
				// A saved location counts only when both coordinates are above 0; for example
				// latitude 0 sends the record to a keyword search instead of moving the map.
				if (searchbo.getLocation() != null && searchbo.getLocation().latitude > 0
						&& searchbo.getLocation().longitude > 0) {
					// Clearing both flags stops the pending location fix and the coming map-move
					// end from replacing the shown spot and label.
					isNeedGetAddress = false;
					isFirstLoc = false;
					animateMap(searchbo.getLocation(), searchbo.getKeyword());
				}else{
					doSearch(searchbo.getKeyword(),searchbo.getCity());
				}
			}
		}else if("showFavorite".equalsIgnoreCase(action)){
			isNeedGetAddress = false;
			isFirstLoc = false;
			FavoriteBo favorite = (FavoriteBo)getIntent().getSerializableExtra("favorite");
			LatLng ll = new LatLng(favorite.getLatitude(), favorite.getLongitude());
			// The favorite's city replaces mCity, so a later search or share uses it until the
			// next location fix sets mCity again.
			mCity = favorite.getCity();
			animateMap(ll, favorite.getRemark());
		}else if("receive_message".equalsIgnoreCase(action)){
			isNeedGetAddress = false;
			isFirstLoc = false;
			MessageBo msg = (MessageBo)getIntent().getSerializableExtra("message");
			LatLng ll = new LatLng(msg.getLatitude(), msg.getLongitude());
			animateMap(ll, msg.getAddress());
		}
	}
	
	/**
	 * Searches the first result page for the keyword; an empty keyword does nothing and an empty
	 * city falls back to mCity, with the result handled in poiListener.
	 */
	private void doSearch(String keyword, String city) {
		if (StringUtils.isEmpty(keyword)) {
			return;
		}
		if(StringUtils.isEmpty(city)){
			city = mCity;
		}
		mPoiSearch.searchInCity(new PoiCitySearchOption().city(city).keyword(keyword).pageNum(0));
	}
	
	/**
	 * 收藏当前地点
	 */
	private void addFavorite(String remark) {
		// Without a network connection the user is told and no request is sent.
		if (!NetWorkUtil.isNetworkAvailable(this)) {
			toast("当前网络不可用，请检查您的网络");
			return;
		}
		
		try{
			LatLng ll = mBaiduMap.getMapStatus().target;
			// Every query value is URL-encoded as UTF-8; a null city is sent as an empty value,
			// and the address comes from getTextViewAddress so the placeholder hint is never
			// saved.
			String addr = URLEncoder.encode(getTextViewAddress(), "utf-8");
			String city = URLEncoder.encode(mCity == null ? "" : mCity,"utf-8");
			String s = URLEncoder.encode(remark,"utf-8");
			final String url = ADD_FAVORITE_URL + "latitude=" + ll.latitude
					+ "&longitude=" + ll.longitude + "&city=" + city
					+ "&remark=" + s + "&address=" + addr;
			
			CookieRequest jsonRequet = new CookieRequest(
					Request.Method.GET,
					url,
					null,
					new Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject result){
							// Parses the reply as BaseBo and shows either the success text or its
							// error code and message.
							BaseBo responseBo = new Gson().fromJson(result.toString(), BaseBo.class);
							if(responseBo.isSuccess()){
								toast(R.string.favorite_succ);
							}else{
								toastFail(responseBo.getErrorCode(), responseBo.getErrorMessage());
							}
						}
					}, new ErrorListener(){
						@Override
						public void onErrorResponse(VolleyError error) {
							// A timeout gets its own message; every other Volley error shows the
							// generic server error.
							if(error instanceof TimeoutError){
								toast(R.string.timeout_error);
							}else{
								toast(R.string.server_error);
							}
						}
					});
			// Tagged with the activity's TAG before being queued on the shared mQueue.
			jsonRequet.setTag(TAG);
			mQueue.add(jsonRequet);
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 开启百度地图步行导航
	 */
	private void startRoutePlanWalking() {
		// Without a fix there is no start point, so the user only sees the hint text.
		if (mCurLocation == null) { // 尚未定位
			toast(R.string.hint_main_title);
			return;
		}
		// Route runs from the latest fix to the map center, with the label text as the destination
		// name.
		RouteParaOption para = new RouteParaOption()
						.startPoint(new LatLng(mCurLocation.getLatitude(), mCurLocation.getLongitude()))
						.startName("当前位置").endPoint(mBaiduMap.getMapStatus().target)
						.endName(tvAddress.getText().toString());
		try {
			// Any exception from opening the route is taken to mean the map app is missing or too
			// old, so the install prompt is shown.
			BaiduMapRoutePlan.openBaiduMapWalkingRoute(para, this);
		} catch (Exception e) {
			Log.e(TAG,"startRoutePlanWalking exception", e);
			e.printStackTrace();
			showInstallBaiduDialog();
		}
	}
	
	/**
	 * Asks whether to get the map app; confirming closes the dialog and opens the download through
	 * OpenClientUtil, cancelling only closes it.
	 */
	public void showInstallBaiduDialog() {  
		AlertDialog.Builder builder = new AlertDialog.Builder(this);  
		builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");    
		builder.setTitle("提示");   
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {  
			@Override  
			public void onClick(DialogInterface dialog, int which) {  
				dialog.dismiss();    
				OpenClientUtil.getLatestBaiduMapApp(ACT_Main_Tab.this);
			}    
		});  
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
			@Override public void onClick(DialogInterface dialog,   int which) {  
				dialog.dismiss();  
			}  
		});  
		builder.create().show();  
	}

	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Returns early once onDestroy has set mMapView to null, so a late fix does not touch
			// the released map.
			if (location == null || mMapView == null)
				return;
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			// Every fix updates the stored location, the location dot and mCity, even when the map
			// is not recentered.
			mCurLocation = location;
			mBaiduMap.setMyLocationData(locData);
			mCity = location.getCity();
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory
						.newLatLngZoom(ll, mBaiduMap.getMaxZoomLevel() - 1);
				mBaiduMap.animateMapStatus(u);
				
				mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(ll));//反地理编码查询结果异步返回，需设置监听器
			}
		}
		
		/**
		 * Shows the POI address from a location result as a long toast.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
			Toast.makeText(getApplicationContext(), "onReceivePoi:" + poiLocation.getAddrStr(), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Returns the label text, or "" when the label is empty or still shows the hint_main_title
	 * placeholder.
	 */
	private String getTextViewAddress(){
		String addr = tvAddress.getText().toString();
		if(StringUtils.isEmpty(addr) || getString(R.string.hint_main_title).equals(addr)){
			addr="";
		}
		return addr;
	}

	@Override
	protected void onDestroy() {
		// Stops location updates before the map is destroyed, and mMapView is nulled so
		// onReceiveLocation ignores any later callback.
		mLocClient.unRegisterLocationListener(locListener);
		mLocClient.stop();
		mGeoCoder.destroy();
		mPoiSearch.destroy();
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}
}
