package com.mg.gamesdk;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;
import com.bytedance.hume.readapk.HumeSDK;
import com.mg.gamesdk.bean.GameParams;
import com.mg.gamesdk.bean.PayParams;
import com.mg.gamesdk.bean.ResponseBean;
import com.mg.gamesdk.bean.UserBean;
import com.mg.gamesdk.bean.UserExtraData;
import com.mg.gamesdk.config.Api;
import com.mg.gamesdk.ui.activity.PayActivity;
import com.mg.gamesdk.ui.dialog.AnnouncementDialog;
import com.mg.gamesdk.ui.dialog.BindIdDialog;
import com.mg.gamesdk.ui.dialog.DownApkDialog;
import com.mg.gamesdk.ui.dialog.ExitDialog;
import com.mg.gamesdk.ui.dialog.LoginDialog;
import com.mg.gamesdk.ui.dialog.ProgressDialog;
import com.mg.gamesdk.ui.dialog.RegisterDialog;
import com.mg.gamesdk.ui.dialog.SdkExitDialog;
import com.mg.gamesdk.ui.view.FloatMenuManager;
import com.mg.gamesdk.util.Arrays;
import com.mg.gamesdk.util.CommonUtils;
import com.mg.gamesdk.util.DeviceUtils;
import com.mg.gamesdk.util.EncryptUtils;
import com.mg.gamesdk.util.LogUtils;
import com.mg.gamesdk.util.MyTask;
import com.mg.gamesdk.util.NetworkUtils;
import com.mg.gamesdk.util.OkHttpUtils;
import com.mg.gamesdk.util.SPUtils;
import com.mg.gamesdk.util.TimerUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;

public class MGGameSDK {
    private static MGGameSDK instance;
    public GameParams gameParams;
    public UserBean userBean;
    public boolean isFirstAnnounce = true;
    public WeakReference<Activity> reference;
    public LogoutCallback onLogoutCallback;

    public boolean isFirstInit = false;
    public int needAuth;
    public int state;
    //读取客服QQ号
    public String kfQq;
    //读取图片验证码开关
    public String imageCode;
    //获取版本信息
    public String edition;
    //获取是否开启跑刀确认
    public int dt;
    //获取公告开关(1为开)
    public int announce;
    //获取身份证实名验证开关
    public String idNo;
    //获取更新地址
    public String upurl;
    //获取版本号
    public String upvs;
    public String fcmNewsUrl;
    public int adTest;
    public JSONArray adCallback;

    public static MGGameSDK getInstance() {
        if (instance == null) {
            synchronized (MGGameSDK.class) {
                if (instance == null) {
                    instance = new MGGameSDK();
                }
            }
        }
        return instance;
    }

    public void onStart() {

    }

    /**
     * 初始化游戏参数
     *
     * @param context
     * @param gameId 游戏ID
     * @param key    游戏KEY
     */
    public void init(final Activity context, String gameId, String key) {
        init(context);
    }

    public void init(final Activity context) {
        reference = new WeakReference<>(context);

        gameParams = new GameParams();
        gameParams.deviceName = DeviceUtils.getModel();
        gameParams.deviceVersion = DeviceUtils.getSysVersion();
        gameParams.deviceType = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "平板" : "手机";

        gameParams.gameId = CommonUtils.getMetaData("MG_GAME_ID");
        gameParams.key = CommonUtils.getMetaData("MG_GAME_KEY");
        gameParams.packageVersion = CommonUtils.getMetaData("MG_PACKAGE_VERSION");
        gameParams.sdkVersion = CommonUtils.getMetaData("MG_SDK_VERSION");
        getChannel();
        // The APK entry wins only when it yields both name and ID. If either is empty, both
        // are replaced from manifest meta-data, so a mixed pair never happens.
        if (TextUtils.isEmpty(gameParams.channelName) || TextUtils.isEmpty(gameParams.channelId)) {
            gameParams.channelName = CommonUtils.getMetaData("MG_PACKAGE_NAME");
            gameParams.channelId = CommonUtils.getMetaData("MG_CHANNEL_ID");
        }

        try {
            String ttCN = HumeSDK.getChannel(context);
            if (!TextUtils.isEmpty(ttCN)) {
                String regEx = "(\\d+)-([a-z0-9]+)_(android)_([a-z0-9]+)_(\\d+).*";
                Pattern pat = Pattern.compile(regEx);
                Matcher mat = pat.matcher(ttCN);
                if (mat.find()) {
                    // The channel read by HumeSDK overrides any channel name found in the APK
                    // or the manifest. Group 1 is dropped, and groups 2 to 5 are rejoined with
                    // "_". For example, "12-ab_android_cd_7x" becomes "ab_android_cd_7". The
                    // channel ID is left untouched.
                    gameParams.channelName = mat.group(2) + "_" + mat.group(3) + "_" + mat.group(4) + "_" + mat.group(5);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Below API 23, permissions are granted at install time, so device IDs are read
        // straight away. From 23 on, they are read only after runtime permission checks.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            gameParams.uuid = DeviceUtils.getUUID();
            gameParams.deviceImei = DeviceUtils.getIMEI();
            getOAID();
        } else {
            String[] mPermissions = {Manifest.permission.READ_PHONE_STATE
                    , Manifest.permission.READ_EXTERNAL_STORAGE
                    , Manifest.permission.WRITE_EXTERNAL_STORAGE};
            List<String> mPermissionList = new ArrayList<>();
            for (int i = 0; i < mPermissions.length; i++) {
                if (ContextCompat.checkSelfPermission(reference.get(), mPermissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(mPermissions[i]);
                }
            }
            if (mPermissionList.isEmpty()) {
                gameParams.uuid = DeviceUtils.getUUID();
                gameParams.deviceImei = DeviceUtils.getIMEI();
                getOAID();
            } else {
                String requestPermission = CommonUtils.getMetaData("MG_REQUEST_PERMISSION");
                // Meta-data "0" means the host app does not want the SDK to prompt. IDs are
                // then read anyway, even though some permissions are missing.
                if (!TextUtils.isEmpty(requestPermission) && "0".equals(requestPermission)) {
                    gameParams.uuid = DeviceUtils.getUUID();
                    gameParams.deviceImei = DeviceUtils.getIMEI();
                    getOAID();
                } else {
                    String[] permissions = mPermissionList.toArray(new String[0]);
                    // Request code 100 must match the check in onRequestPermissionResult,
                    // which re-runs the ID collection and getOAID. Without that callback being
                    // forwarded, initAll never runs on this path.
                    ActivityCompat.requestPermissions(reference.get(), permissions, 100);
                }
            }
        }
    }

    public void login(Activity context, final ApiCallback callback) {
        reference = new WeakReference<>(context);
        // upvs and packageVersion must both parse as integers when upurl is non-empty, or this
        // throws NumberFormatException. Before the init response arrives, upurl is null and the
        // update check is skipped.
        if (!TextUtils.isEmpty(upurl) && Integer.parseInt(upvs) > Integer.parseInt(gameParams.packageVersion)) {
            DownApkDialog downApkDialog = new DownApkDialog(reference.get(), upurl);
            downApkDialog.show();
        } else {
            String acc = SPUtils.getInstance().getString("accountInfo");
            if (TextUtils.isEmpty(acc)) {
                RegisterDialog registerDialog = new RegisterDialog(reference.get(), callback);
                registerDialog.show();
            } else {
                LoginDialog loginDialog = new LoginDialog(reference.get(), callback);
                loginDialog.show();
            }

            // The announcement is shown at most once per SDK instance, and only if the server set
            // announce to 1.
            if (announce == 1 && isFirstAnnounce) {
                isFirstAnnounce = false;
                AnnouncementDialog announcementDialog = new AnnouncementDialog(reference.get());
                announcementDialog.show();
            }
        }
    }

    public void submitExtraData(UserExtraData bean) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", userBean.uid);
        params.put("server_id", bean.serverId);
        params.put("server_name", bean.serverName);
        params.put("role_id", bean.roleId);
        params.put("role_name", bean.roleName);
        params.put("role_level", bean.roleLevel);
        params.put("update_time", bean.updateTime);

        params.put("game_id", gameParams.gameId);
        params.put("time", CommonUtils.getCurrentTime());
        params.put("package_name", gameParams.channelName);
        // The signature is MD5 of the game key followed by the sorted parameters. Every field,
        // including "time", must be in params before this line, or the server-side check will not
        // match. The same rule applies to each signed request below.
        params.put("sign", EncryptUtils.encryptMD5ToString(gameParams.key + Arrays.sort(params)));

        OkHttpUtils.getInstance().post(Api.ENTER_DATA, params, new NetCallback() {
            @Override
            public void onSuccess(ResponseBean response) {
            }

            @Override
            public void onFail(int code, String msg) {
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    public void pay(Activity context, PayParams bean) {
        reference = new WeakReference<>(context);
        // needAuth comes from the anti-addiction check after login. Until that response arrives it
        // is 0, so payment goes straight through without verifying the real-name binding.
        if (needAuth == 1) {
            Map<String, String> params = new HashMap<>();
            params.put("uid", MGGameSDK.getInstance().userBean.uid);
            params.put("token", MGGameSDK.getInstance().userBean.sdkToken);
            OkHttpUtils.getInstance().post(Api.VERIFY_BIND_ID, params, new NetCallback() {
                @Override
                public void onSuccess(ResponseBean responseBean) {
                    if (responseBean.jsonObj.optInt("real_auth") == 1) {
                        userBean.auth = true;
                        // This runs in the network callback; it relies on reference still holding
                        // the activity passed to pay(Activity, ...).
                        pay(bean);
                    } else {
                        BindIdDialog bindIdDialog = new BindIdDialog(reference.get());
                        bindIdDialog.show();
                    }
                }

                @Override
                public void onFail(int code, String msg) {
                }

                @Override
                public void onError(Exception e) {
                }
            });
        } else {
            pay(bean);
        }
    }

    /**
     * Requires that login has set userBean and that reference points to a live activity. Otherwise
     * reference.get() or userBean gives a NullPointerException.
     */
    public void pay(PayParams bean) {
        Intent intent = new Intent();
        intent.setClass(reference.get(), PayActivity.class);
        intent.putExtra("uid", userBean.uid);
        intent.putExtra("game_id", gameParams.gameId);
        intent.putExtra("package_name", gameParams.channelName);
        intent.putExtra("package_version", gameParams.packageVersion);
        intent.putExtra("server_id", bean.serverId);
        intent.putExtra("role_id", bean.roleId);
        intent.putExtra("role_name", bean.roleName);
        intent.putExtra("role_level", bean.roleLevel);
        intent.putExtra("cp_order_num", bean.cpOrderNum);
        intent.putExtra("total_fee", bean.totalFee);
        intent.putExtra("ext", bean.ext);
        reference.get().startActivity(intent);
    }

    public void onResume() {
        TTManager.getInstance().onResume();
    }

    public void onPause() {
        TTManager.getInstance().onPause();
    }

    public void onStop() {

    }

    public void onDestroy() {

    }

    public void onRestart() {

    }

    public void onConfigurationChanged(Configuration newConfig) {

    }

    public void checkPayState(final String orderNum, final String totalFee) {
        final MyHandler myHandler = new MyHandler();
        final Message message = Message.obtain();
        message.what = 0;
        try {
            // totalFee is divided by 100 with integer division, so "1999" becomes 19. An
            // unparsable value becomes 0. arg1 is only carried along by the handler; the amount
            // reported on success is the server's "money".
            message.arg1 = Integer.parseInt(totalFee) / 100;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            message.arg1 = 0;
        }
        message.obj = orderNum;

        OkHttpUtils.getInstance().get(Api.CHECK_PAY_STATE.concat(orderNum), null, null, new NetCallback() {
            @Override
            public void onSuccess(ResponseBean response) {
                boolean isPay = response.jsonObj.optBoolean("is_pay");
                int money = response.jsonObj.optInt("money");
                if (!isPay) {
                    // Each retry needs a new Message, because a Message that has been sent cannot
                    // be reused. The recursive overload therefore obtains a fresh one on every
                    // round.
                    myHandler.sendMessageDelayed(message, 1000);
                } else if(money != 0){
                    TTManager.getInstance().reportAppPay(money);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                myHandler.sendMessageDelayed(message, 1000);
            }

            @Override
            public void onError(Exception e) {
                myHandler.sendMessageDelayed(message, 1000);
            }
        });
    }

    //轮询支付状态，未支付时一秒后再查
    public void checkPayState(final MyHandler myHandler, final String orderNum, final int totalFee) {
        final Message message = Message.obtain();
        message.what = 0;
        message.arg1 = totalFee;
        message.obj = orderNum;

        OkHttpUtils.getInstance().get(Api.CHECK_PAY_STATE.concat(orderNum), null, null, new NetCallback() {
            @Override
            public void onSuccess(ResponseBean response) {
                boolean isPay = response.jsonObj.optBoolean("is_pay");
                int money = response.jsonObj.optInt("money");
                if (!isPay) {
                    myHandler.sendMessageDelayed(message, 1000);
                } else if(money != 0){
                    TTManager.getInstance().reportAppPay(money);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                myHandler.sendMessageDelayed(message, 1000);
            }

            @Override
            public void onError(Exception e) {
                myHandler.sendMessageDelayed(message, 1000);
            }
        });
    }

    /**
     * The handler binds to the looper of the thread that creates it, so checkPayState should be
     * called from the main thread. count is per handler, so each checkPayState(String, String)
     * call gets its own budget.
     */
    class MyHandler extends Handler {
        private int count;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String orderNum = (String) msg.obj;
            int totalFee = msg.arg1;
            switch (msg.what) {
                case 0:
                    // Caps polling at 19 retries, about 19 seconds. After that, count is reset and
                    // any queued poll is dropped.
                    if (++count < 20) {
                        MGGameSDK.this.checkPayState(this, orderNum, totalFee);
                    } else {
                        count = 0;
                        removeMessages(0);
                    }
                    break;
            }
        }
    }

    public void exit(Activity context, boolean isExit, ExitCallBack exitCallBack) {
        reference = new WeakReference<>(context);
        if (isExit) {
            ExitDialog exitDialog = new ExitDialog(reference.get());
            exitDialog.show();
        } else {
            // With isExit false, no dialog is shown and the host app's callback is called
            // directly.
            if (exitCallBack != null)
                exitCallBack.onExit();
        }
    }

    public void logout(final LogoutCallback logoutCallback) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", userBean.uid);
        params.put("token", userBean.sdkToken);

        // The float menu, timer and callback are torn down only when the server accepts the
        // logout. On failure the user stays logged in locally.
        OkHttpUtils.getInstance().post(Api.LOGOUT, params, new ProgressDialog(reference.get()), new NetCallback() {
            @Override
            public void onSuccess(ResponseBean response) {
                FloatMenuManager.getInstance().hideFloatMenu();
                TimerUtils.getInstance().stop();
                if (logoutCallback != null)
                    logoutCallback.onLogout();
            }

            @Override
            public void onFail(int code, String msg) {
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    public void onNewIntent(Intent intent) {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void initAll() {
        // getOAID can reach this both from the listener and from the return-code check, and init
        // may run more than once. The flag makes the init request, activation and TTManager setup
        // happen only once per process.
        if (!isFirstInit) {
            isFirstInit = true;
            initSdk();
            activate();
            TTManager.getInstance().init(reference.get());
        }
    }

    private void getOAID() {
        try {
            // initAll must run exactly once, from either the listener or the fallback below. If
            // neither fires, the SDK never sends its init request, so login settings such as upurl
            // and announce stay unset.
            int nres = MdidSdkHelper.InitSdk(reference.get(), true, new IIdentifierListener() {
                @Override
                public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
                    if (idSupplier != null && isSupport) {
                        String oaid = idSupplier.getOAID();
                        if (!TextUtils.isEmpty(oaid)) {
                            gameParams.oaid = oaid;
                            LogUtils.e("oaid===" + oaid);
                        }
                    }
                    initAll();
                }
            });
            //这些返回码不会触发回调，直接继续初始化
            if (nres == 1008612 ||
                    nres == 1008613 ||
                    nres == 1008611 ||
                    nres == 1008615)
            {
                initAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure in the identifier SDK still continues init, just without an OAID.
            initAll();
        }

    }

    private void initSdk() {
        Map<String, String> params = new HashMap<>();
        params.put("device_type", gameParams.deviceType);
        params.put("device_id", gameParams.deviceImei);
        params.put("device_name", gameParams.deviceName);
        params.put("device_version", gameParams.deviceVersion);

        params.put("uuid", gameParams.uuid);
        params.put("channel_id", gameParams.channelId);
        params.put("package_name", gameParams.channelName);
        params.put("package_version", gameParams.packageVersion);
        params.put("sdk_version", gameParams.sdkVersion);
        params.put("game_id", gameParams.gameId);
        params.put("time", CommonUtils.getCurrentTime());

        params.put("wifi_name", NetworkUtils.getWifiName());
        params.put("inner_ip", NetworkUtils.getIpAddressByWifi());
        params.put("extra", CommonUtils.getExtraData());
        params.put("oaid", gameParams.oaid);
        params.put("device_brand", DeviceUtils.getManufacturer());

        params.put("sign", EncryptUtils.encryptMD5ToString(gameParams.key + Arrays.sort(params)));

        OkHttpUtils.getInstance().post(Api.INIT_SDK, params, new NetCallback() {
            @Override
            public void onSuccess(ResponseBean bean) {
                kfQq = bean.jsonObj.optString("kf_qq");//读取客服QQ号
                imageCode = bean.jsonObj.optString("image_code");//读取图片验证码开关
                edition = bean.jsonObj.optString("edition");//获取版本信息
                dt = bean.jsonObj.optInt("dt");//获取是否开启跑刀确认
                announce = bean.jsonObj.optInt("announce");//获取公告开关(1为开)
                idNo = bean.jsonObj.optString("id_no");//获取身份证实名验证开关
                upurl = bean.jsonObj.optString("upurl");//获取更新地址
                upvs = bean.jsonObj.optString("upvs");//获取版本号
                fcmNewsUrl = bean.jsonObj.optString("fcmnewsurl");
                adTest = bean.jsonObj.optInt("ad_test");
                adCallback = bean.jsonObj.optJSONArray("ad_callback");
            }

            @Override
            public void onFail(int code, String msg) {
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    private void activate() {
        // Activation is sent once per install. The flag is stored only after a successful
        // response, so a failed attempt is retried on the next init.
        boolean isActivated = SPUtils.getInstance().getBoolean("activate", false);
        LogUtils.e("activate===" + isActivated);
        if (!isActivated) {
            Map<String, String> params = new HashMap<>();
            params.put("device_type", gameParams.deviceType);
            params.put("device_id", gameParams.deviceImei);
            params.put("device_name", gameParams.deviceName);
            params.put("device_version", gameParams.deviceVersion);

            params.put("uuid", gameParams.uuid);
            params.put("channel_id", gameParams.channelId);
            params.put("package_name", gameParams.channelName);
            params.put("package_version", gameParams.packageVersion);
            params.put("sdk_version", gameParams.sdkVersion);
            params.put("game_id", gameParams.gameId);
            params.put("time", CommonUtils.getCurrentTime());

            params.put("wifi_name", NetworkUtils.getWifiName());
            params.put("inner_ip", NetworkUtils.getIpAddressByWifi());
            params.put("extra", CommonUtils.getExtraData());
            params.put("oaid", gameParams.oaid);
            params.put("device_brand", DeviceUtils.getManufacturer());

            params.put("sign", EncryptUtils.encryptMD5ToString(gameParams.key + Arrays.sort(params)));

            OkHttpUtils.getInstance().post(Api.DATA_ACTIVE, params, new NetCallback() {
                @Override
                public void onSuccess(ResponseBean response) {
                    SPUtils.getInstance().put("activate", true);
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

    //从APK中META-INF/channel开头的文件名读取渠道名和渠道ID
    private void getChannel() {
        ApplicationInfo appinfo = reference.get().getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        ZipFile zipfile = null;
        String res = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String entryName = entry.getName();
                if (entryName.startsWith("META-INF/channel")) {
                    res = entryName;
                    break;
                }
            }
            if (!TextUtils.isEmpty(res)) {
                // The entry name must contain "___". The part before it holds the channel name and
                // the part after it is the channel ID. With fewer than two parts, both fields stay
                // as they were and init falls back to the manifest meta-data.
                String[] split = res.split("___");
                if (split.length >= 2) {
                    // Index 1 is the file name after "META-INF/". The first "_"-separated token
                    // and its underscore are dropped. For example, "channelA_x_y___42" gives
                    // channelName "x_y" and channelId "42". A name with no "_" makes substring run
                    // past the end and throw, and only IOException is caught here.
                    String pg = split[0].split("/")[1];
                    String[] pag = pg.split("_");
                    gameParams.channelName = pg.substring(pag[0].length() + 1);
                    gameParams.channelId = split[1];
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 100) {
            // IDs are read whether or not the user granted the permissions. grantResults is not
            // inspected, so every path still reaches getOAID and initAll.
            gameParams.uuid = DeviceUtils.getUUID();
            gameParams.deviceImei = DeviceUtils.getIMEI();
            getOAID();
        }
    }

    public void onLoginResult(ResponseBean bean) {
        // A new UserBean replaces any earlier session. auth starts false until a payment check
        // confirms real-name binding.
        userBean = new UserBean();
        userBean.code = bean.jsonObj.optString("code");
        userBean.uid = bean.jsonObj.optString("uid");
        userBean.sdkToken = bean.jsonObj.optString("sdk_token");
        userBean.auth = false;

        FloatMenuManager.getInstance().showFloatMenu(reference.get());
        TimerUtils.getInstance().start();
        checkAntiAddiction(bean);
        updateAplst(bean);
    }

    private void checkAntiAddiction(final ResponseBean bean) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", userBean.uid);
        params.put("game_id", gameParams.gameId);
        params.put("channel_id", gameParams.channelId);
        params.put("package_name", gameParams.channelName);
        params.put("package_version", gameParams.packageVersion);
        params.put("device_id", gameParams.deviceImei);
        params.put("uuid", gameParams.uuid);
        params.put("sdk_version", gameParams.sdkVersion);
        params.put("extra", CommonUtils.getExtraData());
        params.put("oaid", gameParams.oaid);
        params.put("sign", EncryptUtils.encryptMD5ToString(gameParams.key + Arrays.sort(params)));

        OkHttpUtils.getInstance().post(Api.FCMIFOPEN, params, new NetCallback() {
            @Override
            public void onSuccess(ResponseBean response) {
                needAuth = response.jsonObj.optInt("need_auth");
                // opt and msg come from the login response, not from this anti-addiction response.
                // They are handled only after the anti-addiction check succeeds.
                int opt = bean.jsonObj.optInt("opt");
                CommonUtils.disposeOpt(opt, bean.msg);
            }

            @Override
            public void onFail(int code, String msg) {
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    private void updateAplst(ResponseBean bean) {
        try {
            // MyTask runs only for responses that mark a new registration.
            if(bean.isRegister) {
                MyTask myTask = new MyTask();
                myTask.execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sdkExit(Activity activity, SdkExitCallBack sdkExitCallBack) {
        reference=new WeakReference<>(activity);
        SdkExitDialog sdkExitDialog =new SdkExitDialog(reference.get());
        sdkExitDialog.setSDKExitCallBack(sdkExitCallBack);
        sdkExitDialog.show();
    }

    public void setOnLogoutCallback(LogoutCallback logoutCallback) {
        this.onLogoutCallback = logoutCallback;
    }
}
