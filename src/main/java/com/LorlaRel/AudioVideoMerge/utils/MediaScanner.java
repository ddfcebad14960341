/*
 * Registers a newly written file with the media scanner through one shared instance.
 */
package com.LorlaRel.AudioVideoMerge.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Hands a new file to Android's media scanner, so that media apps list it.
 */
public class MediaScanner {

    private static final MediaScanner instance = new MediaScanner();

    public static MediaScanner getInstance() {
        return instance;
    }

    public void scanFile(Context context, String path) {
        // Null MIME types let the scanner infer the type from the file extension; the null
        // callback means the caller is never told when scanning ends.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
