package com.mg.gamesdk.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.mg.gamesdk.MGGameSDK;
import com.mg.gamesdk.bean.GameParams;
import com.mg.gamesdk.util.ResourceUtil;

public abstract class BaseActivity extends Activity implements View.OnClickListener {
    protected GameParams gameParams = MGGameSDK.getInstance().gameParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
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
     * 设置Activity的布局
     */
    public void setContentView(String layoutResId) {
        int layoutId = ResourceUtil.getLayoutId(this, layoutResId);
        super.setContentView(layoutId);
    }

    /**
     * 按资源名查找控件
     */
    public View getView(String resId) {
        return super.findViewById(ResourceUtil.getId(this, resId));
    }

    /**
     * 获取控件id
     */
    public int getViewId(String resId) {
        return ResourceUtil.getId(this, resId);
    }

    /**
     * 设置Click点击事件
     */
    public <E extends View> void setOnClick(E view) {
        view.setOnClickListener(this);
    }

    /**
     * 初始化Activity中的view
     */
    protected abstract void initView();

    /**
     * 初始化Activity中的View点击事件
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
