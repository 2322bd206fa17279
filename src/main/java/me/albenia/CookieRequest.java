/*
 * Volley JSON request that sends a login cookie. Volley calls getHeaders for each send, and it
 * reads the logged-in user from AppPreference, then sets "Cookie" to "token|" plus the user's
 * token. parseNetworkResponse always decodes the body as UTF-8 JSON and turns encoding or JSON
 * failures into a ParseError for the error listener.
 */
package me.albenia;

import cn.xf125.pyzl.bo.LoginUserBo;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CookieRequest extends JsonObjectRequest {
	private Map<String,String> mHeaders;
	/**
	 * Prefix placed before the token in the Cookie header value.
	 */
	private static final String COOKIE_TICKET_KEY = "token|";
	
	public CookieRequest(String url, JSONObject jsonRequest, Response.Listener listener,
			Response.ErrorListener errorListener) {
		super(url, jsonRequest, listener, errorListener);
		mHeaders = new HashMap<String,String>(1);
	}
	
	public CookieRequest(int method, String url, JSONObject jsonRequest, Response.Listener listener,
			Response.ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
		mHeaders = new HashMap<String,String>(1);
	}
	
	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		Response<JSONObject> result;
		try {
			// UTF-8 is used regardless of any charset the response headers declare.
			String jsonString = new String(response.data, "UTF-8");
			result = Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			result = Response.error(new ParseError(e));
		} catch (JSONException jsonException) {
			result = Response.error(new ParseError(jsonException));
		}
		return result;
	}
	
	public void setCookie(String cookie){
		// Overwritten by getHeaders whenever a user is logged in, so this value is sent only when
		// none is.
		mHeaders.put("Cookie", COOKIE_TICKET_KEY + cookie);
	}
	
	@Override
    public Map getHeaders() throws AuthFailureError {
		// The stored user is decrypted again each time headers are built.
		LoginUserBo loginUser = AppPreference.getInstance().getLoginUser();
		if(loginUser!=null){
			mHeaders.put("Cookie", COOKIE_TICKET_KEY + loginUser.getToken());
		}
        return mHeaders;
    }
}
