package com.lorlelix.NoCarSickness.Common;

import android.content.Context;

import com.lorlelix.carsound.UQCommon.CAutoApp;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes each uncaught exception to crash.log in the app's storage dir, then hands it to the
 * handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Created eagerly, so getInstance never returns null.
     */
    static CrashHandler instance = new CrashHandler();
    Thread.UncaughtExceptionHandler defaultHandler;

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Installed once: taking itself as the previous handler would loop on a crash.
        if (Thread.getDefaultUncaughtExceptionHandler() == this) return;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        try {
            // The file is opened for appending, so earlier crashes stay in it. A failure to write
            // is only printed, so the crash still reaches the previous handler.
            PrintWriter pw = new PrintWriter(new FileWriter(new File(CAutoApp.GetBaseStorageDir(), "crash.log"), true));
            pw.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " " + CAutoApp.VersionName);
            e.printStackTrace(pw);
            pw.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // With no previous handler, the crash ends here after being logged.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }
}
