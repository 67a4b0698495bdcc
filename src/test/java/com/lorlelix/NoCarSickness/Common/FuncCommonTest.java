package com.lorlelix.NoCarSickness.Common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.widget.ImageView;

import com.lorlelix.NoCarSickness.R;
import com.lorlelix.NoCarSickness.host.AppHost;
import com.lorlelix.carsound.UQCommon.CAutoApp;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FuncCommonTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    final int[] runs = {0};

    static void await(AppHost host, BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) host.waitFor(100);
        assertTrue(done.getAsBoolean());
    }

    @Test // job 21: DownLoadFile saves the server's file behind a wait dialog, or tells of a failure; DispURLImg
    public void downloadAndImages() throws Exception {
        AppHost host = new AppHost().start();
        Activity a = host.frontActivity();
        File f = tmp.newFile();
        CFuncCommon.DownLoadFile(a, "http://p.example/files/img/es01.png", f, () -> runs[0]++);
        assertTrue(CFuncCommon.waitDialog.isShowing());
        await(host, () -> runs[0] == 1);
        assertFalse(CFuncCommon.waitDialog.isShowing());
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/files/img/es01.png").toPath()), Files.readAllBytes(f.toPath()));
        CFuncCommon.DownLoadFile(a, "http://p.example/files/img/none.png", f, () -> runs[0]++);
        await(host, () -> "下载失败了，请检查网络...".equals(host.latestToast()));
        assertEquals(1, runs[0]);
        ImageView res = new ImageView(a), web = new ImageView(a);
        CFuncCommon.DispURLImg(res, "play"); // a drawable's name
        assertEquals(R.drawable.play, shadowOf(res.getDrawable()).getCreatedFromResId());
        web.layout(0, 0, 40, 40);
        CFuncCommon.DispURLImg(web, "http://p.example/files/img/es02.png");
        await(host, () -> web.getDrawable() != null);
        assertEquals(40, ((BitmapDrawable) web.getDrawable()).getBitmap().getWidth()); // 16 px fitted to the view
    }

    @Test // job 21: permissions run the action once all are granted; refused for good, the alert leads to the settings
    public void permissions() throws Exception {
        AppHost host = new AppHost().start();
        Activity a = host.frontActivity();
        CFuncCommon.DoReqPermissions(a, () -> runs[0]++);
        host.pump();
        assertTrue(host.answerPermissions(false));
        assertTrue(host.texts().toString(), host.texts().contains("title: 申请权限"));
        host.frontView().findViewById(android.R.id.button1).performClick();
        host.pump();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, host.outside().getAction());
        host.back();
        CFuncCommon.DoReqPermissions(a, () -> runs[0]++);
        host.pump();
        assertTrue(host.answerPermissions(true));
        assertEquals(1, runs[0]);
    }

    @Test // issue 8 mend 4: OpenBrower opens a file:// URL through the FileProvider's content URI
    public void openFileUrl() {
        Application app = RuntimeEnvironment.getApplication();
        String saved = CAutoApp.DefaultBrowser;
        CAutoApp.DefaultBrowser = null;
        try {
            CFuncCommon.OpenBrower(app, "file://" + new File(app.getFilesDir(), "a b.html").getPath());
            Intent it = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, it.getAction());
            assertEquals("content://com.lorlelix.NoCarSickness.fileprovider/files/a%20b.html", it.getDataString());
            CAutoApp.DefaultBrowser = "com.tencent.mtt"; // a preferred browser that is not installed
            CFuncCommon.OpenBrower(app, "http://p.example/x");
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            CAutoApp.DefaultBrowser = saved;
        }
    }
}
