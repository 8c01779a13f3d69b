package com.mg.gamesdk;

import android.content.Intent;
import android.webkit.WebView;

import com.mg.gamesdk.ui.activity.PayActivity;
import com.mg.gamesdk.ui.dialog.ExitDialog;
import com.mg.gamesdk.util.CommonUtils;
import com.mg.sqsdk.DemoActivity;
import com.mg.sqsdk.MainActivity;
import com.mg.sqsdk.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class H5ShellTest extends AppTestBase {

    private static boolean link(WebView web, String url) {
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    /** Job 20, opened by the demo's H5 button. */
    @Test
    public void pageLinksCallTheSdkAndBackAsksToExit() {
        grantPermissions();
        DemoActivity demo = Robolectric.setupActivity(DemoActivity.class);
        demo.findViewById(R.id.btn_H5).performClick();
        MainActivity shell = Robolectric.buildActivity(MainActivity.class, shadowOf(demo).getNextStartedActivity()).setup().get();
        WebView web = shell.findViewById(R.id.webview);
        assertEquals("https://api.gamesdk.example/jump/?gid=1001&package=android", shadowOf(web).getLastLoadedUrl());
        awaitSent("construct/init");

        CommonUtils.saveAccountInfo("tester", "secret1");
        answer("user/login", "{\"uid\":\"7\",\"code\":\"c9\"}");
        assertTrue(link(web, "mjsdkapi://login"));
        click(dialog(), "btn_login_login");
        awaitSent("user/login");
        assertEquals("javascript:loginRespond('1','','c9')", shadowOf(web).getLastLoadedUrl());

        link(web, "mjsdkapi://role?server_id=2&server_name=%E4%B8%80%E6%9C%8D&role_id=9&role_name=Bob%20A&role_level=3&update_time=100");
        Map<String, String> role = awaitSent("user/role");
        assertEquals("7|2|一服|9|Bob A|3|100", String.join("|", role.get("uid"), role.get("server_id"),
                role.get("server_name"), role.get("role_id"), role.get("role_name"), role.get("role_level"), role.get("update_time")));

        link(web, "mjsdkapi://pay?server_id=2&role_id=9&role_name=Bob&role_level=3&cp_order_num=o1&total_fee=6&ext=x");
        Intent pay = shadowOf(shell).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("7|o1|6|x|9", String.join("|", pay.getStringExtra("uid"), pay.getStringExtra("cp_order_num"),
                pay.getStringExtra("total_fee"), pay.getStringExtra("ext"), pay.getStringExtra("role_id")));

        assertTrue(link(web, "mjsdkapi://logout"));
        awaitSent("safe/quit");
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertTrue(link(web, "http://game.test/next"));
        assertEquals("http://game.test/next", shadowOf(web).getLastLoadedUrl());

        shell.onBackPressed();
        assertTrue(dialog() instanceof ExitDialog);
        click(dialog(), "tv_se_cancel");
        assertFalse(dialog().isShowing());
        assertFalse(shell.isFinishing());
    }
}
