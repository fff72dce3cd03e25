package com.evnodor.kaikeba.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evnodor.kaikeba.OrderActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat delivers a payment's answer to this screen. The answer is left in
 * OrderActivity.WX_Pay_Rerult (0 paid, -1 failed, -2 cancelled), which OrderActivity reads when it
 * comes back to the front.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        // Started without an answer, the screen has nothing to do.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        OrderActivity.WX_Pay_Rerult = resp.errCode;
        finish();
    }
}
