package com.ElvoBex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.NorteTix.CAutoMgr;
import com.PrisaTro.CCalcResultMotion;
import com.PrisaTro.CPrisaTroJni;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    /**
     * Tolerance for stepping just inside or just outside each threshold.
     */
    static final double E = 1e-6;
    final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Runs after each test, so no engine or audio source is left running for the next one.
        CAutoMgr.Instance().Close();
        ShadowAudioRecord.clearSource();
    }

    // CCalcResultMotion thresholds at their edges, g floored at 9.8.
    @Test
    public void motionThresholdsAtEdges() {
        // 0.784 = 0.08 × 9.8, and a value at the threshold counts. A g of 0 falls back to 9.8,
        // while a g of 19.6 doubles the threshold.
        assertTrue(CCalcResultMotion.IsDianBo(0.784, 9.8));
        assertFalse(CCalcResultMotion.IsDianBo(0.784 - E, 9.8));
        assertTrue(CCalcResultMotion.IsDianBo(0.784, 0));
        assertFalse(CCalcResultMotion.IsDianBo(0.784, 19.6));
        // Stopping: any axis under 0.002 g (z: 0.004 g).
        double x = 0.0196, z = 0.0392;
        // With all three just over the bounds it is not stopping. Each of the next three lowers
        // one axis alone.
        assertFalse(CCalcResultMotion.IsStopping(x + E, x + E, z + E, 9.8));
        assertTrue(CCalcResultMotion.IsStopping(x - E, 1, 1, 9.8));
        assertTrue(CCalcResultMotion.IsStopping(1, x - E, 1, 9.8));
        assertTrue(CCalcResultMotion.IsStopping(1, 1, z - E, 9.8));
        // Running: every axis over 0.05 g (z: 0.1 g), and never while stopping.
        double r = 0.49, rz = 0.98;
        assertTrue(CCalcResultMotion.IsRunning(r + E, r + E, rz + E, 9.8));
        assertFalse(CCalcResultMotion.IsRunning(r - E, r + E, rz + E, 9.8));
        assertFalse(CCalcResultMotion.IsRunning(r + E, r - E, rz + E, 9.8));
        assertFalse(CCalcResultMotion.IsRunning(r + E, r + E, rz - E, 9.8));
        // A z under the stopping bound rules out running even with x and y at 1.
        assertFalse(CCalcResultMotion.IsRunning(1, 1, z - E, 9.8));
        CCalcResultMotion m = new CCalcResultMotion();
        // A g of 0 in the object also falls back to 9.8, as G() shows.
        m.g = 0;
        m.xstd = m.ystd = r + E;
        m.zstd = rz + E;
        assertEquals(9.8, m.G(), 0);
        assertTrue(m.IsRunning());
        assertFalse(m.IsStopping());
        // XYD: horizontal magnitude of 0.3 g or more.
        m.xd = 1.764;
        m.yd = 2.352;
        assertTrue(m.IsXYD());
        // Lowering y by 0.001 puts the magnitude just under 0.3 g.
        m.yd = 2.352 - 1e-3;
        assertFalse(m.IsXYD());
    }

    // GetAnylizerFFTLen at each band's edges.
    @Test
    public void fftLenBands() {
        // Pairs of {FSAcc, expected length}: each band's last value, then the next band's first. 0
        // and below give 128.
        int[][] cases = {{-1, 128}, {0, 128}, {1, 64}, {64, 64}, {65, 128}, {170, 128}, {171, 256},
                {256, 256}, {257, 512}, {700, 512}, {701, 1024}};
        for (int[] c : cases)
            assertEquals("FSAcc " + c[0], c[1], CPrisaTroJni.GetAnylizerFFTLen(c[0]));
    }

    /**
     * Feeds one fix to the shadow LocationManager and runs the main looper so listeners receive
     * it. A null mps leaves the fix without a speed.
     */
    Location fix(double lon, Float mps) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(31.23);
        l.setLongitude(lon);
        if (mps != null) l.setSpeed(mps);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
        return l;
    }

    // CGPSReader's km/h from a fix; no GPS, no fix or no speed gives -1; a fix unmoved for 2 s gives 0.
    @Test
    public void gpsSpeedFromFix() {
        CGPSReader.locationManager = null; // a device without GPS
        CGPSReader none = new CGPSReader();
        none.Open(app);
        none.UpdateLocation();
        assertEquals(-1, none.GetGPSSpeed());
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        CGPSReader g = new CGPSReader();
        // Before Open there is no fix yet, so the speed is -1.
        assertEquals(-1, g.GetGPSSpeed());
        g.Open(app);
        fix(121.47, 10.2f);
        // 10.2 m/s × 3.6 = 36.72 km/h, which is reported as 37.
        assertEquals(37, g.GetGPSSpeed());
        assertEquals(31.23, g.latitude, 1e-9);
        fix(121.48, null);
        assertEquals(-1, g.GetGPSSpeed());
        fix(121.48, 10f);
        // Back-dating the last update by 2.1 s makes the fix count as unmoved.
        g.LastTime = System.currentTimeMillis() - 2100;
        assertEquals(0, g.GetGPSSpeed());
        g.Close();
        // After Close, fixes no longer reach the reader, so the speed stays 0.
        fix(121.49, 20f);
        assertEquals(0, g.GetGPSSpeed());
    }

    // CAutoMgr opens the calc, receive and wav threads under a wake lock, reports each result, and
    // Close ends them all and lets the CPU sleep.
    @Test
    public void autoMgrOpenAndCloseWithWav() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        AtomicInteger reads = new AtomicInteger();
        // Each read takes 5 ms and fills all n samples, so the wav thread keeps reading.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] a, int off, int n, boolean blocking) {
                reads.incrementAndGet();
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                }
                return n;
            }
        });
        AtomicInteger results = new AtomicInteger();
        Handler ui = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A message with arg1 of 1 is counted as a result.
                if (msg.arg1 == 1) results.incrementAndGet();
            }
        };
        CAutoMgr mgr = CAutoMgr.Instance();
        mgr.EnableWav = true;
        mgr.Open(app, ui, 0);
        mgr.EngineSoundAddCfg("idle", 0, 20, true);
        mgr.StartEngineSoundThread();
        // The threads are read from private fields so the test can check that each one ends.
        CPrisaTroThread calc = ReflectionHelpers.getField(mgr, "CalcThread");
        CPrisaTroJni jni = calc.PrisaTroJni;
        Thread[] threads = {calc, jni, calc.ListenThreadWav, ReflectionHelpers.getField(jni, "EngineSoundThread")};
        // Polls for up to 5 s (50 × 100 ms), running the main looper so result messages arrive.
        for (int i = 0; i < 50 && (results.get() == 0 || reads.get() == 0); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(results.get() > 0 && reads.get() > 0);
        assertTrue(mgr.IsWorking());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        for (Thread t : threads)
            assertTrue(t.getName(), t.isAlive());
        mgr.Close();
        assertFalse(mgr.IsWorking());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        for (Thread t : threads) {
            // Each thread gets up to 2 s to end after Close.
            t.join(2000);
            assertFalse(t.getName(), t.isAlive());
        }
    }
}
