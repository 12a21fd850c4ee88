/*
 * Stand-in for at.favre.lib.dali.util.BuilderUtil of the Dali blur library (at.favre.lib:dali),
 * which no registry here serves. Only isOnUiThread(), which this app calls.
 */
package at.favre.lib.dali.util;

import android.os.Looper;

public class BuilderUtil {
    private BuilderUtil() {
    }

    public static boolean isOnUiThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
