/*
 * A Volley request that POSTs the given map as form fields and parses the reply body as a JSON
 * object. Volley runs parseNetworkResponse on a worker thread and deliverResponse on the main
 * thread. A body that is not JSON becomes a ParseError and goes to the error listener instead.
 */
package me.albenia;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST请求，参数以表单提交，返回JSON
 */
public class PostRequest extends Request<JSONObject> {
	private Response.Listener<JSONObject> mListener;
	private HashMap<String,String> mParams;
	
	public PostRequest(String url, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener, HashMap<String,String> params) {
		// The error listener is handed to Request, which calls it on network or parse errors.
		super(Method.POST, url, errorListener);
		mListener = listener;
		mParams = params;
	}
	
	/**
	 * Volley sends these as an application/x-www-form-urlencoded body in UTF-8.
	 */
	@Override
	protected Map<String,String> getParams() {
		// A null or empty map makes Volley send no body at all.
		return mParams;
	}
	
	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		Response<JSONObject> result;
		try {
			// Decoded as UTF-8 whatever the header says, like CookieRequest.
			String jsonString = new String(response.data, "UTF-8");
			// Cache headers from the reply build the cache entry that Volley stores with the
			// result.
			result = Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this branch guards only the checked
			// exception.
			result = Response.error(new ParseError(e));
		} catch (JSONException jsonException) {
			result = Response.error(new ParseError(jsonException));
		}
		return result;
	}
	
	@Override
	protected void deliverResponse(JSONObject response) {
		// With a null listener the reply is parsed and then dropped.
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}
}
