/*
 * Checks the app's own ads against a local ad server that serves the files under stubs/server. The
 * first test covers the ad dialog shown on the first song tap, its banner opening a store link,
 * the shown-once rule and the more-apps list dialog. The second calls the parser helper that reads
 * ad fields. AsyncTask bodies run inline, so the fetched ad is ready after one idle.
 */
package com.fensano.mp3.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.fensano.mp3.musicplayer.dialogs.privateAdDialog;
import com.fensano.mp3.musicplayer.dialogs.privateAdListDialog;
import com.fensano.mp3.musicplayer.server.serverResponseParser;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.net.BindException;

import adserver.PrivateAdsServer;

public class HouseAdsTest extends AppTestBase {

    @BeforeClass
    public static void startAdServer() throws Exception {
        try {
            // Listens on port 18765. Every test class in the JVM shares one server: a second start
            // fails to bind and is ignored, and the first server keeps running.
            PrivateAdsServer.start(new File("stubs/server"), 18765);
        } catch (BindException alreadyRunning) {
            // started by an earlier test class in this JVM
        }
    }

    private void assertOpened(MainActivity main, String link) {
        // Takes the next activity the main screen started, so each call uses up one intent, in
        // order.
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(link, view.getDataString());
    }

    @Test
    public void adsFileBecomesTheAdDialogOnceAndTheMoreAppsList() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity main = startMain();
        RecyclerView songs = tabList(main, songsFragment.class);
        // The ad appears with the first song tap, not when the screen starts.
        row(songs, 0).performClick();
        idle();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertSame(privateAdDialog.class, ad.getClass());
        ImageView banner = ad.findViewById(R.id.img_banner);
        // The banner holds a decoded bitmap, so the image was fetched from the stub server.
        assertNotNull(((BitmapDrawable) banner.getDrawable()).getBitmap());
        banner.performClick();
        // A banner tap both closes the dialog and opens the store link checked next.
        assertFalse(ad.isShowing());
        assertOpened(main, "market://details?id=com.example.equalizerpro");

        // Once a launch: the next song brings no ad.
        row(songs, 1).performClick();
        idle();
        // The latest dialog is still the same object, so no new ad was shown.
        assertSame(ad, ShadowDialog.getLatestDialog());

        main.findViewById(R.id.main_more_apps).performClick();
        idle();
        Dialog more = ShadowDialog.getLatestDialog();
        assertSame(privateAdListDialog.class, more.getClass());
        RecyclerView apps = more.findViewById(R.id.recycler_view);
        // The stub ad list holds two apps. Row 1 opens the second one's link.
        assertEquals(2, apps.getAdapter().getItemCount());
        row(apps, 1).performClick();
        assertOpened(main, "market://details?id=com.example.ringtonemaker");
    }

    @Test
    public void parserTrimsValuesAndGivesEmptyForMissingKeys() throws Exception {
        JSONObject ad = new JSONObject("{\"title\": \"  Equalizer Pro \"}");
        // Spaces around the value are trimmed.
        assertEquals("Equalizer Pro", serverResponseParser.getString(ad, "title"));
        // A missing key gives an empty string, not null or an exception.
        assertEquals("", serverResponseParser.getString(ad, "image_url"));
    }
}
