/*
 * Confirms leaving the game. Cancel only closes the dialog. Confirm hides the floating menu, stops
 * the shared timer, finishes the host activity and ends the process.
 */
package com.mg.gamesdk.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.mg.gamesdk.ui.view.FloatMenuManager;
import com.mg.gamesdk.util.TimerUtils;

/**
 * 退出游戏
 */
public class ExitDialog extends BaseDialog {
    public ExitDialog(Context context) {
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

    @Override
    protected void processClick(View v) {
        int viewId = v.getId();
        if (viewId == getViewId("tv_se_cancel")) {
            dismiss();

        } else if (viewId == getViewId("tv_se_true")) {
            dismiss();

            FloatMenuManager.getInstance().hideFloatMenu();
            TimerUtils.getInstance().stop();
            ((Activity) context).finish();
            // The teardown calls run before System.exit because nothing runs after the process
            // ends. The cast requires the context to be an Activity.
            System.exit(0);
        }
    }
}
