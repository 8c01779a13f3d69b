/*
 * Shared constants: the success code, the channel id that turns on AppLog reporting, manifest
 * meta-data and preference key names, and two mutable debug flags.
 */
package com.mg.gamesdk.config;

public class Constant {
    public static final int SUCCESS = 1; // 成功
    /**
     * Compared as a string with gameParams.channelId in TTManager.init and with each adCallback
     * entry in TTManager.isCallBack.
     */
    public static final String TTCHENNELID = "4";// 头条
    public static final String MG_GAME_ID = "MG_GAME_ID";
    public static final String MG_SDK_VERSION = "MG_SDK_VERSION";
    public static final String MG_PACKAGE_VERSION = "MG_PACKAGE_VERSION";
    public static final String MG_PACKAGE_NAME = "MG_PACKAGE_NAME";
    public static final String MG_CHANNEL_ID = "MG_CHANNEL_ID";
    public static final String MG_GAME_KEY = "MG_GAME_KEY";
    public static final String SPUUID = "spuuid";
    public static final String MG_REQUEST_PERMISSION = "MG_REQUEST_PERMISSION";
    public static final String MG_JUMP_MAIN = "MG_JUMP_MAIN";
    /**
     * Preference key for the time of the last permission denial, used by PrivacyActivity to wait
     * an hour before asking again.
     */
    public static final String PERMISSION_TIME = "permissionTime";
    public static final String PRIVACY_OK = "privacyOk";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String ACCOUNTINFO = "accountInfo";
    public static final String ACTIVATE = "activate";
    /**
     * Meta-data keys that TTManager.init reads for the AppLog app id and channel.
     */
    public static final String MG_TT_APP_ID = "MG_TT_APP_ID";
    public static final String MG_TT_APP_NAME = "MG_TT_APP_NAME";
    public static final String MG_TT_APP_CHANNEL = "MG_TT_APP_CHANNEL";
    public static final String REGISTER_METHOD = "register";
    /**
     * Not final; Api reads it once while it loads, so it must be set before Api is first used.
     */
    public static boolean IS_DEBUG_URL = false;
    //是否开启Log日志
    public static boolean IS_DEBUG = false;
}
