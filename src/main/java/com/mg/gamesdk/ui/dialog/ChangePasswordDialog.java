/*
 * Lets the user change the account password. The old password, the new password and its
 * confirmation are checked locally, then posted to the change-password endpoint with the SDK
 * user's uid and token. initData reads the username of the last saved account, so that on success
 * the saved credentials can be rewritten with the new password. Two eye icons switch the two
 * new-password fields between masked and plain text, each tracked by its own boolean. initView
 * must run first, because the other steps use the views it looks up.
 */
package com.mg.gamesdk.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.mg.gamesdk.MGGameSDK;
import com.mg.gamesdk.NetCallback;
import com.mg.gamesdk.bean.ResponseBean;
import com.mg.gamesdk.config.Api;
import com.mg.gamesdk.util.CommonUtils;
import com.mg.gamesdk.util.EncodeUtils;
import com.mg.gamesdk.util.OkHttpUtils;
import com.mg.gamesdk.util.ResourceUtil;
import com.mg.gamesdk.util.SPUtils;
import com.mg.gamesdk.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChangePasswordDialog extends BaseDialog {

    /**
     * Stays null if accountInfo is missing or cannot be parsed. It is passed to saveAccountInfo on
     * success either way.
     */
    private String username;
    private EditText oldPswEt, pswEt, pswAgainEt;
    private ImageView showPswIv, showPswAgainIv;
    /**
     * Both flags start false, matching masked fields. Each click flips the flag and the field's
     * transformation together.
     */
    private boolean isPswVisible, isPswAgainVisible;

    public ChangePasswordDialog(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        setContentView("dialog_mg_change_password");

        oldPswEt = getView("et_scp_old_psw");
        pswEt = getView("et_scp_psw");
        pswAgainEt = getView("et_scp_psw_again");
        showPswIv = getView("iv_scp_show_psw");
        showPswAgainIv = getView("iv_scp_show_psw_again");

    }

    @Override
    protected void initListener() {
        setOnClick(showPswIv);
        setOnClick(showPswAgainIv);
        setOnClick(getView("tv_change_password"));
        setOnClick(getView("btn_scp_commit"));
    }

    @Override
    protected void initData() {
        String info = SPUtils.getInstance().getString("accountInfo");
        if (!TextUtils.isEmpty(info)) {
            try {
                JSONArray array = new JSONArray(new String(EncodeUtils.base64Decode(info)));
                JSONObject obj = (JSONObject) array.get(array.length() - 1);
                username = obj.optString("username");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void processClick(View v) {
        int viewId = v.getId();
        if (viewId == getViewId("tv_change_password")) {
            dismiss();

        } else if (viewId == getViewId("iv_scp_show_psw")) {
            if (!isPswVisible) {//显示
                // HideReturnsTransformationMethod shows the typed characters as they are.
                pswEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                isPswVisible = true;
            } else {//隐藏
                pswEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                isPswVisible = false;
            }
            // The icon follows the new state: the "cansee" image when the text is plain, the
            // "nosee" image when it is masked.
            showPswIv.setImageResource(isPswVisible ? ResourceUtil.getDrawableId(context, "mg_ic_login_cansee") : ResourceUtil.getDrawableId(context, "mg_ic_login_nosee"));
            // Replacing the transformation can move the cursor, so it is put back at the end of
            // the text.
            pswEt.setSelection(pswEt.getText().length());

        } else if (viewId == getViewId("iv_scp_show_psw_again")) {
            if (!isPswAgainVisible) {//显示
                pswAgainEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                isPswAgainVisible = true;
            } else {//隐藏
                pswAgainEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                isPswAgainVisible = false;
            }
            showPswAgainIv.setImageResource(isPswAgainVisible ? ResourceUtil.getDrawableId(context, "mg_ic_login_cansee") : ResourceUtil.getDrawableId(context, "mg_ic_login_nosee"));
            pswAgainEt.setSelection(pswAgainEt.getText().length());

        } else if (viewId == getViewId("btn_scp_commit")) {
            // Values are trimmed, so leading and trailing spaces are dropped both before the
            // checks and in what is sent.
            String oldPswStr = oldPswEt.getText().toString().trim();
            String newPswStr = pswEt.getText().toString().trim();
            String pswAgainStr = pswAgainEt.getText().toString().trim();

            // Checks run in order and only the first failure is shown. A mismatched confirmation
            // is reported before the format rule, which runs last and only on the new password.
            if (TextUtils.isEmpty(oldPswStr)) {
                ToastUtils.show("旧密码不能为空");
            } else if (TextUtils.isEmpty(newPswStr)) {
                ToastUtils.show("请输入新密码");
            } else if (TextUtils.isEmpty(pswAgainStr)) {
                ToastUtils.show("请再次输入新密码");
            } else if (!TextUtils.equals(newPswStr, pswAgainStr)) {
                ToastUtils.show("两次密码不一致，请重新输入");
            } else if (!CommonUtils.isPasswordCorrect(newPswStr)) {
                ToastUtils.show("密码6-20位字母、数字、下划线");
            } else {
                changePasswordTask(oldPswStr, newPswStr);
            }

        }
    }

    /**
     * 请求更改密码
     */
    private void changePasswordTask(String oldPsw, String newPsw) {
        Map<String, String> map = new HashMap<>();
        map.put("uid", MGGameSDK.getInstance().userBean.uid);//UID
        map.put("token", MGGameSDK.getInstance().userBean.sdkToken);//用户token
        map.put("old_pwd", oldPsw);//旧密码
        // The new password is sent only after it has passed CommonUtils.isPasswordCorrect.
        map.put("new_pwd", newPsw);//新密码

        OkHttpUtils.getInstance().post(Api.CHANGE_PASSWORD, map, new ProgressDialog(context), new NetCallback() {
            @Override
            public void onSuccess(ResponseBean response) {
                ToastUtils.show("恭喜修改成功");
                // Saves the new password under the username read in initData, then closes the
                // dialog.
                CommonUtils.saveAccountInfo(username, newPsw);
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
