/*
 * Stand-in for at.favre.lib.dali.Dali, the entry point of the Dali blur library (at.favre.lib:dali),
 * which no registry here serves. Only the members this app calls: create(Context) and load() of a
 * drawable resource or of a view, each giving a BlurBuilder.
 */
package at.favre.lib.dali;

import android.content.Context;
import android.view.View;

import at.favre.lib.dali.builder.blur.BlurBuilder;

public class Dali {
    /** Passed to error(int) when no image is to be shown if blurring fails. */
    public static final int NO_RESID = -1;

    private final Context context;

    private Dali(Context context) {
        this.context = context;
    }

    public static Dali create(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Dali needs a context");
        }
        return new Dali(context);
    }

    /** Blurs a drawable resource. */
    public BlurBuilder load(int resId) {
        return new BlurBuilder(context, resId, null);
    }

    /** Blurs what the view currently shows. */
    public BlurBuilder load(View view) {
        return new BlurBuilder(context, NO_RESID, view);
    }
}
