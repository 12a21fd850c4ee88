/*
 * Checks the theme picker and the screens that use its choice. Tapping a thumbnail blurs that
 * picture into the picker's background image. The picker also sets the picture as the layout
 * background and stores the page position. The tag editor, the cutter song list and the cutter
 * then open with that same background. The `centre` and `blurred` helpers compare single centre
 * pixels, and `background` reads which drawable resource a layout's background was made from.
 */
package com.fensano.mp3.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.fensano.mp3.musicplayer.dataloaders.SongLoader;
import com.fensano.mp3.musicplayer.edit.CutterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics gives bitmaps real pixel data, which the centre-pixel comparisons rely on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeTest extends AppTestBase {

    private static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private int blurred(themeActivity themes) {
        return centre(((BitmapDrawable) ((ImageView) themes.findViewById(R.id.img_theme_blur)).getDrawable()).getBitmap());
    }

    private int background(Activity screen) {
        return shadowOf(screen.findViewById(R.id.ly_main).getBackground()).getCreatedFromResId();
    }

    @Test
    public void aThumbnailTapBlursItsBackgroundIntoTheScreenAndIsKeptForTheEditors() {
        themeActivity themes = Robolectric.buildActivity(themeActivity.class).setup().get();
        idle();
        // The pixel shown before the tap, kept to prove the tap changed it.
        int first = blurred(themes);
        ViewPager pager = themes.findViewById(R.id.pager);
        pager.setCurrentItem(3);
        idle();
        // Thumbnail pages are found by their position tag, so the view tagged 3 is the one on page
        // 3.
        pager.findViewWithTag(3).performClick();
        idle();

        int picture = centre(BitmapFactory.decodeResource(app.getResources(), R.drawable.theme_bg4));
        // The picture's centre pixel must differ from the first one, or the equality below would
        // prove nothing.
        assertNotEquals(first, picture);
        assertEquals(picture, blurred(themes));
        assertEquals(R.drawable.theme_bg4,
                shadowOf(themes.findViewById(R.id.ly_theme_bg).getBackground()).getCreatedFromResId());
        // The chosen position is stored in preferences, and the other screens read it from there.
        assertEquals(3, PrefHelper.getInt(PrefHelper.themePositionKey, 0));

        Intent edit = new Intent(app, songInfoEditActivity.class)
                .putExtra("data", SongLoader.loadAllSongs(themes).get(0));
        // Each screen is built fresh, so its background comes from the stored position, not from
        // the picker.
        assertEquals(R.drawable.theme_bg4, background(Robolectric.buildActivity(songInfoEditActivity.class, edit).setup().get()));
        assertEquals(R.drawable.theme_bg4, background(Robolectric.buildActivity(musicCutterSongActivity.class).setup().get()));
        Intent cut = new Intent(app, CutterActivity.class).putExtra("fileName", musicDir + "/Beta Trio/01 Moon.mp3");
        assertEquals(R.drawable.theme_bg4, background(Robolectric.buildActivity(CutterActivity.class, cut).setup().get()));
    }
}
