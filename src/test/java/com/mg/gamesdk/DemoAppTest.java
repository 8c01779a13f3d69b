package com.mg.gamesdk;

import android.app.Dialog;
import android.content.Intent;

import com.mg.gamesdk.ui.activity.PayActivity;
import com.mg.gamesdk.ui.dialog.SdkExitDialog;
import com.mg.sqsdk.DemoActivity;
import com.mg.sqsdk.MainActivity;
import com.mg.sqsdk.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DemoAppTest extends AppTestBase {

    private static void press(DemoActivity demo, int id) {
        demo.findViewById(id).performClick();
    }

    /** Job 23: upload, pay, logout, exit and H5 once logged in. */
    @Test
    public void buttonsDriveTheSdkOnceLoggedIn() {
        DemoActivity demo = loginDemo("{\"uid\":\"7\"}");
        Dialog login = dialog();
        press(demo, R.id.btn_login);
        assertSame(login, dialog());
        press(demo, R.id.btn_upload);
        Map<String, String> role = awaitSent("user/role");
        assertEquals("7|1|123|2", String.join("|", role.get("uid"), role.get("server_id"), role.get("role_id"), role.get("role_level")));
        press(demo, R.id.btn_pay);
        Intent pay = shadowOf(demo).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("7|1|3", String.join("|", pay.getStringExtra("uid"), pay.getStringExtra("total_fee"), pay.getStringExtra("role_level")));
        press(demo, R.id.btn_logout);
        awaitSent("safe/quit");
        press(demo, R.id.btn_upload);
        assertEquals("请先初登录", ShadowToast.getTextOfLatestToast());
        assertEquals(1, sent("user/role").size());
        press(demo, R.id.btn_exit);
        assertTrue(dialog() instanceof SdkExitDialog);
        click(dialog(), "tv_se_cancel");
        assertFalse(demo.isFinishing());
        press(demo, R.id.btn_H5);
        assertEquals(MainActivity.class.getName(), shadowOf(demo).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void buttonsAskForInitThenForLogin() {
        grantPermissions();
        DemoActivity demo = Robolectric.setupActivity(DemoActivity.class);
        for (int id : new int[]{R.id.btn_login, R.id.btn_upload, R.id.btn_pay, R.id.btn_logout}) {
            press(demo, id);
            assertEquals("请先初始化", ShadowToast.getTextOfLatestToast());
        }
        assertNull(dialog());
        press(demo, R.id.btn_init);
        awaitSent("construct/init");
        for (int id : new int[]{R.id.btn_upload, R.id.btn_pay, R.id.btn_logout}) {
            press(demo, id);
            assertEquals("请先初登录", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(7, ShadowToast.shownToastCount());
        assertNull(shadowOf(demo).getNextStartedActivity());
    }
}
