/*
 * Reports the opening and closing of a spinner's dropdown to one listener. performClick marks the
 * spinner opened and tells the listener before the superclass shows the popup. The next time the
 * window regains focus while marked opened, the flag is cleared and one close is reported.
 */
package com.fensano.mp3.musicplayer.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * A Spinner that tells its listener when its dropdown opens and closes. It opens on performClick;
 * it counts as closed when the window gets the focus back from the dropdown.
 */
public class CustomSpinner extends AppCompatSpinner {

    public interface OnSpinnerEventsListener {
        void onSpinnerOpened();

        void onSpinnerClosed();
    }

    private OnSpinnerEventsListener spinnerEventsListener;
    /**
     * Only performClick sets this, so regaining focus with no dropdown open, such as on returning
     * to the screen, reports no close.
     */
    private boolean opened = false;

    public CustomSpinner(Context context) {
        super(context);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSpinnerEventsListener(OnSpinnerEventsListener listener) {
        spinnerEventsListener = listener;
    }

    @Override
    public boolean performClick() {
        opened = true;
        // The listener is optional; with none set the spinner acts as a plain one.
        if (spinnerEventsListener != null) {
            spinnerEventsListener.onSpinnerOpened();
        }
        return super.performClick();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (opened && hasWindowFocus) {
            opened = false;
            if (spinnerEventsListener != null) {
                spinnerEventsListener.onSpinnerClosed();
            }
        }
    }

    /**
     * Public so that a row's own click handler can dismiss the dropdown, as the spinner itself
     * does when it leaves the window.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
