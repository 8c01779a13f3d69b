package com.mg.gamesdk;

import android.app.Dialog;
import android.content.Intent;
import android.widget.PopupWindow;

import com.mg.gamesdk.ui.dialog.BindIdDialog;
import com.mg.gamesdk.ui.dialog.BindIdInfoDialog;
import com.mg.gamesdk.ui.dialog.BindPhoneDialog;
import com.mg.gamesdk.ui.dialog.BindPhoneInfoDialog;
import com.mg.gamesdk.ui.dialog.ChangePasswordDialog;
import com.mg.gamesdk.ui.dialog.ContactUsDialog;
import com.mg.gamesdk.ui.dialog.SwitchAccountDialog;
import com.mg.gamesdk.ui.popup.NewFloatMenuItemPop;
import com.mg.gamesdk.util.ResourceUtil;
import com.mg.gamesdk.util.SPUtils;
import com.mg.sqsdk.DemoActivity;
import com.mg.sqsdk.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Base64;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FloatMenuTest extends AppTestBase {
    private static final String LOGIN = "{\"uid\":\"u1\",\"sdk_token\":\"t1\"}";

    @Test
    public void menuChangesPasswordShowsBindingsContactsUsAndSwitchesAccount() {
        answer("construct/init", "{\"kf_qq\":\"800123\"}");
        answer("safe/isBind", "{\"is_bind\":1,\"phone\":\"138****0000\"}");
        answer("safe/isRealAuth", "{\"real_auth\":1,\"name\":\"张三\",\"id\":\"1101**\"}");
        DemoActivity a = loginDemo(LOGIN);

        Dialog d = menu(a, "tv_sf_edit_psw");
        assertTrue(d instanceof ChangePasswordDialog);
        type(d, "et_scp_old_psw", "secret1");
        type(d, "et_scp_psw", "newpass1");
        type(d, "et_scp_psw_again", "newpass1");
        click(d, "btn_scp_commit");
        Map<String, String> f = awaitSent("safe/modifyPwd");
        assertEquals("secret1", f.get("old_pwd"));
        assertEquals("newpass1", f.get("new_pwd"));
        assertEquals("t1", f.get("token"));
        assertFalse(d.isShowing());
        assertEquals("[{\"username\":\"tester\",\"password\":\"newpass1\"}]",
                new String(Base64.getDecoder().decode(SPUtils.getInstance().getString("accountInfo"))));

        menu(a, "tv_sf_bind_phone");
        assertEquals("u1", awaitSent("safe/isBind").get("uid"));
        assertTrue(dialog() instanceof BindPhoneInfoDialog);
        assertEquals("138****0000", text(dialog(), "tv_sbpi_phone"));

        menu(a, "tv_sf_real_name");
        awaitSent("safe/isRealAuth");
        assertTrue(dialog() instanceof BindIdInfoDialog);
        assertEquals("张三", text(dialog(), "tv_sbii_name"));
        assertEquals("1101**", text(dialog(), "tv_sbii_id"));

        d = menu(a, "tv_sf_service");
        assertTrue(d instanceof ContactUsDialog);
        assertTrue(text(d, "tv_scu_qq").endsWith("800123"));
        click(d, "btn_scu_contact");
        Intent qq = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, qq.getAction());
        assertTrue(qq.getDataString().contains("uin=800123"));

        d = menu(a, "tv_sf_change");
        assertTrue(d instanceof SwitchAccountDialog);
        click(d, "tv_ssa_true");
        assertEquals("t1", awaitSent("safe/quit").get("token"));
        assertNull(a.getWindow().getDecorView().findViewWithTag("mg_float_icon"));
        a.findViewById(R.id.btn_upload).performClick();
        assertEquals("请先初登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unboundAccountBindsPhoneWithCodeAndRealName() {
        answer("safe/isBind", "{\"is_bind\":0}");
        answer("safe/isRealAuth", "{\"real_auth\":0}");
        DemoActivity a = loginDemo(LOGIN);

        menu(a, "tv_sf_bind_phone");
        awaitSent("safe/isBind");
        Dialog d = dialog();
        assertTrue(d instanceof BindPhoneDialog && d.isShowing());
        type(d, "et_sbp_phone", "13800000000");
        click(d, "tv_sbp_send_code");
        assertEquals("13800000000", awaitSent("safe/verity").get("phone"));
        type(d, "et_sbp_code", "4321");
        click(d, "btn_sbp_bind");
        Map<String, String> f = awaitSent("safe/bind");
        assertEquals("4321", f.get("code"));
        assertEquals("13800000000", f.get("phone"));
        assertFalse(d.isShowing());

        menu(a, "tv_sf_real_name");
        awaitSent("safe/isRealAuth");
        d = dialog();
        assertTrue(d instanceof BindIdDialog && d.isShowing());
        type(d, "et_sbi_name", "李四");
        type(d, "et_sbi_id", "110101199001011234");
        click(d, "btn_sbi_commit");
        f = awaitSent("safe/realAuth");
        assertEquals("李四", f.get("name"));
        assertEquals("110101199001011234", f.get("id_no"));
        assertFalse(d.isShowing());
        assertTrue(MGGameSDK.getInstance().userBean.auth);
    }

    /** Opens the float menu from the float button and picks one item; the latest dialog after it. */
    private static Dialog menu(DemoActivity a, String item) {
        a.getWindow().getDecorView().findViewWithTag("mg_float_icon").performClick();
        PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
        assertTrue(pop instanceof NewFloatMenuItemPop && pop.isShowing());
        pop.getContentView().findViewById(ResourceUtil.getId(a, item)).performClick();
        assertFalse(pop.isShowing());
        return dialog();
    }
}
