package com.lorlelix.NoCarSickness.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lorlelix.carsound.UQCommon.CAutoApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    // The app installs the handler; a crash is logged to crash.log with its version and passed on,
    // once, to the handler that was there before (installing twice does not make it its own predecessor).
    @Test
    public void crashIsLoggedAndPassedOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CrashHandler ch = CrashHandler.getInstance();
        Thread.UncaughtExceptionHandler orig = Thread.getDefaultUncaughtExceptionHandler(), before = ch.defaultHandler;
        // The app already installed the handler at start.
        assertSame(ch, orig);
        List<Throwable> passed = new ArrayList<>();
        try {
            // This recording handler is the predecessor that both init calls must keep.
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> passed.add(e));
            ch.init(app);
            // The second init is a no-op, so a crash is passed on once, not back to the handler
            // itself.
            ch.init(app);
            File log = new File(CAutoApp.GetBaseStorageDir(), "crash.log");
            // Deleted so the file holds only this crash.
            log.delete();
            Throwable boom = new IllegalStateException("boom");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(new Thread("worker"), boom);
            assertEquals(List.of(boom), passed);
            String text = Files.readString(log.toPath());
            // The version ends the timestamp line, and the stack trace follows it.
            assertTrue(text, text.contains(" " + CAutoApp.VersionName + "\n")
                    && text.contains("java.lang.IllegalStateException: boom\n\tat "));
        } finally {
            // Restores both the field and the global handler, so later tests see the app's own
            // setup.
            ch.defaultHandler = before;
            Thread.setDefaultUncaughtExceptionHandler(orig);
        }
    }
}
