package com.fensano.mp3.musicplayer.dialogs;

import android.content.DialogInterface;
import android.os.Environment;

// Selects the public Music directory.
class StorageSelectDialog$1
implements DialogInterface.OnClickListener {
    StorageSelectDialog dialog;

    @Override
    public void onClick(DialogInterface dialogInterface, int n) {
        // The clicked index n is ignored; every click yields the shared Music directory.
        this.dialog.dirSelectListener.onDirSelected(Environment.getExternalStoragePublicDirectory("Music"));
    }
}
