/*
 * Purchase description the game passes to SdkCore.pay; the page bridge's subclass is filled from
 * JSON through these setters.
 */
package com.milero.sdk.cp;

public class Payinfo {
    /**
     * Fields start as null or zero until set. The amount goes to the anti-addiction check-in
     * before any payment dialog opens.
     */
    private float amount;
    private String productId;
    private String productName;
    private String serverId;
    private String serverName;
    /**
     * Returned to the game through onCreateOrder and onPay once payment succeeds, so the game can
     * match the result to its own order.
     */
    private String cpOrderId;
    private String roleId;
    private String roleName;
    /**
     * An int here, unlike the string level in the page's server info.
     */
    private int roleLevel;
    private String extend;

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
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

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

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

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }
}
