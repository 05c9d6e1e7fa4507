/*
 * Keeps the SDK settings in one private SharedPreferences file and reads them with fixed defaults.
 * init must run before anything else: until then preferences is null, so getPreferences returns
 * null and the other getters throw NullPointerException.
 */
package com.lansabex.sdk.oversea;

import android.content.Context;
import android.content.SharedPreferences;

// SDK 的配置，保存在 SharedPreferences 中
public class SdkConfig {

    private static SharedPreferences preferences;

    public static void init(Context context) {
        // Storing the application context keeps the static reference from holding an Activity.
        preferences = context.getApplicationContext().getSharedPreferences("lansabex_sdk", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPreferences() {
        return preferences;
    }

    public static String getServerUrl() {
        return preferences.getString("server_url", "http://localhost:8080/");
    }

    public static boolean isQuickGameEnabled() {
        // A login-method flag that is absent reads as true, so each method is offered unless it is
        // turned off.
        return preferences.getBoolean("quick_game_enabled", true);
    }

    public static boolean isFacebookEnabled() {
        return preferences.getBoolean("facebook_enabled", true);
    }

    public static boolean isGoogleEnabled() {
        return preferences.getBoolean("google_enabled", true);
    }

    // 该登陆方式保存的账号名
    public static String getFacebookAccount() {
        return preferences.getString("facebook_account", null);
    }

    public static String getGoogleAccount() {
        return preferences.getString("google_account", null);
    }
}
