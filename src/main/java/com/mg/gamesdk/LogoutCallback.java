package com.mg.gamesdk;

/**
 * 注销回调
 */
public interface LogoutCallback {
    void onLogout();
}
