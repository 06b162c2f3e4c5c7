/*
 * Plain bean that fastjson fills from the JSON string passed to the page bridge's enterGame,
 * matching JSON keys to the public fields or setters.
 */
package com.milero.game.model;

/**
 * The role the page enters the game with.
 */
public class H5ServerInfo {
    public String roleId;
    public String roleName;
    /**
     * Kept as a string here, while the SDK's RoleInfo stores the level as an int, so a conversion
     * is needed when passing it on.
     */
    public String roleLevel;
    public String serverId;
    public String serverName;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}
