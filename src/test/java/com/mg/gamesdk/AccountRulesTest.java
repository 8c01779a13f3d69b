package com.mg.gamesdk;

import android.app.Dialog;
import android.util.Base64;
import android.widget.CheckBox;

import com.mg.gamesdk.ui.dialog.AccountRegisterDialog;
import com.mg.gamesdk.ui.dialog.ForgetPasswordDialog;
import com.mg.gamesdk.ui.dialog.LoginDialog;
import com.mg.gamesdk.ui.dialog.PhoneRegisterDialog;
import com.mg.gamesdk.util.Arrays;
import com.mg.gamesdk.util.CommonUtils;
import com.mg.gamesdk.util.SPUtils;
import com.mg.sqsdk.DemoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AccountRulesTest extends AppTestBase {
    private static final String BAD_PSW = "密码6-20位字母、数字、下划线";

    @Test
    public void registrationSignIsMd5OfGameKeyAndSortedFields() throws Exception {
        initDemo().findViewById(com.mg.sqsdk.R.id.btn_login).performClick();
        Dialog d = dialog();
        awaitSent("user/init");
        type(d, "et_register_username", "signer");
        type(d, "et_register_password", "signpw1");
        ((CheckBox) view(d, "cb_check")).setChecked(true);
        click(d, "btn_register_register");
        Map<String, String> fields = new TreeMap<>(awaitSent("user/reg"));
        String sign = fields.remove("sign");
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            text.append(text.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        byte[] md5 = MessageDigest.getInstance("MD5")
                .digest(("demo_game_key_1001" + text).getBytes(StandardCharsets.UTF_8));
        assertEquals(String.format("%032X", new BigInteger(1, md5)), sign);
        Map<String, String> map = new HashMap<>();
        map.put("b", "2");
        map.put("a", null);
        map.put("B", "1");
        assertEquals("B=1&a=&b=2", Arrays.sort(map));
    }

    @Test
    public void savedAccountsKeepNewestLastAndOneEntryPerUser() {
        SPUtils.getInstance().put("accountInfo", "not base64 json");
        CommonUtils.saveAccountInfo("a", "p1");
        CommonUtils.saveAccountInfo("b", "p2");
        CommonUtils.saveAccountInfo("a", "p3");
        assertEquals("[{\"username\":\"b\",\"password\":\"p2\"},{\"username\":\"a\",\"password\":\"p3\"}]",
                new String(Base64.decode(SPUtils.getInstance().getString("accountInfo"), 0)));
    }

    /** Each step: field to fill (a cb_ box is ticked), its text, the button, the toast expected. */
    private static void refuse(Dialog d, String... steps) {
        d.show();
        for (int i = 0; i < steps.length; i += 4) {
            if (steps[i].startsWith("cb")) {
                ((CheckBox) view(d, steps[i])).setChecked(true);
            } else if (!steps[i].isEmpty()) {
                type(d, steps[i], steps[i + 1]);
            }
            click(d, steps[i + 2]);
            assertEquals(steps[i + 3], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void emptyFieldsAndBadPasswordsAreRefusedWithToastAndSendNothing() {
        String[][] bad = {{"", "abc123", "账号不能为空"}, {"u", "", "密码不能为空"}, {"u", "abc12", BAD_PSW},
                {"u", "abc-123", BAD_PSW}, {"u", "abcdefghij_1234567890", BAD_PSW}};
        for (String[] c : bad) {
            assertFalse(CommonUtils.checkFormat(c[0], c[1]));
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        assertTrue(CommonUtils.checkFormat("u", "Ab_123"));
        assertTrue(CommonUtils.checkFormat("u", "abcdefghij_123456789"));
        DemoActivity a = initDemo();
        MGGameSDK.getInstance().imageCode = "1";
        refuse(new LoginDialog(a, null), "", "", "btn_login_login", "账号不能为空",
                "et_login_username", "u", "btn_login_login", "密码不能为空",
                "et_login_password", "abc 12", "btn_login_login", BAD_PSW);
        refuse(new AccountRegisterDialog(a, null), "et_nar_account", "u", "btn_nar_register", "请选择用户协议",
                "cb_nar_check", "", "btn_nar_register", "密码不能为空",
                "et_nar_psw", "abc123", "btn_nar_register", "确认密码不能为空");
        refuse(new PhoneRegisterDialog(a, null), "", "", "tv_pr_send_code", "手机号不能为空",
                "et_pr_phone", "13800138000", "tv_pr_send_code", "图片验证码不能为空",
                "", "", "btn_pr_register", "请选择用户协议",
                "cb_pr_check", "", "btn_pr_register", "验证码不能为空",
                "et_pr_code", "1234", "btn_pr_register", "密码不能为空",
                "et_pr_password", "abc", "btn_pr_register", BAD_PSW);
        refuse(new ForgetPasswordDialog(a, null), "", "", "btn_fp_submit", "手机号不能为空",
                "et_fp_phone", "13800138000", "tv_fp_send_code", "图片验证码不能为空",
                "", "", "btn_fp_submit", "验证码不能为空",
                "et_fp_code", "1234", "btn_fp_submit", "密码不能为空",
                "et_fp_password", "abc", "btn_fp_submit", BAD_PSW);
        settle();
        for (String path : new String[]{"user/login", "user/reg", "user/verity", "user/resetPwd"}) {
            assertTrue(path, sent(path).isEmpty());
        }
    }
}
