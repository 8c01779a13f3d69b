/*
 * Float-menu popup that uses a left or right layout by direction and offers password change, phone
 * binding, real-name, account switch and customer service. Each click dismisses the popup and then
 * opens the matching dialog. The phone and real-name entries first query the server with the
 * current user's uid and sdkToken. The reply decides whether the info dialog or the binding dialog
 * opens.
 */
package com.mg.gamesdk.ui.popup;

import android.content.Context;
import android.view.View;

import com.mg.gamesdk.MGGameSDK;
import com.mg.gamesdk.NetCallback;
import com.mg.gamesdk.bean.ResponseBean;
import com.mg.gamesdk.config.Api;
import com.mg.gamesdk.ui.dialog.BindIdDialog;
import com.mg.gamesdk.ui.dialog.BindIdInfoDialog;
import com.mg.gamesdk.ui.dialog.BindPhoneDialog;
import com.mg.gamesdk.ui.dialog.BindPhoneInfoDialog;
import com.mg.gamesdk.ui.dialog.ChangePasswordDialog;
import com.mg.gamesdk.ui.dialog.ContactUsDialog;
import com.mg.gamesdk.ui.dialog.SwitchAccountDialog;
import com.mg.gamesdk.util.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

public class NewFloatMenuItemPop extends BasePopupWindow {

    /**
     * Only these two direction values load a layout, and the getView calls in initListener depend
     * on one being loaded.
     */
    public static final int RIGHT = 101;
    public static final int LEFT  = 102;

    public NewFloatMenuItemPop(Context context, int direction) {
        super(context, direction);
    }

    @Override
    protected void initView() {
        if (mDirection == RIGHT) {
            setContentView("popup_mg_float_right");
        } else if (mDirection == LEFT) {
            setContentView("popup_mg_float_left");
        }
    }

    @Override
    protected void initListener() {
        setOnClick(getView("iv_sf_close"));
        setOnClick(getView("tv_sf_edit_psw"));
        setOnClick(getView("tv_sf_bind_phone"));
        setOnClick(getView("tv_sf_real_name"));
        setOnClick(getView("tv_sf_change"));
        setOnClick(getView("tv_sf_service"));
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void processClick(View v) {
        // Dismissed before branching, so the close icon's branch needs no body of its own.
        dismiss();
        int viewId = v.getId();
        if (viewId == getViewId("iv_sf_close")) {

        } else if (viewId == getViewId("tv_sf_edit_psw")) {
            ChangePasswordDialog dialog = new ChangePasswordDialog(mContext);
            dialog.show();
        } else if (viewId == getViewId("tv_sf_bind_phone")) {
            verifyBindPhone();
        } else if (viewId == getViewId("tv_sf_real_name")) {
            verifyBindId();
        } else if (viewId == getViewId("tv_sf_change")) {
            SwitchAccountDialog dialog = new SwitchAccountDialog(mContext);
            dialog.show();
        } else if (viewId == getViewId("tv_sf_service")) {
            ContactUsDialog dialog = new ContactUsDialog(mContext);
            dialog.show();
        }
    }

    /**
     * Posts only uid and token, with no sign, and needs MGGameSDK's userBean to be set. A
     * real_auth of 1 marks userBean as authenticated and shows BindIdInfoDialog with the returned
     * name and id. Any other value, including a missing field that optInt reads as 0, opens
     * BindIdDialog. Fail and error responses show nothing.
     */
    private void verifyBindId() {
        Map<String, String> map = new HashMap<>();
        map.put("uid", MGGameSDK.getInstance().userBean.uid);
        map.put("token", MGGameSDK.getInstance().userBean.sdkToken);

        OkHttpUtils.getInstance().post(Api.VERIFY_BIND_ID, map, new NetCallback() {
            @Override
            public void onSuccess(ResponseBean bean) {
                if (bean.jsonObj.optInt("real_auth") == 1) {
                    MGGameSDK.getInstance().userBean.auth = true;
                    BindIdInfoDialog dialog = new BindIdInfoDialog(mContext,
                            bean.jsonObj.optString("name"), bean.jsonObj.optString("id"));
                    dialog.show();
                } else {
                    BindIdDialog dialog = new BindIdDialog(mContext);
                    dialog.show();
                }
            }

            @Override
            public void onFail(int code, String msg) {

            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    /**
     * Same request shape as verifyBindId. An is_bind of 1 shows BindPhoneInfoDialog with the
     * returned phone; any other value opens BindPhoneDialog. Fail and error responses show
     * nothing.
     */
    private void verifyBindPhone() {

        Map<String, String> map = new HashMap<>();
        map.put("uid", MGGameSDK.getInstance().userBean.uid);
        map.put("token", MGGameSDK.getInstance().userBean.sdkToken);

        OkHttpUtils.getInstance().post(Api.IS_BIND_PHONE, map, new NetCallback() {
            @Override
            public void onSuccess(ResponseBean bean) {
                if (bean.jsonObj.optInt("is_bind") == 1) {
                    BindPhoneInfoDialog dialog = new BindPhoneInfoDialog(mContext,
                            bean.jsonObj.optString("phone"));
                    dialog.show();
                } else {
                    BindPhoneDialog dialog = new BindPhoneDialog(mContext);
                    dialog.show();
                }
            }

            @Override
            public void onFail(int code, String msg) {

            }

            @Override
            public void onError(Exception e) {

            }
        });
    }
}
