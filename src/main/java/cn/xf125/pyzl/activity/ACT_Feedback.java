/*
 * Lets the user send free-text feedback to the server and replaces the form with a result panel on
 * success. onClick_submit rejects empty input and offline state with toasts, then sends a GET
 * request carrying the URL-encoded text. The reply is parsed as BaseBo. A success flag hides the
 * edit layout and shows the result layout; otherwise the server's error code and message are
 * shown. Network failures show a timeout message for timeouts and a server-error message for
 * anything else.
 */
package cn.xf125.pyzl.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.xf125.pyzl.R;
import cn.xf125.pyzl.RSApplication;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import me.albenia.ACT_Network;
import me.albenia.BaseBo;
import me.albenia.CookieRequest;
import me.albenia.util.NetWorkUtil;
import me.albenia.util.StringUtils;

import org.json.JSONObject;

public class ACT_Feedback extends ACT_Network {

    private View mLayoutEdit, mLayoutResult;

    private EditText etInput;

    /**
     * The base URL ends in "?", so the content parameter can be appended directly.
     */
    private String feedbackUrl = RSApplication.BASE_URL + "feedback.json?";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_feedback);
        findViews();
    }

    private void findViews() {
        mLayoutEdit = findViewById(R.id.layout_edit);
        mLayoutResult = findViewById(R.id.layout_result);
        etInput = (EditText) findViewById(R.id.input);
    }

    public void onClick_submit(View view) {
        String content = etInput.getText().toString();
        if (StringUtils.isEmpty(content)) {
            toast("\u8f93\u5165\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a");
            return;
        }
        if (!NetWorkUtil.isNetworkAvailable(this)) {
            toast("\u5f53\u524d\u7f51\u7edc\u4e0d\u53ef\u7528\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc");
            return;
        }
        try {
            // UTF-8 URL encoding stops spaces, "&" and non-ASCII text from breaking the query; for
            // example "a b" is sent as "a+b".
            String url = new StringBuilder(feedbackUrl).append("content=").append(URLEncoder.encode(content, "utf-8")).toString();
            CookieRequest jsonRequet = new CookieRequest(Request.Method.GET, url,
                    null, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject result) {
                            BaseBo responseBo = new Gson().fromJson(result.toString(), BaseBo.class);
                            if (responseBo.isSuccess()) {
                                mLayoutEdit.setVisibility(View.GONE);
                                mLayoutResult.setVisibility(View.VISIBLE);
                            } else {
                                toastFail(responseBo.getErrorCode(), responseBo.getErrorMessage());
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (error instanceof TimeoutError) {
                                toast(R.string.timeout_error);
                            } else {
                                toast(R.string.server_error);
                            }
                        }
                    });
            // Tagging with TAG lets a cancelAll(TAG) on the queue drop this request together with
            // the activity's other tagged requests.
            jsonRequet.setTag(TAG);
            mQueue.add(jsonRequet);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
