/*
 * Stand-in for the Umeng share SDK, which no registry serves: the screen Weibo answers a share to.
 * Nothing answers here; it shows nothing and closes at once.
 */
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
