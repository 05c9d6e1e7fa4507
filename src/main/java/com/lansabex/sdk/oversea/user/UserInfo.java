/*
 * Immutable account and password pair, parsed from JSON or looked up among the accounts saved in
 * AccountStore.
 */
package com.lansabex.sdk.oversea.user;

import android.text.TextUtils;

import org.json.JSONObject;

public class UserInfo {

    private final String account;
    private final String password;

    public UserInfo(String account, String password) {
        this.account = account;
        this.password = password;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    // 解析服务器返回的 JSON，没有账号时返回 null
    public static UserInfo parse(String data) {
        try {
            JSONObject json = new JSONObject(data);
            String account = json.optString("account");
            // A missing account reads as an empty string and so yields null; a missing password
            // becomes an empty string.
            return TextUtils.isEmpty(account) ? null : new UserInfo(account, json.optString("password"));
        } catch (Exception e) {
            // Malformed or null input also yields null.
            return null;
        }
    }

    // 本地保存的账号
    public static UserInfo fromStore(String account) {
        // Scans the stored list by exact account name and returns null when no entry matches.
        for (UserInfo user : AccountStore.getAccountList()) {
            if (user.account.equals(account)) {
                return user;
            }
        }
        return null;
    }
}
