/*
 * Scales dp by the system display density and rounds: 10 dp at density 1.5 gives (int) 15.5 = 15.
 */
package com.lansabex.sdk.x.utils;

import android.content.res.Resources;

public class DimenUtils {

    // dp 转 px
    public static int convertSize(int size) {
        return (int) (size * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
