package com.mg.gamesdk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mg.gamesdk.util.ResourceUtil;
import com.mg.sqsdk.DemoActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tests' own SDK server (MockWebServer, reached through the Api properties) and the app's driving helpers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String OK = "{\"code\":1,\"msg\":\"ok\",\"data\":{}}";
    protected static final Map<String, String> answers = new ConcurrentHashMap<>();
    protected static final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    protected static MockWebServer server;
    /** The data that the ApiCallback of {@link #sdkLogin} got. */
    protected static String loggedIn;

    @Before
    public void resetAppAndServer() throws Exception {
        if (server == null) {
            server = new MockWebServer();
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    requests.add(request);
                    String body = answers.getOrDefault(key(request), OK);
                    if (body.isEmpty()) return new MockResponse().setResponseCode(500);
                    if ("HEAD".equals(request.getMethod())) {
                        return new MockResponse().setHeader("Content-Length", body.getBytes(StandardCharsets.UTF_8).length);
                    }
                    return new MockResponse().setBody(body);
                }
            });
            server.start();
            System.setProperty("mg.user.domain", server.url("/").toString());
            System.setProperty("mg.pay.domain", server.url("/").toString());
        }
        answers.clear();
        requests.clear();
        loggedIn = null;
        for (String name : new String[]{"com.mg.gamesdk.MGGameSDK", "com.mg.gamesdk.TTManager",
                "com.mg.gamesdk.ui.view.FloatMenuManager", "com.mg.gamesdk.util.TimerUtils"}) {
            Class<?> c = Class.forName(name);
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** The path without the leading slash and query; the query itself for the root path. */
    protected static String key(RecordedRequest r) {
        String p = r.getPath().substring(1);
        return p.startsWith("?") ? p : p.split("\\?")[0];
    }

    protected static void answer(String path, String data) {
        answers.put(path, "{\"code\":1,\"msg\":\"ok\",\"data\":" + data + "}");
    }

    protected static void fail(String path, int code, String msg) {
        answers.put(path, "{\"code\":" + code + ",\"msg\":\"" + msg + "\",\"data\":{}}");
    }

    /** The fields of each request sent to a path: form body, else query. */
    protected static List<Map<String, String>> sent(String path) {
        List<Map<String, String>> out = new ArrayList<>();
        for (RecordedRequest r : requests) {
            if (!key(r).equals(path)) continue;
            String body = r.getBody().clone().readUtf8();
            String q = "POST".equals(r.getMethod()) ? body : r.getRequestUrl().query();
            Map<String, String> m = new HashMap<>();
            for (String kv : (q == null ? "" : q).split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) m.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
            }
            if (body.startsWith("{")) m.put("json", body);
            out.add(m);
        }
        return out;
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** Lets the main looper and OkHttp's threads run until the condition holds (5 s at most). */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("condition not reached", System.currentTimeMillis() < end);
            sleep(20);
        }
    }

    /** Waits for a request to a path, then for its answer to be handled. */
    protected static Map<String, String> awaitSent(String path) {
        await(() -> !sent(path).isEmpty());
        settle();
        List<Map<String, String>> all = sent(path);
        return all.get(all.size() - 1);
    }

    /** Lets pending answers arrive for a short while. */
    protected static void settle() {
        for (int i = 0; i < 10; i++) {
            sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void grantPermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The demo screen with its "init" button pressed and the init answer handled. */
    protected static DemoActivity initDemo() {
        grantPermissions();
        DemoActivity activity = Robolectric.setupActivity(DemoActivity.class);
        activity.findViewById(com.mg.sqsdk.R.id.btn_init).performClick();
        awaitSent("construct/init");
        await(() -> MGGameSDK.getInstance().upurl != null);
        return activity;
    }

    /** Logs in through the demo's "login" button and the login dialog, with one saved account. */
    protected static DemoActivity loginDemo(String loginData) {
        DemoActivity activity = initDemo();
        com.mg.gamesdk.util.CommonUtils.saveAccountInfo("tester", "secret1");
        answer("user/login", loginData);
        activity.findViewById(com.mg.sqsdk.R.id.btn_login).performClick();
        click(dialog(), "btn_login_login");
        awaitSent("user/login");
        return activity;
    }

    /** MGGameSDK.login as a game calls it, keeping the callback's data; the dialog it opens. */
    protected static Dialog sdkLogin(Activity activity) {
        MGGameSDK.getInstance().login(activity, new ApiCallback() {
            @Override
            public void onSuccess(String data) {
                loggedIn = data;
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
        return dialog();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static <T extends View> T view(Dialog d, String name) {
        return d.findViewById(ResourceUtil.getId(d.getContext(), name));
    }

    protected static <T extends View> T view(Activity a, String name) {
        return a.findViewById(ResourceUtil.getId(a, name));
    }

    protected static void click(Dialog d, String name) {
        assertTrue(name, view(d, name).performClick());
    }

    protected static void type(Dialog d, String name, String text) {
        ((TextView) view(d, name)).setText(text);
    }

    protected static String text(Dialog d, String name) {
        return ((TextView) view(d, name)).getText().toString();
    }
}
