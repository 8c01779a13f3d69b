package com.mg.gamesdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.mg.gamesdk.MGApplication;
import com.mg.gamesdk.MGGameSDK;
import com.mg.gamesdk.config.Constant;
import com.mg.gamesdk.ui.dialog.BindIdDialog;
import com.mg.gamesdk.ui.dialog.NotifyDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {

    /**
     * 读取 application 的 meta-data，没有时返回 ""
     */
    public static String getMetaData(String key) {
        Context context = MGApplication.getContext();
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null || info.metaData.get(key) == null) {
                return "";
            }
            return String.valueOf(info.metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 当前时间（秒）
     */
    public static String getCurrentTime() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * 设备附加信息（JSON）
     */
    public static String getExtraData() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("android_id", DeviceUtils.getAndroidID());
            obj.put("mac", NetworkUtils.getWifiMac());
            obj.put("brand", Build.BRAND);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * 检查账号密码格式，不合格时提示并返回 false
     */
    public static boolean checkFormat(String user, String password) {
        if (TextUtils.isEmpty(user)) {
            ToastUtils.show("账号不能为空");
            return false;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show("密码不能为空");
            return false;
        }
        if (!isPasswordCorrect(password)) {
            ToastUtils.show("密码6-20位字母、数字、下划线");
            return false;
        }
        return true;
    }

    /**
     * 密码为6-20位字母、数字、下划线
     */
    public static boolean isPasswordCorrect(String password) {
        return password != null && password.matches("[A-Za-z0-9_]{6,20}");
    }

    /**
     * 保存账号：同名账号移到最后并更新密码
     */
    public static void saveAccountInfo(String user, String password) {
        JSONArray array = new JSONArray();
        String info = SPUtils.getInstance().getString(Constant.ACCOUNTINFO);
        if (!TextUtils.isEmpty(info)) {
            try {
                JSONArray old = new JSONArray(new String(EncodeUtils.base64Decode(info)));
                for (int i = 0; i < old.length(); i++) {
                    JSONObject obj = old.optJSONObject(i);
                    if (obj != null && !obj.optString(Constant.USERNAME).equals(user)) {
                        array.put(obj);
                    }
                }
            } catch (JSONException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        try {
            JSONObject obj = new JSONObject();
            obj.put(Constant.USERNAME, user);
            obj.put(Constant.PASSWORD, password);
            array.put(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SPUtils.getInstance().put(Constant.ACCOUNTINFO, EncodeUtils.base64Encode2String(array.toString().getBytes()));
    }

    /**
     * 应用是否已安装：1 已安装，0 未安装
     */
    public static int getAppInfo(String packageName) {
        try {
            MGApplication.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return 1;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * 跳转到 meta-data MG_JUMP_MAIN 指定的界面并关闭当前界面
     */
    public static void jumpMain(Activity activity) {
        Intent intent = new Intent();
        intent.setClassName(activity, getMetaData(Constant.MG_JUMP_MAIN));
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * 防沉迷处理：1 实名认证，2 提示后退出登录
     */
    public static void disposeOpt(int opt, String msg) {
        Activity activity = MGGameSDK.getInstance().reference == null ? null : MGGameSDK.getInstance().reference.get();
        if (activity == null) {
            return;
        }
        if (opt == 1) {
            new BindIdDialog(activity).show();
        } else if (opt == 2) {
            NotifyDialog dialog = new NotifyDialog(activity);
            dialog.show();
            dialog.setMsg(msg);
        }
    }
}
