/*
 * Copies a file into the shared album through MediaStore. The file's extension chooses between the
 * video and image collections and sets the MIME type and folder, and any failure comes back as an
 * empty string instead of a uri.
 */
package com.zalnorix.unitylibs.tools;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ExtensionUtil {

    /**
     * API 29+: inserts the file into MediaStore (a video for .mp4, else an image) and copies its
     * bytes in. Returns the new item's uri, or "" when the insert or the copy fails.
     */
    public static String insert2Album(Activity activity, String path) {
        File file = new File(path);
        // The text after the last dot, lowercased: "photo.JPG" gives "jpg"; a path with no dot
        // gives the whole path lowercased.
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        boolean isVideo = ext.equals("mp4");
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        // "jpg" becomes the subtype "jpeg" and other extensions pass through, so "png" gives
        // image/png; only "mp4" counts as video.
        values.put(MediaStore.MediaColumns.MIME_TYPE, isVideo ? "video/mp4" : "image/" + (ext.equals("jpg") ? "jpeg" : ext));
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, isVideo ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES);
        ContentResolver resolver = activity.getContentResolver();
        Uri uri = resolver.insert(isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // A null uri means MediaStore refused the insert, so nothing is copied.
        if (uri == null) return "";
        try (InputStream in = new FileInputStream(file); OutputStream out = resolver.openOutputStream(uri)) {
            byte[] buf = new byte[8192];
            int len;
            // read returns -1 at end of file, which ends the copy; the 8 KiB buffer is written
            // only up to len bytes each pass.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (Exception e) {
            DeviceUtil.DebugLog("ExtensionUtil", "insert2Album: " + e.getMessage());
            return "";
        }
        return uri.toString();
    }
}
