/*
 * Sets up process-wide services when the app starts: the preference store, the Baidu map SDK and
 * JPush messaging, with JPush debug logging switched on.
 */
package cn.xf125.pyzl;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;

import me.albenia.AppPreference;

public class RSApplication extends Application {

    /**
     * Server root taken from the pyzl.server system property, with a fixed fallback address;
     * request URLs are built by appending paths to it.
     */
    public static final String BASE_URL = System.getProperty("pyzl.server", "http://203.0.113.10:8080/zhilu/app/");

    public void onCreate() {
        super.onCreate();
        AppPreference.getInstance().init(getApplicationContext());
        SDKInitializer.initialize(this);
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
    }
}
