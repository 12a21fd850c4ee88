/*
 * Base screen that inflates a shared frame layout and places a subclass layout and an optional
 * fragment inside its content area. It then calls the subclass hooks in a fixed order: views,
 * listeners, data, then saved state. Subclasses supply the layout id and the hooks, and may
 * override getContentFragment to add a fragment.
 */
package com.fensano.mp3.musicplayer;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

public abstract class BaseActivity extends FragmentActivity {
    protected View baseView;
    protected FrameLayout contentLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Removes the saved fragment state before super.onCreate reads the bundle, so no fragments
        // are restored and only the one from getContentFragment is added again.
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);
        baseView = LayoutInflater.from(this).inflate(R.layout.activity_base, null);
        setContentView(baseView);
        contentLayout = findView(R.id.layout_content);
        int layoutResID = getLayoutId();
        // A layout id of 0 means the subclass has no layout of its own.
        if (layoutResID != 0) {
            View view = LayoutInflater.from(this).inflate(layoutResID, null);
            contentLayout.addView(view);
        }
        // The fragment is added rather than replaced, and a null fragment does nothing.
        replaceFragment(getContentFragment());
        // Runs after the subclass layout is inflated into contentLayout, so findView can reach its
        // views.
        initViews();
        initListeners();
        initData();
        initState(savedInstanceState);

    }

    protected abstract void initState(Bundle savedInstanceState);

    protected void replaceFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.layout_content, fragment);
            ft.commit();
        }
    }

    @LayoutRes
    protected abstract int getLayoutId();

    protected <T extends View> T findView(int viewID) {
        return findViewById(viewID);
    }

    protected abstract void initListeners();

    protected abstract void initData();

    protected Fragment getContentFragment() {
        return null;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void setTranslucentStatus() {
        // On KitKat and later, lets the content draw under both the status bar and the navigation
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //设置透明的状态栏（4.4）状态下
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

    }

    protected abstract void initViews();
}
