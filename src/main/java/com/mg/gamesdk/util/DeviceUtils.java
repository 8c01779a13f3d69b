package com.mg.gamesdk.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.mg.gamesdk.MGApplication;
import com.mg.gamesdk.config.Constant;

import java.util.UUID;

public class DeviceUtils {

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getSysVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 首次生成后保存在 SPUtils，之后一直使用同一个
     */
    public static String getUUID() {
        String uuid = SPUtils.getInstance().getString(Constant.SPUUID);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            SPUtils.getInstance().put(Constant.SPUUID, uuid);
        }
        return uuid;
    }

    /**
     * 有 READ_PHONE_STATE 权限时返回设备号，否则返回 ""
     */
    public static String getIMEI() {
        Context context = MGApplication.getContext();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm == null ? null : tm.getDeviceId();
            return id == null ? "" : id;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getAndroidID() {
        String id = Settings.Secure.getString(MGApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
