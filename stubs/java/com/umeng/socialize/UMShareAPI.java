/*
 * Stand-in for the Umeng share SDK, which no registry serves. The stand-in takes the platforms'
 * part, so every platform counts as installed; a share goes through ShareAction. There is no account
 * service here: a third-party sign-in reports an error.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    private static final UMShareAPI instance = new UMShareAPI();
    /** The action number of a sign-in that asks for the user's profile. */
    private static final int ACTION_PROFILE = 2;

    private UMShareAPI() {
    }

    public static UMShareAPI get(Context context) {
        return instance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return true;
    }

    public void getPlatformInfo(final Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final String message = "no " + platform + " account service here";
        Log.i("UMShareAPI", "sign-in with " + platform + ": " + message);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (Config.IsToastTip) {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
                if (listener != null) {
                    listener.onError(platform, ACTION_PROFILE, new IllegalStateException(message));
                }
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No platform screen is ever started, so no result belongs to this stand-in.
    }
}
