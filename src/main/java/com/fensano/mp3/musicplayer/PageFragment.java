/*
 * Fragment whose whole view is the view_theme layout, inflated with attachToRoot false because the
 * fragment manager adds the view to its container itself.
 */
package com.fensano.mp3.musicplayer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class PageFragment extends Fragment {


    @Override
    public View onCreateView(
            LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.view_theme, container, false);

    }


}
