/*
 * Holds the current user in a lazily created singleton and answers uid and guid queries from it,
 * with empty values when no user is set. Tokens go to the SDK preferences and saved accounts to
 * the account table; logout clears the user and blanks the token.
 */
package com.milero.sdk.manager;

import com.milero.sdk.YPApp;
import com.milero.sdk.bean.UserInfo;
import com.milero.sdk.db.AccountDao;
import com.milero.sdk.util.SharePrefUtil;

/**
 * The logged-in user; null when logged out.
 */
public class AccountManager {
    private static AccountManager instance;
    private UserInfo user;

    public static synchronized AccountManager get() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    public String getUid() {
        return user == null ? "" : user.getUser_id();
    }

    public long getGuid() {
        return user == null ? 0 : user.getGuid();
    }

    public void saveToken(String token) {
        SharePrefUtil.putString("token", token);
    }

    /**
     * Keeps the account in tab_account, stamped with the current time so it is the next quick login.
     */
    public void saveAccount(String uid, String name, String password, String loginTime, String thirdNickName, int loginType) {
        new AccountDao(YPApp.getInstance()).saveAccount(uid, name, password, loginTime, thirdNickName, loginType,
                (int) (System.currentTimeMillis() / 1000));
    }

    public void logout() {
        user = null;
        // The token is overwritten with an empty string rather than removed, so readers see ""
        // after logout.
        saveToken("");
    }
}
