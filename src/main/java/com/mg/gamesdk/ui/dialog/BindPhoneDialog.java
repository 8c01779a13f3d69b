/*
 * Lets the logged-in user bind a phone number. It shows the username of the last saved account,
 * requests a verification code for the typed phone, then posts the phone and code to the bind
 * endpoint. initView must run before initListener and initData, because both use the views it
 * looks up by resource name. processClick routes each click by comparing the view id with ids
 * resolved from the same names. A successful code request starts a 60-second countdown that locks
 * the send button, and a successful bind marks the SDK's user as phone-bound and closes the
 * dialog.
 */
package com.mg.gamesdk.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mg.gamesdk.MGGameSDK;
import com.mg.gamesdk.NetCallback;
import com.mg.gamesdk.bean.ResponseBean;
import com.mg.gamesdk.config.Api;
import com.mg.gamesdk.util.EncodeUtils;
import com.mg.gamesdk.util.OkHttpUtils;
import com.mg.gamesdk.util.SPUtils;
import com.mg.gamesdk.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BindPhoneDialog extends BaseDialog {

    private TextView usernameTv, sendCodeTv;
    private EditText phoneEt, codeEt;
    /**
     * Stays null until the first successful code request. onStop reads it so it can cancel a
     * running countdown.
     */
    private CountDownTimer countDownTimer;

    public BindPhoneDialog(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        setContentView("dialog_mg_bind_phone");
        usernameTv = getView("tv_sbp_username");
        sendCodeTv = getView("tv_sbp_send_code");
        phoneEt = getView("et_sbp_phone");
        codeEt = getView("et_sbp_code");
    }

    @Override
    protected void initListener() {
        setOnClick(sendCodeTv);
        setOnClick(getView("tv_bind_phone"));
        setOnClick(getView("btn_sbp_bind"));
    }

    @Override
    protected void initData() {
        // accountInfo is stored as Base64 of a JSON array of account objects, and only the last
        // element is read.
        String info = SPUtils.getInstance().getString("accountInfo");
        if (!TextUtils.isEmpty(info)) {
            try {
                JSONArray array = new JSONArray(new String(EncodeUtils.base64Decode(info)));
                // An empty array makes get(-1) throw. That case, bad Base64 and bad JSON all fall
                // into the catch and leave the username label unchanged.
                JSONObject obj = (JSONObject) array.get(array.length() - 1);
                usernameTv.setText("账号：".concat(obj.optString("username")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void processClick(View v) {
        int viewId = v.getId();
        if (viewId == getViewId("tv_bind_phone")) {
            dismiss();

        } else if (viewId == getViewId("tv_sbp_send_code")) {
            // Trimming means input made only of spaces counts as empty and is rejected.
            String phoneStr = phoneEt.getText().toString().trim();
            if (TextUtils.isEmpty(phoneStr)) {
                ToastUtils.show("手机号不能为空");
            } else {
                sendCodeTask(phoneStr);
            }

        } else if (viewId == getViewId("btn_sbp_bind")) {

            String phoneStr = phoneEt.getText().toString().trim();
            String codeStr = codeEt.getText().toString().trim();

            if (TextUtils.isEmpty(phoneStr)) {
                ToastUtils.show("手机号不能为空");
            } else if (TextUtils.isEmpty(codeStr)) {
                ToastUtils.show("验证码不能为空");
            } else {
                bindPhoneTask(phoneStr, codeStr);
            }

        }
    }

    /**
     * 开始倒计时
     */
    private void startCounting() {

        // Runs for 60 seconds with 1-second ticks. For example, with 42,000 ms left the button
        // reads "42s重新发送".
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The button is disabled on every tick, so no second code request can be sent
                // until onFinish enables it again.
                sendCodeTv.setEnabled(false);

                String text = millisUntilFinished / 1000 + "s重新发送";

                // start is the index just after the digits, so only the suffix is coloured red and
                // the number is not. For "42s重新发送", start is 2.
                int start = text.indexOf("s重新发送");
                int end = start + "s重新发送".length();
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                style.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                sendCodeTv.setText(style);
            }

            @Override
            public void onFinish() {
                sendCodeTv.setText("发送验证码");
                sendCodeTv.setEnabled(true);
            }
        }.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The null check covers a dialog where no code was ever sent. Cancelling stops the ticks
        // from updating the button after the dialog stops.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * 请求发送验证码
     */
    private void sendCodeTask(String phone) {
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);//手机号
        // uid and token are read from the SDK's shared userBean, so a user must be logged in
        // before a code is requested.
        map.put("uid", MGGameSDK.getInstance().userBean.uid);//UID
        map.put("token", MGGameSDK.getInstance().userBean.sdkToken);//用户token

        OkHttpUtils.getInstance().post(Api.BIND_PHONE_CODE, map, new ProgressDialog(context), new NetCallback() {
            @Override
            public void onSuccess(ResponseBean response) {
                // The countdown starts only after the server accepts the request. On onFail the
                // server's message is shown and the button stays usable.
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
     * 绑定手机号码
     */
    private void bindPhoneTask(String phone, String code) {
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("code", code);
        map.put("uid", MGGameSDK.getInstance().userBean.uid);//UID
        map.put("token", MGGameSDK.getInstance().userBean.sdkToken);//用户token

        OkHttpUtils.getInstance().post(Api.BIND_PHONE, map, new ProgressDialog(context), new NetCallback() {
            @Override
            public void onSuccess(ResponseBean response) {
                ToastUtils.show("绑定手机成功");
                // Records the binding on the shared in-memory userBean.
                MGGameSDK.getInstance().userBean.phone = true;
                dismiss();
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

}
