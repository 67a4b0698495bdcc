package com.lorlelix.NoCarSickness.Common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.widget.ImageView;

import com.lorlelix.NoCarSickness.R;
import com.lorlelix.NoCarSickness.host.AppHost;
import com.lorlelix.carsound.UQCommon.CAutoApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FuncCommonTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * An array, so the lambdas can count runs.
     */
    final int[] runs = {0};

    // DownLoadFile saves the server's file behind a wait dialog, or tells of a failure; DispURLImg
    @Test
    public void downloadAndImages() throws Exception {
        AppHost host = new AppHost().start();
        Activity a = host.frontActivity();
        File f = tmp.newFile();
        // p.example is served from stubs/server/data, so the saved file must equal that copy byte
        // for byte.
        CFuncCommon.DownLoadFile(a, "http://p.example/files/img/es01.png", f, () -> runs[0]++);
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        // Waits up to 10 s for the action to run once.
        host.until(() -> runs[0] == 1, 10000);
        assertFalse(wait.isShowing());
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/files/img/es01.png").toPath()), Files.readAllBytes(f.toPath()));
        // A missing file shows the failure toast and never runs the action, so the count stays 1.
        CFuncCommon.DownLoadFile(a, "http://p.example/files/img/none.png", f, () -> runs[0]++);
        host.until(() -> "下载失败了，请检查网络...".equals(host.latestToast()), 10000);
        assertEquals(1, runs[0]);
        ImageView res = new ImageView(a), web = new ImageView(a);
        CFuncCommon.DispURLImg(res, "play"); // a drawable's name
        assertEquals(R.drawable.play, shadowOf(res.getDrawable()).getCreatedFromResId());
        // Laid out at 40×40 so the loaded image has a size to fit.
        web.layout(0, 0, 40, 40);
        CFuncCommon.DispURLImg(web, "http://p.example/files/img/es02.png");
        host.until(() -> web.getDrawable() != null, 10000);
        assertEquals(40, ((BitmapDrawable) web.getDrawable()).getBitmap().getWidth()); // 16 px fitted to the view
    }

    // Permissions run the action once all are granted; refused for good, the alert leads to the settings
    @Test
    public void permissions() throws Exception {
        AppHost host = new AppHost().start();
        Activity a = host.frontActivity();
        CFuncCommon.DoReqPermissions(a, () -> runs[0]++);
        host.pump();
        // Refusing brings up the alert whose title is checked next.
        assertTrue(host.answerPermissions(false));
        assertTrue(host.texts().toString(), host.texts().contains("title: 申请权限"));
        // button1 is the alert's positive button; it opens this app's details page in the
        // settings.
        assertTrue(host.click("button1"));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, host.outside().getAction());
        host.back();
        CFuncCommon.DoReqPermissions(a, () -> runs[0]++);
        host.pump();
        assertTrue(host.answerPermissions(true));
        // The action runs only on the grant, so once in all.
        assertEquals(1, runs[0]);
    }

    // OpenBrower opens a file:// URL through the FileProvider's content URI
    @Test
    public void openFileUrl() {
        Application app = RuntimeEnvironment.getApplication();
        String saved = CAutoApp.DefaultBrowser;
        // With no preferred browser, a plain VIEW intent is sent.
        CAutoApp.DefaultBrowser = null;
        try {
            CFuncCommon.OpenBrower(app, "file://" + new File(app.getFilesDir(), "a b.html").getPath());
            Intent it = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, it.getAction());
            // The space is percent-encoded: "a b.html" becomes "a%20b.html" under the files path.
            assertEquals("content://com.lorlelix.NoCarSickness.fileprovider/files/a%20b.html", it.getDataString());
            CAutoApp.DefaultBrowser = "com.tencent.mtt"; // a preferred browser that is not installed
            CFuncCommon.OpenBrower(app, "http://p.example/x");
            // No activity starts for a preferred browser that is not installed.
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            CAutoApp.DefaultBrowser = saved;
        }
    }
}
