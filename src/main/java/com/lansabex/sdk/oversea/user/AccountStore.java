/*
 * Persists saved accounts as a JSON array under the accounts key in SdkConfig's preferences,
 * newest first. save and remove both read the whole list, drop every entry whose account name
 * matches, and write the list back, so save leaves one entry per account name.
 */
package com.lansabex.sdk.oversea.user;

import com.lansabex.sdk.oversea.SdkConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedList;

// 本地保存的账号，最新的在前，以 JSON 存在 SharedPreferences 中
public class AccountStore {

    private static final String KEY = "accounts";

    public static LinkedList<UserInfo> getAccountList() {
        LinkedList<UserInfo> list = new LinkedList<>();
        try {
            JSONArray array = new JSONArray(SdkConfig.getPreferences().getString(KEY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(UserInfo.parse(array.getString(i)));
            }
        } catch (JSONException e) {
            // 数据损坏时当作没有账号
        }
        // If parsing fails partway, the entries read before the failure are still returned.
        return list;
    }

    public static void save(UserInfo user) {
        LinkedList<UserInfo> list = without(user);
        // Example: with [b, a] stored, save(a) gets [b] from without, then writes [a, b].
        list.addFirst(user);
        write(list);
    }

    public static void remove(UserInfo user) {
        write(without(user));
    }

    private static LinkedList<UserInfo> without(UserInfo user) {
        LinkedList<UserInfo> list = getAccountList();
        for (Iterator<UserInfo> it = list.iterator(); it.hasNext(); ) {
            if (it.next().getAccount().equals(user.getAccount())) {
                it.remove();
            }
        }
        return list;
    }

    private static void write(LinkedList<UserInfo> list) {
        JSONArray array = new JSONArray();
        try {
            for (UserInfo user : list) {
                // Each entry is stored as a JSON object. getAccountList reads it back with
                // getString, which gives the object's text for UserInfo.parse.
                array.put(new JSONObject().put("account", user.getAccount()).put("password", user.getPassword()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // apply updates the in-memory preferences at once, so a following getAccountList already
        // sees the change while the disk write finishes later.
        SdkConfig.getPreferences().edit().putString(KEY, array.toString()).apply();
    }
}
