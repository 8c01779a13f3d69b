package com.mg.gamesdk;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.mg.gamesdk.ui.dialog.BindIdDialog;
import com.mg.gamesdk.ui.dialog.ExitDialog;
import com.mg.gamesdk.ui.dialog.NotifyDialog;
import com.mg.gamesdk.ui.dialog.SdkExitDialog;
import com.mg.gamesdk.util.CommonUtils;
import com.mg.sqsdk.DemoActivity;
import com.mg.sqsdk.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SessionTest extends AppTestBase {
    private static final String LOGIN = "{\"uid\":\"u1\",\"sdk_token\":\"t1\"}";

    @Test
    public void uploadReportsTheRoleSigned() throws Exception {
        DemoActivity a = loginDemo(LOGIN);
        a.findViewById(R.id.btn_upload).performClick();
        Map<String, String> f = awaitSent("user/role");
        String sign = f.remove("sign");
        List<String> kv = new ArrayList<>();
        new TreeMap<>(f).forEach((k, v) -> kv.add(k + "=" + v));
        String sorted = String.join("&", kv);
        assertTrue(sorted, sorted.matches("game_id=1001&package_name=demo&role_id=123&role_level=2&role_name=测试123"
                + "&server_id=1&server_name=测试一服&time=\\d+&uid=u1&update_time=\\d+"));
        byte[] md5 = MessageDigest.getInstance("MD5").digest(("demo_game_key_1001" + sorted).getBytes(StandardCharsets.UTF_8));
        assertEquals(String.format("%032X", new BigInteger(1, md5)), sign);
    }

    @Test
    public void logoutQuitsRemovesTheFloatButtonAndStopsTheTimer() {
        DemoActivity a = loginDemo(LOGIN);
        View decor = a.getWindow().getDecorView();
        assertNotNull(decor.findViewWithTag("mg_float_icon"));
        a.findViewById(R.id.btn_logout).performClick();
        Map<String, String> f = awaitSent("safe/quit");
        assertEquals("u1", f.get("uid"));
        assertEquals("t1", f.get("token"));
        assertNull(decor.findViewWithTag("mg_float_icon"));
        tick(61);
        settle();
        assertTrue(sent("user/detect").isEmpty());
        a.findViewById(R.id.btn_upload).performClick();
        assertEquals("请先初登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sdkExitAnswersContinueAndExitAndExitCallsBackOrAsks() {
        DemoActivity a = Robolectric.setupActivity(DemoActivity.class);
        a.findViewById(R.id.btn_exit).performClick();
        assertTrue(dialog() instanceof SdkExitDialog && dialog().isShowing());
        click(dialog(), "tv_se_cancel");
        assertFalse(dialog().isShowing());
        List<String> got = new ArrayList<>();
        for (String button : new String[]{"tv_se_cancel", "tv_se_true"}) {
            MGGameSDK.getInstance().sdkExit(a, (type, msg) -> got.add(type + msg));
            click(dialog(), button);
        }
        assertEquals(List.of("0继续游戏", "1退出游戏"), got);
        MGGameSDK.getInstance().exit(a, false, () -> got.add("exit"));
        assertEquals("exit", got.get(2));
        MGGameSDK.getInstance().exit(a, true, () -> got.add("exit"));
        assertTrue(dialog() instanceof ExitDialog && dialog().isShowing());
        assertEquals(3, got.size());
    }

    @Test
    public void detectOptTwoNotifiesAndItsDismissalLogsOut() {
        DemoActivity a = loginDemo(LOGIN);
        answers.put("user/detect", "{\"code\":1,\"msg\":\"今日时长已用完\",\"data\":{\"opt\":2}}");
        tick(60);
        Map<String, String> f = awaitSent("user/detect");
        assertEquals("u1", f.get("uid"));
        assertEquals("t1", f.get("token"));
        Dialog d = dialog();
        assertTrue(d instanceof NotifyDialog && d.isShowing());
        assertEquals("今日时长已用完", text(d, "tv_sn_msg"));
        click(d, "btn_sn_sure");
        assertEquals("t1", awaitSent("safe/quit").get("token"));
        a.findViewById(R.id.btn_upload).performClick();
        assertEquals("请先初登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void disposeOptShowsBindIdOnlyForOptOne() {
        CommonUtils.disposeOpt(1, "m");
        assertNull(dialog());
        initDemo();
        CommonUtils.disposeOpt(0, "m");
        CommonUtils.disposeOpt(3, "m");
        assertNull(dialog());
        CommonUtils.disposeOpt(1, "m");
        assertTrue(dialog() instanceof BindIdDialog && dialog().isShowing());
    }

    private static void tick(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
