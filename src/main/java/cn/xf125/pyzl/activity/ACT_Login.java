/*
 * Collects a phone number and password, sends them as a GET login request, and on a parsed reply
 * stores the user and opens the main tab screen. The login click handler disables the button and
 * shows a progress bar, then calls sendGetRequest from the network base class. parseJson,
 * loadDatas and loadError override that base class's hooks and handle the reply. A phone extra on
 * the current intent pre-fills the user name each time the screen resumes.
 */
package cn.xf125.pyzl.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.xf125.pyzl.R;
import cn.xf125.pyzl.RSApplication;
import cn.xf125.pyzl.bo.LoginUserBo;

import com.google.gson.Gson;

import me.albenia.ACT_Network;
import me.albenia.AppPreference;

import org.json.JSONException;
import org.json.JSONObject;

public class ACT_Login extends ACT_Network {

    /**
     * The login URL ends in "?", so the query parameters can be appended directly.
     */
    public static String loginUrl = RSApplication.BASE_URL + "login.json?";

    private TextView text_register, mForgetPassword;

    private EditText mEditTextUserName, mEditTextUserPassword;

    private CheckBox mImageShowPassword;

    private Button loginBtn;

    private View progressbar;

    private String mUserName, mPassword;

    private LoginUserBo mLoginUser;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login);
        findViews();
        bindEvent();
    }

    private void findViews() {
        loginBtn = (Button) findViewById(R.id.login);
        progressbar = findViewById(R.id.progressbar);
        mEditTextUserName = (EditText) findViewById(R.id.username);
        mEditTextUserPassword = (EditText) findViewById(R.id.password);
        mForgetPassword = (TextView) findViewById(R.id.text_forget_password);
        text_register = (TextView) findViewById(R.id.text_register);
        mImageShowPassword = (CheckBox) findViewById(R.id.checkBox_show_passward);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reading the extra in onResume rather than onCreate means a phone delivered through
        // onNewIntent also fills the field.
        String phone = getIntent().getStringExtra("phone");
        if (!TextUtils.isEmpty(phone)) {
            mEditTextUserName.setText(phone);
        }

    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed because otherwise getIntent keeps returning the original launch
        // intent, which onResume reads.
        setIntent(intent);
    }

    private void bindEvent() {

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                mUserName = mEditTextUserName.getText().toString();
                mPassword = mEditTextUserPassword.getText().toString();

                if (TextUtils.isEmpty(mUserName) || TextUtils.isEmpty(mPassword)) {
                    toast("\u624b\u673a\u53f7\u6216\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
                } else {
                    // Disabling the button blocks repeated submissions while the request is in
                    // flight; loadError re-enables it.
                    loginBtn.setClickable(false);
                    progressbar.setVisibility(View.VISIBLE);
                    StringBuffer sb = new StringBuffer(loginUrl);
                    // Uri.encode escapes characters such as "&" or "+" in the phone and password
                    // so they cannot split or corrupt the query string.
                    sb.append("phone=" + Uri.encode(mUserName));
                    sb.append("&password=" + Uri.encode(mPassword));
                    sendGetRequest(sb.toString());
                }
            }
        });

        mForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast("\u8bf7\u901a\u8fc7 \u201d-> \u6211\u7684 -> \u8054\u7cfb\u6211\u4eec\u201c \u4e0e\u6211\u4eec\u8054\u7cfb");
            }
        });

        text_register.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ACT_Login.this, ACT_Register.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_up_in, R.anim.none);
            }
        });

        mImageShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as visible text; unchecked restores masking.
                if (isChecked) {
                    mEditTextUserPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    mEditTextUserPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
                // Puts the cursor back at the end of the text after the input type changes.
                mEditTextUserPassword.setSelection(mEditTextUserPassword.getText().length());
            }

        });
    }

    @Override
    protected int parseJson(JSONObject result, String url) throws JSONException {
        // Maps the whole JSON reply onto LoginUserBo and returns 0 whatever the reply contains.
        mLoginUser = new Gson().fromJson(result.toString(), LoginUserBo.class);
        return 0;
    }

    @Override
    protected void loadDatas() {
        // On success, the parsed user is saved to preferences before the main screen starts, so
        // the next screen can read it from AppPreference.
        if (mLoginUser != null) {
            AppPreference.getInstance().saveLoginUser(mLoginUser);
            toast("\u767b\u5f55\u6210\u529f");
            progressbar.setVisibility(View.GONE);
            startActivity(new Intent(getApplicationContext(), ACT_Main_Tab.class));
            // Finishing after starting the main tabs removes the login screen from the back stack.
            finish();
        } else {
            toast("\u767b\u5f55\u5931\u8d25");
        }
    }

    @Override
    protected void loadError(JSONObject result) {
        // Re-enables the button and hides the progress bar so the user can try again.
        loginBtn.setClickable(true);
        progressbar.setVisibility(View.GONE);
        toast("\u767b\u5f55\u5931\u8d25");
    }

}
