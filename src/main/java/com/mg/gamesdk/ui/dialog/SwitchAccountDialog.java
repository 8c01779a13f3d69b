/*
 * Confirmation dialog for switching accounts: confirming logs out through MGGameSDK with its
 * stored onLogoutCallback, and cancelling only closes the dialog.
 */
package com.mg.gamesdk.ui.dialog;

import android.content.Context;
import android.view.View;

import com.mg.gamesdk.MGGameSDK;

public class SwitchAccountDialog extends BaseDialog {

    public SwitchAccountDialog(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        setContentView("dialog_mg_switch_account");
    }

    @Override
    protected void initListener() {
        setOnClick(getView("tv_ssa_cancel"));
        setOnClick(getView("tv_ssa_true"));
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void processClick(View v) {
        // Dismisses on every click before branching, which is why the cancel branch needs no body.
        dismiss();
        int viewId = v.getId();
        if (viewId == getViewId("tv_ssa_cancel")) {

        } else if (viewId == getViewId("tv_ssa_true")) {
            MGGameSDK.getInstance().logout(MGGameSDK.getInstance().onLogoutCallback);
        }
    }
}
