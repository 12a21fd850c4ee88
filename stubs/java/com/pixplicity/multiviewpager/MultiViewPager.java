/*
 * Stand-in for com.pixplicity.multiviewpager.MultiViewPager (Pixplicity's MultiViewPager library),
 * which no registry here serves. The app uses it as a plain ViewPager (setAdapter,
 * setCurrentItem), so this is androidx's ViewPager under that name, inflatable from a layout.
 */
package com.pixplicity.multiviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class MultiViewPager extends ViewPager {

    public MultiViewPager(Context context) {
        super(context);
    }

    public MultiViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
