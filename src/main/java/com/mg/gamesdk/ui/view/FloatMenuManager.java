package com.mg.gamesdk.ui.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mg.gamesdk.ui.popup.NewFloatMenuItemPop;
import com.mg.gamesdk.util.ResourceUtil;
import com.mg.gamesdk.util.ScreenUtils;

/**
 * 悬浮球管理：按钮加在 Activity 的 DecorView 上，点击打开悬浮菜单
 */
public class FloatMenuManager {
    private static FloatMenuManager instance = null;
    private ImageView floatView;

    public static FloatMenuManager getInstance() {
        if (instance == null) {
            synchronized (FloatMenuManager.class) {
                if (instance == null) {
                    instance = new FloatMenuManager();
                }
            }
        }
        return instance;
    }

    /**
     * 在默认位置（左侧，屏幕高度的三分之一处）显示悬浮球
     */
    public void showFloatMenu(Activity activity) {
        showFloatMenu(activity, 0, ScreenUtils.getScreenHeight(activity) / 3);
    }

    /**
     * 在 (x, y) 处显示悬浮球；已在该 Activity 显示时不重复添加
     */
    public void showFloatMenu(final Activity activity, int x, int y) {
        if (activity == null) {
            return;
        }
        if (floatView != null && floatView.getParent() != null) {
            if (floatView.getContext() == activity) {
                return;
            }
            hideFloatMenu();
        }
        final ImageView view = new ImageView(activity);
        view.setTag("mg_float_icon");
        view.setImageResource(ResourceUtil.getDrawableId(activity, "mg_float_icon"));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                int centerX = location[0] + v.getWidth() / 2;
                int side = centerX < ScreenUtils.getScreenWidth(activity) / 2
                        ? NewFloatMenuItemPop.LEFT : NewFloatMenuItemPop.RIGHT;
                NewFloatMenuItemPop pop = new NewFloatMenuItemPop(activity, side);
                pop.showAsDropDown(v);
            }
        });
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = x;
        lp.topMargin = y;
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.addView(view, lp);
        floatView = view;
    }

    /**
     * 移除悬浮球
     */
    public void hideFloatMenu() {
        if (floatView != null) {
            ViewGroup parent = (ViewGroup) floatView.getParent();
            if (parent != null) {
                parent.removeView(floatView);
            }
            floatView = null;
        }
    }
}
