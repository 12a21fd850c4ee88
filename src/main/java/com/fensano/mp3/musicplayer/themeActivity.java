/*
 * Lets the user pick one of five theme backgrounds from a pager of thumbnails and previews the
 * choice on screen. onCreate stores the activity and key views in static fields and shows the
 * first background. Each page is a static themeFragment that, when tapped, reaches those fields
 * through the static applyTheme, so the fragments rely on onCreate having run first.
 */
package com.fensano.mp3.musicplayer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

import at.favre.lib.dali.Dali;

import com.pixplicity.multiviewpager.MultiViewPager;

/**
 * Theme picker with five backgrounds. A tapped thumbnail's background is applied to the blur image
 * and the background, and its position is saved in preferences.
 */
public class themeActivity extends AppCompatActivity {

    private LinearLayout backButtonLayout;
    /**
     * Static so that themeFragment and applyTheme, which have no outer instance, can reach the
     * activity and its views.
     */
    public static Activity activity;
    /**
     * Index-aligned with themeFragment.thumbnails and the pager's count of 5, so one page number
     * picks both its thumbnail and its background.
     */
    public static int backgrounds[] = {R.drawable.theme_bg1, R.drawable.theme_bg2, R.drawable.theme_bg3, R.drawable.theme_bg4, R.drawable.theme_bg5};
    private static ImageView blurImage = null;
    private static ImageView unusedImage = null;
    private static LinearLayout backgroundLayout;
    private static MultiViewPager pager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);

        activity = this;
        backgroundLayout = findViewById(R.id.ly_theme_bg);

        backButtonLayout = findViewById(R.id.ly_back);
        backButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        blurImage = findViewById(R.id.img_theme_blur);
        // Shows the first background before any page has been tapped.
        applyTheme(backgrounds[0], blurImage);



        pager = findViewById(R.id.pager);
        FragmentStatePagerAdapter adapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                // Must not exceed the 5 entries in thumbnails and backgrounds, since the page
                // position indexes both arrays.
                return 5;
            }

            @Override
            public Fragment getItem(int position) {
                // FragmentStatePagerAdapter may destroy and recreate pages, so the page number
                // travels in the arguments bundle rather than in a field.
                return themeFragment.newInstance(position);
            }
        };
        pager.setAdapter(adapter);

    }


    public static class themeFragment extends Fragment {

        private int thumbnails[] = {R.drawable.theme_thumbnail1, R.drawable.theme_thumbnail2, R.drawable.theme_thumbnail3, R.drawable.theme_thumbnail4, R.drawable.theme_thumbnail5};

        public static themeFragment newInstance(int pageNumber) {

            themeFragment fragment = new themeFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("pageNumber", pageNumber);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.view_theme, container, false);
            ImageView image = view.findViewById(R.id.img_thumbnail);

            int pageNumber = getArguments().getInt("pageNumber");
            image.setImageResource(thumbnails[pageNumber]);
            // The tag carries the page number to the click listener; for example page 2 gets tag
            // 2, which is parsed back to position 2.
            image.setTag(pageNumber);

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    int position = Integer.parseInt(""+view.getTag());
                    // Moves the pager to the tapped page, so tapping a neighbouring thumbnail also
                    // selects it.
                    pager.setCurrentItem(position);
                    // The page's full background, not its thumbnail, is blurred and set as the background.
                    applyTheme(backgrounds[position], blurImage);
                    PrefHelper.putInt(PrefHelper.themePositionKey,position);

                }
            });


            return view;
        }
    }

    public static void applyTheme(int id, ImageView iv) {
        // Dali loads the drawable, scales it down by 10 and blurs it with radius 12 into iv, while
        // the background layout below gets the same drawable unblurred.
        Dali.create(themeActivity.activity)
                .load(id)
                .blurRadius(12)
                .downScale(10)
                .into(iv);

        backgroundLayout.setBackgroundResource(id);
    }


    public class BooksAdapter extends BaseAdapter {
        private Context context;

        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.view_theme, null);
                viewHolder = new ViewHolder();
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            return view;
        }

        public class ViewHolder {
        }
    }


}
