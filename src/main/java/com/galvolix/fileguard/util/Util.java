/*
 * Static helpers for opening links and mail drafts, debug logging and classifying file names by
 * extension. getFileType's codes double as sort keys and header ids for the vault file list.
 */
package com.galvolix.fileguard.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.Locale;

public class Util {

    /**
     * Tag for every log line from log.
     */
    private static final String TAG = "FileGuard";

    public static void openUrl(Context context, String url) {
        // startActivity throws ActivityNotFoundException when no installed app handles the intent.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void sendEmail(Context context, String address, String subject, String text) {
        // The address alone forms the mailto scheme-specific part, with no fragment.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(intent);
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    /**
     * Type code of a file name's extension, case-insensitive: 1 image, 2 audio, 3 video, 4 app,
     * 0 anything else.
     */
    public static int getFileType(String fileName) {
        // The last dot decides, so "a.b.JPEG" gives the extension "JPEG".
        int dot = fileName.lastIndexOf('.');
        // A name without a dot, such as "png", has no extension and gets 0.
        if (dot < 0) return 0;
        // Locale.US keeps the lowercasing independent of the device language, so "APK" always
        // becomes "apk". A trailing dot gives an empty extension and 0.
        switch (fileName.substring(dot + 1).toLowerCase(Locale.US)) {
            case "jpg": case "jpeg": case "png": case "gif": case "bmp": case "webp":
                return 1;
            case "mp3": case "wav": case "ogg": case "m4a": case "aac": case "flac":
                return 2;
            case "mp4": case "3gp": case "mkv": case "avi": case "webm": case "mov":
                return 3;
            case "apk":
                return 4;
            default:
                return 0;
        }
    }
}
