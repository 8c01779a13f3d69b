/*
 * A notice dialog that shows a message and logs the user out whenever it closes. Pressing the
 * confirm button and every other way of dismissing it reach onDismiss, which calls the SDK's
 * logout with its stored logout callback.
 */
package com.mg.gamesdk.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mg.gamesdk.MGGameSDK;
import com.mg.gamesdk.util.LogUtils;

public class NotifyDialog extends BaseDialog implements DialogInterface.OnDismissListener {

    private TextView msgTv;

    public NotifyDialog(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        setContentView("dialog_mg_notify");
        msgTv=getView("tv_sn_msg");
    }

    @Override
    protected void initListener() {
        // The dialog registers itself as its own dismiss listener, so logout runs on every
        // dismissal, not only on a button press.
        setOnDismissListener(this);
        setOnClick(getView("btn_sn_sure"));
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void processClick(View v) {
        int viewId = v.getId();
        if (viewId == getViewId("btn_sn_sure")) {
            dismiss();
        }
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        LogUtils.e("onDismiss===================");
        MGGameSDK.getInstance().logout(MGGameSDK.getInstance().onLogoutCallback);
    }

    /**
     * 设置提示文字
     * @param msg
     */
    public void setMsg(String msg){
        // Null or empty messages are ignored, so the text already in the layout stays.
        if (!TextUtils.isEmpty(msg)) {
            msgTv.setText(msg);
        }
    }
}
