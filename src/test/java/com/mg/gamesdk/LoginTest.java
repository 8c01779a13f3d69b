package com.mg.gamesdk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mg.gamesdk.ui.dialog.AccountRegisterDialog;
import com.mg.gamesdk.ui.dialog.BindIdDialog;
import com.mg.gamesdk.ui.dialog.ForgetPasswordDialog;
import com.mg.gamesdk.ui.dialog.LoginDialog;
import com.mg.gamesdk.ui.dialog.PhoneRegisterDialog;
import com.mg.gamesdk.ui.dialog.RegisterDialog;
import com.mg.gamesdk.util.CommonUtils;
import com.mg.gamesdk.util.ResourceUtil;
import com.mg.gamesdk.util.SPUtils;
import com.mg.sqsdk.DemoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {
    private DemoActivity activity;

    private Dialog open(String init, String... accounts) {
        for (int i = 0; i < accounts.length; i += 2) CommonUtils.saveAccountInfo(accounts[i], accounts[i + 1]);
        answer("construct/init", init);
        activity = initDemo();
        return sdkLogin(activity);
    }

    private static String accounts() {
        return new String(Base64.decode(SPUtils.getInstance().getString("accountInfo"), 0));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginPrefillsLastAccountLogsInAndLinksToOtherDialogs() {
        answer("user/login", "{\"uid\":\"9\",\"sdk_token\":\"t9\",\"opt\":1}");
        answer("user/fcmIfOpen", "{\"need_auth\":1}");
        open("{}", "old", "oldpw1", "tester", "secret1");
        String[] links = {"forget_password", "register", "phone", "account_register"};
        String[] backs = {"tv_forget_password", "tv_register", "tv_phone_register", "tv_account_register"};
        Class<?>[] kinds = {ForgetPasswordDialog.class, RegisterDialog.class, PhoneRegisterDialog.class,
                AccountRegisterDialog.class};
        for (int i = 0; i < links.length; i++) {
            Dialog login = dialog();
            click(login, "tv_login_" + links[i]);
            assertFalse(login.isShowing());
            assertEquals(kinds[i], dialog().getClass());
            click(dialog(), backs[i]);
        }
        Dialog d = dialog();
        assertTrue(d instanceof LoginDialog);
        assertEquals("tester", text(d, "et_login_username"));
        assertEquals("secret1", text(d, "et_login_password"));
        TextView psw = view(d, "et_login_password");
        click(d, "iv_login_show_psw");
        assertTrue(psw.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        click(d, "iv_login_show_psw");
        assertTrue(psw.getTransformationMethod() instanceof PasswordTransformationMethod);
        type(d, "et_login_username", "old");
        type(d, "et_login_password", "newpw1");
        click(d, "btn_login_login");
        Map<String, String> sent = awaitSent("user/login");
        assertEquals("old", sent.get("username"));
        assertEquals("newpw1", sent.get("password"));
        await(() -> loggedIn != null);
        assertTrue(loggedIn.contains("t9"));
        assertFalse(d.isShowing());
        assertEquals("9", MGGameSDK.getInstance().userBean.uid);
        assertNotNull(activity.getWindow().getDecorView().findViewWithTag("mg_float_icon"));
        assertTrue(accounts().endsWith("{\"username\":\"old\",\"password\":\"newpw1\"}]"));
        assertEquals("9", awaitSent("user/fcmIfOpen").get("uid"));
        assertEquals(1, MGGameSDK.getInstance().needAuth);
        assertTrue(dialog() instanceof BindIdDialog);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("t9", awaitSent("user/detect").get("token"));
    }

    @Test
    public void savedAccountListFillsFieldsAndDeletesOnlyAfterConfirming() {
        Dialog d = open("{}", "a", "apw111", "b", "bpw222", "c", "cpw333");
        click(d, "iv_login_more");
        PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
        ViewGroup list = (ViewGroup) ((ViewGroup) pop.getContentView()).getChildAt(0);
        assertEquals(3, list.getChildCount());
        list.getChildAt(0).performClick();
        assertFalse(pop.isShowing());
        assertEquals("a", text(d, "et_login_username"));
        assertEquals("apw111", text(d, "et_login_password"));
        String all = accounts();
        for (int button : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            click(d, "iv_login_more");
            list = (ViewGroup) ((ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView()).getChildAt(0);
            View close = list.getChildAt(1).findViewById(ResourceUtil.getId(activity, "iv_sial_close"));
            close.performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
            idle();
            if (button == AlertDialog.BUTTON_NEGATIVE) assertEquals(all, accounts());
        }
        assertEquals("[{\"username\":\"a\",\"password\":\"apw111\"},{\"username\":\"c\",\"password\":\"cpw333\"}]",
                accounts());
    }

    @Test
    public void forgottenPasswordResetsWithCodesAndReturnsToLogin() {
        answer("construct/image", "{}");
        click(open("{\"image_code\":\"1\",\"kf_qq\":\"12345\"}", "tester", "secret1"), "tv_login_forget_password");
        Dialog d = dialog();
        assertEquals("find", awaitSent("construct/image").get("type"));
        assertEquals(View.VISIBLE, view(d, "et_fp_image_code").getVisibility());
        click(d, "iv_fp_image_code");
        await(() -> sent("construct/image").size() == 2);
        click(d, "tv_fp_contact_us");
        Intent qq = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, qq.getAction());
        assertTrue(qq.getDataString().contains("uin=12345&"));
        type(d, "et_fp_phone", "13900139000");
        type(d, "et_fp_image_code", "xy9");
        click(d, "tv_fp_send_code");
        Map<String, String> code = awaitSent("user/verity");
        assertEquals("find", code.get("type"));
        assertEquals("xy9", code.get("image_code"));
        assertEquals("13900139000", code.get("phone"));
        assertFalse(view(d, "tv_fp_send_code").isEnabled());
        type(d, "et_fp_code", "654321");
        type(d, "et_fp_password", "newpw9");
        click(d, "btn_fp_submit");
        Map<String, String> reset = awaitSent("user/resetPwd");
        assertEquals("13900139000", reset.get("phone"));
        assertEquals("newpw9", reset.get("password"));
        assertEquals("654321", reset.get("verity"));
        Dialog login = dialog();
        assertTrue(login instanceof LoginDialog);
        assertFalse(d.isShowing());
        assertEquals("13900139000", text(login, "et_login_username"));
        assertEquals("newpw9", text(login, "et_login_password"));
    }
}
