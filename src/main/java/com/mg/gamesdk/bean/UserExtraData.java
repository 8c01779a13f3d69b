package com.mg.gamesdk.bean;

/**
 * 角色信息上报参数
 */
public class UserExtraData {
    public String serverId;
    public String serverName;
    public String roleId;
    public String roleName;
    public String roleLevel;
    public String updateTime;
}
