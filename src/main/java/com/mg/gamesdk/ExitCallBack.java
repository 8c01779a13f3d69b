package com.mg.gamesdk;

/**
 * 退出回调
 */
public interface ExitCallBack {
    void onExit();
}
