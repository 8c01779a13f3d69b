package com.mg.gamesdk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.CheckBox;

import com.bytedance.applog.AppLog;
import com.mg.gamesdk.util.CommonUtils;
import com.mg.sqsdk.DemoActivity;
import com.mg.sqsdk.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AdReportTest extends AppTestBase {

    @Test
    public void channel4StartsAppLogAndTheTestHookReportsRegisterAndPay() throws Exception {
        AppLog.EVENTS.clear();
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
                .applicationInfo.metaData.putString("MG_CHANNEL_ID", "4");
        answer("construct/init", "{\"ad_test\":1,\"ad_callback\":[1,4]}");
        DemoActivity a = initDemo();
        await(() -> MGGameSDK.getInstance().adCallback != null);
        assertTrue(AppLog.EVENTS.get(0).startsWith("init appId="));
        assertEquals("0", upload(0).getString("event_type"));
        CommonUtils.saveAccountInfo("tester", "secret1");
        a.findViewById(R.id.btn_login).performClick();
        Dialog login = dialog();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        for (int i = 0; i < 5; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
            click(login, "tv_login");
        }
        assertSame(login, dialog());
        click(login, "tv_login");
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> sent("adFeedback/upload").size() == 3);
        assertTrue(AppLog.EVENTS.get(1).startsWith("register"));
        assertTrue(AppLog.EVENTS.get(2).endsWith("amount=6"));
        assertEquals("1", upload(1).getString("event_type"));
        assertEquals("2 6", upload(2).getString("event_type") + " " + upload(2).getString("money"));
    }

    private static JSONObject upload(int i) throws Exception {
        await(() -> sent("adFeedback/upload").size() > i);
        return new JSONObject(sent("adFeedback/upload").get(i).get("json"));
    }

    @Test
    public void isCallBackNeedsA4BeforeAnyNonIntegerEntry() throws Exception {
        TTManager tt = TTManager.getInstance();
        assertFalse(tt.isCallBack());
        String[] lists = {"[1,4]", "[1]", "[\"x\",4]"};
        for (int i = 0; i < 3; i++) {
            MGGameSDK.getInstance().adCallback = new JSONArray(lists[i]);
            assertEquals(lists[i], i == 0, tt.isCallBack());
        }
    }

    @Test
    public void onlyARegistrationReportsTheChannelSigned() throws Exception {
        DemoActivity a = loginDemo("{\"uid\":\"5\",\"sdk_token\":\"t\"}");
        settle();
        a.findViewById(R.id.btn_logout).performClick();
        awaitSent("safe/quit");
        a.findViewById(R.id.btn_login).performClick();
        click(dialog(), "tv_login_register");
        Dialog reg = dialog();
        answer("user/reg", "{\"uid\":\"77\",\"sdk_token\":\"t\"}");
        ((CheckBox) view(reg, "cb_check")).setChecked(true);
        type(reg, "et_register_username", "newbie");
        type(reg, "et_register_password", "secret2");
        click(reg, "btn_register_register");
        Map<String, String> m = awaitSent("?ct=user&ac=aplst");
        List<Map<String, String>> all = sent("?ct=user&ac=aplst");
        assertEquals(1, all.size());
        assertEquals("77 1001 1 demo", m.get("uid") + " " + m.get("game_id") + " " + m.get("channel_id") + " "
                + m.get("package_name"));
        TreeMap<String, String> t = new TreeMap<>(m);
        String sign = t.remove("sign");
        String plain = "demo_game_key_1001" + t.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue())
                .collect(Collectors.joining("&"));
        byte[] md5 = MessageDigest.getInstance("MD5").digest(plain.getBytes(StandardCharsets.UTF_8));
        assertEquals(String.format("%032x", new BigInteger(1, md5)), sign.toLowerCase());
    }
}
