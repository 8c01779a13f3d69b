/*
 * Runs a password-reset flow in a dialog: the user enters a phone number, an SMS code and a new
 * password, plus an image captcha when the SDK's imageCode flag is "1". With that flag set,
 * initData shows the captcha row and fetches the image, and the send-code request also carries the
 * device id and the typed captcha. Every request builds a parameter map, adds "time", and finally
 * stores as "sign" the MD5 of the game key followed by Arrays.sort(map), so "sign" must be the
 * last entry put. A successful code send starts a 60-second countdown on the send button, and a
 * successful reset saves the account and swaps back to LoginDialog.
 */
package com.mg.gamesdk.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mg.gamesdk.ApiCallback;
import com.mg.gamesdk.MGGameSDK;
import com.mg.gamesdk.NetCallback;
import com.mg.gamesdk.bean.ResponseBean;
import com.mg.gamesdk.config.Api;
import com.mg.gamesdk.util.Arrays;
import com.mg.gamesdk.util.CommonUtils;
import com.mg.gamesdk.util.DeviceUtils;
import com.mg.gamesdk.util.EncryptUtils;
import com.mg.gamesdk.util.OkHttpUtils;
import com.mg.gamesdk.util.ResourceUtil;
import com.mg.gamesdk.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class ForgetPasswordDialog extends BaseDialog {

    private TextView sendCodeTv;
    private EditText phoneEt;
    private EditText imageCodeEt;
    private EditText codeEt;
    private EditText passwordEt;
    private ImageView imageCodeIv;
    private ImageView showPswIv;
    private TextView contactUsTv;
    /**
     * Starts false, so the password begins masked; each tap on the eye icon flips it.
     */
    private boolean isPswVisible;
    /**
     * Divider that is shown and hidden together with the captcha field and image.
     */
    private View lineView;

    public ForgetPasswordDialog(Context context, ApiCallback callback) {
        super(context);
        // Kept so it can be handed to the LoginDialog this dialog reopens, and the login result
        // reaches the same caller.
        this.callback = callback;
    }

    @Override
    protected void initView() {
        setContentView("dialog_mg_forget_password");
        sendCodeTv = getView("tv_fp_send_code");
        phoneEt = getView("et_fp_phone");
        imageCodeEt = getView("et_fp_image_code");
        codeEt = getView("et_fp_code");
        passwordEt = getView("et_fp_password");
        imageCodeIv = getView("iv_fp_image_code");
        showPswIv = getView("iv_fp_show_psw");
        lineView = getView("v_line2");
        contactUsTv = getView("tv_fp_contact_us");
    }

    @Override
    protected void initListener() {
        // Tapping the captcha image requests a fresh captcha, which is how the user gets a new
        // one.
        setOnClick(imageCodeIv);
        setOnClick(sendCodeTv);
        setOnClick(showPswIv);
        // Looked up by name rather than kept in a field; in processClick this view leads back to
        // the login dialog.
        setOnClick(getView("tv_forget_password"));
        setOnClick(getView("tv_fp_contact_us"));
        setOnClick(getView("btn_fp_submit"));
    }

    @Override
    protected void initData() {
        //图片验证码
        if ("1".equals(MGGameSDK.getInstance().imageCode)) {
            imageCodeEt.setVisibility(View.VISIBLE);
            imageCodeIv.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
            initImageCode();
        } else {
            imageCodeEt.setVisibility(View.GONE);
            imageCodeIv.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }
        // The single-argument setTextSize takes scaled pixels (sp).
        contactUsTv.setTextSize(12);
        contactUsTv.setText("客服QQ：" + MGGameSDK.getInstance().kfQq);
    }

    @Override
    protected void processClick(View v) {
        int viewId = v.getId();
        // The new dialog is shown before this one is dismissed, and the same callback is passed
        // on.
        if (viewId == getViewId("tv_forget_password")) {
            LoginDialog dialog = new LoginDialog(context, callback);
            dialog.show();
            dismiss();
        } else if(viewId==getViewId("tv_fp_contact_us")) {
            // startActivity throws when no app handles the mqqwpa scheme; the catch then shows a
            // toast with the contact number so the user can reach it by hand.
            try {
                Uri uri = Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + MGGameSDK.getInstance().kfQq +
                        "&version=1&src_type=web&web_src=oicqzone.com");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.show("该设备不支持跳转到QQ，请手动打开，QQ：" + MGGameSDK.getInstance().kfQq);
            }
        } else if (viewId == getViewId("iv_fp_image_code")) {
            initImageCode();
        } else if (viewId == getViewId("tv_fp_send_code")) {
            // Only emptiness is checked here after trimming; no phone format check is made before
            // the request.
            String phoneStr = phoneEt.getText().toString().trim();
            if (TextUtils.isEmpty(phoneStr)) {
                ToastUtils.show("手机号不能为空");
            } else {
                //图片验证码
                if ("1".equals(MGGameSDK.getInstance().imageCode)) {
                    String photoCodeStr = imageCodeEt.getText().toString().trim();
                    if (TextUtils.isEmpty(photoCodeStr)) {
                        ToastUtils.show("图片验证码不能为空");
                        return;
                    }
                }

                sendCodeTask(phoneStr);
            }
        } else if (viewId == getViewId("iv_fp_show_psw")) {
            if (!isPswVisible) {
                isPswVisible = true;
                // HideReturnsTransformationMethod shows the text in plain form, while
                // PasswordTransformationMethod below masks it again.
                passwordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                isPswVisible = false;
                passwordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            showPswIv.setImageResource(isPswVisible ? ResourceUtil.getDrawableId(context, "mg_ic_login_cansee") : ResourceUtil.getDrawableId(context, "mg_ic_login_nosee"));
            // Changing the transformation method can move the caret, so it is put back after the
            // last character.
            passwordEt.setSelection(passwordEt.getText().length());
        } else if (viewId == getViewId("btn_fp_submit")) {
            // Checks run in order (phone, code, password, then the CommonUtils.isPasswordCorrect
            // format rule); the first one that fails shows its toast and no request is sent.
            String phoneStr = phoneEt.getText().toString().trim();
            String codeStr = codeEt.getText().toString().trim();
            String passwordStr = passwordEt.getText().toString().trim();
            if (TextUtils.isEmpty(phoneStr)) {
                ToastUtils.show("手机号不能为空");
            } else if (TextUtils.isEmpty(codeStr)) {
                ToastUtils.show("验证码不能为空");
            } else if (TextUtils.isEmpty(passwordStr)) {
                ToastUtils.show("密码不能为空");
            } else if (!CommonUtils.isPasswordCorrect(passwordStr)) {
                ToastUtils.show("密码6-20位字母、数字、下划线");
            } else {
                resetPasswordTask(phoneStr, codeStr, passwordStr);
            }
        }
    }

    /**
     * Each call builds a new 60000 ms timer that ticks every 1000 ms; it runs only after a
     * successful code request.
     */
    private void startCounting() {
        CountDownTimer countDownTimer = new CountDownTimer(1000 * 60, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The button is disabled on every tick so it cannot be pressed again
                // mid-countdown; only onFinish enables it.
                sendCodeTv.setEnabled(false);
                // Integer division drops the fraction: 59500 ms gives "59s重新发送". The suffix then
                // starts at index 2 and ends at 2 + 5 = 7, the string's end, so only the suffix
                // turns red and the digits keep their normal color.
                String str = millisUntilFinished / 1000 + "s重新发送";
                int start = str.indexOf("s重新发送");
                int end = start + "s重新发送".length();
                SpannableStringBuilder ssb = new SpannableStringBuilder(str);
                ForegroundColorSpan fcs = new ForegroundColorSpan(Color.RED);
                ssb.setSpan(fcs, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                sendCodeTv.setText(ssb);
            }

            @Override
            public void onFinish() {
                sendCodeTv.setText("发送验证码");
                sendCodeTv.setEnabled(true);
            }
        };
        countDownTimer.start();
    }

    /**
     * Called both from initData and from a tap on the image, so each refresh is simply a new
     * request.
     */
    private void initImageCode() {
        imageCodeTask();
    }

    private void sendCodeTask(String phone) {
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("type", "find");
        // Put before "sign" is computed, because the signature covers only the entries already in
        // the map.
        map.put("game_id", gameParams.gameId);
        map.put("time", CommonUtils.getCurrentTime());
        if ("1".equals(MGGameSDK.getInstance().imageCode)) {
            String photoCodeStr = imageCodeEt.getText().toString().trim();
            // The device id and typed captcha go into the request only when the captcha row is in
            // use.
            map.put("device_id", DeviceUtils.getIMEI());
            map.put("image_code", photoCodeStr);
        }
        // Must stay the last put: Arrays.sort(map) sees only the entries present now, so a
        // parameter added after this line would be sent but left out of the signature.
        map.put("sign", EncryptUtils.encryptMD5ToString(MGGameSDK.getInstance().gameParams.key + Arrays.sort(map)));

        // The countdown starts only on success; a failure shows the server's message, and the
        // button stays enabled so the user can retry.
        OkHttpUtils.getInstance().post(Api.PHONE_LOGINCODE, map, new ProgressDialog(context), new NetCallback() {
            @Override
            public void onSuccess(ResponseBean bean) {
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

    private void imageCodeTask() {
        Map<String, String> map = new HashMap<>();
        map.put("device_id", gameParams.deviceImei);
        map.put("type", "find");
        map.put("game_id", gameParams.gameId);
        map.put("package_name", gameParams.channelName);
        map.put("time", CommonUtils.getCurrentTime());
        map.put("sign", EncryptUtils.encryptMD5ToString(MGGameSDK.getInstance().gameParams.key + Arrays.sort(map)));

        // Posted without a progress dialog, so the captcha loads in the background.
        OkHttpUtils.getInstance().post(Api.GET_IMAGE, map, new NetCallback() {
            @Override
            public void onSuccess(ResponseBean bean) {
                // The captcha arrives as Base64 text in "code". A missing field gives an empty
                // string, which decodes to no bytes; decodeByteArray then returns null and the
                // image is cleared. Invalid Base64 throws and is caught here, leaving the old
                // image in place.
                String imageCode = bean.jsonObj.optString("code");
                try {
                    byte[] bitmapArray = Base64.decode(imageCode, Base64.DEFAULT);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
                    imageCodeIv.setImageBitmap(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int code, String msg) {

            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    private void resetPasswordTask(String phone, String code, String password) {
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("password", password);
        // The server expects the SMS code under the key "verity".
        map.put("verity", code);
        map.put("game_id", gameParams.gameId);
        map.put("time", CommonUtils.getCurrentTime());
        // As in the other requests, the signature is computed last, over every entry put above.
        map.put("sign", EncryptUtils.encryptMD5ToString(MGGameSDK.getInstance().gameParams.key + Arrays.sort(map)));

        OkHttpUtils.getInstance().post(Api.FIND_PASSWORD, map, new ProgressDialog(context), new NetCallback() {
            @Override
            public void onSuccess(ResponseBean bean) {
                ToastUtils.show("重置密码成功");
                // LoginDialog fills its fields from the stored "accountInfo" data in initData, so
                // the login dialog opened next reads what is saved here.
                CommonUtils.saveAccountInfo(phone, password);
                //返回登录
                LoginDialog dialog = new LoginDialog(context, callback);
                dialog.show();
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
