/*
 * Runnable JUnit example under Robolectric. It points the SDK at a stub account server and opens
 * LoginDialog. It registers an account, then goes back and logs in with it, printing the newest
 * saved account after each step. The shared helpers from LoginDialogTest click views, type text
 * and wait for the asynchronous callbacks.
 */
package com.lansabex.sdk.oversea.user.login;

import static com.lansabex.sdk.oversea.user.login.LoginDialogTest.click;
import static com.lansabex.sdk.oversea.user.login.LoginDialogTest.register;
import static com.lansabex.sdk.oversea.user.login.LoginDialogTest.type;
import static com.lansabex.sdk.oversea.user.login.LoginDialogTest.waitFor;

import android.app.Activity;

import com.lansabex.sdk.oversea.SdkConfig;
import com.lansabex.sdk.oversea.user.AccountStore;
import com.lansabex.sdk.oversea.user.UserInfo;
import com.lansabex.sdk.stub.AccountServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// 示例：游戏打开登陆弹窗，注册账号后再用它登陆
@RunWith(RobolectricTestRunner.class)
public class LoginDialogExample {

    @Test
    public void run() throws Exception {
        AccountServer server = new AccountServer();
        Activity activity = Robolectric.setupActivity(Activity.class);
        SdkConfig.init(activity);
        // commit writes synchronously, so the URL is in place before the first request reads it.
        SdkConfig.getPreferences().edit().putString("server_url", server.url()).commit();
        // A one-element array, so the anonymous callback can count logins.
        final int[] logins = {0};
        LoginDialog dialog = new LoginDialog(activity, new LoginCallback() {
            @Override
            public void onLoginSuccess(String data, UserInfo user) {
                // Saving here puts the account first in AccountStore, which is what the println
                // calls read.
                AccountStore.save(user);
                logins[0]++;
            }

            @Override
            public void onQuickGameLogin() {
            }

            @Override
            public void onGoogleLogin() {
            }

            @Override
            public void onFacebookLogin() {
            }
        });
        dialog.show();
        register(dialog, "player1", "secret1");
        // waitFor returns once the count is reached or after about five seconds.
        waitFor(() -> logins[0] == 1);
        System.out.println("registered: " + AccountStore.getAccountList().getFirst().getAccount());
        click(dialog, "sdk_sds_back_rl");
        type(dialog, "sdk_sds_login_account_et", "player1");
        type(dialog, "sdk_sds_login_pwd_et", "secret1");
        click(dialog, "sdk_sds_login_account_btn");
        waitFor(() -> logins[0] == 2);
        System.out.println("logged in: " + AccountStore.getAccountList().getFirst().getAccount());
        server.stop();
    }
}
