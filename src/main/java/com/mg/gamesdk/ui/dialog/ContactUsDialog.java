/*
 * Shows the customer-service QQ number held on the SDK singleton. The contact button opens a QQ
 * chat with that number through a VIEW intent. initData reads the number once into kfQq, and the
 * click handler uses that copy.
 */
package com.mg.gamesdk.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mg.gamesdk.MGGameSDK;
import com.mg.gamesdk.util.ToastUtils;

public class ContactUsDialog extends BaseDialog {

    private String kfQq;
    private TextView qqTv;

    public ContactUsDialog(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        setContentView("dialog_mg_contact_us");
        qqTv = getView("tv_scu_qq");
    }

    @Override
    protected void initListener() {
        setOnClick(getView("tv_scu_close"));
        setOnClick(getView("btn_scu_contact"));
    }

    @Override
    protected void initData() {
        try {
            kfQq = MGGameSDK.getInstance().kfQq;
            // If kfQq is null, concat throws NullPointerException and the catch absorbs it. kfQq
            // then stays null, so the contact button shows the failure toast.
            qqTv.setText("客服QQ\t\t".concat(kfQq));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void processClick(View v) {
        int viewId = v.getId();
        if (viewId == getViewId("tv_scu_close")) {
            dismiss();

        } else if (viewId == getViewId("btn_scu_contact")) {
            if (TextUtils.isEmpty(kfQq)) {
                ToastUtils.show("获取QQ号失败");
            } else {
                try {
                    // The number goes into the uin parameter of the chat URI. If no app handles
                    // the scheme, startActivity throws ActivityNotFoundException, which lands in
                    // the catch.
                    Uri uri = Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + kfQq + "&version=1&src_type=web&web_src=oicqzone.com");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show("该设备不支持跳转到QQ，请手动打开");
                }
            }
        }
    }
}
