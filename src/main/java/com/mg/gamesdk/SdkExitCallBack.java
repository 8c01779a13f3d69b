package com.mg.gamesdk;

/**
 * SDK退出弹窗回调：0 继续游戏，1 退出游戏
 */
public interface SdkExitCallBack {
    void onSdkExit(int code, String msg);
}
