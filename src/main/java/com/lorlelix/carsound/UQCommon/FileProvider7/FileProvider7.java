package com.lorlelix.carsound.UQCommon.FileProvider7;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * From API 24 a file:// URI may not leave the app, so other apps get a content URI instead.
 */
public class FileProvider7 {
    public static Uri getUriForFile(Context context, File file){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority, package name plus ".fileprovider", must match the provider declared
            // in the manifest.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }
}
