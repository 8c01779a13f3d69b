/*
 * Shared base for the SDK dialogs: it finds layouts, views and styles by resource name through
 * ResourceUtil and sizes each dialog's window. onCreate calls initView, initListener and initData
 * in that order before sizing the window, so subclasses can find views and start requests there.
 * The dialog itself becomes the click listener of every view passed to setOnClick. onClick
 * forwards to processClick, where subclasses compare the view id with getViewId results.
 */
package com.mg.gamesdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.mg.gamesdk.ApiCallback;
import com.mg.gamesdk.MGGameSDK;
import com.mg.gamesdk.bean.GameParams;
import com.mg.gamesdk.util.ResourceUtil;
import com.mg.gamesdk.util.ScreenUtils;

public abstract class BaseDialog extends Dialog implements View.OnClickListener {
    protected Context context;
    /**
     * Zero, which is the value when the one-argument constructor is used, means wrap-content in
     * onCreate.
     */
    protected int height;
    protected ApiCallback callback;
    /**
     * Read from the SDK singleton once, when the dialog object is constructed.
     */
    protected GameParams gameParams = MGGameSDK.getInstance().gameParams;

    public BaseDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "DialogStyle"));
        this.context = context;
    }

    public BaseDialog(Context context, int height) {
        super(context, ResourceUtil.getStyleId(context, "DialogStyle"));
        this.context = context;
        this.height = height;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Width is 85% of the shorter screen side: a 1080x1920 portrait screen gives 918 px.
            params.width = (int) (ScreenUtils.isLandscape(context) ? ScreenUtils.getScreenHeight(context) * 0.85 : ScreenUtils.getScreenWidth(context) * 0.85);//设置dialog的宽度为屏幕短边的0.85倍
            params.height = height == 0 ? WindowManager.LayoutParams.WRAP_CONTENT : height;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
            // Touches outside the dialog do not close it; whether back closes it is left to each
            // subclass.
            setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public void onClick(View v) {
        processClick(v);
    }

    private void init() {
        initView();
        initListener();
        initData();
    }

    /**
     * 设置Dialog的布局
     */
    public void setContentView(String layoutResId) {
        int layoutId = ResourceUtil.getLayoutId(getContext(), layoutResId);
        super.setContentView(layoutId);
    }

    /**
     * 按资源名查找控件
     */
    public <T extends View> T getView(String resId) {
        // Finds views only after setContentView has set the layout, which is why subclasses call
        // it first in initView.
        return super.findViewById(ResourceUtil.getId(getContext(), resId));
    }

    /**
     * 获取控件id
     */
    public int getViewId(String resId) {
        return ResourceUtil.getId(getContext(), resId);
    }

    /**
     * 设置Click点击事件
     */
    public <E extends View> void setOnClick(E view) {
        view.setOnClickListener(this);
    }

    /**
     * 初始化Dialog中的view
     */
    protected abstract void initView();

    /**
     * 初始化Dialog中的View点击事件
     */
    protected abstract void initListener();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 处理点击事件
     */
    protected abstract void processClick(View v);
}
