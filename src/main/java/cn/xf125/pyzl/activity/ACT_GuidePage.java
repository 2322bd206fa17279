/*
 * An Activity subclass with no members, so it behaves as a plain Activity.
 */
package cn.xf125.pyzl.activity;

import android.app.Activity;

public class ACT_GuidePage extends Activity{
}
