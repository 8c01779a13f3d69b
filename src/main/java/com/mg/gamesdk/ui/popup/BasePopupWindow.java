/*
 * Base class for the popups: the constructor configures a focusable, outside-touchable, unclipped
 * popup, then calls initView, initListener and initData in that order. Subclasses inflate layouts
 * and find views by resource name through ResourceUtil. Clicks on views registered with setOnClick
 * are routed to processClick.
 */
package com.mg.gamesdk.ui.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.mg.gamesdk.util.ResourceUtil;

public abstract class BasePopupWindow extends PopupWindow implements View.OnClickListener {

    protected Context mContext;
    protected int mDirection;
    protected int width;
    protected View mContentView;


    public BasePopupWindow(Context context, int direction) {
        super(context);
        this.mDirection = direction;
        this.mContext = context;
        init();
    }

    /**
     * width is assigned before init so that setWidth can use it; the zero left by the two-argument
     * constructor means wrap content.
     */
    public BasePopupWindow(Context context, int direction, int width) {
        super(context);
        this.mDirection = direction;
        this.mContext = context;
        this.width = width;
        init();
    }

    /**
     * Runs from the constructor, so a subclass's own field initialisers have not yet run when
     * these hooks execute.
     */
    private void init() {
        setFocusable(true);
        setOutsideTouchable(true);
        setClippingEnabled(false);
        setBackgroundDrawable(new ColorDrawable());
        setTouchable(true);
        setWidth(width == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : width);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        initView();
        initListener();
        initData();
    }

    protected abstract void initView();

    protected abstract void initListener();

    protected abstract void initData();

    protected abstract void processClick(View v);

    @Override
    public void onClick(View v) {
        processClick(v);
    }

    public void setContentView(String layoutResId) {
        this.mContentView = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId(mContext, layoutResId),
                null);
        super.setContentView(mContentView);
    }

    /**
     * Works only after setContentView(String) has set mContentView. A layout set through
     * PopupWindow's View overload leaves it null.
     */
    public View getView(String resId) {
        return mContentView.findViewById(ResourceUtil.getId(mContext, resId));
    }

    public int getViewId(String resId) {
        return ResourceUtil.getId(mContext, resId);
    }

    public <E extends View> void setOnClick(E view) {
        view.setOnClickListener(this);
    }
}
