/*
 * Offers the readable storage roots and a shortcut to the public Music folder, and reports the
 * chosen directory through OnDirSelectListener. The constructor builds storageRoots once. show()
 * turns them into path labels for an AlertDialog item list and registers this instance as the item
 * click handler, so the index passed to onClick maps straight back into storageRoots. The Music
 * button skips the list and passes the public Music directory instead.
 */
package com.fensano.mp3.musicplayer.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

public class StorageSelectDialog implements DialogInterface.OnClickListener {

        private File[] storageRoots;
        OnDirSelectListener dirSelectListener;
        private Context context;

        /**
         * The roots are the primary external storage and the volumes mounted under /storage,
         * each kept only when it can be read.
         */
        public StorageSelectDialog(Context context, OnDirSelectListener listener) {
            this.context = context;
            this.dirSelectListener = listener;
            // Accepts only readable files.
            FileFilter readable = new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return file.canRead();
                }
            };
            ArrayList<File> roots = new ArrayList<>();
            if (readable.accept(Environment.getExternalStorageDirectory())) roots.add(Environment.getExternalStorageDirectory());
            // listFiles returns null when /storage cannot be listed, which is why the null check
            // below guards the loop.
            File[] volumes = new File("/storage").listFiles(readable);
            if (volumes != null) for (File volume : volumes) roots.add(volume);
            // An empty list gives a zero-length array, and show() then presents only the Music
            // button.
            storageRoots = roots.toArray(new File[0]);
        }

        public void show() {
            // Labels are built in the same order as storageRoots, so item i on screen is
            // storageRoots[i].
            String[] paths = new String[storageRoots.length];
            for (int i = 0; i < paths.length; i++) paths[i] = storageRoots[i].getPath();
            new AlertDialog.Builder(context)
                    .setTitle("Select storage")
                    .setItems(paths, this)
                    // Selects the public Music directory.
                    .setPositiveButton("Music", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int n) {
                            dirSelectListener.onDirSelected(Environment.getExternalStoragePublicDirectory("Music"));
                        }
                    })
                    .show();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The index is the position of the tapped item in the labels from show(), which line
            // up with this array.
            File file = storageRoots[which];
            dirSelectListener.onDirSelected(file);
        }

        public interface OnDirSelectListener {
            void onDirSelected(File dir);
        }
    }
