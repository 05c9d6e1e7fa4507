/*
 * Implemented by the caller to receive login results. onLoginSuccess gets the server data and the
 * account, and the other three methods report which alternative login was chosen.
 */
package com.lansabex.sdk.oversea.user.login;

import com.lansabex.sdk.oversea.user.UserInfo;

// 登陆结果回调，由游戏实现
public abstract class LoginCallback {

    // 是否海外版（决定关闭时发送的事件）
    public static boolean isOversea = false;

    public abstract void onLoginSuccess(String data, UserInfo user);

    public abstract void onQuickGameLogin();

    public abstract void onGoogleLogin();

    public abstract void onFacebookLogin();
}
