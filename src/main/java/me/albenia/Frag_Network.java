/*
 * Base fragment for screens that load JSON over the network with Volley. onCreateView builds a
 * request queue for this view, plus an image loader whose memory cache holds up to 10 bitmaps.
 * initDatas sends a GET for a URL and passes the response to parseJson. Only a return of 0 leads
 * on to loadDatas; any other value, or a JSONException, shows an error toast. Requests carry the
 * class's simple name as a tag, so onStop can cancel them; onDestroyView then stops the queue.
 */
package me.albenia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.xf125.pyzl.R;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 带网络请求的基类
 */
public abstract class Frag_Network extends Fragment {

    /**
     * Created in onCreateView and stopped in onDestroyView, so initDatas and onStop must not run
     * before it.
     */
    protected RequestQueue mQueue;

    protected ImageLoader mImageLoader;

    /**
     * 宿主 Activity，用于显示错误提示
     */
    private Activity mContext;

    /**
     * Resolved at runtime, so it holds the concrete subclass's name. It serves both as the log tag
     * and as the request tag that onStop cancels by.
     */
    protected String TAG = getClass().getSimpleName();

    protected void toast(int res_id) {
        String mess = getResources().getString(res_id);
        Toast.makeText(getActivity(), mess, Toast.LENGTH_LONG).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mQueue = Volley.newRequestQueue(getActivity());
        // Kept so the error listener can still show its toast without calling getActivity() again.
        mContext = getActivity();
        mImageLoader = new ImageLoader(mQueue, new ImageLoader.ImageCache() {
            // LruCache's default sizeOf counts each entry as 1, so 10 means ten bitmaps, not ten
            // bytes.
            private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(10);

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                mCache.put(url, bitmap);
            }

            @Override
            public Bitmap getBitmap(String url) {
                return mCache.get(url);
            }
        });
        // The parent's result is returned unchanged, so any layout has to come from an overriding
        // subclass.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    protected void initDatas(String url) {
        CookieRequest jsonRequet = new CookieRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject result) {
                        try {
                            int ret = parseJson(result);
                            // Any non-zero code from parseJson is shown as a server error, and
                            // loadDatas is skipped.
                            if (ret != 0) {
                                toast(R.string.server_error);
                            } else
                                loadDatas();
                        } catch (JSONException e) {
                            Log.e(TAG, "initDatas JSON EXCEPTION", e);
                            toast(R.string.json_error);
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "tttt onErrorResponse: " + error.toString());
                Toast.makeText(mContext, "err: "+error.toString(), Toast.LENGTH_LONG).show();
            }
        });


        // The tag must match the one onStop passes to cancelAll, or pending requests would outlive
        // the visible fragment.
        jsonRequet.setTag(TAG);
        mQueue.add(jsonRequet);

    }



    /**
     * The default returns 0, so a subclass that does not override this goes straight on to
     * loadDatas.
     */
    protected int parseJson(JSONObject result) throws JSONException {
        return 0;
    }

    protected void loadDatas() {

    }

    @Override
    public void onStop() {
        super.onStop();
        // Volley delivers no callbacks for cancelled requests, so neither listener runs after
        // this.
        mQueue.cancelAll(TAG);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mQueue.stop();
    }
}
