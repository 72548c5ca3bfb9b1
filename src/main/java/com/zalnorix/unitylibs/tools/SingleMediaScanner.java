package com.zalnorix.unitylibs.tools;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.util.ArrayList;

/**
 * Asks the media scanner to scan the given files, so they show in the album.
 */
public class SingleMediaScanner {
    private final Context context;
    private final ArrayList<String> paths;
    private final ArrayList<String> mimeTypes;

    public SingleMediaScanner(Context context, ArrayList<String> paths, ArrayList<String> mimeTypes) {
        this.context = context;
        this.paths = paths;
        this.mimeTypes = mimeTypes;
    }

    public void scanFile() {
        MediaScannerConnection.scanFile(context, paths.toArray(new String[0]), mimeTypes.toArray(new String[0]), null);
    }
}
