/*
 * Reports install, registration and purchase events to AppLog and sends a copy of each to the
 * SDK's own upload endpoint, for the channel whose id equals Constant.TTCHENNELID. init must run
 * first. It sets isOpenTTSDK, which gates AppLog setup and the onResume/onPause forwarding.
 * Register and pay reports are gated separately by isCallBack, which checks the server-supplied
 * adCallback list. Every report ends in upload, which builds a JSON record of device, package and
 * user fields keyed by an event_type code (0 init, 1 register, 2 pay) and posts it without waiting
 * on the result.
 */
package com.mg.gamesdk;

import android.content.Context;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.mg.gamesdk.bean.ResponseBean;
import com.mg.gamesdk.config.Api;
import com.mg.gamesdk.config.Constant;
import com.mg.gamesdk.util.CommonUtils;
import com.mg.gamesdk.util.DeviceUtils;
import com.mg.gamesdk.util.LogUtils;
import com.mg.gamesdk.util.NetworkUtils;
import com.mg.gamesdk.util.OkHttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明：头条 AppLog 事件上报
 */
public class TTManager {
    /**
     * Lazily created by getInstance; the second null check inside the lock stops two threads that
     * both saw null from each constructing one.
     */
    private static TTManager instance = null;
    /**
     * Only init assigns this, and only to true; nothing here sets it back to false.
     */
    public boolean isOpenTTSDK = false;

    public static TTManager getInstance() {
        if (instance == null) {
            synchronized (TTManager.class) {
                if (instance == null) {
                    instance = new TTManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化SDK配置
     */
    public void init(Context context) {
        try {
            // If gameParams is null this throws NullPointerException, which is caught and leaves
            // isOpenTTSDK false, so AppLog is not set up.
            if (Constant.TTCHENNELID.equals(MGGameSDK.getInstance().gameParams.channelId)) {
                isOpenTTSDK = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.e("isOpenTTSDK======" + isOpenTTSDK);
        if (isOpenTTSDK) {
            // The AppLog app id and channel are read through CommonUtils.getMetaData under the
            // keys MG_TT_APP_ID and MG_TT_APP_CHANNEL.
            final InitConfig config = new InitConfig(
                    CommonUtils.getMetaData(Constant.MG_TT_APP_ID),
                    CommonUtils.getMetaData(Constant.MG_TT_APP_CHANNEL));
            config.setUriConfig(0);
            // Every AppLog log message and throwable passed here is dropped.
            config.setLogger(new ILogger() {
                @Override
                public void log(String msg, Throwable e) {
                }
            });
            config.setEnablePlay(true);
            config.setAbEnable(true);
            config.setAutoStart(true);
            // The type 0 upload follows AppLog.init, so it is sent only when isOpenTTSDK is true.
            AppLog.init(context, config);
            //上传初始化
            upload(0, 0);
        }
    }

    /**
     * 上报注册相关
     */
    public void reportAppRegister() {
        try {
            // Gated by isCallBack rather than isOpenTTSDK, so the server's adCallback list decides
            // whether registration is reported and uploaded as type 1.
            if (isCallBack()) {
                GameReportHelper.onEventRegister(Constant.REGISTER_METHOD, true);
                //上传注册
                upload(1, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报订单支付成功的相关
     */
    public void reportAppPay(int money) {
        try {
            if (isCallBack()) {
                // Only the amount varies; the item fields are fixed "default" strings, quantity 1,
                // currency ¥ and success true. The same money value is then uploaded as type 2.
                GameReportHelper.onEventPurchase(
                        "default",
                        "default",
                        "default",
                        1,
                        "default",
                        "¥",
                        true,
                        money);
                //上传支付
                upload(2, money);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Test path, active when adTest is 1: sends a register, sleeps one second on the calling
     * thread, then sends a pay of 6.
     */
    public void debug() {
        if (MGGameSDK.getInstance().adTest == 1) {
            reportAppRegister();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            reportAppPay(6);
        }
    }

    /**
     * money is filled only for type 2; for example, upload(2, 6) sends "6" and every other type
     * sends "". uid is "" when userBean is null.
     */
    public void upload(final int type, final int money) {
        JSONObject json = new JSONObject();
        try {
            json.put("event_type", String.valueOf(type));
            json.put("device_id", MGGameSDK.getInstance().gameParams.deviceImei);
            json.put("oaid", MGGameSDK.getInstance().gameParams.oaid);
            json.put("mac", NetworkUtils.getWifiMac());
            json.put("android_id", DeviceUtils.getAndroidID());
            json.put("device_name", MGGameSDK.getInstance().gameParams.deviceName);
            json.put("device_version", MGGameSDK.getInstance().gameParams.deviceVersion);
            json.put("package_name", MGGameSDK.getInstance().gameParams.channelName);
            json.put("package_version", MGGameSDK.getInstance().gameParams.packageVersion);
            json.put("sdk_version", MGGameSDK.getInstance().gameParams.sdkVersion);
            json.put("game_id", MGGameSDK.getInstance().gameParams.gameId);
            json.put("uid", MGGameSDK.getInstance().userBean == null ? "" : MGGameSDK.getInstance().userBean.uid);
            json.put("money", 2 == type ? String.valueOf(money) : "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The response is not acted on: onFail and onError do nothing, and onSuccess only logs the
        // type, so a failed upload is not retried.
        OkHttpUtils.getInstance().postJson(Api.UPLOAD, json.toString(), new NetCallback<ResponseBean>() {
            @Override
            public void onSuccess(ResponseBean response) {
                LogUtils.e("upload: " + type);
            }

            @Override
            public void onFail(int code, String msg) {

            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    public void onResume() {
        try {
            if (isOpenTTSDK) {
                // A null reference throws here and the catch absorbs it.
                AppLog.onResume(MGGameSDK.getInstance().reference.get());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onPause() {
        try {
            if (isOpenTTSDK) {
                AppLog.onPause(MGGameSDK.getInstance().reference.get());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true as soon as any adCallback entry, read with getInt and turned into a string,
     * equals "4". For example, [2,4] gives true, while [2,3] or a null array gives false. An entry
     * getInt cannot read throws, and the method returns false even if a later entry would match.
     */
    public boolean isCallBack() {
        try {
            if (MGGameSDK.getInstance().adCallback != null) {
                for (int i = 0; i < MGGameSDK.getInstance().adCallback.length(); i++) {
                    if (Constant.TTCHENNELID.equals(String.valueOf(MGGameSDK.getInstance().adCallback.getInt(i)))) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
