package com.mg.gamesdk.bean;

/**
 * 游戏及设备参数，由 MGGameSDK.init 填充
 */
public class GameParams {
    public String deviceName;
    public String deviceVersion;
    /**
     * 设备类型：手机或平板
     */
    public String deviceType;
    public String deviceImei;
    public String uuid;
    public String oaid;
    public String gameId;
    public String key;
    public String packageVersion;
    public String sdkVersion;
    public String channelName;
    public String channelId;
}
