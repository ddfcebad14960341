/*
 * Removes an app file's entry from the device media store. A single shared instance serves
 * callers, and the method needs the caller's ContentResolver.
 */
package com.LorlaRel.AudioVideoMerge.utils;

import android.content.ContentResolver;
import android.provider.MediaStore;

import java.io.File;

/**
 * Keeps the media store in step with the app's files.
 */
public class MediaImporter {

    private static final MediaImporter instance = new MediaImporter();

    public static MediaImporter getInstance() {
        return instance;
    }

    /**
     * Deletes the media store's row for the file, so that gallery apps stop listing it.
     */
    public void removeFromMediaStore(ContentResolver contentResolver, File file) {
        // Matches rows of any media type in the external Files collection whose DATA column equals
        // the absolute path. The path is bound as an argument, not spliced into the SQL.
        contentResolver.delete(MediaStore.Files.getContentUri("external"),
                MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
    }
}
