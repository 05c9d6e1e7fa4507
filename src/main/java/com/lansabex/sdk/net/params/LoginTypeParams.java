/*
 * Builds the user/login_type request, which carries a single type form field.
 */
package com.lansabex.sdk.net.params;

public class LoginTypeParams extends BaseParams {

    // 1 Google，2 Facebook
    public LoginTypeParams(String type) {
        super("user/login_type", "type", type);
    }
}
