/*
 * Lists a folder's entries for a file browser: a leading parent entry, then subfolders and audio
 * files. A file passes if its extension is one of AUDIO_EXTENSIONS. A folder is shown only when
 * showAll is set and it holds at least one readable subfolder or audio file one level down. The
 * result is sorted by name and then stably regrouped so that folders come before files.
 */
package com.fensano.mp3.musicplayer.dataloaders;

import android.text.TextUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FolderLoader {
    private static final String[] AUDIO_EXTENSIONS = {"mp3", "m4a", "aac", "ogg", "wav"};

    public static List<File> listFolder(final File dir, final boolean showAll) {
        List<File> children = new ArrayList<>();
        // The ".." entry is always first. When dir is not a directory, it is the only entry.
        children.add(new File(dir, ".."));
        if (!dir.isDirectory()) {
            return children;
        }
        final File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(final File pathname) {
                if (pathname.isFile()) {
                    final String filename = pathname.getName();
                    if (".nomedia".equals(filename)) {
                        return false;
                    }
                    return isAudioFile(filename);
                } else if (pathname.isDirectory()) {
                    return showAll && hasPlayableContent(pathname);
                } else {
                    return false;
                }
            }
        });
        // listFiles returns null on an I/O error, and then only the parent entry is returned.
        if (files != null) {
            List<File> dirs = Arrays.asList(files);
            Collections.sort(dirs, new FilenameComparator());
            // Collections.sort is stable, so this second sort keeps name order within each group.
            // For example, b.mp3, Music, a.mp3 become Music, a.mp3, b.mp3.
            Collections.sort(dirs, new DirFirstComparator());
            children.addAll(dirs);
        }
        return children;
    }

    /**
     * Looks only one level deep. Any readable subfolder counts, even an empty one, as does any
     * readable audio file. A null listing from an I/O error counts as no content.
     */
    private static boolean hasPlayableContent(File dir) {
        if (!dir.exists() || !dir.canRead() || ".".equals(dir.getName())) {
            return false;
        }
        final File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(final File pathname) {
                final String name = pathname.getName();
                return !(".".equals(name))
                        && !("..".equals(name))
                        && (pathname.canRead())
                        && (pathname.isDirectory() || pathname.isFile() && isAudioFile(name));
            }
        });
        return files != null && files.length != 0;
    }

    private static boolean isAudioFile(final String filename) {
        if (TextUtils.isEmpty(filename)) {
            return false;
        }
        // idx is one past the last dot, so a name with no dot gives 0 and is rejected. For
        // example, "Song.MP3" gives the suffix "mp3" and matches, while "notes." gives an empty
        // suffix and does not.
        final int idx = filename.lastIndexOf(".") + 1;
        if (idx < 1) {
            return false;
        }
        final String suffix = filename.substring(idx).toLowerCase();
        for (String extension : AUDIO_EXTENSIONS) {
            if (extension.equals(suffix)) {
                return true;
            }
        }
        return false;
    }

    private static class DirFirstComparator implements Comparator<File> {
        @Override
        public int compare(final File lhs, final File rhs) {
            // Returns 0 for two folders or for two files, so the earlier name order survives.
            if (lhs.isDirectory() == rhs.isDirectory()) {
                return 0;
            }
            if (lhs.isDirectory() && !rhs.isDirectory()) {
                return -1;
            }
            return 1;
        }
    }

    private static class FilenameComparator implements Comparator<File> {
        @Override
        public int compare(final File lhs, final File rhs) {
            // Uses case-sensitive String order, so names starting with an uppercase letter sort
            // before lowercase ones.
            return lhs.getName().compareTo(rhs.getName());
        }
    }
}
