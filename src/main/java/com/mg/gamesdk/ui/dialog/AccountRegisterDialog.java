/*
 * Shows the account-and-password registration dialog and sends the registration request to the
 * server. BaseDialog's onCreate calls initView, initListener and initData in turn. After that,
 * taps on the registered views reach processClick, which switches to login, toggles password
 * masking, opens the agreement page or starts registration. Registration needs the agreement box
 * ticked, a passing format check and matching passwords. registerTask then either hands a
 * phone-number-like username to PhoneRegisterDialog or posts a signed request, and on success
 * reports to MGGameSDK, saves the account and calls the caller's ApiCallback before closing.
 */
package com.mg.gamesdk.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mg.gamesdk.ApiCallback;
import com.mg.gamesdk.MGGameSDK;
import com.mg.gamesdk.NetCallback;
import com.mg.gamesdk.TTManager;
import com.mg.gamesdk.bean.ResponseBean;
import com.mg.gamesdk.config.Api;
import com.mg.gamesdk.ui.activity.WebViewActivity;
import com.mg.gamesdk.util.Arrays;
import com.mg.gamesdk.util.CommonUtils;
import com.mg.gamesdk.util.EncryptUtils;
import com.mg.gamesdk.util.OkHttpUtils;
import com.mg.gamesdk.util.ResourceUtil;
import com.mg.gamesdk.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 账号注册页面
 */
public class AccountRegisterDialog extends BaseDialog {
    private TextView agreementTv;
    private EditText accountEt;
    private EditText pswEt;
    private EditText pswAgainEt;
    private ImageView showPswIv;
    private ImageView showPswAgainIv;
    private CheckBox checkView;
    /**
     * Both flags start false, matching masked fields; processClick flips one on each eye-icon tap
     * and picks the icon from it, so each flag must stay in step with its field's transformation
     * method.
     */
    private boolean isPswVisible;//是否点击显示密码
    private boolean isPswAgainVisible;//是否点击再次显示密码

    /**
     * The callback is kept in BaseDialog's field; it is handed on to LoginDialog or
     * PhoneRegisterDialog and called with the server data after a successful registration.
     */
    public AccountRegisterDialog(Context context, ApiCallback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    protected void initView() {
        setContentView("dialog_mg_account_register");
        agreementTv = getView("tv_nar_agreement");
        accountEt = getView("et_nar_account");
        pswEt = getView("et_nar_psw");
        pswAgainEt = getView("et_nar_psw_again");
        showPswIv = getView("iv_nar_show_psw");
        showPswAgainIv = getView("iv_nar_show_psw_again");
        checkView = getView("cb_nar_check");
    }

    @Override
    protected void initListener() {
        // The agreement box is unticked each time the view is built, so registering is refused
        // until the user ticks it.
        checkView.setChecked(false);
        agreementTv.setText(Html.fromHtml("同意<font color=\"#1F1E1E\">《用户注册和隐私协议》</font>"));
    }

    @Override
    protected void initData() {
        setOnClick(showPswIv);
        setOnClick(showPswAgainIv);
        setOnClick(agreementTv);
        // tv_account_register leads to the login dialog and btn_nar_register starts registration;
        // both are handled in processClick by id.
        setOnClick(getView("tv_account_register"));
        setOnClick(getView("btn_nar_register"));
    }

    @Override
    protected void processClick(View v) {
        int viewId = v.getId();
        if (viewId == getViewId("tv_account_register")) {//切换到登录界面
            // The login dialog is shown before this one is dismissed and gets the same callback,
            // so the caller still hears about a later login.
            LoginDialog dialog = new LoginDialog(context, callback);
            dialog.show();
            dismiss();
        } else if (viewId == getViewId("iv_nar_show_psw")) {//显示/隐藏密码
            if (!isPswVisible) {
                pswEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                isPswVisible = true;
            } else {
                pswEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                isPswVisible = false;
            }
            showPswIv.setImageResource(isPswVisible ? ResourceUtil.getDrawableId(context, "mg_ic_login_cansee") : ResourceUtil.getDrawableId(context, "mg_ic_login_nosee"));
            // Keeps typing appending after the existing characters once the display mode has
            // changed.
            pswEt.setSelection(pswEt.getText().length());//将光标至于最后
        } else if (viewId == getViewId("iv_nar_show_psw_again")) {//显示/隐藏再次密码密码
            if (!isPswAgainVisible) {
                pswAgainEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                isPswAgainVisible = true;
            } else {
                pswAgainEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                isPswAgainVisible = false;
            }
            showPswAgainIv.setImageResource(isPswAgainVisible ? ResourceUtil.getDrawableId(context, "mg_ic_login_cansee") : ResourceUtil.getDrawableId(context, "mg_ic_login_nosee"));
            pswAgainEt.setSelection(pswAgainEt.getText().length());//将光标至于最后
        } else if (viewId == getViewId("btn_nar_register")) {//注册
            if (checkView.isChecked()) {//已勾选用户注册和隐私协议
                // All three inputs are trimmed, so "abc " and "abc" count as the same password and
                // the trimmed value is what gets sent.
                String accountStr = accountEt.getText().toString().trim();
                String pswStr = pswEt.getText().toString().trim();
                String pswAgainStr = pswAgainEt.getText().toString().trim();
                // checkFormat judges the account and password; only when it returns true are the
                // confirmation checks below reached.
                boolean isCheck = CommonUtils.checkFormat(accountStr, pswStr);
                if (isCheck) {
                    if (TextUtils.isEmpty(pswAgainStr)) {
                        ToastUtils.show("确认密码不能为空");
                    } else if (!TextUtils.equals(pswStr, pswAgainStr)) {
                        ToastUtils.show("两次密码不一致，请重新输入");
                    } else {
                        registerTask(accountStr, pswStr);
                    }
                }
            } else {
                ToastUtils.show("请选择用户协议");
            }
        } else if (viewId == getViewId("tv_nar_agreement")) {//用户注册协议
            // The agreement page is opened with no extra, unlike the binding dialog, which passes
            // a web_url.
            context.startActivity(new Intent(context, WebViewActivity.class));
        }
    }

    /**
     * 注册
     */
    private void registerTask(final String username, final String password) {
        // Matches exactly 11 digits starting with 1 whose second digit is 3 to 9: "13812345678"
        // matches, "12345678901" fails on the second digit and a 12-digit string fails on the end
        // anchor.
        String regex = "^1[3-9][0-9]{9}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(username);
        if (matcher.find()) {
            ToastUtils.show("检测到手机号，请使用手机号注册方式");
            // For a phone-like username, no request is sent here; after 1000 ms the phone
            // registration dialog opens pre-filled with the entered username and password, and
            // this dialog closes.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    PhoneRegisterDialog dialog = new PhoneRegisterDialog(context, callback, username, password);
                    dialog.show();
                    dismiss();
                }
            }, 1000);
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("username", username);
            map.put("password", password);
            map.put("reg_type", "1");
            map.put("device_type", gameParams.deviceType);
            map.put("device_id", gameParams.deviceImei);
            map.put("device_name", gameParams.deviceName);
            map.put("device_version", gameParams.deviceVersion);
            map.put("uuid", gameParams.uuid);
            map.put("channel_id", gameParams.channelId);
            map.put("package_name", gameParams.channelName);
            map.put("package_version", gameParams.packageVersion);
            map.put("sdk_version", gameParams.sdkVersion);
            map.put("extra", CommonUtils.getExtraData());
            map.put("game_id", gameParams.gameId);
            map.put("time", CommonUtils.getCurrentTime());
            map.put("oaid", gameParams.oaid);
            // The sign is added after every other entry, so it is not part of the content it
            // signs: the MD5 is taken over the SDK key followed by the string Arrays.sort builds
            // from the map.
            map.put("sign", EncryptUtils.encryptMD5ToString(MGGameSDK.getInstance().gameParams.key + Arrays.sort(map)));
            // A new ProgressDialog is passed with the request, and the anonymous callback below
            // handles the three possible outcomes.
            OkHttpUtils.getInstance().post(Api.REGISTER, map, new ProgressDialog(context), new NetCallback() {
                @Override
                public void onSuccess(ResponseBean bean) {
                    // On success the bean is flagged as a registration before MGGameSDK receives
                    // it as a login result, then the credentials are saved, the caller is told,
                    // the registration is reported and the dialog closes.
                    bean.isRegister = true;
                    MGGameSDK.getInstance().onLoginResult(bean);
                    CommonUtils.saveAccountInfo(username, password);

                    AccountRegisterDialog.this.callback.onSuccess(bean.data);
                    TTManager.getInstance().reportAppRegister();
                    AccountRegisterDialog.this.dismiss();
                }

                @Override
                public void onFail(int code, String msg) {
                    // Failures leave the dialog open, so the user can correct the input and try
                    // again.
                    ToastUtils.show(msg);
                }

                @Override
                public void onError(Exception e) {
                    ToastUtils.show("网络异常,请稍后重试");
                }
            });
        }
    }
}
