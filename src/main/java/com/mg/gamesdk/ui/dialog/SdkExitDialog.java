/*
 * Asks the player to confirm leaving the game and reports the choice through an SdkExitCallBack,
 * which is optional and set by setSDKExitCallBack.
 */
package com.mg.gamesdk.ui.dialog;

import android.content.Context;
import android.view.View;

import com.mg.gamesdk.SdkExitCallBack;
import com.mg.gamesdk.ui.view.FloatMenuManager;
import com.mg.gamesdk.util.TimerUtils;

public class SdkExitDialog extends BaseDialog {

    private SdkExitCallBack sdkExitCallBack;

    public SdkExitDialog(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        setContentView("dialog_mg_exit");
    }

    @Override
    protected void initListener() {
        setOnClick(getView("tv_se_cancel"));
        setOnClick(getView("tv_se_true"));
    }

    @Override
    protected void initData() {

    }

    /**
     * Both buttons dismiss first. Cancel reports code 0. Confirm also hides the float menu and
     * stops TimerUtils, then reports code 1. When no callback is set, only the dismissal and the
     * confirm cleanup happen.
     */
    @Override
    protected void processClick(View v) {
        int viewId = v.getId();
        if (viewId == getViewId("tv_se_cancel")) {
            dismiss();
            if (sdkExitCallBack != null) {
                sdkExitCallBack.onSdkExit(0, "继续游戏");
            }
        } else if (viewId == getViewId("tv_se_true")) {
            dismiss();
            FloatMenuManager.getInstance().hideFloatMenu();
            TimerUtils.getInstance().stop();
            if (sdkExitCallBack != null) {
                sdkExitCallBack.onSdkExit(1, "退出游戏");
            }
        }
    }

    public void setSDKExitCallBack(SdkExitCallBack sdkExitCallBack) {
        this.sdkExitCallBack = sdkExitCallBack;
    }
}
