/*
 * Builds the login request: a POST to user/login with account and password form fields.
 */
package com.lansabex.sdk.net.params;

public class AccountLoginParams extends BaseParams {

    public AccountLoginParams(String account, String pwd) {
        super("user/login", "account", account, "password", pwd);
    }
}
