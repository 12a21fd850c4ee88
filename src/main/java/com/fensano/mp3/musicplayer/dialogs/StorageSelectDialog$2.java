package com.fensano.mp3.musicplayer.dialogs;

import java.io.File;
import java.io.FileFilter;

// Accepts only readable files.
final class StorageSelectDialog$2
implements FileFilter {
    StorageSelectDialog$2() {
    }

    @Override
    public boolean accept(File file) {
        // canRead is also false for paths that do not exist, so those are rejected.
        return file.canRead();
    }
}
