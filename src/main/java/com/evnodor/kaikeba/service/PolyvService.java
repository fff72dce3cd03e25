package com.evnodor.kaikeba.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The background service MyApplication has PolyvSDKClient start and stop with the app, so that
 * video downloads may go on while no screen is shown. It serves no binding.
 */
public class PolyvService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
