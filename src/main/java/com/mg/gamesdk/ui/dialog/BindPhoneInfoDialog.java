/*
 * Shows a phone number supplied by the caller, with a single close action. initData writes the
 * number into the label only when it is non-empty; otherwise the layout's own text stays.
 */
package com.mg.gamesdk.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

public class BindPhoneInfoDialog extends BaseDialog {

    private String phone;
    private TextView phoneTv;

    public BindPhoneInfoDialog(Context context, String phone) {
        super(context);
        this.phone = phone;
    }

    @Override
    protected void initView() {
        setContentView("dialog_mg_bind_phone_info");

        phoneTv = getView("tv_sbpi_phone");

    }

    @Override
    protected void initListener() {
        setOnClick(getView("tv_sbpi_close"));
    }

    @Override
    protected void initData() {
        if (!TextUtils.isEmpty(phone)) {
            phoneTv.setText(phone);
        }
    }

    @Override
    protected void processClick(View v) {
        int viewId = v.getId();
        if (viewId == getViewId("tv_sbpi_close")) {
            dismiss();

        }
    }
}
