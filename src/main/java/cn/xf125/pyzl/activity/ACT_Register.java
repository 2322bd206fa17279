/*
 * Runs the phone registration screen. A verification code is generated and sent by SMS to the
 * entered number on a background thread, while a once-per-second timer task drives a 60-second
 * countdown on the code button through mhandler. A successful send records the code against that
 * phone string in phoneAndCode. Submitting checks the phone length, the password length and that
 * the typed code matches the one stored for the number, then issues a GET to registerUrl.
 * parseJson recognises the reply by its URL and, on error code "0", shows a dialog that leads to
 * the login screen with the phone prefilled.
 */
package cn.xf125.pyzl.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import me.albenia.ACT_Network;
import me.albenia.BaseBo;
import me.albenia.util.DialogUtil;
import me.albenia.util.VerificationCodeUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class ACT_Register extends ACT_Network {
	public static final int SMS_SUCC = 1; // 发送验证码成功
	public static final int SMS_FAIL = 2; // 发送验证码失败
	public static final int SMS_TIME = 3; // 每秒定时操作
	/**
	 * Also used in parseJson to recognise which request a reply belongs to, so request URLs must
	 * start with it.
	 */
	public static String registerUrl = RSApplication.BASE_URL + "register.json?";

	private TextView mTextVerification;
	private EditText mEditTextPhone;
	private EditText mEditTextPassword;
	private EditText mEditTextVerification;
	private Button mButtonSubmit;
	private CheckBox mImageShowPassword;

	private String rightCode; // 发送短信生成的随机验证码
	private TimerTask task;
	/**
	 * One timer is shared by every countdown. Each send schedules a new task on it, and onDestroy
	 * cancels it as a whole.
	 */
	private final Timer timer = new Timer();

	/**
	 * Counts down by one per SMS_TIME tick and is reset to 60 whenever the countdown ends or a
	 * send fails.
	 */
	private int time = 60; // 60秒倒计时开始
	/**
	 * Holds only numbers whose SMS send reported success. It is filled from the sending thread and
	 * read on submit.
	 */
	private HashMap<String, String> phoneAndCode = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_register);
		findViews();
		bindEvent();
	}

	private void findViews() {
		mTextVerification = (TextView) findViewById(R.id.text_verification);
		mEditTextPhone = (EditText) findViewById(R.id.username);
		mEditTextPassword = (EditText) findViewById(R.id.password);
		mEditTextVerification = (EditText) findViewById(R.id.verification);
		mButtonSubmit = (Button) findViewById(R.id.submit);

		mImageShowPassword = (CheckBox) findViewById(R.id.checkBox_show_passward);
	}

	private void bindEvent() {

		mTextVerification.setOnClickListener(new View.OnClickListener() { // 点击短信验证码触发事件
					@Override
					public void onClick(View v) {
						String phone = mEditTextPhone.getText().toString();
						if (phone == null || phone.trim().length() == 11) {
							sendSMS(phone);
							// Disabling the button keeps a second countdown task from being
							// scheduled while one is running; mhandler re-enables it.
							mTextVerification.setEnabled(false);
						} else {
							toast("手机号码格式不正确");
						}
					}
				});

		mButtonSubmit.setOnClickListener(new View.OnClickListener() { // 点击提交按钮后验证
					@Override
					public void onClick(View v) {

						if (TextUtils.isEmpty(mEditTextPhone.getText())) { // 如果手机号码为空
							toast("请输入手机号码");
						} else if (mEditTextPhone.getText().toString().trim().length() != 11) {
							toast("手机号码格式不正确");
						} else if (mEditTextPassword.length() < 6) { // 如果密码小于6位
							toast("密码不能少于6位");
						} else if (!mEditTextVerification.getText().toString().trim()
								.equals(phoneAndCode.get(mEditTextPhone.getText().toString()))) { // 须与发给该号码的验证码一致
							toast("验证码不正确");
						}
						else {
							// Produces registerUrl followed by phone=<encoded>&password=<encoded>;
							// Uri.encode escapes characters such as & or spaces so they cannot
							// split the query.
							StringBuffer sb = new StringBuffer(registerUrl);
							sb.append("phone=" + Uri.encode(mEditTextPhone.getText().toString()));
							sb.append("&password="
									+ Uri.encode(mEditTextPassword.getText().toString()));

							sendGetRequest(sb.toString());
						}

					}
				});
		mImageShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked) {
					//显示密码代码
					mEditTextPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					
				}else {
					//隐藏密码
					mEditTextPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				
				//切换密码时光标始终置于最后
				mEditTextPassword.setSelection(mEditTextPassword.getText().length());
				
			}
		});
	}

	@Override
	protected void loadError(JSONObject result) {

	}

	@Override
	protected void loadDatas() {

	}

	@Override
	protected int parseJson(JSONObject result, String url)
			throws JSONException {
		// Replies to other URLs, and error codes other than "0", take no action here; the method
		// returns 0 in every case.
		if (url.contains(registerUrl)) {// 注册请求返回的信息

			Gson gson = new Gson();
			BaseBo bo = gson.fromJson(result.toString(), BaseBo.class);
			String errorCode = bo.getErrorCode();
			if ("0".equals(errorCode)) {

				DialogUtil.showDialogButton(this, R.string.register_success,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								DialogUtil.dismissAlertDialog();
								Intent intent = new Intent(ACT_Register.this,
										ACT_Login.class);
								// Passes the registered number to the login screen under the key
								// phone.
								intent.putExtra("phone", mEditTextPhone
										.getText().toString());
								startActivity(intent);
								ACT_Register.this.finish();
							}
						});
			}
		}

		return 0;
	}

	/**
	 * Created with the activity on the main thread, so timer ticks and the sending thread reach
	 * the views only through this handler's messages.
	 */
	Handler mhandler = new Handler() { // 处理短信验证
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case SMS_SUCC:
				toast(R.string.verif_code_sms_succ);
				break;
			case SMS_FAIL:
				toast(R.string.verif_code_sms_fail);
				mTextVerification.setText(R.string.get_verification);
				// Stops the countdown early so the button can be used again right away.
				task.cancel();
				mTextVerification.setEnabled(true);
				time = 60;
				break;
			case SMS_TIME: // 每秒更新倒计时
				// Shows the value and then decrements: from 60 the texts go 60秒, 59秒 … 1秒. On that
				// 60th tick time reaches 0 and the label is immediately restored, so the button
				// re-enables after about 60 seconds.
				mTextVerification.setText(String.valueOf(time--) + "秒");
				if (time == 0) {
					mTextVerification.setText(R.string.get_verification);
					task.cancel();
					mTextVerification.setEnabled(true);
					time = 60;
				}
				break;
			}
		}
	};

	private void sendSMS(final String phone) { // 发送短信
		// Replaces the previous task reference; the handler cancels whichever task is current.
		task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = SMS_TIME;
				mhandler.sendMessage(message);
			}
		};
		// A delay of 0 shows 60秒 at once, then ticks every 1000 ms on the timer's own thread.
		timer.schedule(task, 0, 1000);
		// The SMS request runs off the main thread, and its result is reported back through
		// mhandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				rightCode = String.valueOf(VerificationCodeUtil.genRandom()); // 生成随机数
				String content = "您的验证码为:" + rightCode; // 发送信息的具体内容
				boolean result = false;
				try {
					// An exception is treated as a failed send, since result stays false.
					result = VerificationCodeUtil.sendSms(phone, content);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (result) {
					phoneAndCode.put(phone, rightCode); // 将手机号验证码,保存
				}
				mhandler.sendEmptyMessage(result ? SMS_SUCC : SMS_FAIL); // 发送短信结果的处理
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		// Stops all pending ticks so mhandler is not posting countdown updates after the views are
		// gone.
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public void onClick_back(View v) {
		super.onClick_back(v);
		overridePendingTransition(R.anim.none, R.anim.push_down_out);
	}

	/**
	 * 跳转到登录
	 */
	public void onClick_login(View v) {
		Intent intent = new Intent(this, ACT_Login.class);
		startActivity(intent);
		// Finishing removes registration from the back stack, unlike the service-terms link below,
		// which keeps it.
		this.finish();
	}

	/**
	 * 服务条款
	 */
	public void onClick_serviceTerm(View v) {
		Intent intent = new Intent(this, ACT_RegisterServiceTerms.class);
		startActivity(intent);
	}
}
