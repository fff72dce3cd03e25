/*
 * Stand-in for the WeChat SDK, which no registry serves. The stand-in takes WeChat's part, so WeChat
 * counts as installed. There is no billing service here: sendReq answers every payment unpaid
 * (errCode -1) by starting the app's <package>.wxapi.WXPayEntryActivity with the answer in its
 * Intent, and handleIntent hands that answer to the app's IWXAPIEventHandler. Only test code may set
 * answerPaid, to answer errCode 0.
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
    /** Test code alone sets this: then a payment answers paid. */
    public static boolean answerPaid = false;

    private static final String EXTRA_ERR_CODE = "_wxapi_stand_in_err_code";
    private static final String EXTRA_ERR_STR = "_wxapi_stand_in_err_str";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInApi(context, appId);
    }

    private static class StandInApi implements IWXAPI {
        private final Context context;
        private String appId;

        StandInApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            boolean paid = answerPaid;
            Log.i("IWXAPI", "request " + req.getClass().getSimpleName() + " for app " + appId
                    + (paid ? ": paid" : ": unpaid"));
            String pkg = context.getPackageName();
            Intent intent = new Intent();
            intent.setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity");
            intent.putExtra(EXTRA_ERR_CODE, paid ? 0 : -1);
            intent.putExtra(EXTRA_ERR_STR, paid ? "" : "支付未完成");
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            BaseResp resp = new BaseResp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
            resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
            handler.onResp(resp);
            return true;
        }
    }
}
