/*
 * Shows a static contact-information screen from its layout, with no further behaviour.
 */
package cn.xf125.pyzl.activity;

import android.os.Bundle;

import cn.xf125.pyzl.R;

import me.albenia.ACT_Base;

public class ACT_ContactUs extends ACT_Base {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_contactus);
    }
}
