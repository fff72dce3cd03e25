package com.evnodor.kaikeba;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;

/**
 * The host's part: Robolectric calls Application.onTerminate after every test (a device never does), and the app's
 * onTerminate ends the process. Here it stops the DRM server and records that the app asked to end.
 */
@Implements(MyApplication.class)
public class ShadowMyApplication extends ShadowApplication {
    public static boolean terminated;

    static {
        // the app reads the server setting while it starts: the stand-in server must be up and named before
        TestServer.get();
    }

    @RealObject
    private MyApplication realApp;

    @Implementation
    protected void onTerminate() {
        terminated = true;
        if (realApp.getDRMServer() != null) {
            realApp.getDRMServer().stop();
        }
    }
}
