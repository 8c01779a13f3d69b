package com.mg.gamesdk;

import android.app.Application;
import android.content.Context;

/**
 * 应用入口，保存全局 Context，供各工具类使用
 */
public class MGApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    public static Context getContext() {
        return context;
    }
}
