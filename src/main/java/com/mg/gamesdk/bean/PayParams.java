package com.mg.gamesdk.bean;

/**
 * 支付参数
 */
public class PayParams {
    public String serverId;
    public String serverName;
    public String roleId;
    public String roleName;
    public String roleLevel;
    public String totalFee;
    public String ext;
    public String cpOrderNum;
    public String appStoreId;
}
