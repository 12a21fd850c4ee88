/*
 * Stand-in for at.favre.lib.dali.builder.blur.BlurBuilder of the Dali blur library
 * (at.favre.lib:dali), which no registry here serves. It draws the source (a drawable resource or
 * a view) into a bitmap downscaled by the given factor, box-blurs it with the given radius and
 * sets it into the ImageView. The work is done on the calling thread and nothing is cached, so
 * concurrent(), noFade() and skipCache() need no further action.
 */
package at.favre.lib.dali.builder.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import at.favre.lib.dali.Dali;

public class BlurBuilder {
    private static final String TAG = "Dali";

    private final Context context;
    private final int resId;
    private final View view;
    private int blurRadius = 16;
    private int downScale = 1;
    private int errorResId = Dali.NO_RESID;

    public BlurBuilder(Context context, int resId, View view) {
        this.context = context;
        this.resId = resId;
        this.view = view;
    }

    public BlurBuilder blurRadius(int radius) {
        this.blurRadius = radius;
        return this;
    }

    /** Width and height of the blurred bitmap are divided by this factor. */
    public BlurBuilder downScale(int factor) {
        this.downScale = Math.max(1, factor);
        return this;
    }

    /** The image is set without a fade-in. */
    public BlurBuilder noFade() {
        return this;
    }

    /** Shown in the ImageView when the source cannot be blurred; Dali.NO_RESID for none. */
    public BlurBuilder error(int resId) {
        this.errorResId = resId;
        return this;
    }

    public BlurBuilder concurrent() {
        return this;
    }

    public BlurBuilder skipCache() {
        return this;
    }

    public void into(ImageView imageView) {
        Bitmap blurred = null;
        try {
            blurred = render(imageView);
        } catch (RuntimeException e) {
            Log.w(TAG, "could not blur", e);
        }
        if (blurred != null) {
            imageView.setImageBitmap(blurred);
        } else if (errorResId != Dali.NO_RESID) {
            imageView.setImageResource(errorResId);
        }
    }

    private Bitmap render(ImageView target) {
        Drawable drawable = null;
        int width;
        int height;
        if (view != null) {
            width = view.getWidth();
            height = view.getHeight();
        } else {
            drawable = ContextCompat.getDrawable(context, resId);
            if (drawable == null) {
                return null;
            }
            width = drawable.getIntrinsicWidth();
            height = drawable.getIntrinsicHeight();
            // A shape or colour drawable has no size of its own: use the target's, else the screen's.
            if (width <= 0 || height <= 0) {
                width = target.getWidth() > 0 ? target.getWidth() : context.getResources().getDisplayMetrics().widthPixels;
                height = target.getHeight() > 0 ? target.getHeight() : context.getResources().getDisplayMetrics().heightPixels;
            }
            drawable.setBounds(0, 0, width, height);
        }
        int scaledWidth = Math.round((float) width / downScale);
        int scaledHeight = Math.round((float) height / downScale);
        if (scaledWidth <= 0 || scaledHeight <= 0) {
            return null;
        }

        Bitmap bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale((float) scaledWidth / width, (float) scaledHeight / height);
        if (view != null) {
            view.draw(canvas);
        } else {
            drawable.draw(canvas);
        }
        // The blur is a plain box blur computed on the CPU here, whereas the Dali library blurs
        // with RenderScript.
        boxBlur(bitmap, blurRadius);
        return bitmap;
    }

    /** Two passes of a box blur, horizontal then vertical, each over 2 * radius + 1 pixels. */
    static void boxBlur(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (radius < 1) {
            return;
        }
        int[] pixels = new int[w * h];
        int[] buffer = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        blurPass(pixels, buffer, w, h, radius, 1, w);
        blurPass(buffer, pixels, h, w, radius, w, 1);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /**
     * Averages each channel over a sliding window along lines of the given length. step is the
     * index distance between neighbours on a line, lineStep that between the starts of lines.
     */
    private static void blurPass(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            // window of pixels -radius..radius around position 0, edges repeated
            for (int i = -radius; i <= radius; i++) {
                int p = in[start + clamp(i, length) * step];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            int size = 2 * radius + 1;
            for (int x = 0; x < length; x++) {
                out[start + x * step] = ((a / size) << 24) | ((r / size) << 16) | ((g / size) << 8) | (b / size);
                int leaving = in[start + clamp(x - radius, length) * step];
                int entering = in[start + clamp(x + radius + 1, length) * step];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                b += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}
