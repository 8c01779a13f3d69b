/*
 * Second, non-cancelable privacy prompt shown after the first one is declined. It shows fixed text
 * in which "《用户协议》" and "《隐私政策》" are colored and clickable, each opening WebViewActivity. Cancel
 * closes the dialog and finishes the host Activity. Confirm closes it and calls the
 * OnClickConfirmListener that PrivacyDialog passes in.
 */
package com.mg.gamesdk.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.mg.gamesdk.ui.activity.WebViewActivity;
import com.mg.gamesdk.ui.view.csstextview.CSSTextView;

/**
 * @Description   第二次提示隐私协议
 */
public class PrivacyAgainDialog extends BaseDialog {

    private CSSTextView contentTv;
    /**
     * Both bracketed titles must appear in this text exactly as passed to setTextArrColor for them
     * to be colored.
     */
    private String content = "亲爱的用户，您的信任对我们非常重要！\n" +
            "我们深知个人信息对您的重要性，我们将按法律法规要求，采取相应安全保护措施，尽力保护您的个人信息安全可控。在使用我们服务前，请您务必同意《用户协议》和《隐私政策》若您仍不同意本隐私政策和用户协议，很遗憾我们将无法为您提供服务。";

    private PrivacyDialog.OnClickConfirmListener onClickConfirmListener;

    public PrivacyAgainDialog(Context context, PrivacyDialog.OnClickConfirmListener onClickConfirmListener) {
        super(context);
        // The dialog cannot be dismissed by back press or outside touch, so the user must pick one
        // of the two buttons.
        setCancelable(false);
        this.onClickConfirmListener = onClickConfirmListener;
    }

    @Override
    protected void initView() {
        setContentView("dialog_mg_privacy_again");
        contentTv = getView("tv_spa_content");
    }

    @Override
    protected void initListener() {
        setOnClick(getView("tv_spa_cancel"));
        setOnClick(getView("tv_spa_confirm"));
    }

    @Override
    protected void initData() {
        contentTv.setText(content);
        // A fully transparent highlight, so tapping a link shows no colored background.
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
        if (id == getViewId("tv_spa_cancel")) {
            try {
                // Dismisses first, then finishes the host; if context is not an Activity the cast
                // throws and is caught, leaving only the dismiss done.
                dismiss();
                ((Activity) context).finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //确定
        else if (id == getViewId("tv_spa_confirm")) {
            dismiss();
            // The listener may be null when PrivacyDialog's setter was never called; confirm then
            // only closes.
            if (onClickConfirmListener != null) onClickConfirmListener.onConfirm();
        }
    }
}
