/*
 * Shows a phone-number registration form and drives three signed POST requests: fetching a picture
 * captcha, sending an SMS code, and registering. The initView, initListener and initData overrides
 * bind the widgets, route clicks to processClick and prefill the form; processClick validates
 * input and then starts sendCodeTask or phoneRegisterTask. The SDK flag imageCode decides in three
 * places whether the captcha row is shown, required and sent. A successful code request starts a
 * 60-second countdown on the send button, which onStop cancels. A successful registration hands
 * the response to the SDK and to the caller's callback before the dialog closes.
 */
package com.mg.gamesdk.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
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
import com.mg.gamesdk.util.DeviceUtils;
import com.mg.gamesdk.util.EncryptUtils;
import com.mg.gamesdk.util.OkHttpUtils;
import com.mg.gamesdk.util.ResourceUtil;
import com.mg.gamesdk.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 类描述：手机号注册弹框
 */
public class PhoneRegisterDialog extends BaseDialog {


    private TextView agreementTv, sendCodeTv;
    private EditText phoneEt, imageCodeEt, codeEt, passwordEt;
    private ImageView imageCodeIv, showPswIv;
    private CheckBox checkView;
    private View lineView;
    private boolean isPswVisible; //默认false（密文），true（显示密码）
    /**
     * Set only by the second constructor and read only by initData for prefilling; registration
     * reads the text fields instead.
     */
    private String phone, password;
    /**
     * Kept so onStop can cancel it; stays null until the first successful code request.
     */
    private CountDownTimer countDownTimer;

    public PhoneRegisterDialog(Context context, ApiCallback callback) {
        super(context);
        this.callback = callback;
    }

    /**
     * Same as the first constructor but also stores phone and password, which initData copies into
     * the form.
     */
    public PhoneRegisterDialog(Context context, ApiCallback callback, String phone, String password) {
        super(context);
        this.callback = callback;
        this.phone = phone;
        this.password = password;
    }

    @Override
    protected void initView() {
        setContentView("dialog_mg_phone_register");
        agreementTv = getView("tv_pr_agreement");
        sendCodeTv = getView("tv_pr_send_code");
        phoneEt = getView("et_pr_phone");
        imageCodeEt = getView("et_image_code");
        codeEt = getView("et_pr_code");
        passwordEt = getView("et_pr_password");
        imageCodeIv = getView("iv_image_code");
        showPswIv = getView("iv_pr_show_psw");
        checkView = getView("cb_pr_check");
        lineView = getView("v_line2");
    }

    @Override
    protected void initListener() {
        setOnClick(sendCodeTv);
        setOnClick(imageCodeIv);
        setOnClick(showPswIv);
        setOnClick(agreementTv);
        setOnClick(getView("tv_phone_register"));
        setOnClick(getView("btn_pr_register"));
    }

    @Override
    protected void initData() {
        // Reset to unchecked each time initData runs, so the user must tick the box before the
        // register button does anything but toast.
        checkView.setChecked(false);
        agreementTv.setText(Html.fromHtml("同意<font color=\"#1F1E1E\">《用户注册和隐私协议》</font>"));
        // Both values must be non-empty; a phone with an empty password prefills nothing.
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(password)) {
            phoneEt.setText(phone);
            passwordEt.setText(password);
        }
        //是否需要图形验证码，1需要
        if ("1".equals(MGGameSDK.getInstance().imageCode)) {
            imageCodeEt.setVisibility(View.VISIBLE);
            imageCodeIv.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
            // The captcha is fetched as soon as its row becomes visible.
            initImageCode();
        } else {
            imageCodeEt.setVisibility(View.GONE);
            imageCodeIv.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void processClick(View v) {
        int id = v.getId();
        //返回手机账号登录
        if (id == getViewId("tv_phone_register")) {
            // Opens the login dialog with the same callback, so that dialog can finish the flow,
            // then closes this one.
            LoginDialog dialog = new LoginDialog(context, callback);
            dialog.show();
            dismiss();
        }
        //发送验证码
        else if (id == getViewId("tv_pr_send_code")) {
            String account = phoneEt.getText().toString().trim();
            if (TextUtils.isEmpty(account)) {
                ToastUtils.show("手机号不能为空");
                return;
            }
            // The image code is only checked for emptiness here; sendCodeTask reads the field
            // again to send it.
            if ("1".equals(MGGameSDK.getInstance().imageCode)) {
                String imageCode = imageCodeEt.getText().toString().trim();
                if (TextUtils.isEmpty(imageCode)) {
                    ToastUtils.show("图片验证码不能为空");
                    return;
                }
            }
            sendCodeTask(account);
        }
        //刷新验证码
        else if (id == getViewId("iv_image_code")) {
            initImageCode();
        }
        //显示或隐藏密码
        else if (id == getViewId("iv_pr_show_psw")) {
            // isPswVisible tracks the current mode: false masks the text with
            // PasswordTransformationMethod, and true shows it plainly.
            if (!isPswVisible) {
                isPswVisible = true;
                passwordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                isPswVisible = false;
                passwordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            showPswIv.setImageResource(isPswVisible ? ResourceUtil.getDrawableId(context, "mg_ic_login_cansee") : ResourceUtil.getDrawableId(context, "mg_ic_login_nosee"));
            // Moves the cursor back to the end of the text after the transformation method
            // changes.
            passwordEt.setSelection(passwordEt.getText().length());
        }
        //注册
        else if (id == getViewId("btn_pr_register")) {
            // Checks run in order (agreement ticked, phone, code, password non-empty, then
            // password format), and the first failure toasts and stops.
            if (checkView.isChecked()) {
                String account = phoneEt.getText().toString().trim();
                String code = codeEt.getText().toString().trim();
                String password = passwordEt.getText().toString().trim();
                if (TextUtils.isEmpty(account)) {
                    ToastUtils.show("手机号不能为空");
                    return;
                } else if (TextUtils.isEmpty(code)) {
                    ToastUtils.show("验证码不能为空");
                    return;
                } else if (TextUtils.isEmpty(password)) {
                    ToastUtils.show("密码不能为空");
                    return;
                } else if (!CommonUtils.isPasswordCorrect(password)) {
                    ToastUtils.show("密码6-20位字母、数字、下划线");
                    return;
                }
                phoneRegisterTask(account, code, password);
            } else {
                ToastUtils.show("请选择用户协议");
            }
        }
        //协议
        else if (id == getViewId("tv_pr_agreement")) {
            // Opens WebViewActivity with no extras, the same target used by the privacy dialogs'
            // links.
            context.startActivity(new Intent(context, WebViewActivity.class));
        }
    }

    /**
     * 倒计时
     */
    private void startCounting() {
        // Runs 60 s with a tick each second; with 45300 ms left, 45300 / 1000 = 45 gives
        // "45s重新发送", so the seconds shown are rounded down.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                sendCodeTv.setEnabled(false);
                String value = millisUntilFinished / 1000 + "s重新发送";
                int start_red = value.indexOf("s重新发送");
                int end_red = start_red + "s重新发送".length();
                SpannableStringBuilder style = new SpannableStringBuilder(value);
                // start_red is the length of the number (2 for "45"), so only the "s重新发送" suffix
                // turns red while the digits keep the default color.
                style.setSpan(new ForegroundColorSpan(Color.RED), start_red, end_red,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                sendCodeTv.setText(style);
            }

            @Override
            public void onFinish() {
                // Restores the label and re-enables the button that onTick disabled.
                sendCodeTv.setText("发送验证码");
                sendCodeTv.setEnabled(true);
            }
        }.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops further ticks from writing to sendCodeTv once the dialog stops; there is nothing
        // to cancel if no code was ever sent.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * 初始化图形验证码
     */
    private void initImageCode() {
        imageCodeTask();
    }

    /**
     * 发送验证码
     */
    private void sendCodeTask(String phone) {
        // Code request of type "reg"; device_id and image_code are added only when the captcha is
        // on.
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("type", "reg");
        map.put("game_id", gameParams.gameId);
        map.put("time", CommonUtils.getCurrentTime());

        //是否需要图形验证码，1需要
        if ("1".equals(MGGameSDK.getInstance().imageCode)) {
            String imageCode = imageCodeEt.getText().toString().trim();
            map.put("device_id", DeviceUtils.getIMEI());
            map.put("image_code", imageCode);
        }

        // The sign is an MD5 of the game key plus Arrays.sort over the fields put so far, so it
        // must be added last and does not cover itself.
        map.put("sign", EncryptUtils.encryptMD5ToString(MGGameSDK.getInstance().gameParams.key + Arrays.sort(map)));

        // A progress dialog is shown during the request; only success starts the countdown, and a
        // failure toasts the server message.
        OkHttpUtils.getInstance().post(Api.PHONE_LOGINCODE, map, new ProgressDialog(context), new NetCallback() {
            @Override
            public void onSuccess(ResponseBean responseBean) {
                startCounting();
            }

            @Override
            public void onFail(int code, String msg) {
                ToastUtils.show(msg);
            }

            @Override
            public void onError(Exception e) {

            }
        });

    }

    /**
     * 获取图形验证码
     */
    private void imageCodeTask() {
        Map<String, String> map = new HashMap<>();
        // Uses gameParams.deviceImei here, while sendCodeTask sends DeviceUtils.getIMEI() as
        // device_id.
        map.put("device_id", gameParams.deviceImei);
        map.put("type", "reg");// 注册
        map.put("game_id", gameParams.gameId);
        map.put("package_name", gameParams.channelName);
        map.put("time", CommonUtils.getCurrentTime());
        map.put("sign", EncryptUtils.encryptMD5ToString(MGGameSDK.getInstance().gameParams.key + Arrays.sort(map)));

        OkHttpUtils.getInstance().post(Api.GET_IMAGE, map, new NetCallback() {
            @Override
            public void onSuccess(ResponseBean responseBean) {
                // The captcha arrives as a Base64 string in "code"; malformed Base64 throws and is
                // caught, leaving the old image, while bytes that are not an image give a null
                // bitmap.
                String baseStr = responseBean.jsonObj.optString("code");
                try {
                    byte[] bitmapArray = Base64.decode(baseStr, Base64.DEFAULT);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
                    imageCodeIv.setImageBitmap(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int code, String msg) {
                ToastUtils.show(msg);
            }

            @Override
            public void onError(Exception e) {
                ToastUtils.show("网络异常,请稍后重试");
            }
        });
    }

    /**
     * 手机号注册
     */
    private void phoneRegisterTask(String phone, String code, String password) {
        // reg_type "2" marks this as a phone registration; the SMS code is sent as "verity" along
        // with device and package details from gameParams.
        Map<String, String> map = new HashMap<>();
        map.put("username", phone);
        map.put("password", password);
        map.put("verity", code);
        map.put("reg_type", "2");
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
        map.put("device_brand", DeviceUtils.getManufacturer());

        // Signed with the same scheme as the other two requests, after every other field is put.
        map.put("sign", EncryptUtils.encryptMD5ToString(MGGameSDK.getInstance().gameParams.key + Arrays.sort(map)));

        OkHttpUtils.getInstance().post(Api.REGISTER, map, new ProgressDialog(context), new NetCallback() {
            @Override
            public void onSuccess(ResponseBean responseBean) {
                // Order on success: flag the response as a registration, pass it to the SDK's
                // login handling, save the credentials, notify the caller, report the event,
                // close; phone and password here are this method's parameters, not the fields.
                responseBean.isRegister = true;
                MGGameSDK.getInstance().onLoginResult(responseBean);
                //保存账号密码
                CommonUtils.saveAccountInfo(phone, password);
                callback.onSuccess(responseBean.data);
                //上报注册事件
                TTManager.getInstance().reportAppRegister();
                dismiss();
            }

            @Override
            public void onFail(int code, String msg) {
                ToastUtils.show(msg);

            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

}
