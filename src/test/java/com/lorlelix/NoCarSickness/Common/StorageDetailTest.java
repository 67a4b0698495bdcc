package com.lorlelix.NoCarSickness.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import com.lorlelix.NoCarSickness.Main.MainActivity;
import com.lorlelix.NoCarSickness.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StorageDetailTest {
    static final String BASE = "http://p.example/files/";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    AppHost host;
    CStorageDetailJsonNet net;
    final List<String> told = new ArrayList<>();
    final CStorageDetailJsonNetListen listen = told::add; // held here: the cache holds listeners weakly

    @Before
    public void setUp() throws Exception {
        // The server's data plus a report file, served from /files/.
        File dir = AppHost.serveCopy(tmp.newFolder());
        Files.writeString(new File(dir, "files/report.json").toPath(), "{\"RPMTestReport\":{\"Score\":87}}");
        Files.writeString(new File(dir, "files/other.json").toPath(), "{\"Other\":{\"Score\":1}}");
        Files.writeString(new File(dir, "files/page.json").toPath(), "<html>busy</html>");
        Files.writeString(new File(dir, "files/empty.json").toPath(), "");
        host = new AppHost().startAgreed();
        host.until(() -> host.frontActivity() instanceof MainActivity, 3000);
        // A fresh cache: the process keeps one across tests.
        Constructor<CStorageDetailJsonNet> c = CStorageDetailJsonNet.class.getDeclaredConstructor();
        c.setAccessible(true);
        Field f = CStorageDetailJsonNet.class.getDeclaredField("instance");
        f.setAccessible(true);
        // The constructor is private, so reflection builds the new instance; it must be stored
        // before Instance() is called on the next line, or net would still be the old cache.
        f.set(null, c.newInstance());
        net = CStorageDetailJsonNet.Instance();
        net.RegisterListen(listen);
    }

    @After
    public void tearDown() {
        System.clearProperty("server.data");
    }

    // A report is fetched, told to listeners and then served from the cache; an answer without
    // RPMTestReport, an empty or non-JSON one, or a failed read is neither cached nor told.
    @Test
    public void fetchesCachesAndTells() throws Exception {
        String u = BASE + "report.json";
        // Nothing is cached yet, so each GetNew returns null and starts a read in the background.
        assertNull(net.GetNew(u));
        assertNull(net.GetNew(BASE + "other.json"));
        assertNull(net.GetNew(BASE + "page.json"));
        assertNull(net.GetNew(BASE + "empty.json"));
        assertNull(net.GetNew(BASE + "missing.json"));
        host.until(() -> { assertTrue(told.toString(), told.contains(u)); return true; }, 10000);
        // The other four reads are given time to end, so the exact list below shows that none of
        // them was told.
        host.waitFor(500);
        assertEquals(List.of(u), told);
        assertEquals(87, net.GetNew(u).getIntValue("Score"));
        // Asked for again, a rejected answer is still not cached.
        assertNull(net.GetNew(BASE + "other.json"));
    }

    // A URL asked for while six reads run is fetched once a read ends, whether
    // that read succeeds or fails.
    @Test
    public void queuedPastSixReads() throws Exception {
        for (int i = 0; i < 6; i++)
            net.GetNew(BASE + "report.json?a" + i);
        net.GetNew(BASE + "report.json?q1");
        // Seven reports told means the seventh URL waited for a free read slot and then ran.
        host.until(() -> { assertTrue(told.toString(), told.size() == 7); return true; }, 10000);
        // Six failing reads fill the slots again, so q2 can only run once a failed read frees its
        // slot.
        for (int i = 0; i < 6; i++)
            net.GetNew(BASE + "missing.json?" + i);
        net.GetNew(BASE + "report.json?q2");
        host.until(() -> { assertTrue(told.toString(), told.contains(BASE + "report.json?q2")); return true; }, 10000);
    }

    // On low memory the cache shrinks to 20, dropping the least recently used.
    @Test
    public void evictsLeastRecentlyUsed() throws Exception {
        for (int i = 0; i < 22; i++) {
            String u = BASE + "report.json?" + i;
            net.GetNew(u);
            // Each fetch is awaited so that all 22 entries are cached in order, 0 first.
            host.until(() -> { assertTrue(told.toString(), told.contains(u)); return true; }, 10000);
        }
        // Reading 0 makes it the most recently used, so 1 and 2 become the oldest.
        assertNotNull(net.GetNew(BASE + "report.json?0"));
        ActivityManager am = (ActivityManager) MainActivity.Instance().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo low = new ActivityManager.MemoryInfo();
        low.lowMemory = true;
        shadowOf(am).setMemoryInfo(low);
        // 22 entries shrink to 20, dropping two (1 and 2). Repeated calls must not go below 20,
        // which is why 3 is still kept.
        for (int i = 0; i < 10; i++)
            net.CheckCacheMem();
        for (String kept : new String[]{"0", "3", "21"})
            assertNotNull(kept, net.GetNew(BASE + "report.json?" + kept));
        for (String gone : new String[]{"1", "2"})
            assertNull(gone, net.GetNew(BASE + "report.json?" + gone));
    }
}
