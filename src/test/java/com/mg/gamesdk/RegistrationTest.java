package com.mg.gamesdk;

import android.app.Dialog;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mg.gamesdk.ui.dialog.AccountRegisterDialog;
import com.mg.gamesdk.ui.dialog.PhoneRegisterDialog;
import com.mg.gamesdk.ui.dialog.RegisterDialog;
import com.mg.gamesdk.util.CommonUtils;
import com.mg.gamesdk.util.SPUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegistrationTest extends AppTestBase {

    private Dialog start(String init) {
        answer("construct/init", init);
        answer("user/reg", "{\"uid\":\"77\",\"sdk_token\":\"tk\"}");
        return sdkLogin(initDemo());
    }

    private static void tick(Dialog d, String box) {
        ((CheckBox) view(d, box)).setChecked(true);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Registered once with reg_type, logged in, saved last, callback given, Api.APLST reached once. */
    private void registered(String type, String user, String pw) throws Exception {
        Map<String, String> reg = awaitSent("user/reg");
        assertEquals(type, reg.get("reg_type"));
        assertEquals(user, reg.get("username"));
        assertEquals(pw, reg.get("password"));
        await(() -> loggedIn != null);
        assertEquals("tk", new JSONObject(loggedIn).getString("sdk_token"));
        assertEquals("77", MGGameSDK.getInstance().userBean.uid);
        String saved = new String(Base64.decode(SPUtils.getInstance().getString("accountInfo"), 0));
        assertTrue(saved.endsWith("{\"username\":\"" + user + "\",\"password\":\"" + pw + "\"}]"));
        await(() -> !sent("?ct=user&ac=aplst").isEmpty());
        settle();
        assertEquals(1, sent("?ct=user&ac=aplst").size());
        assertEquals(1, sent("user/reg").size());
    }

    @Test
    public void quickRegistrationLogsInSavesShotAndReports() throws Exception {
        answer("user/init", "{\"username\":\"mg1001\",\"password\":\"pw1001\"}");
        Dialog d = start("{\"ad_callback\":[4]}");
        assertTrue(d instanceof RegisterDialog);
        awaitSent("user/init");
        assertEquals("mg1001", text(d, "et_register_username"));
        click(d, "btn_register_register");
        assertEquals("请选择用户协议", ShadowToast.getTextOfLatestToast());
        tick(d, "cb_check");
        click(d, "btn_register_register");
        registered("1", "mg1001", "pw1001");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("截屏文件已保存至"));
        assertFalse(d.isShowing());
        assertEquals("1", new JSONObject(awaitSent("adFeedback/upload").get("json")).getString("event_type"));
    }

    @Test
    public void accountRegistrationNeedsMatchingPasswordsAndShowsThem() throws Exception {
        CommonUtils.saveAccountInfo("tester", "secret1");
        click(start("{}"), "tv_login_account_register");
        Dialog d = dialog();
        assertTrue(d instanceof AccountRegisterDialog);
        type(d, "et_nar_account", "newbie");
        type(d, "et_nar_psw", "abc123");
        type(d, "et_nar_psw_again", "abc124");
        tick(d, "cb_nar_check");
        click(d, "btn_nar_register");
        assertEquals("两次密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        for (String s : new String[]{"", "_again"}) {
            TextView psw = view(d, "et_nar_psw" + s);
            click(d, "iv_nar_show_psw" + s);
            assertTrue(psw.getTransformationMethod() instanceof HideReturnsTransformationMethod);
            click(d, "iv_nar_show_psw" + s);
            assertTrue(psw.getTransformationMethod() instanceof PasswordTransformationMethod);
        }
        type(d, "et_nar_psw_again", "abc123");
        click(d, "btn_nar_register");
        registered("1", "newbie", "abc123");
    }

    @Test
    public void phoneLikeNameMovesToPhoneRegistrationWithCodes() throws Exception {
        answer("construct/image", "{\"code\":\"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==\"}");
        Dialog d = start("{\"image_code\":\"1\"}");
        awaitSent("user/init");
        type(d, "et_register_username", "13800138000");
        type(d, "et_register_password", "phone1");
        tick(d, "cb_check");
        click(d, "btn_register_register");
        idle(990);
        assertTrue(d.isShowing());
        idle(10);
        Dialog p = dialog();
        assertTrue(p instanceof PhoneRegisterDialog);
        assertFalse(d.isShowing());
        assertEquals("13800138000", text(p, "et_pr_phone"));
        assertEquals("reg", awaitSent("construct/image").get("type"));
        ImageView image = view(p, "iv_image_code");
        assertEquals(View.VISIBLE, image.getVisibility());
        assertNotNull(image.getDrawable());
        click(p, "iv_image_code");
        await(() -> sent("construct/image").size() == 2);
        type(p, "et_image_code", "ab12");
        click(p, "tv_pr_send_code");
        Map<String, String> code = awaitSent("user/verity");
        assertEquals("reg", code.get("type"));
        assertEquals("ab12", code.get("image_code"));
        assertEquals("13800138000", code.get("phone"));
        TextView send = view(p, "tv_pr_send_code");
        idle(59000);
        assertFalse(send.isEnabled());
        idle(1000);
        assertTrue(send.isEnabled());
        assertEquals("发送验证码", send.getText().toString());
        type(p, "et_pr_code", "123456");
        tick(p, "cb_pr_check");
        click(p, "btn_pr_register");
        registered("2", "13800138000", "phone1");
        assertEquals("123456", sent("user/reg").get(0).get("verity"));
    }
}
