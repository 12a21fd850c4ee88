/*
 * Lets the user edit the title, album and artist of one song passed in the intent, then writes
 * them as ID3 tags with MyID3. onCreate reads the existing tags first, and the resulting
 * metadataSet both decides whether saving is allowed and is passed to update as the source set.
 * After a successful write, a MediaScannerConnection is opened and the file is rescanned as audio.
 * The save path closes the activity when that scan completes. The screen background comes from the
 * saved theme index.
 */
package com.fensano.mp3.musicplayer;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fensano.mp3.musicplayer.model.songsItem;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.cmc.music.common.ID3WriteException;
import org.cmc.music.metadata.IMusicMetadata;
import org.cmc.music.metadata.MusicMetadata;
import org.cmc.music.metadata.MusicMetadataSet;
import org.cmc.music.myid3.MyID3;

public class songInfoEditActivity extends AppCompatActivity {

    /**
     * Alias of this activity, used inside listeners as the Context for toasts and the scanner.
     */
    private Activity activity;

    private LinearLayout mainLayout;

    private EditText titleEdit;
    private EditText albumEdit;
    private EditText artistEdit;
    private ImageButton saveButton;
    private ImageView backButton = null;

    /**
     * Set from the tags in loadSongInfo and overwritten with the trimmed field text on save; the
     * fields themselves are filled from the song item instead.
     */
    private String title = "";
    private String artist = "";
    private String album = "";
    private String songPath = "";
    private File songFile = null;

    /**
     * Null when the file could not be read; save refuses to write in that case.
     */
    private MusicMetadataSet metadataSet = null;

    /**
     * Kept in a field so that the client callbacks can reach the connection they belong to.
     */
    private MediaScannerConnection scannerConnection = null;
    private songsItem songItem = null;

    private void initViews() {
        mainLayout = findViewById(R.id.ly_main);

        titleEdit = findViewById(R.id.edt_title);
        albumEdit = findViewById(R.id.edt_album);
        artistEdit = findViewById(R.id.edt_artist);

        // Fields start from the song item's values, not from the tags read in loadSongInfo.
        titleEdit.setText(songItem.getTitle());
        albumEdit.setText(songItem.getAlbum());
        artistEdit.setText(songItem.getArtist());

        backButton = findViewById(R.id.img_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        saveButton = findViewById(R.id.img_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                title = titleEdit.getText().toString().trim();
                album = albumEdit.getText().toString().trim();
                artist = artistEdit.getText().toString().trim();

                // Fields are checked in the order title, album, artist, and only the first empty
                // one is reported; e.g. with album and artist both blank, only the album message
                // appears.
                if (title.length() == 0) {
                    Toast.makeText(activity, "Please enter title", Toast.LENGTH_SHORT).show();
                } else if (album.length() == 0) {
                    Toast.makeText(activity, "Please enter album", Toast.LENGTH_SHORT).show();
                } else if (artist.length() == 0) {
                    Toast.makeText(activity, "Please enter artist", Toast.LENGTH_SHORT).show();
                } else {
                    if (metadataSet != null) {
                        // The new metadata carries only these three values; update receives both
                        // the set read at load time and these values.
                        MusicMetadata mm = new MusicMetadata("name");
                        mm.setSongTitle("" + title);
                        mm.setAlbum("" + album);
                        mm.setArtist("" + artist);

                        System.out.println("songInfo===mTitle====" + title);
                        System.out.println("songInfo===mAlbum====" + album);
                        System.out.println("songInfo===mArtist====" + artist);

                        // A write failure is told and the screen stays open, with no media scan.
                        boolean written = false;
                        try {
                            MyID3 myID3 = new MyID3();
                            myID3.update(songFile, metadataSet, mm);
                            written = true;
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        } catch (ID3WriteException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (!written) {
                            Toast.makeText(activity, "Song info could not be saved", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        System.out.println("songInfo===updated");

                        try {
                            // The scan is requested from onMediaScannerConnected because scanFile
                            // needs a live connection, and connect() only starts binding.
                            scannerConnection = new MediaScannerConnection(activity,
                                    new MediaScannerConnection.MediaScannerConnectionClient() {
                                        @Override
                                        public void onMediaScannerConnected() {
                                            try {
                                                scannerConnection.scanFile(songPath, "audio/*");
                                            } catch(Exception e) {
                                                e.printStackTrace();
                                            }
                                            System.out.println("songInfo===connected");
                                        }

                                        @Override
                                        public void onScanCompleted(String path, Uri uri) {
                                            try {
                                                // Disconnect and finish run only after the scan
                                                // reports completion, so the rescan is requested
                                                // before the screen closes.
                                                scannerConnection.disconnect();
                                            } catch(Exception e) {
                                                e.printStackTrace();
                                            }
                                            System.out.println("songInfo===disconnected");
                                            activity.finish();
                                        }
                                    });
                            // If construction or connect throws, the exception is printed and the
                            // activity stays open without a rescan.
                            scannerConnection.connect();
                        } catch(Exception e) {
                            e.printStackTrace();
                        }

                    } else
                        Toast.makeText(activity, "There is some problem in song file", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void loadSongInfo() {
        // Reads the tags of the file at the item's path; metadataSet stays null if read returns
        // null or throws before assigning it.
        songPath = songItem.getPath();
        System.out.println("songInfo songPath===" + songPath);
        songFile = new File(songPath);
        System.out.println("songInfo songFile===" + songFile);

        try {
            MyID3 myID3 = new MyID3();
            metadataSet = myID3.read(songFile);
            System.out.println("songInfo src_set===" + metadataSet);

            if (metadataSet == null)
                return;

            try {
                // Errors while reading the simplified values are caught here, so the metadataSet
                // already assigned still allows editing.
                IMusicMetadata oldMetadata = metadataSet.getSimplified();
                System.out.println("songInfo metadata===" + oldMetadata);
                String songArtist = oldMetadata.getArtist();
                String songAlbum = oldMetadata.getAlbum();
                String songTitle = oldMetadata.getSongTitle();

                System.out.println("songInfo artist===" + songArtist);
                System.out.println("songInfo album===" + songAlbum);
                System.out.println("songInfo title===" + songTitle);

                // Missing or empty tag values leave the field at its previous value, which is an
                // empty string at first.
                if (songArtist != null && songArtist.length() > 0)
                    artist = songArtist;

                if (songAlbum != null && songAlbum.length() > 0)
                    album = songAlbum;

                if (songTitle != null && songTitle.length() > 0)
                    title = songTitle;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("songInfo IOException===");
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("songInfo Exception===");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_info_edit);

        activity = this;

        // The song arrives as a Serializable extra under the key "data".
        songItem = (songsItem) getIntent().getSerializableExtra("data");

        if (songItem != null) {
            loadSongInfo();
            System.out.println("songInfo src_set===" + metadataSet);

            if (metadataSet == null) {
                Toast.makeText(activity, "There is some problem in song file to read info", Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            // Without a song there is nothing to edit.
            finish();
            return;
        }


        // initViews reads songItem and sets mainLayout, which applyTheme then uses, so these two
        // run in this order.
        initViews();
        applyTheme();
    }


    public void applyTheme() {

        // The stored theme position defaults to 0 and indexes themeActivity.backgrounds directly,
        // so it must be a valid index into that array.
        int selectedTheme = PrefHelper.getInt(PrefHelper.themePositionKey, 0);


        int resid = themeActivity.backgrounds[selectedTheme];
        mainLayout.setBackgroundResource(resid);


    }
}
