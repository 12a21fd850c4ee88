/*
 * Blurs the screen content behind a navigation drawer as it slides open, on top of the standard
 * action-bar drawer toggle. Each slide callback goes to updateBlur. It inserts an ImageView
 * between the DrawerLayout's content child and its drawer child, has Dali render a blurred copy of
 * the content into it, and fades it in with the slide offset. The constructor fixes the radius,
 * downscale and cache settings, and the blur view is removed again once the drawer is fully
 * closed.
 */
package at.favre.lib.dali.builder.nav;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.app.ActionBarDrawerToggle;

import at.favre.lib.dali.Dali;
import at.favre.lib.dali.util.BuilderUtil;
import at.favre.lib.dali.util.LegacySDKUtil;

/**
 * Just extend from this class instead of ActionBarDrawerToggle to have your drawer blurred when it is open.
 *
 * @deprecated
 */
@Deprecated
public class DaliBlurDrawerTogglev4 extends ActionBarDrawerToggle {
    private Dali dali;

    /**
     * updateBlur reads these settings on every load; after the constructor, the only change is
     * that forceRefresh is cleared after an uncached load.
     */
    private int blurRadius;
    private int downSampleFactor;
    private CacheMode cacheMode;
    private boolean forceRefresh;
    private boolean blurEnabled;

    private DrawerLayout drawerLayout;
    /**
     * Null whenever no blur view is inserted; a non-null value stops updateBlur from starting
     * another load.
     */
    private ImageView blurImageView;

    /**
     * Takes the same arguments as ActionBarDrawerToggle. The blur starts enabled, with radius 16,
     * the content drawn at a quarter of its size and re-blurred on each opening (AUTO).
     */
    public DaliBlurDrawerTogglev4(Activity activity, DrawerLayout drawerLayout, int drawerImageRes,
                                  int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.dali = Dali.create(activity);
        this.drawerLayout = drawerLayout;
        this.blurRadius = 16;
        this.downSampleFactor = 4;
        this.cacheMode = CacheMode.AUTO;
        this.forceRefresh = false;
        this.blurEnabled = true;
    }

    /**
     * A count of three means the blur view sits at index 1, between the content at 0 and the
     * drawer at 2, so only that index is removed.
     */
    private void removeBlurView() {
        if (drawerLayout.getChildCount() == 3) {
            drawerLayout.removeViewAt(1);
        }
        blurImageView = null;
    }

    private void updateBlur(float slideOffset) {
        if (blurEnabled) {
            // An offset of 0 means the drawer is fully closed, so the old blur is discarded and
            // the next opening renders a fresh one.
            if (slideOffset == 0 || forceRefresh) {
                removeBlurView();
            }

            // The view is created only while the layout still has just its own two children, so
            // repeated slide events never stack extra views.
            if (slideOffset > 0 && blurImageView == null) {
                if (drawerLayout.getChildCount() == 2) {
                    //only bind one time
                    blurImageView = new ImageView(drawerLayout.getContext());
                    blurImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    blurImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    drawerLayout.addView(blurImageView, 1);
                }

                if (BuilderUtil.isOnUiThread()) {
                    // AUTO mode and a forced refresh bypass Dali's cache so the blur shows the
                    // current content; MANUAL mode may reuse a cached result.
                    if (cacheMode.equals(CacheMode.AUTO) || forceRefresh) {
                        dali.load(drawerLayout.getChildAt(0))
                                .blurRadius(blurRadius)
                                .downScale(downSampleFactor)
                                .noFade()
                                .error(Dali.NO_RESID)
                                .concurrent()
                                .skipCache()
                                .into(blurImageView);
                        forceRefresh = false;
                    } else {
                        dali.load(drawerLayout.getChildAt(0))
                                .blurRadius(blurRadius)
                                .downScale(downSampleFactor)
                                .noFade()
                                .error(Dali.NO_RESID)
                                .concurrent()
                                .into(blurImageView);
                    }
                }
            }
            if (slideOffset > 0 && slideOffset < 1) {
                // The blur fades in with the drawer; for example, offset 0.5 gives ceil(127.5) =
                // 128 out of 255, and at exactly 1 the last alpha set is kept.
                int alpha = (int) Math.ceil(255 * (double) slideOffset);
                LegacySDKUtil.setImageAlpha(blurImageView, alpha);
            }
        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        super.onDrawerSlide(drawerView, slideOffset);
        updateBlur(slideOffset);
    }

    public enum CacheMode {
        AUTO, MANUAL
    }
}
