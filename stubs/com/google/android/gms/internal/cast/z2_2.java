/*
 * Stand-in for the cast library's main-thread helper: i runs a task on the main thread.
 */
package com.google.android.gms.internal.cast;

import android.os.Handler;
import android.os.Looper;

public final class z2_2 {
    private z2_2() {
    }

    public static void i(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
