package com.mg.gamesdk.util;

import android.content.Context;
import android.content.res.Configuration;

import com.mg.gamesdk.MGApplication;

public class ScreenUtils {

    public static boolean isLandscape() {
        return isLandscape(MGApplication.getContext());
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getScreenHeight() {
        return getScreenHeight(MGApplication.getContext());
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dp2px(float dp) {
        float density = MGApplication.getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
