/*
 * Immutable pair of a user id and a token, both set only by the constructor.
 */
package com.milero.sdk.cp;

public class LoginInfo {
    private String userId;
    private String token;

    public LoginInfo(String userId, String token) {
        this.userId = userId;
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}
