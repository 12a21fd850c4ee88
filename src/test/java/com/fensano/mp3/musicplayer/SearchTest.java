/*
 * Tests the song search boxes on MainActivity and CountriesActivity, whose AutoCompleteTextView
 * filters songs on a worker thread. A dropdown only shows in a window that is visible and focused,
 * so show prepares one. type then blocks until the adapter reports the filter's result, and tap
 * clicks a row of the latest popup. The expectations show that a query matches song title, album
 * or artist.
 */
package com.fensano.mp3.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.DataSetObserver;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.fensano.mp3.musicplayer.model.songsItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

public class SearchTest extends AppTestBase {

    /** Starts an activity in a window that is shown and has focus, as a dropdown needs. */
    private static <T extends Activity> T show(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().windowFocusChanged(true).get();
        // Robolectric leaves the window hidden to the app (getWindowVisibility() is GONE).
        ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getParent(),
                "dispatchAppVisibility", ClassParameter.from(boolean.class, true));
        idle();
        return activity;
    }

    /** Types into the box and waits until its filter, on a worker thread, publishes; returns what it lists. */
    private static List<String> type(AutoCompleteTextView box, String text) throws InterruptedException {
        BaseAdapter adapter = (BaseAdapter) box.getAdapter();
        // A one-element array lets the anonymous observer set a flag that the loop below can read.
        boolean[] published = {false};
        DataSetObserver observer = new DataSetObserver() {
            // Both callbacks count, because a filter may signal its result either way, and an
            // empty result may invalidate rather than change.
            @Override
            public void onChanged() {
                published[0] = true;
            }

            @Override
            public void onInvalidated() {
                published[0] = true;
            }
        };
        adapter.registerDataSetObserver(observer);
        // The box needs focus to filter and open its dropdown.
        box.requestFocus();
        box.setText(text);
        // Polls at most 500 times at 10 ms, about 5 s, idling the main looper each round so the
        // result posted from the worker gets delivered.
        for (int i = 0; i < 500 && !published[0]; i++) {
            Thread.sleep(10);
            idle();
        }
        // Unregistering means a later call starts with its own fresh flag and observer.
        adapter.unregisterDataSetObserver(observer);
        idle();
        List<songsItem> shown = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) shown.add((songsItem) adapter.getItem(i));
        return titles(shown);
    }

    /** Taps row i of the dropdown shown last. */
    private void tap(int i) {
        ListView dropDown = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        // Clicks by position. The id passed is the position too.
        dropDown.performItemClick(dropDown.getChildAt(i), i, i);
        idle();
    }

    @Test
    public void twoLettersListSongsByTitleAlbumOrArtistAndAPickPlaysIt() throws Exception {
        MainActivity main = show(MainActivity.class);
        row(tabList(main, songsFragment.class), 0).performClick();
        idle();
        AutoCompleteTextView box = main.findViewById(R.id.main_search);
        // "oo" matches Moon and Noon by title.
        assertEquals(List.of("Moon", "Noon"), type(box, "oo"));
        // "Night" matches Moon alone through its album or artist.
        assertEquals(List.of("Moon"), type(box, "Night"));
        assertEquals(List.of("Dawn", "Noon"), type(box, "Alpha"));
        assertTrue(box.isPopupShowing());

        tap(1);
        // A pick replaces the queue with that one song, plays it and clears the box.
        assertEquals(List.of("Noon"), titles(player.getPlaylist()));
        assertEquals("Noon", player.getCurrentSong().getTitle());
        assertTrue(player.isPlaying());
        assertEquals("", box.getText().toString());

        CountriesActivity countries = show(CountriesActivity.class);
        AutoCompleteTextView songs = countries.findViewById(R.id.auto_complete_view_songs);
        assertEquals(List.of("Moon", "Noon"), type(songs, "oo"));
        tap(1);
        // On CountriesActivity a pick fills the box with the song's title.
        assertEquals("Noon", songs.getText().toString());
    }

    /** The filter refills the list from each search, so no match leaves nothing listed to pick. */
    @Test
    public void noMatchEmptiesTheListAndHidesTheDropdown() throws Exception {
        AutoCompleteTextView box = show(MainActivity.class).findViewById(R.id.main_search);
        assertEquals(List.of("Moon", "Noon"), type(box, "oo"));
        // "zz" matches nothing, so the adapter lists no rows.
        assertEquals(List.of(), type(box, "zz"));
        assertFalse(box.isPopupShowing());
    }
}
