/*
 * Builds the user/register request with account and password form fields.
 */
package com.lansabex.sdk.net.params;

public class RegisterParams extends BaseParams {

    public RegisterParams(String account, String pwd) {
        super("user/register", "account", account, "password", pwd);
    }
}
