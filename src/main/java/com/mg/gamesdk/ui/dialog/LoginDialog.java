/*
 * Shows the account login dialog. Its fields start filled from the last entry of a Base64-encoded
 * JSON array stored under "accountInfo", and a drop-down popup lets the user pick another saved
 * account. Links switch to the forget-password and three register dialogs, each by showing the new
 * dialog, dismissing this one and passing the same ApiCallback on. Login posts a signed parameter
 * map; on success the SDK records the result, the credentials are saved, the callback receives
 * bean.data and the dialog closes. When adTest is 1, five taps on "tv_login" within two seconds
 * open a test alert whose button calls TTManager.getInstance().debug().
 */
package com.mg.gamesdk.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.mg.gamesdk.ApiCallback;
import com.mg.gamesdk.MGGameSDK;
import com.mg.gamesdk.NetCallback;
import com.mg.gamesdk.TTManager;
import com.mg.gamesdk.bean.ResponseBean;
import com.mg.gamesdk.config.Api;
import com.mg.gamesdk.ui.popup.AccountListPopup;
import com.mg.gamesdk.util.Arrays;
import com.mg.gamesdk.util.CommonUtils;
import com.mg.gamesdk.util.DeviceUtils;
import com.mg.gamesdk.util.EncodeUtils;
import com.mg.gamesdk.util.EncryptUtils;
import com.mg.gamesdk.util.OkHttpUtils;
import com.mg.gamesdk.util.ResourceUtil;
import com.mg.gamesdk.util.SPUtils;
import com.mg.gamesdk.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginDialog extends BaseDialog {

    private EditText usernameEt;
    private EditText passwordEt;
    private ImageView moreIv;
    private ImageView showPswIv;
    private boolean isPswVisible;

    public LoginDialog(Context context, ApiCallback callback) {
        super(context);
        // Passed on to each dialog this one switches to, so the final login result always reaches
        // the original caller.
        this.callback = callback;
    }

    @Override
    protected void initView() {
        setContentView("dialog_mg_login");
        usernameEt = getView("et_login_username");
        passwordEt = getView("et_login_password");
        moreIv = getView("iv_login_more");
        showPswIv = getView("iv_login_show_psw");
    }

    @Override
    protected void initListener() {
        setOnClick(getView("tv_login_forget_password"));
        setOnClick(getView("tv_login_register"));
        setOnClick(getView("tv_login_phone"));
        setOnClick(getView("tv_login_account_register"));
        setOnClick(getView("btn_login_login"));
        setOnClick(getView("iv_login_more"));
        setOnClick(getView("tv_login"));
        setOnClick(showPswIv);
    }

    @Override
    protected void initData() {
        //默认登录最后一个账号
        String info = SPUtils.getInstance().getString("accountInfo");
        if (!TextUtils.isEmpty(info)) {
            try {
                // The stored string is Base64 text that decodes to a JSON array of objects with
                // "username" and "password". An empty array makes get(-1) throw, and malformed
                // data also throws; both are caught and the fields stay blank.
                JSONArray jsonArray = new JSONArray(new String(EncodeUtils.base64Decode(info)));
                JSONObject jsonObj = (JSONObject) jsonArray.get(jsonArray.length() - 1);//获取最后一个数据的json对象
                usernameEt.setText(jsonObj.optString("username"));
                passwordEt.setText(jsonObj.optString("password"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void processClick(View v) {
        int viewId = v.getId();
        if (viewId == getViewId("tv_login_forget_password")) {
            ForgetPasswordDialog dialog = new ForgetPasswordDialog(context, callback);
            dialog.show();
            dismiss();
        } else if (viewId == getViewId("tv_login_register")) {
            RegisterDialog dialog = new RegisterDialog(context, callback);
            dialog.show();
            dismiss();
        } else if (viewId == getViewId("tv_login_phone")) {
            PhoneRegisterDialog dialog = new PhoneRegisterDialog(context, callback);
            dialog.show();
            dismiss();
        } else if (viewId == getViewId("tv_login_account_register")) {
            AccountRegisterDialog dialog = new AccountRegisterDialog(context, callback);
            dialog.show();
            dismiss();
        } else if (viewId == getViewId("btn_login_login")) {
            String usernameStr = usernameEt.getText().toString().trim();
            String passwordStr = passwordEt.getText().toString().trim();

            // The request is sent only when CommonUtils.checkFormat accepts both values.
            boolean isCheck = CommonUtils.checkFormat(usernameStr, passwordStr);
            if (isCheck) {
                loginTask(usernameStr, passwordStr);
            }
        } else if (viewId == getViewId("iv_login_more")) {
            // The arrow shows "up" while the popup is open; the dismiss listener below turns it
            // back to "down", however the popup closes.
            moreIv.setImageResource(ResourceUtil.getDrawableId(context, "mg_ic_up"));
            // The popup width matches the username field so the list lines up under it when shown
            // as a drop-down.
            AccountListPopup pop = new AccountListPopup(context, 0, usernameEt.getWidth());
            pop.setOnClickItemListener(new AccountListPopup.OnClickItemListener() {
                @Override
                public void onClickItem(JSONObject jsonObj) {
                    // Choosing an account fills both fields but does not log in; the user still
                    // presses the login button.
                    usernameEt.setText(jsonObj.optString("username"));
                    passwordEt.setText(jsonObj.optString("password"));
                }
            });
            pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    moreIv.setImageResource(ResourceUtil.getDrawableId(context, "mg_ic_down"));
                }
            });
            pop.showAsDropDown(usernameEt);
        } else if (viewId == getViewId("iv_login_show_psw")) {
            if (!isPswVisible) {
                isPswVisible = true;
                passwordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                isPswVisible = false;
                passwordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            showPswIv.setImageResource(isPswVisible ? ResourceUtil.getDrawableId(context, "mg_ic_login_cansee") : ResourceUtil.getDrawableId(context, "mg_ic_login_nosee"));
            passwordEt.setSelection(passwordEt.getText().length());
        } else if (viewId == getViewId("tv_login")) {
            if (MGGameSDK.getInstance().adTest == 1) {
                //广告联调SDK
                System.arraycopy(mHints, 1, mHints, 0, mHints.length - 1);
                mHints[mHints.length - 1] = SystemClock.uptimeMillis();
                // This checks whether the oldest of the last five taps is within 2000 ms. Example:
                // taps at 1000, 1400, 1800, 2200 and 2600 ms leave mHints[0] = 1000, and 2600 -
                // 1000 = 1600 ≤ 2000, so the alert opens. Uptime is counted from boot and is never
                // set back like wall-clock time, and the array starts as zeros, so fewer than five
                // taps cannot pass.
                if (SystemClock.uptimeMillis() - mHints[0] <= 2000) {
                    AlertDialog alertDialog = new AlertDialog.Builder(context)
                            .setMessage("Test")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    TTManager.getInstance().debug();
                                    dialogInterface.dismiss();
                                }
                            }).create();
                    // Touches outside the alert do not close it; it closes through its button.
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                }
            }
        }
    }

    /**
     * Holds the uptime of the last five taps on "tv_login", oldest first; its length sets how many
     * taps are needed.
     */
    private long[] mHints = new long[5];

    /**
     * Sends the credentials together with the package, device, SDK and channel details from
     * gameParams.
     */
    private void loginTask(final String username, final String password) {
        Map<String, String> map = new HashMap<>();
        map.put("username", username);
        map.put("password", password);
        map.put("package_name", gameParams.channelName);
        map.put("package_version", gameParams.packageVersion);
        map.put("device_id", gameParams.deviceImei);
        map.put("uuid", gameParams.uuid);
        map.put("sdk_version", gameParams.sdkVersion);
        map.put("extra", CommonUtils.getExtraData());
        map.put("game_id", gameParams.gameId);
        map.put("time", CommonUtils.getCurrentTime());
        map.put("oaid", gameParams.oaid);
        map.put("device_type", gameParams.deviceType);//设备类型 平板 手机
        map.put("device_name", gameParams.deviceName);//设备名字 型号
        map.put("device_version", gameParams.deviceVersion);//设备版本 安卓 苹果
        map.put("device_brand", DeviceUtils.getManufacturer());//设备品牌 华为 三星
        map.put("channel_id", gameParams.channelId);
        // Computed after every other entry, because the signature covers only the keys present in
        // the map at this point.
        map.put("sign", EncryptUtils.encryptMD5ToString(MGGameSDK.getInstance().gameParams.key + Arrays.sort(map)));

        OkHttpUtils.getInstance().post(Api.LOGIN, map, new ProgressDialog(context), new NetCallback() {
            @Override
            public void onSuccess(ResponseBean bean) {
                // Every success step, including dismiss, runs only when a callback exists. The SDK
                // records the login first, then the account is saved, and the caller is notified
                // last, just before the dialog closes.
                if (callback != null) {
                    MGGameSDK.getInstance().onLoginResult(bean);
                    CommonUtils.saveAccountInfo(username, password);
                    callback.onSuccess(bean.data);
                    dismiss();
                }
            }

            @Override
            public void onFail(int code, String msg) {
                ToastUtils.show(msg);
            }

            @Override
            public void onError(Exception e) {
                // Network errors get a fixed retry message, unlike onFail, which shows the
                // server's message.
                ToastUtils.show("网络异常,请稍后重试");
            }
        });
    }
}
