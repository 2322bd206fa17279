/*
 * Base for activities that load JSON with Volley. onCreate builds a queue and image loader for
 * each activity. initDatas and sendGetRequest send GET CookieRequests tagged with TAG, but only
 * toast when the network is unavailable. Results reach subclasses through the parseJson, loadDatas
 * and loadError hooks. onStop cancels the tagged requests and onDestroy stops the queue.
 */
package me.albenia;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.xf125.pyzl.R;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.HashMap;

import me.albenia.util.NetWorkUtil;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ACT_Network extends ACT_Base {

	/**
	 * Volley请求队列
	 */
	protected RequestQueue mQueue;
	protected ImageLoader mImageLoader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Each activity gets its own queue, stopped in onDestroy; its requests are tagged with TAG
		// so onStop can cancel them.
		mQueue = Volley.newRequestQueue(getApplicationContext());
        // Shares the activity's queue, so stopping it in onDestroy also halts image loads.
        mImageLoader = new ImageLoader(mQueue, ImageCacheInstance.getInstance().getImageCache());
	}
            
	/**
	 * Success here is decided by parseJson's return: nonzero toasts server_error and calls
	 * loadError(result), and 0 calls loadDatas. A JSONException or a network failure calls
	 * loadError(null).
	 */
	protected void initDatas(final String url) {
		if(!NetWorkUtil.isNetworkAvailable(ACT_Network.this)){
			toast("当前网络不可用，请检查您的网络");
		}else{
			CookieRequest jsonRequet = new CookieRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject result) {
					try {
						// The url argument is null here, unlike in sendGetRequest.
						int code = parseJson(result,null);
						if(code != 0) {
							toast(R.string.server_error);
							loadError(result);
						}else{
							loadDatas();
						}
					} catch (JSONException e) {
						Log.e(TAG,"initDatas JSON EXCEPTION",e);
						toast(R.string.json_error);
						loadError(null);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					loadError(null);
					if (error instanceof TimeoutError) {
						toast(R.string.timeout_error);
					} else {
						Log.d(TAG, "tttt onErrorResponse: " + error.toString());
						toast(R.string.server_error);
					}
				}
			});
			jsonRequet.setTag(TAG);
			mQueue.add(jsonRequet);
		}
	} 
	
	protected void handleResponse(String url, JSONObject result){
		
	}
	protected void handleErrorResponse(String url, VolleyError error){
		
	}
	
	/**
	 * GET method request
	 * @param url
	 */
	protected void sendGetRequest(final String url){
		// Success is read from BaseBo fields in the response, not from parseJson's return.
		if(!NetWorkUtil.isNetworkAvailable(ACT_Network.this)){
			toast("当前网络不可用，请检查您的网络");
		}else{
			CookieRequest jsonRequet = new CookieRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject result) {
					try {
						Gson gson = new Gson();
						BaseBo resp = gson.fromJson(result.toString(), BaseBo.class);
						if(!resp.isSuccess()){
							// For code "999" the server message is not shown; the fixed toast
							// below follows loadError. Either way loadError gets the raw result
							// and parseJson and loadDatas are skipped.
							if(!TextUtils.isEmpty(resp.getErrorMessage()) && !"999".equals(resp.getErrorCode())){
								toast(resp.getErrorMessage());
							}
							loadError(result);
							if("999".equals(resp.getErrorCode())){
								toast("ACT_Network ERROR: 999");
							}
							return;
						}
						// parseJson's return value is ignored here.
						parseJson(result,url);
						loadDatas();
					} catch (Exception e) {
						// Any exception, including one thrown by an overridden parseJson or
						// loadDatas, ends in a json_error toast and loadError(null).
						e.fillInStackTrace();
						toast(R.string.json_error);
						loadError(null);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					loadError(null);
					if (error instanceof TimeoutError) {
						toast(R.string.timeout_error);
					} else {
						toast(R.string.server_error);
					}
				}
			});
			jsonRequet.setTag(TAG);
			mQueue.add(jsonRequet);
		}
	}
	
	/**
	 * 将javaBean对应的对象转化为HashMap
	 * @param bean javaBean
	 * @return HashMap对象
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	*/
	public static HashMap<String,String> getRequestParams(Object bean) throws IllegalArgumentException, IllegalAccessException {
	    // getFields yields only public fields, inherited ones included; each value is stringified
	    // with +"". Example: public name = null and public age = 3 give {name: "null", age: "3"}.
	    HashMap<String,String> result = new HashMap<String,String>();
	    Class<?> clazz = bean.getClass();
	    Field[] fields = clazz.getFields();
	    for (int i=0; i < fields.length;i++) {
	        Field field = fields[i];
	        field.setAccessible(true);
	        Object value = field.get(bean);
	        result.put(field.getName(), value + "");
	    }

	    return result;
	}
	
	/**
	 * 解析JSON
	 * @param result
	 * @throws JSONException 
	 */
	protected int parseJson(JSONObject result,String url) throws JSONException{
		// Parses nothing and returns 0, so initDatas treats every response as success unless a
		// subclass overrides this.
		return 0;
	};
	
	/**
	 * 页面加载完成，可以获取数据时，调用此方法
	 */
	protected void loadDatas(){};
	
	/**
	 * 数据加载失败
	 */
	protected void loadError(JSONObject result){};
	
	@Override
	public void onStop() {
		super.onStop();
		// Cancelled requests do not reach their listeners, so no hook runs after the activity
		// stops.
		mQueue.cancelAll(TAG);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the dispatch threads of this activity's queue.
		mQueue.stop();
	}
}
