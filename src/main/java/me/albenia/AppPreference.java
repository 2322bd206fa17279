/*
 * Process-wide singleton over the SharedPreferences file "nag.xml". init must run with a Context
 * first: clear, save, get, getSearchRecord and getMessageList throw without it, while the other
 * methods do nothing or return null. It stores plain key/value pairs, the logged-in user as Gson
 * JSON encrypted with SimpleCrypto, a search history and a message history. Each history is one
 * string of '&'-joined records, newest first, skipping a repeat of the newest record and capped at
 * 60 searches or 200 messages.
 */
package me.albenia;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import cn.xf125.pyzl.bo.LoginUserBo;
import cn.xf125.pyzl.bo.MessageBo;
import cn.xf125.pyzl.bo.SearchRecordBo;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import me.albenia.util.SimpleCrypto;
import me.albenia.util.StringUtils;

public class AppPreference {
	public static final String CFG_XML = "nag.xml";
	private static final String SEED = "nag";
	public static final String IS_UPDATE_TO_3 = "IS_UPDATE_TO_3";
	private static final String IS_FIRST_TIME_OPEN = "IS_FIRST_TIME_OPEN";
	
	private SharedPreferences mCfgPreference;
	private static AppPreference mInstance;
	
	private AppPreference(){}
	
	public void init(Context ctx){
		// Only the first call takes effect, so the first Context given sets the file for the whole
		// process.
		if(mCfgPreference == null){
			mCfgPreference = ctx.getSharedPreferences(CFG_XML, Context.MODE_PRIVATE);
		}
	}
	
	public static AppPreference getInstance(){
		if(mInstance == null){
			mInstance = new AppPreference();
		}
		
		return mInstance;
	}

	public void clear()  {
		mCfgPreference.edit().clear().commit();
	}

	public boolean save(String key, String value)  {
		SharedPreferences.Editor editor = mCfgPreference.edit();
		editor.putString(key, value);
		// commit writes synchronously and returns whether the write succeeded.
		return editor.commit();
	}
	
	public boolean save(String key, boolean value) {
		SharedPreferences.Editor editor = mCfgPreference.edit();
		editor.putBoolean(key, value);
		return editor.commit();
	}

	public String get(String key, String defaultValue)  {
		return mCfgPreference.getString(key, defaultValue);
	}
	
	public boolean get(String key, boolean defaultValue) {
		return mCfgPreference.getBoolean(key, defaultValue);
	}
	
	public boolean isFirstTimeOpen(){
		return false;
	}
	
	public void setNotFirstTimeOpen(){
		save(IS_FIRST_TIME_OPEN, false);
	}

	/**
	 * 登录完成后，将用户信息加密保存至本地xml文件
	 * @param userBo 登录用户信息
	 */
	public void saveLoginUser(LoginUserBo userBo){
		// If encryption fails the exception is printed and commit writes nothing, so any earlier
		// "userinfo" stays.
		if(mCfgPreference!=null){
			SharedPreferences.Editor localEditor = mCfgPreference.edit();
			try {
				localEditor.putString("userinfo", SimpleCrypto.encrypt(SEED, new Gson().toJson(userBo)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			localEditor.commit();
		}
	}
	
	/**
	 * 获取当前登录用户信息
	 * @return
	 */
	public LoginUserBo getLoginUser(){
		if(mCfgPreference!=null){
			String encryptedUser = mCfgPreference.getString("userinfo", "");
			// A missing entry gives null; a decryption or Gson failure is printed and also gives
			// null.
			if(StringUtils.isEmpty(encryptedUser)){
				return null;
			}
			String json = "";
			try {
				json = SimpleCrypto.decrypt(SEED, encryptedUser);
				Gson gson = new Gson();
				return gson.fromJson(json, LoginUserBo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	/**
	 * 退出登录后，删除本地保存的用户信息
	 */
	public void deleteLoginUser(){
		if(mCfgPreference!=null){
			SharedPreferences.Editor localEditor = mCfgPreference.edit();
			localEditor.remove("userinfo");
			localEditor.commit();
		}
	}
	
	public void clearSearchRecord(){
		if(mCfgPreference!=null){
			SharedPreferences.Editor localEditor = mCfgPreference.edit();
			// Stored as an empty string, which getSearchRecord reads as no records.
			localEditor.putString("SearchRecord", "");
			localEditor.commit();
		}
	}
	
	public void saveSearchRecord(SearchRecordBo bo){
		// A missing location is stored as 0, 0, which getSearchRecord reads back as no location.
		double latitude = 0;
		double longitude = 0;
		LatLng ll = bo.getLocation();
		if(ll!=null){
			latitude = ll.latitude;
			longitude = ll.longitude;
		}
		saveSearchRecord(bo.getKeyword(), bo.getCity(), latitude, longitude);
	}
	/**
	 * 将搜索记录保存至本地xml文件
	 * @param keyword 搜索关键字
	 */
	public void saveSearchRecord(String keyword,String cityId,double latitude,double longitude){
		if(mCfgPreference!=null){
			SharedPreferences.Editor localEditor = mCfgPreference.edit();
			// Fields are joined with ';' and records with '&'; keyword and city are %-encoded so
			// that neither character in them splits a record.
			String record = Uri.encode(keyword)+";"+Uri.encode(cityId)+";"+latitude+";"+longitude;
			String oriRecord = mCfgPreference.getString("SearchRecord", "");
			if(StringUtils.isEmpty(oriRecord)){
				localEditor.putString("SearchRecord", record);
			}else{
				String[] arr = oriRecord.split("&");
				// Only the newest record is compared, ignoring case, so an older duplicate is
				// still saved again.
				if(arr[0].equalsIgnoreCase(record)){
					//避免连续存同一关键字词
					return;
				}
				// Example: with 60 records, the last one and its leading '&' are cut and the new
				// one is prepended, leaving 60.
				if(arr.length >= 60){//防止历史记录过多
					int lastRecordLen = arr[arr.length-1].length();
					oriRecord = oriRecord.substring(0, oriRecord.length()-lastRecordLen-1);
				}
				localEditor.putString("SearchRecord", record+"&"+oriRecord);
			}
			localEditor.commit();
		}
	}
	/**
	 * 获取搜索历史记录
	 * @return
	 */
	public List<SearchRecordBo> getSearchRecord(){
		// Each record is split into at most 4 fields; a record with fewer fields makes the index
		// below throw.
		List<SearchRecordBo> result = new ArrayList<SearchRecordBo>();
		String records = mCfgPreference.getString("SearchRecord", "");
		if(StringUtils.isEmpty(records)){
			return result;
		}
		String[] arr = records.split("&");
		for(int i=0; i<arr.length; i++){
			String[] recStr = arr[i].split(";",4);
			LatLng ll = null;
			// A location is rebuilt only when both coordinates are nonzero, so a stored latitude
			// of exactly 0 drops it.
			if(Double.parseDouble(recStr[2])!=0 && Double.parseDouble(recStr[3])!=0){
				ll = new LatLng(Double.parseDouble(recStr[2]), Double.parseDouble(recStr[3]));
			}
			SearchRecordBo bo = new SearchRecordBo(Uri.decode(recStr[0]), Uri.decode(recStr[1]), ll);
			result.add(bo);
		}
		return result;
	}
	
	/**
	 * 收到消息之后，将消息存储到本地
	 * @param message 消息JSON
	 */
	public void saveMessage(String message){
		try {
			Log.e("temp", "saveMessage: "+message.length());
			if(mCfgPreference!=null){
				// Written again by Gson, which escapes '&' in the JSON as \u0026.
				message = new Gson().toJson(JsonParser.parseString(message));
				SharedPreferences.Editor localEditor = mCfgPreference.edit();
				String oriRecord = mCfgPreference.getString("MessageList", "");
				if(StringUtils.isEmpty(oriRecord)){
					localEditor.putString("MessageList", message);
				}else{
					// Messages are joined with '&'. The newest message is first.
					String[] arr = oriRecord.split("&");
					if(arr[0].equalsIgnoreCase(message)){
						//避免连续存同一条消息
						return;
					}
					// Same trimming as the search history, with the count held at 200.
					if(arr.length >= 200){//防止历史记录过多
						int lastRecordLen = arr[arr.length-1].length();
						oriRecord = oriRecord.substring(0, oriRecord.length()-lastRecordLen-1);
					}
					localEditor.putString("MessageList", message+"&"+oriRecord);
				}
				localEditor.commit();
			}
		} catch (Exception e) {
			// A failure before commit leaves the stored list unchanged; only the lengths are
			// logged.
			String oriRecord = mCfgPreference.getString("MessageList", "");
			Log.e("temp", "!!!!!!!!!msg len: "+message.length()+" ori len: "+oriRecord.length());
		}
	}
	
	/**
	 * 获取消息列表
	 * @return
	 */
	public List<MessageBo> getMessageList(){
		List<MessageBo> result = new ArrayList<MessageBo>();
		String records = mCfgPreference.getString("MessageList", "");
		if(StringUtils.isEmpty(records)){
			return result;
		}
		Gson gson = new Gson();
		String[] arr = records.split("&");
		for(int i=0; i<arr.length; i++){
			MessageBo bo = gson.fromJson(arr[i], MessageBo.class);
			result.add(bo);
		}
		return result;
	}
}
