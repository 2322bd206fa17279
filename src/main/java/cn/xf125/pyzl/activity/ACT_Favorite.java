/*
 * Sets the favourites layout on a fragment-capable base activity and adds no behaviour beyond
 * that.
 */
package cn.xf125.pyzl.activity;

import android.os.Bundle;

import cn.xf125.pyzl.R;

import me.albenia.ACT_FragmentBase;

public class ACT_Favorite extends ACT_FragmentBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_favorite);
    }

}
