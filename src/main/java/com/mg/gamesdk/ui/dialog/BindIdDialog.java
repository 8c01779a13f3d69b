/*
 * Collects a real name and an identity number and binds them to the logged-in user. initView and
 * initListener wire up the fields and buttons. initData shows a sample number from MGGameSDK that
 * can be copied by long press, and attaches watchers that restyle the commit button. processClick
 * validates the input and calls bindIdTask. A successful bind marks the SDK's user as
 * authenticated and passes the server's opt value to CommonUtils.disposeOpt before the dialog
 * closes.
 */
package com.mg.gamesdk.ui.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mg.gamesdk.MGGameSDK;
import com.mg.gamesdk.NetCallback;
import com.mg.gamesdk.bean.ResponseBean;
import com.mg.gamesdk.config.Api;
import com.mg.gamesdk.ui.activity.WebViewActivity;
import com.mg.gamesdk.util.CommonUtils;
import com.mg.gamesdk.util.OkHttpUtils;
import com.mg.gamesdk.util.ResourceUtil;
import com.mg.gamesdk.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class BindIdDialog extends BaseDialog {
    private EditText nameEt;
    private EditText idEt;
    private TextView idTestTv;
    private Button commitBtn;
    private TextView fcmTv;
    private ImageView showPswIv;
    /**
     * Starts false, matching a masked identity field; flipped on each eye-icon tap.
     */
    private boolean isIdVisible;//是否点击显示身份证号

    public BindIdDialog(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        setContentView("dialog_mg_bind_id");
        nameEt = getView("et_sbi_name");
        idEt = getView("et_sbi_id");
        idTestTv = getView("tv_sbi_idtest");
        commitBtn = getView("btn_sbi_commit");
        fcmTv = getView("tv_sbi_fcm");
        showPswIv = getView("iv_sbi_show_psw");
    }

    @Override
    protected void initListener() {
        setOnClick(getView("iv_sbi_close"));
        setOnClick(commitBtn);
        setOnClick(getView("btn_sbi_play"));
        setOnClick(fcmTv);
        setOnClick(showPswIv);
    }

    @Override
    protected void initData() {
        // setFlags replaces the paint's flags with exactly underline plus anti-alias.
        fcmTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);//添加下划线

        idTestTv.setText("身份证号，如：" + MGGameSDK.getInstance().idNo);
        idTestTv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the SDK's sample number as plain text with no label.
                ClipData mClipData = ClipData.newPlainText(null, MGGameSDK.getInstance().idNo);
                cm.setPrimaryClip(mClipData);
                ToastUtils.show("复制成功");
                return false;
            }
        });

        nameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each watcher tests its own new text and the other field, so the button shows its
                // active style only while both are non-empty, whichever field is typed last.
                if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(idEt.getText().toString())) {
                    commitBtn.setTextColor(Color.parseColor("#1F1E1E"));
                    commitBtn.setBackgroundResource(ResourceUtil.getDrawableId(context, "shape_solid_4_white"));
                } else {
                    commitBtn.setTextColor(Color.parseColor("#FFFFFF"));
                    commitBtn.setBackgroundResource(ResourceUtil.getColorId(context, "FF8E8E93"));
                }
            }
        });

        idEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the name watcher, so clearing either field returns the button to its
                // grey style.
                if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(nameEt.getText().toString())) {
                    commitBtn.setTextColor(Color.parseColor("#1F1E1E"));
                    commitBtn.setBackgroundResource(ResourceUtil.getDrawableId(context, "shape_solid_4_white"));
                } else {
                    commitBtn.setTextColor(Color.parseColor("#FFFFFF"));
                    commitBtn.setBackgroundResource(ResourceUtil.getColorId(context, "FF8E8E93"));
                }
            }
        });
    }

    @Override
    protected void processClick(View v) {
        int viewId = v.getId();
        if (viewId == getViewId("iv_sbi_close")) {
            dismiss();
        } else if (viewId == getViewId("btn_sbi_commit")) {
            // The watchers only restyle the button and never disable it, so validation happens
            // here after trimming; a name of only spaces looks active but is refused as empty.
            String nameStr = nameEt.getText().toString().trim();
            String idStr = idEt.getText().toString().trim();
            if (TextUtils.isEmpty(nameStr)) {
                ToastUtils.show("真实姓名不能为空");
            } else if (TextUtils.isEmpty(idStr)) {
                ToastUtils.show("身份证号码不能为空");
            } else {
                bindIdTask(nameStr, idStr);
            }
        } else if (viewId == getViewId("btn_sbi_play")) {
            // The play button also just closes the dialog, without binding.
            dismiss();
        } else if (viewId == getViewId("tv_sbi_fcm")) {
            // The web page opens only when the SDK has a non-empty URL; otherwise the tap does
            // nothing.
            if (!TextUtils.isEmpty(MGGameSDK.getInstance().fcmNewsUrl)) {
                context.startActivity(new Intent(context, WebViewActivity.class).putExtra("web_url", MGGameSDK.getInstance().fcmNewsUrl));
            }
        } else if (viewId == getViewId("iv_sbi_show_psw")) {
            if (!isIdVisible) {//显示身份证号
                isIdVisible = true;
                idEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {//隐藏身份证号
                isIdVisible = false;
                idEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            showPswIv.setImageResource(isIdVisible ? ResourceUtil.getDrawableId(context, "mg_ic_login_cansee") : ResourceUtil.getDrawableId(context, "mg_ic_login_nosee"));
            idEt.setSelection(idEt.getText().length());//将光标至于最后
        }
    }

    /**
     * 绑定身份证
     */
    private void bindIdTask(final String name, final String id) {
        Map<String, String> map = new HashMap<>();
        // Reads uid and token from the SDK's current userBean, so a user must already be logged in
        // when this runs.
        map.put("uid", MGGameSDK.getInstance().userBean.uid);
        map.put("token", MGGameSDK.getInstance().userBean.sdkToken);
        map.put("name", name);
        map.put("id_no", id);

        OkHttpUtils.getInstance().post(Api.BIND_ID, map, new ProgressDialog(context), new NetCallback() {
            @Override
            public void onSuccess(ResponseBean response) {
                ToastUtils.show("恭喜身份认证成功");
                MGGameSDK.getInstance().userBean.auth = true;
                // optInt yields 0 when the response has no opt field, and that 0 is still passed
                // to disposeOpt.
                int opt = response.jsonObj.optInt("opt");
                CommonUtils.disposeOpt(opt, response.msg);
                BindIdDialog.this.dismiss();
            }

            @Override
            public void onFail(int code, String msg) {
                ToastUtils.show(msg);
            }

            // Network errors show nothing and leave the dialog open.
            @Override
            public void onError(Exception e) {

            }
        });
    }
}
