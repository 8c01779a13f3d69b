/*
 * Displays an already bound name and identity number supplied by the caller, with a close text
 * that dismisses the dialog.
 */
package com.mg.gamesdk.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

public class BindIdInfoDialog extends BaseDialog {
    private String name;
    private String id;
    private TextView nameTv;
    private TextView idTv;

    /**
     * The values are stored before onCreate runs, so initData can show them.
     */
    public BindIdInfoDialog(Context context, String name, String id) {
        super(context);
        this.name = name;
        this.id = id;
    }

    @Override
    protected void initView() {
        setContentView("dialog_mg_bind_id_info");
        nameTv = getView("tv_sbii_name");
        idTv = getView("tv_sbii_id");
    }

    @Override
    protected void initListener() {
        setOnClick(getView("tv_sbii_close"));
    }

    @Override
    protected void initData() {
        // The values are shown only when both are non-empty; otherwise the layout's own texts
        // remain.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(id)) {
            nameTv.setText(name);
            idTv.setText(id);
        }
    }

    @Override
    protected void processClick(View v) {
        int viewId = v.getId();
        if (viewId == getViewId("tv_sbii_close")) {
            dismiss();
        }
    }
}
