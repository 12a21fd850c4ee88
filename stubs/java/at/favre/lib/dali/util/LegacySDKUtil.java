/*
 * Stand-in for at.favre.lib.dali.util.LegacySDKUtil of the Dali blur library (at.favre.lib:dali),
 * which no registry here serves. Only setImageAlpha(ImageView, int), which this app calls.
 */
package at.favre.lib.dali.util;

import android.widget.ImageView;

public class LegacySDKUtil {
    private LegacySDKUtil() {
    }

    /** alpha runs from 0 (transparent) to 255 (opaque). */
    public static void setImageAlpha(ImageView imageView, int alpha) {
        imageView.setImageAlpha(alpha);
    }
}
