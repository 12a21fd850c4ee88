package com.fensano.mp3.musicplayer.dialogs;

import android.content.DialogInterface;

import java.io.File;

public class StorageSelectDialog implements DialogInterface.OnClickListener {

        private File[] storageRoots;
        OnDirSelectListener dirSelectListener;

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // which is the clicked item's index, so it must follow the order of storageRoots.
            File file = storageRoots[which];
            dirSelectListener.onDirSelected(file);
        }

        public interface OnDirSelectListener {
            void onDirSelected(File dir);
        }
    }
