package com.evnodor.kaikeba;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.os.Looper;

import com.evnodor.kaikeba.cc.util.DataSet;
import com.evnodor.kaikeba.imgloader.ImageLoader;
import com.evnodor.kaikeba.net.MyVolley;
import com.evnodor.kaikeba.polyv.VideoDownLoadManeger;
import com.evnodor.kaikeba.sqlite.DBNoteStateOpenHepler;
import com.evnodor.kaikeba.sqlite.DBservice;
import com.evnodor.kaikeba.utils.CacheData;
import com.evnodor.kaikeba.utils.DataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Base of the tests that run the app: the real MyApplication on the stand-in server, the permissions a user grants,
 * and a fresh start for the singletons that keep the previous test's application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StubServer server;
    protected MyApplication app;

    @Before
    public void setUpApp() {
        server = TestServer.get();
        app = (MyApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(permission.READ_PHONE_STATE, permission.WRITE_EXTERNAL_STORAGE,
                permission.READ_EXTERNAL_STORAGE, permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void resetSingletons() throws Exception {
        for (Class<?> c : new Class<?>[]{DataManager.class, MyVolley.class, ImageLoader.class, VideoDownLoadManeger.class,
                DBservice.class, DBNoteStateOpenHepler.class, CacheData.class, DataSet.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && !f.getType().isPrimitive()
                        && !java.lang.reflect.Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** Runs the main looper, letting the network threads work, until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached in 10 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
