/*
 * Loads an MP3 file whole into memory, indexes its MPEG audio frames with Mp3Frames, and saves a
 * chosen time range as a new MP3 made by copying whole frames, with no re-encoding. onCreate
 * builds the index and fills the length, start and end fields; save parses and checks the two
 * times, asks Mp3Frames.cut for the bytes, writes them under a free name beside the source and
 * hands the file to the media scanner. A file that fails to load leaves mp3 null, and every save
 * then stops at the first check.
 */
package com.fensano.mp3.musicplayer.edit;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fensano.mp3.musicplayer.PrefHelper;
import com.fensano.mp3.musicplayer.R;
import com.fensano.mp3.musicplayer.themeActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Cuts the MP3 song whose path comes in the extra "fileName": the whole MPEG audio frames between
 * the start and end typed in (m:ss or seconds) are saved beside it as "<name>_cut.mp3" and handed to
 * the media scanner. When "was_get_content_intent" is true the new file's uri is the result.
 */
public class CutterActivity extends AppCompatActivity {

    private LinearLayout mainLayout;
    private EditText startEdit;
    private EditText endEdit;
    private File songFile;
    // Stays null when the file has no MPEG audio frames or can't be read.
    private Mp3Frames mp3 = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cutter);

        mainLayout = findViewById(R.id.ly_main);
        applyTheme();

        songFile = new File("" + getIntent().getStringExtra("fileName"));
        try {
            // The whole file is read and scanned here on the main thread, before the screen shows.
            mp3 = new Mp3Frames(songFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A file that failed to load shows a length of 0:00 and an end of 0:00.000.
        double length = mp3 == null ? 0 : mp3.length;

        ((TextView) findViewById(R.id.txt_song_name)).setText(baseName(songFile));
        ((TextView) findViewById(R.id.txt_song_length)).setText(getString(R.string.cutter_length, formatTime(length)));
        startEdit = findViewById(R.id.edt_start);
        endEdit = findViewById(R.id.edt_end);
        startEdit.setText(formatTime(0));
        // The end shown is the whole length cut down to the millisecond, less than half of the
        // shortest frame: left as shown, it keeps the last frame and is never past the length.
        long millis = (long) (length * 1000);
        // Example: a length of 185.4321 s gives 185432 ms and the text 3:05.432, which parseTime
        // reads back as 185.432.
        endEdit.setText(String.format(Locale.US, "%d:%02d.%03d", millis / 60000, millis / 1000 % 60, millis % 1000));

        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * Writes the frames from start to end into a new file beside the song, has it scanned and
     * finishes. Each input it can't use is told by a toast, and then nothing is written.
     */
    private void save() {
        if (mp3 == null) {
            Toast.makeText(this, "This file can't be cut", Toast.LENGTH_SHORT).show();
            return;
        }
        double start;
        double end;
        try {
            start = parseTime(startEdit.getText().toString());
            end = parseTime(endEdit.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Please enter start and end as m:ss", Toast.LENGTH_SHORT).show();
            return;
        }
        // Equal times are refused too, since no frame middle can be at or after start and also
        // before the same end.
        if (start >= end) {
            Toast.makeText(this, "Start must be before end", Toast.LENGTH_SHORT).show();
            return;
        }
        // With start < end ≤ length the start is also below the length; a negative start passes
        // and acts like 0, since every frame middle is at or after it.
        if (end > mp3.length) {
            Toast.makeText(this, "End is past the song's length", Toast.LENGTH_SHORT).show();
            return;
        }
        byte[] part = mp3.cut(start, end);
        // A short range can fall between two frame middles: with 0.026122 s frames, middles sit at
        // about 1.0057 and 1.0318, so start 1.006 and end 1.010 select nothing.
        if (part.length == 0) {
            Toast.makeText(this, "No audio between start and end", Toast.LENGTH_SHORT).show();
            return;
        }

        String name = baseName(songFile);
        File newFile = new File(songFile.getParentFile(), name + "_cut.mp3");
        // Picks the first free name: name_cut.mp3, then name_cut2.mp3, name_cut3.mp3 and so on, so
        // an existing file is not reused.
        for (int i = 2; newFile.exists(); i++) {
            newFile = new File(songFile.getParentFile(), name + "_cut" + i + ".mp3");
        }
        try {
            FileOutputStream out = new FileOutputStream(newFile);
            // The stream is closed even when the write fails; the outer catch then deletes the
            // partial file so no broken cut is left.
            try {
                out.write(part);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            newFile.delete();
            Toast.makeText(this, "The part could not be saved", Toast.LENGTH_SHORT).show();
            return;
        }

        // The scan registers the new file as audio/mpeg with the media store; no callback is
        // given, so finish does not wait for it.
        MediaScannerConnection.scanFile(this, new String[]{newFile.getAbsolutePath()},
                new String[]{"audio/mpeg"}, null);
        Toast.makeText(this, "Saved " + newFile.getName(), Toast.LENGTH_SHORT).show();
        // Only a caller that set was_get_content_intent gets the file uri back; otherwise the
        // activity finishes without setting a result.
        if (getIntent().getBooleanExtra("was_get_content_intent", false)) {
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(newFile)));
        }
        finish();
    }

    /**
     * Maps the saved theme position to a background resource. An out-of-range position throws, and
     * the exception is only logged.
     */
    private void applyTheme() {
        try {
            mainLayout.setBackgroundResource(themeActivity.backgrounds[PrefHelper.getInt(PrefHelper.themePositionKey, 0)]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String baseName(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name that starts with its only dot whole: song.mp3 gives song, .mp3
        // stays .mp3, and a name without a dot is returned as is.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    private static String formatTime(double seconds) {
        // Fractions are dropped, not rounded: 125.7 s shows as 2:05.
        int whole = (int) seconds;
        return String.format(Locale.US, "%d:%02d", whole / 60, whole % 60);
    }

    /**
     * Seconds from "m:ss" or plain seconds, decimals allowed. Throws NumberFormatException on
     * anything else, an empty text included.
     */
    private static double parseTime(String text) {
        double seconds = 0;
        // Each colon-separated part multiplies the sum so far by 60: "1:30" gives 1, then 1·60 +
        // 30 = 90, and "95.5" gives 95.5; a third part works as hours. The -1 limit keeps an empty
        // trailing part, so "1:" throws instead of reading as 1.
        for (String part : text.trim().split(":", -1)) {
            seconds = seconds * 60 + Double.parseDouble(part);
        }
        return seconds;
    }

    /**
     * The MPEG audio frames (MPEG 1, 2 and 2.5, Layers I to III) of an MP3 file. ID3v2 tags at the
     * start are skipped, and so is a Xing, Info or VBRI frame, which tells the whole file's length.
     * Each frame lasts its samples per frame over its sample rate.
     */
    static class Mp3Frames {

        // kbit/s by bitrate index; rows: MPEG 1 Layer I, II, III; MPEG 2/2.5 Layer I; Layer II and III.
        private static final int[][] BITRATES = {
                {0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448},
                {0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384},
                {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
                {0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256},
                {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};
        // Hz by sample rate index; rows: MPEG 1, 2, 2.5.
        private static final int[][] SAMPLE_RATES = {
                {44100, 48000, 32000}, {22050, 24000, 16000}, {11025, 12000, 8000}};

        /**
         * The whole file; frames point into it by offset, and cut copies from it.
         */
        private final byte[] data;
        // Each frame as {offset, length in bytes, samples, sample rate}.
        private final ArrayList<int[]> frames = new ArrayList<int[]>();
        // Seconds, the sum of the frames' durations.
        double length = 0;

        Mp3Frames(File file) throws IOException {
            // The whole file is read at once, so memory use grows with the file size.
            RandomAccessFile in = new RandomAccessFile(file, "r");
            try {
                data = new byte[(int) in.length()];
                in.readFully(data);
            } finally {
                in.close();
            }

            int pos = 0;
            // Back-to-back ID3v2 tags are all skipped; each needs its full 10-byte header inside
            // the data.
            while (pos + 10 <= data.length && data[pos] == 'I' && data[pos + 1] == 'D' && data[pos + 2] == '3') {
                // The size is four 7-bit bytes: 00 00 02 01 gives 2·128 + 1 = 257, so the next tag
                // or frame starts 10 + 257 = 267 bytes on.
                int size = (data[pos + 6] & 0x7F) << 21 | (data[pos + 7] & 0x7F) << 14
                        | (data[pos + 8] & 0x7F) << 7 | (data[pos + 9] & 0x7F);
                // The footer flag adds a 10 byte footer after the tag.
                pos += 10 + size + ((data[pos + 5] & 0x10) != 0 ? 10 : 0);
            }
            // Bytes that start no frame (junk, an ID3v1 tag at the end) are passed one at a time.
            while (pos + 4 <= data.length) {
                // readFrame reads up to pos + 3, which the loop bound keeps inside data.
                int[] frame = readFrame(pos);
                if (frame == null) {
                    pos++;
                    continue;
                }
                // Only the very first frame is tested for a Xing, Info or VBRI tag; a tagged first
                // frame is stepped over, not added, so it adds no time and a cut never carries a
                // header for the whole file's length.
                if (!frames.isEmpty() || !isInfoFrame(frame)) {
                    frames.add(frame);
                    // Example: an MPEG 1 Layer III frame at 44100 Hz adds 1152 / 44100 ≈ 0.026122
                    // s.
                    length += (double) frame[2] / frame[3];
                }
                // Jumping by the frame length lands on the next header; if none is there, the scan
                // falls back to stepping byte by byte.
                pos += frame[1];
            }
            if (frames.isEmpty()) {
                // With no frames the constructor throws, which leaves mp3 null in onCreate.
                throw new IOException("No MPEG audio frames in " + file);
            }
        }

        /**
         * The frame whose header starts at pos, or null when there is no valid header there or the
         * frame runs past the end of the file.
         */
        private int[] readFrame(int pos) {
            int b1 = data[pos + 1] & 0xFF;
            int b2 = data[pos + 2] & 0xFF;
            // A header starts with 11 set sync bits: all of byte 0 and the top three bits of byte
            // 1.
            if ((data[pos] & 0xFF) != 0xFF || (b1 & 0xE0) != 0xE0) {
                return null;
            }
            int version = (b1 >> 3) & 3; // 0: MPEG 2.5, 1: reserved, 2: MPEG 2, 3: MPEG 1
            int layer = 4 - ((b1 >> 1) & 3); // 4: reserved
            int bitrateIndex = b2 >> 4;
            int rateIndex = (b2 >> 2) & 3;
            int padding = (b2 >> 1) & 1;
            // A reserved version or layer, bitrate index 0 (free format) or 15, and sample rate
            // index 3 all reject the position, so the scan moves on by one byte.
            if (version == 1 || layer == 4 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
                return null;
            }
            boolean mpeg1 = version == 3;
            int bitrate = 1000 * BITRATES[mpeg1 ? layer - 1 : (layer == 1 ? 3 : 4)][bitrateIndex];
            int sampleRate = SAMPLE_RATES[mpeg1 ? 0 : (version == 2 ? 1 : 2)][rateIndex];
            int samples = layer == 1 ? 384 : (layer == 3 && !mpeg1 ? 576 : 1152);
            int length = layer == 1 ? (12 * bitrate / sampleRate + padding) * 4
                    : samples / 8 * bitrate / sampleRate + padding;
            // A frame cut off by the end of the file is not counted, so a trailing partial frame
            // never reaches a cut.
            if (pos + length > data.length) {
                return null;
            }
            return new int[]{pos, length, samples, sampleRate};
        }

        private boolean isInfoFrame(int[] frame) {
            int pos = frame[0];
            boolean mpeg1 = ((data[pos + 1] >> 3) & 3) == 3;
            // Channel mode 3 is mono, which has shorter side information.
            boolean mono = ((data[pos + 3] >> 6) & 3) == 3;
            // The tag follows the header and the side information.
            int xing = pos + 4 + (mpeg1 ? (mono ? 17 : 32) : (mono ? 9 : 17));
            int end = pos + frame[1];
            // VBRI is looked for at a fixed 36 bytes in, whatever the version and channel mode.
            return hasTag(xing, end, "Xing") || hasTag(xing, end, "Info") || hasTag(pos + 36, end, "VBRI");
        }

        private boolean hasTag(int at, int end, String tag) {
            // A tag that would run past the frame's end doesn't match, so short frames are never
            // read beyond their own bytes.
            return at + 4 <= end && new String(data, at, 4, StandardCharsets.US_ASCII).equals(tag);
        }

        /**
         * The frames whose middle lies from start (inclusive) to end (exclusive), in seconds, one
         * after another: a whole MP3 stream of about end - start seconds.
         */
        byte[] cut(double start, double end) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            double time = 0;
            for (int[] frame : frames) {
                double duration = (double) frame[2] / frame[3];
                double middle = time + duration / 2;
                // Choosing by middle puts each frame on one side of a boundary: with 0.026122 s
                // frames, start 1.0 takes the frame from 0.9927 to 1.0188, whose middle is 1.0057,
                // but not the one before it.
                if (middle >= start && middle < end) {
                    out.write(data, frame[0], frame[1]);
                }
                // time is the running start of each frame, summed in file order, so cut agrees
                // with length.
                time += duration;
            }
            return out.toByteArray();
        }
    }
}
