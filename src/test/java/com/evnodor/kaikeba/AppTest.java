package com.evnodor.kaikeba;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.evnodor.kaikeba.cc.util.DataSet;
import com.evnodor.kaikeba.net.MyVolley;
import com.evnodor.kaikeba.utils.DataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import stubserver.Json;
import stubserver.StubServer;

/**
 * Base of the tests that run the app: the real MyApplication on the stand-in server, the permissions a user grants,
 * and a fresh start for the singletons that keep the previous test's application. The server itself starts
 * before the application (ShadowMyApplication), since the app reads its address while it starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StubServer server;
    protected MyApplication app;

    @Before
    public void setUpApp() {
        server = TestServer.get();
        TestServer.reseed();
        app = (MyApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(permission.READ_PHONE_STATE, permission.WRITE_EXTERNAL_STORAGE,
                permission.READ_EXTERNAL_STORAGE, permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * The app's singletons (a static field of the class's own type: getInstance, mInstance of the dialogs) and the
     * download records keep the previous test's application: the next test starts without them.
     */
    @After
    public void resetSingletons() throws Exception {
        // a request still in flight must not answer into the next test (with this test's lapsed session)
        Field volley = MyVolley.class.getDeclaredField("mInstance");
        volley.setAccessible(true);
        Field queue = MyVolley.class.getDeclaredField("queue");
        queue.setAccessible(true);
        for (Object q : new Object[]{MyApplication.queue, volley.get(null) == null ? null : queue.get(volley.get(null))}) {
            if (q != null) {
                ((RequestQueue) q).cancelAll(request -> true);
                ((RequestQueue) q).stop();
            }
        }
        for (Class<?> c : appClasses()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                        && (f.getType() == c || c == DataSet.class && f.getType() == SharedPreferences.class)) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    private static List<Class<?>> appClasses;

    private static List<Class<?>> appClasses() throws Exception {
        if (appClasses == null) {
            appClasses = new ArrayList<>();
            Path root = Paths.get("target/classes");
            try (Stream<Path> files = Files.walk(root.resolve("com/evnodor/kaikeba"))) {
                for (Path p : (Iterable<Path>) files::iterator) {
                    String name = root.relativize(p).toString();
                    if (name.endsWith(".class") && !name.contains("/R$") && !name.endsWith("/R.class")) {
                        appClasses.add(Class.forName(name.replace('/', '.').replace(".class", ""), false,
                                AppTest.class.getClassLoader()));
                    }
                }
            }
        }
        return appClasses;
    }

    /** The seeded student, logged in through the server's login and kept as LoginFragment keeps a session. */
    protected Map<String, Object> login() {
        return login(STUDENT, STUDENT_PASSWORD);
    }

    protected static final String STUDENT = "13800138000";
    protected static final String STUDENT_PASSWORD = "kkb123456";

    @SuppressWarnings("unchecked")
    protected Map<String, Object> login(String phone, String password) {
        Map<String, Object> reply = call("POST", "/v2/users/login",
                "{\"username\":\"" + phone + "\",\"password\":\"" + password + "\"}", null);
        Map<String, Object> data = (Map<String, Object>) reply.get("data");
        DataManager.getInstance(app).saveUserInfo(phone, (String) data.get("name"), String.valueOf(data.get("id")),
                (String) data.get("token"), (String) data.get("avatar"));
        return data;
    }

    /** One request to the stand-in server, as the app sends it (token header, JSON body); the parsed reply. */
    @SuppressWarnings("unchecked")
    protected Map<String, Object> call(String method, String path, String body, String token) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
            c.setRequestMethod(method);
            if (token != null) c.setRequestProperty("token", token);
            if (body != null) {
                c.setDoOutput(true);
                try (OutputStream o = c.getOutputStream()) {
                    o.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = c.getInputStream()) {
                java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
                return (Map<String, Object>) Json.parse(new String(b.toByteArray(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The text of the latest tip the app showed (TipsToast), or null. */
    protected static String tip() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.tips_msg)).getText().toString();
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
