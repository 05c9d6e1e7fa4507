/*
 * Resolves resource ids at runtime from a name and a type within the context's package, for the
 * layout, id, string and drawable types.
 */
package com.lansabex.sdk.x.utils.base;

import android.content.Context;

// 按名称查找资源 id
public class ResUtils {

    public static int getLayoutId(String name, Context context) {
        return getId(name, "layout", context);
    }

    public static int getViewId(String name, Context context) {
        return getId(name, "id", context);
    }

    public static int getStringId(String name, Context context) {
        return getId(name, "string", context);
    }

    public static int getDrawableId(String name, Context context) {
        return getId(name, "drawable", context);
    }

    private static int getId(String name, String type, Context context) {
        // getIdentifier returns 0 when nothing matches, so a misspelt name only shows up when the
        // id is used.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
