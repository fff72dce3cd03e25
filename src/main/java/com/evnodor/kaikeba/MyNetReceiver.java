/*
 * Listens for connectivity broadcasts, and on API 26 and later it is registered and unregistered
 * per Activity through the static helpers, which share one static receiver instance. Each
 * broadcast reads the Wi-Fi and mobile NetworkInfo and shows a tip for the resulting state. When
 * only mobile is connected and downloading is not allowed, it stops every video download. Whenever
 * either network is connected it calls UpdateAll on the note-state database helper.
 */
package com.evnodor.kaikeba;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.evnodor.kaikeba.dialog.TipsToast;
import com.evnodor.kaikeba.polyv.VideoDownLoadManeger;
import com.evnodor.kaikeba.sqlite.DBNoteStateOpenHepler;
import com.evnodor.kaikeba.utils.DataManager;

/**
 *  网络状态变化监听
 */
public class MyNetReceiver extends BroadcastReceiver {

    /**
     * Shared instance so that register and unregister pass the same receiver object, which
     * unregisterReceiver needs in order to match the earlier registration.
     */
    private static MyNetReceiver dynamicReceiver = new MyNetReceiver();
    private static final String TAG = "MyNetReceiver";

    /**
     * 动态注册网络监听
     *
     * @param mActivity
     */
    public static void registMyNetReceiver(Activity mActivity) {
        // 安卓8.0以下不需要动态注册
        if (Build.VERSION.SDK_INT < 26) {
            // Below API 26 both helpers return at once and register nothing.
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        if (dynamicReceiver == null) {
            dynamicReceiver = new MyNetReceiver();
        }
        mActivity.registerReceiver(dynamicReceiver, filter);

    }

    /**
     * 动态注销网络监听
     *
     * @param mActivity
     */
    public static void unregistMyNetReceiver(Activity mActivity) {
        // 安卓8.0以下不需要动态注销
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        if (dynamicReceiver == null) {
            dynamicReceiver = new MyNetReceiver();
        }
        mActivity.unregisterReceiver(dynamicReceiver);

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        Log.e(TAG, "onReceive: " + intent.getAction() );
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mMobileNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo mWifiNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        VideoDownLoadManeger videoDownLoadManeger = VideoDownLoadManeger.getInstance(context);
        // Wi-Fi present but down gives two cases: mobile up shows to_yidong, or anything else
        // shows not_net. Wi-Fi connected, or no Wi-Fi NetworkInfo at all, shows to_wifi.
        if (mWifiNetworkInfo != null && !mWifiNetworkInfo.isConnected()) {
            if(mMobileNetworkInfo != null && mMobileNetworkInfo.isConnected()){
                if(videoDownLoadManeger != null && !DataManager.getInstance(context).isAllowDownLoad()){
                    videoDownLoadManeger.AllStop();
                }
                TipsToast.showTips(context,0,R.string.to_yidong);
            }else{
                TipsToast.showTips(context,0,R.string.not_net);
            }
        }else{
            TipsToast.showTips(context,0,R.string.to_wifi);
        }

        // Runs apart from the tip branch, so UpdateAll fires on every broadcast where Wi-Fi or
        // mobile is connected.
        if((mWifiNetworkInfo != null && mWifiNetworkInfo.isConnected()) || (mMobileNetworkInfo != null && mMobileNetworkInfo.isConnected()) ){
            DBNoteStateOpenHepler.getInstance(context).UpdateAll();
        }
    }
}
