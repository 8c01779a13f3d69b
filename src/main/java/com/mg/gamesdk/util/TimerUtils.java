package com.mg.gamesdk.util;

import android.os.Handler;
import android.os.Looper;

import com.mg.gamesdk.MGGameSDK;
import com.mg.gamesdk.NetCallback;
import com.mg.gamesdk.bean.ResponseBean;
import com.mg.gamesdk.bean.UserBean;
import com.mg.gamesdk.config.Api;

import java.util.HashMap;
import java.util.Map;

/**
 * 防沉迷定时检测：登录期间每 60 秒请求一次 user/detect
 */
public class TimerUtils {
    private static final long PERIOD = 60 * 1000;
    private static TimerUtils instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running;
    private final Runnable task = new Runnable() {
        @Override
        public void run() {
            detect();
            handler.postDelayed(this, PERIOD);
        }
    };

    public static synchronized TimerUtils getInstance() {
        if (instance == null) {
            instance = new TimerUtils();
        }
        return instance;
    }

    /**
     * 开始检测，重复调用不会叠加
     */
    public void start() {
        running = true;
        handler.removeCallbacks(task);
        handler.postDelayed(task, PERIOD);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(task);
    }

    private void detect() {
        UserBean user = MGGameSDK.getInstance().userBean;
        if (user == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("uid", user.uid);
        params.put("token", user.sdkToken);
        OkHttpUtils.getInstance().post(Api.DETECT, params, new NetCallback<ResponseBean>() {
            @Override
            public void onSuccess(ResponseBean response) {
                if (running) {
                    CommonUtils.disposeOpt(response.jsonObj.optInt("opt"), response.msg);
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
