/*
 * First, non-cancelable privacy prompt. It shows fixed text in which "《用户协议》" and "《隐私政策》" are
 * colored and clickable, each opening WebViewActivity. Confirm closes the dialog and notifies the
 * listener. Cancel closes it and opens PrivacyAgainDialog with the same listener, so confirming
 * there reaches the same callback. The listener is set through setOnClickConfirmListener rather
 * than the constructor.
 */
package com.mg.gamesdk.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.mg.gamesdk.ui.activity.WebViewActivity;
import com.mg.gamesdk.ui.view.csstextview.CSSTextView;

/**
 * @Description   游戏启动隐私协议
 */
public class PrivacyDialog extends BaseDialog {

    private CSSTextView contentTv;
    private String content = "亲爱的用户，感谢您体验本游戏！\n" +
            "我们将通过《用户协议》和《隐私政策》帮助您了解我们收集、使用、存储和共享个人信息的情况，特别是我们所收集的个人信息类型与用途的对应关系。此外，您还能了解您所享有的相关权利及实现途径，以及我们为了保护好您的个人信息所采用业界领先的安全技术。如您同意，请点击下方按钮开始接受我们的服务。";
    private OnClickConfirmListener onClickConfirmListener;

    public PrivacyDialog(Context context) {
        super(context);
        // The prompt cannot be dismissed by back press or outside touch, so the user must choose a
        // button.
        setCancelable(false);
    }

    @Override
    protected void initView() {
        setContentView("dialog_mg_privacy");
        contentTv = getView("tv_sp_content");
    }

    @Override
    protected void initListener() {
        setOnClick(getView("tv_sp_cancel"));
        setOnClick(getView("tv_sp_confirm"));
    }

    @Override
    protected void initData() {
        contentTv.setText(content);
        // Transparent highlight color so tapping a link shows no background.
        contentTv.setHighlightColor(Color.parseColor("#00000000"));
        contentTv.setTextArrColor("《用户协议》", Color.parseColor("#FFFF8800"), new CSSTextView.OnClickSpan() {
            public void onClick(String str) {
                context.startActivity(new Intent(context, WebViewActivity.class));
            }
        });
        contentTv.setTextArrColor("《隐私政策》", Color.parseColor("#FFFF8800"), new CSSTextView.OnClickSpan() {
            public void onClick(String str) {
                context.startActivity(new Intent(context, WebViewActivity.class));
            }
        });
    }

    @Override
    protected void processClick(View v) {
        int id = v.getId();
        //取消
        if (id == getViewId("tv_sp_cancel")) {
            dismiss();
            // The listener is read when cancel is clicked, so setOnClickConfirmListener must be
            // called before then for the second prompt to receive it.
            PrivacyAgainDialog againDialog = new PrivacyAgainDialog(context, onClickConfirmListener);
            againDialog.show();
        }
        //确定
        else if (id == getViewId("tv_sp_confirm")) {
            dismiss();
            // Null-checked because the listener is optional when the setter is never called.
            if (onClickConfirmListener != null) onClickConfirmListener.onConfirm();
        }
    }

    public void setOnClickConfirmListener(OnClickConfirmListener onClickConfirmListener) {
        this.onClickConfirmListener = onClickConfirmListener;
    }

    /**
     * Callback for agreeing to the terms, fired from either this dialog or PrivacyAgainDialog.
     */
    public interface OnClickConfirmListener {
        void onConfirm();
    }

}
