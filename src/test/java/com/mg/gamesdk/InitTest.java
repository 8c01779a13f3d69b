package com.mg.gamesdk;

import com.mg.gamesdk.bean.ResponseBean;
import com.mg.gamesdk.util.CommonUtils;
import com.mg.gamesdk.util.OkHttpUtils;
import com.mg.sqsdk.DemoActivity;
import com.mg.sqsdk.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class InitTest extends AppTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void initAsksPermissionsThenSendsDeviceFieldsReadsSettingsAndActivatesOnce() throws Exception {
        answer("construct/init", "{\"kf_qq\":\"8888\",\"image_code\":\"1\",\"announce\":1,\"id_no\":\"1\",\"upurl\":\"u\","
                + "\"upvs\":\"3\",\"fcmnewsurl\":\"f\",\"ad_test\":1,\"ad_callback\":[4]}");
        DemoActivity a = Robolectric.setupActivity(DemoActivity.class);
        a.findViewById(R.id.btn_init).performClick();
        assertEquals(100, shadowOf(a).getLastRequestedPermission().requestCode);
        settle();
        assertTrue(requests.isEmpty());
        grantPermissions();
        a.onRequestPermissionsResult(100, new String[0], new int[0]);
        Map<String, String> m = awaitSent("construct/init");
        assertEquals("手机", m.get("device_type"));
        assertEquals(android.os.Build.MODEL, m.get("device_name"));
        assertEquals("1", m.get("channel_id"));
        assertEquals("demo", m.get("package_name"));
        assertEquals("1001", m.get("game_id"));
        assertFalse(m.get("oaid").isEmpty());
        assertEquals(m.get("uuid"), awaitSent("user/active").get("uuid"));
        MGGameSDK sdk = MGGameSDK.getInstance();
        await(() -> sdk.kfQq != null);
        assertEquals("8888|1|1|1|u|3|f|1|4", sdk.kfQq + "|" + sdk.imageCode + "|" + sdk.announce + "|" + sdk.idNo + "|"
                + sdk.upurl + "|" + sdk.upvs + "|" + sdk.fcmNewsUrl + "|" + sdk.adTest + "|" + sdk.adCallback.get(0));
        assertTrue(sent("adFeedback/upload").isEmpty());
        assertFalse(TTManager.getInstance().isOpenTTSDK);

        resetAppAndServer();
        initDemo();
        assertEquals(m.get("uuid"), sent("construct/init").get(0).get("uuid"));
        assertTrue(sent("user/active").isEmpty());
    }

    @Test
    public void channelFromApkEntryElseManifestWithHumeNameOverriding() throws Exception {
        assertEquals("abc_x 42", channel("META-INF/channel_abc_x___42", null));
        assertEquals("demo 1", channel("META-INF/MANIFEST.MF", null));
        assertEquals("demo 1", channel("META-INF/channel_abc_x", null));
        assertEquals("ab_android_cd_7 42", channel("META-INF/channel_abc_x___42", "12-ab_android_cd_7x"));
    }

    private String channel(String entry, String comment) throws Exception {
        File f = tmp.newFile();
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
            z.putNextEntry(new ZipEntry(entry));
            z.closeEntry();
            z.setComment(comment);
        }
        app().getApplicationInfo().sourceDir = f.getPath();
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
                .applicationInfo.sourceDir = f.getPath();
        resetAppAndServer();
        initDemo();
        Map<String, String> m = sent("construct/init").get(0);
        return m.get("package_name") + " " + m.get("channel_id");
    }

    @Test
    public void answerEnvelopeFailCodeBadJsonAndNoServer() {
        DemoActivity a = initDemo();
        CommonUtils.saveAccountInfo("tester", "secret1");
        fail("user/login", 3, "密码错误");
        a.findViewById(R.id.btn_login).performClick();
        click(dialog(), "btn_login_login");
        awaitSent("user/login");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());

        List<String> got = new ArrayList<>();
        NetCallback<ResponseBean> cb = new NetCallback<ResponseBean>() {
            public void onSuccess(ResponseBean b) {
                got.add("ok");
            }

            public void onFail(int code, String msg) {
                got.add(code + msg);
            }

            public void onError(Exception e) {
                got.add("error");
            }
        };
        answers.put("f", "{\"code\":7,\"msg\":\"no\"}");
        answers.put("j", "{bad");
        answers.put("e", "");
        for (String p : new String[]{"f", "j", "e"}) OkHttpUtils.getInstance().post(server.url(p).toString(), null, cb);
        OkHttpUtils.getInstance().get("http://127.0.0.1:1/", null, null, cb);
        await(() -> got.size() == 4);
        Collections.sort(got);
        assertEquals("[7no, error, error, error]", got.toString());
    }
}
