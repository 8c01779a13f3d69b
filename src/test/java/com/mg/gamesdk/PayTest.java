package com.mg.gamesdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bytedance.applog.AppLog;
import com.mg.gamesdk.config.Api;
import com.mg.gamesdk.ui.activity.PayActivity;
import com.mg.gamesdk.ui.dialog.BindIdDialog;
import com.mg.gamesdk.util.ResourceUtil;
import com.mg.sqsdk.DemoActivity;
import com.mg.sqsdk.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PayTest extends AppTestBase {
    private static final String POLL = "order/adPayResultAction/";
    /** What the pay page's WebView posted (ShadowWebView does not record postUrl): "url body". */
    private final List<String> posts = new CopyOnWriteArrayList<>();

    @Test
    public void payChecksRealNameThenPostsTheOrderRoutesThePageAndReportsThePaidOrder() throws Exception {
        answer("construct/init", "{\"ad_callback\":[4]}");
        answer("user/fcmIfOpen", "{\"need_auth\":1}");
        answer("safe/isRealAuth", "{\"real_auth\":0}");
        DemoActivity demo = loginDemo("{\"uid\":\"u1\",\"sdk_token\":\"t1\"}");
        awaitSent("user/fcmIfOpen");
        demo.findViewById(R.id.btn_pay).performClick();
        assertEquals("t1", awaitSent("safe/isRealAuth").get("token"));
        assertTrue(dialog() instanceof BindIdDialog && dialog().isShowing());
        assertNull(shadowOf(demo).getNextStartedActivity());
        answer("safe/isRealAuth", "{\"real_auth\":1}");
        requests.clear();
        demo.findViewById(R.id.btn_pay).performClick();
        awaitSent("safe/isRealAuth");
        Intent intent = shadowOf(demo).getNextStartedActivity();
        String order = intent.getStringExtra("cp_order_num");

        ActivityController<PayActivity> c = buildPay(intent);
        PayActivity pay = c.get();
        String post = posts.get(0), head = Api.PAY + " data=";
        assertTrue(post, post.startsWith(head));
        assertEquals("channel_id=1&cp_order_num=" + order + "&ext=测试ext&game_id=1001&package_name=demo&package_version=1"
                        + "&role_id=123&role_level=3&role_name=测试123&sdk_version=1.0.0&server_id=1&total_fee=1&uid=u1",
                new String(Base64.getDecoder().decode(post.substring(head.length()))));

        WebView web = pay.findViewById(ResourceUtil.getId(pay, "wv_sp_webview"));
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, "kuaijiezhifu://pay?paid=7&data=abc"));
        assertEquals(Api.KJZF + " paid=7&data=abc", posts.get(1));
        String first = server.url("/cashier").toString();
        client.shouldOverrideUrlLoading(web, first);
        client.shouldOverrideUrlLoading(web, first + "/next");
        assertEquals(first + "/next", shadowOf(web).getLastLoadedUrl());
        assertEquals(first, shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));

        Object bridge = shadowOf(web).getJavascriptInterface("androidPayJSPlug");
        assertEquals(false, call(bridge, "wxPay"));
        assertEquals("您还没有安装微信，请先安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertEquals(true, call(bridge, "qqPay"));
        assertFalse(pay.isFinishing());
        call(bridge, "backGame");
        assertTrue(pay.isFinishing());

        ReflectionHelpers.setField(pay, "isClickPay", true);
        answer(POLL, "{\"is_pay\":true,\"money\":6}");
        c.pause().stop().destroy();
        assertEquals(order, awaitSent(POLL).get("cp_order_num"));
        String upload = awaitSent("adFeedback/upload").get("json");
        assertTrue(upload, upload.contains("\"event_type\":\"2\"") && upload.contains("\"money\":\"6\""));
        String last = AppLog.EVENTS.get(AppLog.EVENTS.size() - 1);
        assertTrue(last, last.startsWith("purchase") && last.endsWith("amount=6"));
    }

    @Test
    public void checkPayStateStopsAfterNineteenRetries() {
        answer(POLL, "{\"is_pay\":false}");
        MGGameSDK.getInstance().checkPayState("o1", "100");
        await(() -> {
            tick(1);
            return sent(POLL).size() >= 20;
        });
        for (int i = 0; i < 5; i++) {
            settle();
            tick(2);
        }
        assertEquals(20, sent(POLL).size());
    }

    @Test
    public void checkPayStateRetriesAFailureAndReportsNoZeroMoney() {
        answer("construct/init", "{\"ad_callback\":[4]}");
        initDemo();
        answer(POLL, "{\"is_pay\":true,\"money\":0}");
        MGGameSDK.getInstance().checkPayState("o2", "100");
        awaitSent(POLL);
        fail(POLL, 0, "busy");
        MGGameSDK.getInstance().checkPayState("o3", "100");
        await(() -> sent(POLL).size() == 2);
        settle();
        answer(POLL, "{\"is_pay\":true,\"money\":0}");
        await(() -> {
            tick(1);
            return sent(POLL).size() >= 3;
        });
        for (int i = 0; i < 5; i++) {
            settle();
            tick(2);
        }
        assertEquals("o3", sent(POLL).get(2).get("cp_order_num"));
        assertEquals(3, sent(POLL).size());
        assertTrue(sent("adFeedback/upload").isEmpty());
    }

    /** Builds the pay page with a WebView provider that records postUrl (set again: becoming visible replaces it). */
    private ActivityController<PayActivity> buildPay(Intent intent) {
        app().registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{Application.ActivityLifecycleCallbacks.class}, (p, m, args) -> {
                    if (m.getName().equals("onActivityCreated")) {
                        ((ViewGroup) ((Activity) args[0]).findViewById(android.R.id.content))
                                .setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                                    @Override
                                    public void onChildViewAdded(View parent, View child) {
                                        record(child.findViewById(ResourceUtil.getId(app(), "wv_sp_webview")));
                                    }

                                    @Override
                                    public void onChildViewRemoved(View parent, View child) {
                                    }
                                });
                    }
                    return null;
                }));
        ActivityController<PayActivity> c = Robolectric.buildActivity(PayActivity.class, intent).setup();
        record(c.get().findViewById(ResourceUtil.getId(app(), "wv_sp_webview")));
        return c;
    }

    private void record(WebView web) {
        Object provider = ReflectionHelpers.getField(web, "mProvider");
        Class<?> type = ReflectionHelpers.loadClass(getClass().getClassLoader(), "android.webkit.WebViewProvider");
        ReflectionHelpers.setField(web, "mProvider", Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (p, m, args) -> {
                    if (m.getName().equals("postUrl")) posts.add(args[0] + " " + new String((byte[]) args[1]));
                    return m.invoke(provider, args);
                }));
    }

    private static Object call(Object target, String name) throws Exception {
        Method m = target.getClass().getMethod(name);
        m.setAccessible(true);
        return m.invoke(target);
    }

    private static void tick(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
